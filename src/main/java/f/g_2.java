/*
 * Represents a major.minor.patch version by packing the three parts into one int at construction,
 * so ordering, equality and hashing all work on that single number. The static q is built from
 * h_2.a(), which gives 1.4.20.
 */
package f;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class g_2 implements Comparable<g_2> {
    public static final a r = new a(null);
    /**
     * 1.4.20 packs to (1 << 16) + (4 << 8) + 20 = 65536 + 1024 + 20 = 66580.
     */
    public static final g_2 q = h_2.a();
    private final int t;
    private final int u;
    private final int v;
    private final int s;

    public static final class a {
        private a() {
        }

        public a(DefaultConstructorMarker marker) {
            this();
        }
    }

    public g_2(int major, int minor, int patch) {
        this.t = major;
        this.u = minor;
        this.v = patch;
        this.s = b(major, minor, patch);
    }

    // Packs the three components into one comparable number, each component taking 8 bits.
    private final int b(int major, int minor, int patch) {
        boolean inRange = true;
        // A part above 255 would spill into the next part's 8 bits, so any value outside 0..255 is
        // refused.
        if (major < 0 || 255 < major || minor < 0 || 255 < minor || patch < 0 || 255 < patch) {
            inRange = false;
        }
        if (inRange) {
            return (major << 16) + (minor << 8) + patch;
        }
        throw new IllegalArgumentException(("Version components are out of range: " + major + '.' + minor + '.' + patch).toString());
    }

    @Override // java.lang.Comparable
    public int compareTo(g_2 other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Packed values lie in 0..16777215, so the subtraction cannot overflow; comparing 1.4.20
        // with 1.5.0 gives 66580 - 66816 = -236.
        return this.s - other.s;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        g_2 version = (g_2) (!(other instanceof g_2) ? null : other);
        if (version == null) {
            return false;
        }
        return this.s == version.s;
    }

    @Override
    public int hashCode() {
        return this.s;
    }

    @Override
    public String toString() {
        return this.t + "." + this.u + "." + this.v;
    }
}
