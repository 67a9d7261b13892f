/* Stand-in for the AppCompat activity base (obfuscated as e.e_2): a plain android.app.Activity
 * with the members the app calls: toolbar as action bar, action-bar wrapper, result launchers and
 * a lifecycle observer list. */
package e;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toolbar;

import androidx.activity.result.ActivityResultRegistry$a;

import java.util.ArrayList;
import java.util.List;

public class e_2 extends Activity {

    /** Lifecycle of this activity: observers added with a(Object) are told when it is destroyed. */
    public final Lifecycle i = new Lifecycle();

    private final List<androidx.activity.result.b_2> resultCallbacks = new ArrayList<>();

    /** Sets the toolbar as this activity's action bar. */
    public void u(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the window has none. */
    public a_2 s() {
        return getActionBar() == null ? null : new a_2(getActionBar());
    }

    /** Registers a result callback; the returned launcher starts an activity for its result. */
    public ActivityResultRegistry$a n(c.c_2 contract, androidx.activity.result.b_2 callback) {
        resultCallbacks.add(callback);
        return new ActivityResultRegistry$a(this, resultCallbacks.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 0 && requestCode < resultCallbacks.size()) {
            resultCallbacks.get(requestCode).a(new androidx.activity.result.a_2(resultCode, data));
        }
    }

    @Override
    protected void onDestroy() {
        i.destroy();
        super.onDestroy();
    }

    public static final class Lifecycle {
        private final List<Object> observers = new ArrayList<>();

        public void a(Object observer) {
            observers.add(observer);
        }

        void destroy() {
            for (Object observer : observers) {
                if (observer instanceof Runnable) ((Runnable) observer).run();
            }
            observers.clear();
        }
    }
}
