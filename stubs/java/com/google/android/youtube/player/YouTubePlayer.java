// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API, not
// served by any registry): the player handed out by YouTubePlayerView.initialize, with the
// members YouTubePlayerActivity uses.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Sets the style of the player's controls. */
    void setPlayerStyle(PlayerStyle style);

    /** Loads the video with the given id and starts playing it. */
    void loadVideo(String videoId);

    enum PlayerStyle {
        MINIMAL
    }

    /** What initialises players: YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
