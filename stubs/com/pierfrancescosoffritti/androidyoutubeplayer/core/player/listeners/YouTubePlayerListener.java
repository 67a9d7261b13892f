/* Stand-in for the YouTube player listener. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public interface YouTubePlayerListener {

    /** The player is ready to load videos. */
    void onReady(YouTubePlayer youTubePlayer);

    /** The player changed to a new state. */
    void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state);
}
