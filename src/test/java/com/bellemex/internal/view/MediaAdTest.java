/*
 * Plays the video and audio ads through the SDK's players and checks what they report. A Recorder
 * collects the AdSpace media callbacks into the events list, while awaitBeacon polls the beacons
 * kept by Host.ads. Before each test, Robolectric's ShadowMediaPlayer gives every source a 2 s
 * duration, so end times and play times follow from that length as the main looper's clock
 * advances. Playback is driven by calling a VideoView's prepared and completion listeners, tapping
 * views, sending the page's bridge calls, or idling the looper.
 */
package com.bellemex.internal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellemex.AdSpace;
import com.bellemex.adspace.bridge.AdJsBridge;
import com.bellemex.adspace.bridge.MediaPlayerController;
import com.bellemex.internal.MessageBridge;
import com.bellemex.internal.media.AdVideoPlayer;
import com.bellemex.internal.media2.ControlPanelSettings;
import com.bellemex.internal.media2.FullscreenDialog;
import com.bellemex.internal.media2.VideoPlayerView;
import com.bellemex.adspace.model.MediaType;
import com.bellemex.listener2.LegacyAdListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import se.valreria.Host;

/**
 * S10: the video and audio ads of the stand-in, played by the SDK's players, with the host playing
 * the media engine's part (Robolectric's media player, 2 s clips); the app's media listener and the
 * playback beacons are what they report to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RichAds.RecordingWebView.class)
public class MediaAdTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list, which
     * Recorder appends to.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Before
    public void mediaEngine() {
        // Every data source gets a 2000 ms duration and no preparation delay, which is why the
        // audio playTime ends at 2 and the script player's finished event carries 2.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
    }

    @Test
    public void videoAdPlaysPausesAndCompletes() throws Exception {
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_video");
        space.setAdMediaEventListener(new Recorder());
        RichAds.finish(RichAds.page(space));

        // Right after the ad loads, the VideoView is shown and only the loaded callback has fired.
        VideoView video = find(space, VideoView.class);
        assertTrue(video.isShown());
        assertEquals("[loaded VIDEO]", events.toString());
        MediaPlayer engine = engineFor(Host.ads.baseUrl() + "/media/clip.mp4");
        // The prepared callback is invoked by hand with an engine already prepared on the clip,
        // which must lead to the videoStart beacon.
        shadowOf(video).getOnPreparedListener().onPrepared(engine);
        awaitBeacon("rich_video", "videoStart");

        // A tap on the playing video pauses it and sends videoStopped.
        tap(video);
        assertFalse(video.isPlaying());
        awaitBeacon("rich_video", "videoStopped");

        // Calling the completion listener ends the clip: videoPlayedToEnd is sent, the closed
        // callback follows, and the video hides while the ad page stays visible.
        shadowOf(video).getOnCompletionListener().onCompletion(engine);
        awaitBeacon("rich_video", "videoPlayedToEnd");
        RichAds.scripts(RichAds.page(space));
        assertEquals("[loaded VIDEO, closed VIDEO]", events.toString());
        assertFalse(video.isShown());
        assertTrue(RichAds.page(space).isShown());
    }

    @Test
    public void videoAdPlayerIsPausedAfterItsPauseAlsoOnceBufferingHasEnded() throws Exception {
        AdSpace space = RichAds.show(RichAds.activity(), "rich_video");
        RichAds.finish(RichAds.page(space));
        VideoView video = find(space, VideoView.class);
        MediaPlayer engine = engineFor(Host.ads.baseUrl() + "/media/clip.mp4");
        shadowOf(video).getOnPreparedListener().onPrepared(engine);
        MediaPlayerController player = RichAds.view(space).getSoundPlayer();

        // Pause and resume go through the sound player controller, each given the source it is
        // currently playing.
        player.pause(player.getCurrentSource());
        assertTrue(player.isPaused());
        player.resume(player.getCurrentSource());
        assertFalse(player.isPaused());

        // A buffering start followed by a buffering end must not stop a later pause from taking
        // effect.
        shadowOf(engine).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(engine).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        player.pause(player.getCurrentSource());
        assertTrue(player.isPaused());
    }

    /** The time left of a 30 s clip, in a time zone half an hour off whole hours; then the clip ends with no listener set. */
    @Test
    public void videoViewShowsTheTimeLeftAndEndsWithoutAListener() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so 30000 ms read as a clock time there would show minute 30 instead
        // of 00; "00:30" shows the time left comes from the duration alone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            VideoAdView content = new VideoAdView(RichAds.activity(), null);
            content.playVideo(Host.ads.baseUrl() + "/media/clip.mp4", null, false, false, 320, 180);
            VideoView video = find(content, VideoView.class);
            // The label shows 00:30 rather than the engine's 2 s, so the time left is read from
            // this VideoView's 30 s duration.
            shadowOf(video).setDuration(30000);
            MediaPlayer engine = engineFor(Host.ads.baseUrl() + "/media/clip.mp4");
            shadowOf(video).getOnPreparedListener().onPrepared(engine);
            // Idling the main looper runs pending work before the label is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("00:30", find(content, TextView.class).getText().toString());

            // With no listener set, completion must still end the view's playback.
            shadowOf(video).getOnCompletionListener().onCompletion(engine);
            assertFalse(content.isActive());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The script player's view before its engine has a media player: a tap on it, then a touch on the video surface. */
    @Test
    public void scriptPlayerTakesATapWithoutAPlayerAndReportsTouchesOnTheVideo() {
        final List<Float> seeks = new ArrayList<>();
        VideoPlayerView player = new VideoPlayerView(RichAds.activity());
        player.setListener(new VideoPlayerView.PlayerEventListener() {
            public void onPlay() {}
            public void onSeek(float unitX, float unitY) { seeks.add(unitX); }
            public void onSurfaceDestroyed(SurfaceTexture surfaceTexture) {}
            public void onSurfaceAvailable(Surface surface) {}
            public void onPause() {}
            public void onReplay() {}
            public void onProviderClicked() {}
            public void onFullscreenToggle() {}
        });
        // The supplier yields null, so the view has no media player when it is tapped.
        player.setMediaPlayer(() -> null);
        player.setVideoControlPanel(new ControlPanelSettings());
        player.initViews();
        assertTrue(player.performClick());

        TextureView surface = find(player, TextureView.class);
        // Laid out at 320×180, a touch at x 80 maps to 80 / 320 = 0.25 of the width; only unitX is
        // recorded.
        surface.layout(0, 0, 320, 180);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 80, 90, 0));
        assertEquals("[0.25]", seeks.toString());
    }

    /** Pausing one clip and then playing another, as the audio controller does (reset, then play). */
    @Test
    public void audioPlayerStartsAnotherClipFromItsBeginning() {
        AdVideoPlayer player = new AdVideoPlayer(RichAds.activity());
        String first = Host.ads.baseUrl() + "/media/jingle.wav";
        player.play(first, first);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric simulates SystemClock, so sleep advances it by 1000 ms and the paused
        // position reads 1000.
        SystemClock.sleep(1000);
        player.pause(first);
        assertEquals(1000, player.getCurrentPosition());

        String second = Host.ads.baseUrl() + "/media/clip.mp4";
        // Reset and then play, the order the audio controller uses; the new clip must be playing
        // from position 0.
        player.reset();
        player.play(second, second);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void audioAdPlaysPausesOnThePagesCommandAndCompletes() throws Exception {
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_audio");
        space.setAdMediaEventListener(new Recorder());
        MraidWebView page = RichAds.page(space);
        RichAds.finish(page);
        // The audio ad starts by itself once the page has finished, so its start beacon is awaited
        // rather than triggered.
        awaitBeacon("rich_audio", "audioStart");
        assertEquals("[loaded AUDIO]", events.toString());

        // the page's pause link, as the SDK wrote it into the page
        Matcher pause = Pattern.compile("ad\\.pauseAudioJS\\('([^']+)'\\)")
                .matcher(shadowOf((WebView) page).getLastLoadDataWithBaseURL().data);
        assertTrue(pause.find());
        // One simulated second passes before the pause, so the audioPaused beacon reports playTime
        // 1.
        SystemClock.sleep(1000);
        ((AdJsBridge) shadowOf((WebView) page).getJavascriptInterface("ad")).pauseAudioJS(pause.group(1));
        assertEquals("1", awaitBeacon("rich_audio", "audioPaused").get("playTime"));

        space.resume();
        // Three seconds cover the one second left of the 2 s clip, so it ends and audioPlayedToEnd
        // reports playTime 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2", awaitBeacon("rich_audio", "audioPlayedToEnd").get("playTime"));
        assertEquals("[loaded AUDIO, closed AUDIO]", events.toString());
    }

    @Test
    public void scriptVideoObjectPlaysInItsPlayerAndGoesFullscreen() throws Exception {
        Activity activity = RichAds.activity();
        AdSpace space = RichAds.show(activity, "rich_player");
        space.setAdMediaEventListener(new Recorder());
        MraidWebView page = RichAds.page(space);
        RichAds.finish(page);
        // The page's RPC messages arrive through the "sdk" JavaScript interface, which the test
        // calls directly with JSON text.
        MessageBridge sdk = (MessageBridge) shadowOf((WebView) page).getJavascriptInterface("sdk");

        // what the page's "new wisp.ai.Video({...}); v.play()" sends
        sdk.message("{\"id\":\"1\",\"method\":\"wisp.ai.Video~\",\"params\":[{\"src\":\""
                + Host.ads.baseUrl() + "/media/clip.mp4\",\"title\":\"Nattens gäst\",\"controls\":true}]}");
        // "wisp.ai.Video~" creates the video object, which later calls address as "1"; the page
        // hears a prepared event with 0, and the player shows with the clip's title on screen.
        assertTrue(RichAds.scripts(page).contains(event("prepared", "0")));
        VideoPlayerView player = find(space, VideoPlayerView.class);
        assertTrue(player.isShown());
        assertTrue(Host.screenText(activity).contains("Nattens gäst"));
        // wisp.ai.Video:play takes the object id as its only parameter.
        sdk.message("{\"id\":\"2\",\"method\":\"wisp.ai.Video:play\",\"params\":[\"1\"]}");
        assertTrue(RichAds.scripts(page).contains(event("playing", "0")));
        assertEquals("[loaded VIDEO]", events.toString());

        // fullscreen: the player moves into the fullscreen dialog once it has the window's focus
        sdk.message("{\"id\":\"3\",\"method\":\"wisp.ai.Video:!\",\"params\":[\"1\",\"fullscreen\",true]}");
        // "wisp.ai.Video:!" sets a property; its params are the object id, the property name and
        // the value.
        RichAds.scripts(page);
        Dialog fullscreen = ShadowDialog.getLatestDialog();
        assertTrue(fullscreen instanceof FullscreenDialog && fullscreen.isShowing());
        // Window focus is given to the dialog by hand; after that, the page hears fullscreen true
        // and the same player instance sits in the dialog's window.
        fullscreen.onWindowFocusChanged(true);
        assertTrue(RichAds.scripts(page).contains(event("fullscreen", "true")));
        assertTrue(find(fullscreen.getWindow().getDecorView(), VideoPlayerView.class) == player);
        sdk.message("{\"id\":\"4\",\"method\":\"wisp.ai.Video:!\",\"params\":[\"1\",\"fullscreen\",false]}");
        assertTrue(RichAds.scripts(page).contains(event("fullscreen", "false")));
        // Setting fullscreen to false closes the dialog and puts the same player back into the ad
        // space, shown.
        assertFalse(fullscreen.isShowing());
        assertTrue(player.isShown() && find(space, VideoPlayerView.class) == player);

        // Three seconds outlast the 2 s clip, so the object reports finished with 2 and the closed
        // callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(RichAds.scripts(page).contains(event("finished", "2")));
        assertEquals("[loaded VIDEO, closed VIDEO]", events.toString());
    }

    /** An event of the script's video object 1 as the SDK sends it to the page. */
    private static String event(String name, String value) {
        // The Java escapes yield \" in the script, so the JSON sits escaped inside a single-quoted
        // JS string; value goes in unquoted, as a JSON number or boolean.
        return "wisp.rpc.message('{\\\"method\\\":\\\"wisp.ai.Video:!\\\",\\\"params\\\":[\\\"1\\\",\\\"" + name + "\\\","
                + value + "]}')";
    }

    /**
     * Turns each media callback into "<kind> <MediaType>" in events, so a test can compare the
     * whole sequence as one string.
     */
    private class Recorder implements LegacyAdListener {
        @Override
        public void onLegacyAdLoaded(AdSpace adSpace, MediaType mediaType) {
            events.add("loaded " + mediaType);
        }

        @Override
        public void onLegacyAdFailed(AdSpace adSpace, MediaType mediaType) {
            events.add("stopped " + mediaType);
        }

        @Override
        public void onLegacyAdClosed(AdSpace adSpace, MediaType mediaType) {
            events.add("closed " + mediaType);
        }
    }

    /**
     * Returns a player already prepared on url, carrying the provider's 2 s duration, for passing
     * to the VideoView's listeners.
     */
    private static MediaPlayer engineFor(String url) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        return player;
    }

    /** The first beacon of that operation from the ad space of that sid (the stand-in keeps all of the run's). */
    static Map<String, String> awaitBeacon(final String sid, final String operation) {
        // Polls through Host.await until some kept beacon has both the sid and the operation; the
        // first match in list order is returned with all its fields, such as playTime.
        final List<Map<String, String>> found = new ArrayList<>();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, String> beacon : Host.ads.beacons) {
                    if (sid.equals(beacon.get("sid")) && operation.equals(beacon.get("operation"))) {
                        found.add(beacon);
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /**
     * A down and an up at the same point, 50 ms apart and sharing one down time, make a single
     * tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Searches depth-first with children in index order; root itself counts, and the result is
     * null when no view of that type exists.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
