// Stand-in for Firebase Realtime Database: Transaction.Handler (gets the current value, null when absent, and returns the new one).
package c6;

public interface TransactionHandler {
    Object doTransaction(Object currentValue);
}
