package com.tnkfactory.ad.pub;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain form of the YouTube player view: the player itself is a renderer that is not rebuilt
 * here. It keeps the video id and never reports progress.
 */
final class VideoPlayerView extends FrameLayout {
    interface PlayerProgressListener {
        void onProgress(int seconds);
    }

    String youtubeId;
    boolean autoStart;
    PlayerProgressListener progressListener;

    VideoPlayerView(Context context) {
        super(context);
    }

    void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    void setVideoProgressListener(PlayerProgressListener listener) {
        this.progressListener = listener;
    }
}
