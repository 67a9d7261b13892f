// Stand-in for Firebase Realtime Database: DatabaseException.
package c6;

public class c_2 extends RuntimeException {
    public c_2(String message) {
        super(message);
    }
}
