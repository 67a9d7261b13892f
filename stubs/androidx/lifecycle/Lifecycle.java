/* Stand-in for the AndroidX Lifecycle of an activity: it tells its observers when the activity is
 * destroyed (handleLifecycleEvent is LifecycleRegistry's, called by the activity stand-in). */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class Lifecycle {
    public enum Event {
        /**
         * Only ON_DESTROY exists, while AndroidX's Event also has ON_CREATE, ON_START, ON_RESUME,
         * ON_PAUSE, ON_STOP and ON_ANY.
         */
        ON_DESTROY
    }

    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new ArrayList<>();

    public Lifecycle(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    public void handleLifecycleEvent(Event event) {
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            if (observer instanceof LifecycleEventObserver) {
                ((LifecycleEventObserver) observer).onStateChanged(owner, event);
            }
        }
        if (event == Event.ON_DESTROY) {
            observers.clear();
        }
    }
}
