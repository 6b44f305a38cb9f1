package f;

/**
 * A value that may be computed on first use.
 */
public interface i_2<T> {
    /**
     * Returns the value, computing it first if that has not happened yet.
     */
    T getValue();
}
