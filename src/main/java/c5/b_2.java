package c5;

import c6.TransactionHandler;

/**
 * Clicks counter: each transaction adds one to the stored count, which starts at 1.
 */
public final class b_2 implements TransactionHandler {
    @Override
    public Object doTransaction(Object currentValue) {
        if (currentValue instanceof Number) {
            return ((Number) currentValue).longValue() + 1;
        }
        return 1L;
    }
}
