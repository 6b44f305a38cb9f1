package com.google.firebase.w;

import androidx.annotation.Nullable;

public final class f_2 {

    /** Returns the version string, or null if the class holding it is missing. */
    @Nullable
    public static String a() {
        try {
            return f.g_2.q.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
