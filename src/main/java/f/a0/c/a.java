package f.a0.c;

/**
 * A function of no arguments.
 */
public interface a<R> {
    R invoke();
}
