package app.util;

/**
 * Performs an operation on two Strings and returns the result.
 */

public interface StringBinaryOp {
    /**
     * No rule for null arguments is set here; each implementation decides.
     */
    String apply(String s1, String s2);
}
