/*
 * Realtime Database transaction handler for a counter. doTransaction may run several times against
 * the latest value until a write commits, and onComplete ignores the outcome.
 */
package app.fenrenor;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Clicks counter: each transaction adds one to the stored count, which starts at 1.
 */
public final class ClicksCounterHandler implements Transaction.Handler {
    @Override
    public Transaction.Result doTransaction(MutableData currentData) {
        Object currentValue = currentData.getValue();
        // Any value that is not a number, including null when nothing is stored yet, becomes 1
        // instead of failing. A stored 41 becomes 42.
        if (currentValue instanceof Number) {
            currentData.setValue(((Number) currentValue).longValue() + 1);
        } else {
            currentData.setValue(1L);
        }
        return Transaction.success(currentData);
    }

    @Override
    public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
    }
}
