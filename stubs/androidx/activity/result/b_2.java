/* Stand-in for ActivityResultCallback (obfuscated as b_2): a(result) gets an a_2. */
package androidx.activity.result;

public interface b_2 {
    void a(Object result);
}
