/* Stand-in for the Kotlin intrinsics null checks (obfuscated as t9.r_2). */
package t9;

public final class r_2 {

    private r_2() {
    }

    /** Throws a NullPointerException naming the parameter when the value is null. */
    public static void f(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
