/* Stand-in for the AppCompat action bar wrapper (obfuscated as e.a_2) over the platform ActionBar. */
package e;

import android.app.ActionBar;

public final class a_2 {
    private final ActionBar bar;

    public a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** Hides the title. */
    public void o() {
        bar.setDisplayShowTitleEnabled(false);
    }

    /** Shows the up button. */
    public void n() {
        bar.setDisplayHomeAsUpEnabled(true);
    }

    /** Shows the home icon. */
    public void p() {
        bar.setDisplayShowHomeEnabled(true);
    }

    /** Hides the action bar. */
    public void f() {
        bar.hide();
    }
}
