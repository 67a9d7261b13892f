/* Stand-in for LifecycleOwner: what has a Lifecycle. */
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
