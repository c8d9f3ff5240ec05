/*
 * Replaces the ad's sound player with a new VideoPlayerController and has it play the given URL or
 * content with the requested scrolling, transparency and size.
 */
package com.bellemex.adspace.tasks;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.bridge.VideoPlayerController;

public class ShowWebPageTask implements Runnable {
    private AdSpaceView adSpace;

    private String url;
    private String content;
    private boolean allowScroll;
    private boolean transparent;
    private int width;
    private int height;

    public ShowWebPageTask(AdSpaceView adSpace, String url, String content, boolean allowScroll, boolean transparent, int width, int height) {
        this.adSpace = adSpace;

        this.url = url;
        this.content = content;
        this.allowScroll = allowScroll;
        this.transparent = transparent;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
            adSpace.releaseSound();
            adSpace.setVideoPlayer(new VideoPlayerController(adSpace));

            // The cast depends on getSoundPlayer returning the controller set just above; any
            // other type would throw ClassCastException.
            VideoPlayerController videoPlayer = (VideoPlayerController)adSpace.getSoundPlayer();
            videoPlayer.playVideo(url, content, allowScroll, transparent, width, height);

    }
}
