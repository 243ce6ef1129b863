// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API, not served by any registry): why a player could not be initialised. The stand-in
// player needs no YouTube service, so its initialisation cannot fail and there are no results.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
