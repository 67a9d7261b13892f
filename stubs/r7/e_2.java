/* Stand-in for the YouTube player interface (obfuscated as r7.e_2). */
package r7;

public interface e_2 {

    /** Loads the video with this id and plays it from startSeconds. */
    void c(String videoId, float startSeconds);
}
