/*
 * Loads the native library when the class initializes and exposes its one native entry point.
 */
package app.fenrenor;

//Java wrapper for JNI library
public class CoreWrapper {
    static {
        System.loadLibrary("native-lib");
    }

    public native String invoker(String cacheDir, String firstLabel, String secondLabel, String immutableValue, String semiMutableValue);
}
