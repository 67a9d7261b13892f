/* Stand-in for LifecycleObserver: marks what can observe a Lifecycle. */
package androidx.lifecycle;

public interface LifecycleObserver {
}
