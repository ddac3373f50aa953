// Stand-in for the YouTube standalone player: a view intent for the video's watch page.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    // The developer key, autoplay and lightbox mode have no meaning for a web page and are unused.
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        String url = "https://www.youtube.com/watch?v=" + Uri.encode(videoId)
                + "&t=" + (timeMillis / 1000) + "s";
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
