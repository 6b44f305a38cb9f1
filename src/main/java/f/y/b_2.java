package f.y;

/**
 * Platform operations; {@link #a} is the instance in use.
 */
public class b_2 {
    public static final b_2 a = new b_2();

    /**
     * Adds exception to the exceptions suppressed by cause.
     */
    public void a(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
