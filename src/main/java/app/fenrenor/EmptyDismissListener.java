/*
 * Dismiss listener whose callback ignores the event, for dialogs that need no follow-up when
 * closed.
 */
package app.fenrenor;

import android.content.DialogInterface;

public final class EmptyDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        //do nothing
    }
}
