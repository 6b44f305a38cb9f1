package f;

/**
 * Base of {@link j}; the lazy factory itself lives in {@link k}.
 */
class l {
}
