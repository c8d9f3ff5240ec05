/*
 * Exposes an audio player to web scripts over the bridge: createAudioDescriptor maps script method
 * and property names onto the public methods of this class, and each of those forwards to one
 * RpcDispatcher. onRegistered must run before any playback call, because it reads the ad space and
 * web view from the bridge value, adds the ad space's reporter and gives the web view to the
 * engine as its host. sendEvent relays engine events to the channel until onCompleted clears the
 * channel and destroys the engine.
 */
package com.bellemex.internal.media2;

import android.content.Context;
import android.util.Log;

import com.bellemex.AdSpace;
import com.bellemex.adspace.model.PlayerState;
import com.bellemex.bridge2.BridgeCallback;
import com.bellemex.bridge.descriptor.Access;
import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.RpcPropertyDescriptor;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.internal.view.MraidWebView;

import java.util.Random;

public class AudioRpcController implements BridgeCallback, RpcDispatcher.CameraListener{

    protected Context context;
    protected BridgeValue channel;
    /**
     * Built with this controller as its listener when the object is created, so it exists before
     * onRegistered but has no host until setHost runs.
     */
    protected RpcDispatcher engine = new RpcDispatcher(this);
    protected PlayerState adState;
    /**
     * Used only in log lines and passed to getAd; it is random rather than unique, so two
     * instances can share a value.
     */
    protected int instanceId;

    private AdSpace adSpace;

    public AudioRpcController() {
        Random random = new Random();
        // nextInt(1000) yields 0 to 999, so the id falls in 1 to 1000.
        this.instanceId = random.nextInt(1000) +1;
        Log.d("RPCAudioController", "New instance created: " + instanceId );

    }

    public static ClassDescriptor createAudioDescriptor() {

        ClassDescriptor classDescriptor = new ClassDescriptor(AudioRpcController.class, "wisp.ai.Audio");

        MethodDescriptor play = new MethodDescriptor("play", "play");
        MethodDescriptor pause = new MethodDescriptor("pause", "pause");
        MethodDescriptor stop = new MethodDescriptor("stop", "stop");

        // Each property gives the script field, its access, the setter of this class that receives
        // writes and the value type, so a write to "volume" reaches setMediaVolume.
        RpcPropertyDescriptor src = new RpcPropertyDescriptor("src", Access.READ_WRITE, "setSource", BridgeType.STRING);
        RpcPropertyDescriptor currentTime = new RpcPropertyDescriptor("currentTime", Access.READ_WRITE, "setCurrentTime", BridgeType.NUMBER);
        RpcPropertyDescriptor volume = new RpcPropertyDescriptor("volume", Access.READ_WRITE, "setMediaVolume", BridgeType.NUMBER);

        classDescriptor.addMethod(play);
        classDescriptor.addMethod(pause);
        classDescriptor.addMethod(stop);

        classDescriptor.addProperty(src);
        classDescriptor.addProperty(currentTime);
        classDescriptor.addProperty(volume);

        return classDescriptor;
    }

    @Override
    public void onRegistered(BridgeValue value) {
        this.channel = value;
        // Both casts assume the bridge value holds an AdSpace under "adspace" and an MraidWebView
        // under "webview"; any other type throws ClassCastException.
        this.adSpace = (AdSpace)channel.get("adspace");
        MraidWebView webView = (MraidWebView)channel.get("webview");

        adState = adSpace.getProvidedAdState();
        addReporter(adSpace.getAd(this, instanceId));
        context = webView.getContext();
        // false sets the engine up for audio, where VideoRpcController passes true.
        engine.setHost(webView, false);

    }

    protected void addReporter(RpcMethod reporter) {
        this.engine.addReporter(reporter);
    }

    @Override
    public void sendEvent(String eventName, Object args) {
        Log.d("RPCAudioController","Sending event: " + eventName + ", Value: " + args + ", Id: " + this.instanceId);
        // Events are dropped before onRegistered and after onCompleted.
        if (channel != null) {
            this.channel.sendEvent(this, eventName, args);
        }
    }

    @Override
    public void onCompleted() {
        Log.e("RPCAudioController", "Method called: destruct() " + this.instanceId);
        this.channel = null;
        this.engine.destroy();
    }

    // Script methods and property setters named in the descriptors.

    public void play() {
        this.engine.play();
    }

    public void pause() {
        this.engine.pausePlayback();
    }

    public void stop() {
        this.engine.stopPlayback();
    }

    public void setSource(String src) {
        this.engine.setSource(src);
    }

    /**
     * Integer and fractional values both become doubles, so 2 seeks to 2.0 seconds; a null value
     * throws NullPointerException.
     */
    public void setCurrentTime(Number seconds) {
        this.engine.seekTo(seconds.doubleValue());
    }

    public void setMediaVolume(Number volume) {
        this.engine.setVolume(volume.doubleValue());
    }

    public void onAdSpaceResumed() {
        Log.d("RPCAudioController", "Method called: adSpaceResumed() " + this.instanceId);
        this.engine.resume();
    }

    public void onAdSpacePaused() {
        Log.e("RPCAudioController", "Method called: adSpacePaused() " + this.instanceId);
        this.engine.pause();
    }

}
