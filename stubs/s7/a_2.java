/* Stand-in for the YouTube player listener (obfuscated as s7.a_2). */
package s7;

public interface a_2 {

    /** The player changed to a new state. */
    void g(r7.e_2 youTubePlayer, r7.d state);

    /** The player is ready to load videos. */
    void j(r7.e_2 youTubePlayer);
}
