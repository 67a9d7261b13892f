// Stand-in for Firebase Realtime Database: the runnable that runs a transaction (DatabaseReference.runTransaction) on the repo.
package c6;

public final class d implements Runnable {
    private final e_2 ref;
    private final TransactionHandler handler;

    public d(e_2 ref, TransactionHandler handler) {
        this.ref = ref;
        this.handler = handler;
    }

    @Override
    public void run() {
        ref.a.transaction(ref.b, handler);
    }
}
