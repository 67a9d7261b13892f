/* Stand-in for the YouTube player interface. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {

    /** Loads the video with this id and plays it from startSeconds. */
    void loadVideo(String videoId, float startSeconds);
}
