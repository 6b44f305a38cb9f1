package f;

/**
 * Marks a lazy value whose initializer has not run yet.
 */
final class s {
    public static final s a = new s();

    private s() {
    }
}
