/* Stand-in for the "start activity for result" contract (obfuscated as c.c_2). */
package c;

public final class c_2 {
}
