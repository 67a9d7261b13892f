/* Stand-in for the YouTube player's state enum (obfuscated as r7.d). */
package r7;

public enum d {
    UNKNOWN,
    UNSTARTED,
    ENDED,
    PLAYING,
    PAUSED,
    BUFFERING,
    VIDEO_CUED
}
