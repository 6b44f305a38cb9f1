package com.google.firebase.platforminfo;

import androidx.annotation.Nullable;

public final class KotlinDetector {

    /** Returns the version string, or null if the class holding it is missing. */
    @Nullable
    public static String detectVersion() {
        try {
            return f.g_2.q.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
