// Stand-in for Firebase Realtime Database: ValueEventListener (d = onDataChange, b = onCancelled).
package c6;

public interface q {
    void d(a_2 snapshot);

    void b();
}
