package f.a0.d;

/**
 * Null checks and null-safe equality.
 */
public class l {
    private l() {
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Throws a NullPointerException when the value is null.
     */
    public static void c(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Throws a NullPointerException naming the parameter when a non-null parameter is null.
     */
    public static void e(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
