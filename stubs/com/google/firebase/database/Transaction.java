// Stand-in for Firebase Realtime Database: Transaction (Handler, its Result, the value it works on).
package com.google.firebase.database;

public final class Transaction {
    private Transaction() {
    }

    /** Gets the current value (null when absent) and says what to store instead. */
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /** Whether to store the handler's data. */
    public static final class Result {
        final boolean success;
        final MutableData data;

        Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }

    /**
     * Only success exists here; Firebase also has Transaction.abort() to leave the value
     * unchanged.
     */
    public static Result success(MutableData data) {
        return new Result(true, data);
    }
}
