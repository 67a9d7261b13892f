/* Stand-in for the AppCompat activity base: a plain android.app.Activity with the members the app
 * calls: toolbar as action bar, the action bar, result launchers and its lifecycle. */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toolbar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity implements LifecycleOwner {

    private final Lifecycle lifecycle = new Lifecycle(this);

    private final List<ActivityResultCallback<?>> resultCallbacks = new ArrayList<>();

    /** Observers added to it are told when this activity is destroyed. */
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Sets the toolbar as this activity's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the window has none. */
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    /**
     * Registers a result callback; the returned launcher starts an activity for its result. The
     * only contract is StartActivityForResult, so the callback gets an ActivityResult.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        // Registers at any point with no check, unlike AndroidX, which throws
        // IllegalStateException once the activity is started; the request code is the list index,
        // so the first callback gets 0.
        resultCallbacks.add(callback);
        return new ActivityResultLauncher<>(this, resultCallbacks.size() - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 0 && requestCode < resultCallbacks.size()) {
            ((ActivityResultCallback<ActivityResult>) resultCallbacks.get(requestCode)).onActivityResult(new ActivityResult(resultCode, data));
        }
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
