/*
 * Plays ad media through a single Android MediaPlayer. It uses the cached file from FileUtils when
 * one exists and otherwise streams from the URL. play sets the source and prepares asynchronously,
 * and onPrepared seeks to the saved position, starts playback and notifies the listener. pause
 * saves the position for resume. play builds a new player whenever stop or an error has released
 * the old one. Most public methods and callbacks synchronize on this instance, and a
 * PlaybackTracker, once set, is told of starts, pauses and completion.
 */
package com.bellemex.internal.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.bellemex.internal.ad.PlaybackTracker;
import com.bellemex.internal.interfaces.AdMediaPlayerListener;
import com.bellemex.internal.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AdVideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = AdVideoPlayer.class.getSimpleName();
	private MediaPlayer mediaPlayer;
	private Context context;
	private AdMediaPlayerListener listener;
	private PlaybackTracker playbackTracker;
	/**
	 * Set by onInfo between buffering start and end events, and read by isBuffering.
	 */
	private boolean buffering = false;
	private String mediaUrl;
	/**
	 * True when the current source is a cached file; it is passed to the listener's onStart.
	 */
	private boolean fromFile = false;
	/**
	 * Position in milliseconds saved on pause. onPrepared seeks to it when playback starts; play
	 * sets it back to 0 for another URL.
	 */
	private int position = 0;
	/**
	 * Read in onPrepared and reported to the tracker when playback completes.
	 */
	private int duration = 0;
	/**
	 * Closed by closeStream, which both stop and onError call.
	 */
	private FileInputStream fileStream;

	public AdVideoPlayer(Context context) {
		this.context = context;
		initPlayer();
	}

	private void setUriSource(Uri uri) throws IOException {
		mediaPlayer.setDataSource(context, uri);
	}

	private void setFileSource(File file) throws IOException {
		fileStream = new FileInputStream(file);
		mediaPlayer.setDataSource(fileStream.getFD());
	}

	private void initPlayer() {
		// Does nothing while a player exists. A new player also forgets the last URL, so the next
		// play resets position to 0.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaUrl = null;
		}
	}

	private void releasePlayer() {
		synchronized (this) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void finishPlayback() {
		try {
			mediaPlayer.stop();
			releasePlayer();
		} catch (Exception e) {
		}
		// The listener is told of completion even when stopping or releasing throws.
		if (this.listener != null) {
			this.listener.onComplete();
		}
	}

	private void notifyStart() {
		if (listener != null) {
			listener.onStart(fromFile);
		}
	}

	private void notifyStop() {
		if (listener != null) {
			listener.onStop();
		}
	}

	private void closeStream() {
		if (fileStream != null) {
			try {
				fileStream.close();
				fileStream = null;
			} catch (IOException e) {
			}
		}
	}

	public synchronized void stop() {
		releasePlayer();
		closeStream();
		notifyStop();
	}

	public synchronized void setListener(AdMediaPlayerListener listener) {
		this.listener = listener;
	}

	public synchronized void pause(String mediaUrl) {
		if (mediaPlayer != null) {
			try {
				// An empty URL stops playback entirely. Otherwise only a URL that matches ignoring
				// case pauses and saves the position: while playing "a.mp3", pause("A.MP3")
				// pauses, but pause("b.mp3") does nothing.
				if (mediaUrl.length() == 0) {
					stop();
				} else {
					if (this.mediaUrl != null && this.mediaUrl.equalsIgnoreCase(mediaUrl)) {
						mediaPlayer.pause();
						position = getCurrentPosition();
						if (playbackTracker != null) {
							playbackTracker.onAudioPaused(position);
						}
					}
				}
			} catch (IllegalStateException e) {
			}
		}
	}

	public synchronized void play(String mediaUrl, String state) {
		// With no player, one is created and the call runs again, and the second run finds the
		// player.
		if (mediaPlayer == null) {
			initPlayer();
			play(mediaUrl, state);
			return;
		}
		try {
			// Replaces whatever is playing. stop releases the player and initPlayer makes a new
			// one and clears the URL, so the rerun starts this URL from 0.
			if (isPlaying()) {
				stop();
				initPlayer();
				play(mediaUrl, state);
				return;
			}
			// The same URL keeps the position saved by pause, so onPrepared continues from there.
			if (!mediaUrl.equalsIgnoreCase(this.mediaUrl)) {
				position = 0;
			}
			this.mediaUrl = mediaUrl;
			// A cached file takes priority over the network.
			File file = FileUtils.getCacheFile(context, mediaUrl);
			if (file != null && file.exists()) {
				setFileSource(file);
				fromFile = true;
			} else {
				setUriSource(Uri.parse(mediaUrl));
				fromFile = false;
			}
			// Playback begins in onPrepared, not here. If setting the source throws, the exception
			// is swallowed and nothing starts.
			mediaPlayer.prepareAsync();
			if (playbackTracker != null) {
				playbackTracker.onAudioStart();
			}
		} catch (Exception e) {
		}
	}

	public synchronized void setPlaybackTracking(String openUdid, String sid, String reqId, String adId,
			String mediaName, boolean hashOpenUdid) {
		playbackTracker = new PlaybackTracker(openUdid, sid, reqId, adId, mediaName, hashOpenUdid);
	}

	public synchronized void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	public synchronized void resume(String mediaUrl) {
		if (mediaPlayer != null) {
			try {
				// Resumes only the same URL, only while it is not playing, and only at a saved
				// position above 0. A player that was never paused is left alone.
				if (this.mediaUrl != null && this.mediaUrl.equalsIgnoreCase(mediaUrl) && !mediaPlayer.isPlaying()
						&& position > 0) {
					mediaPlayer.seekTo(position);
					mediaPlayer.start();
				}
			} catch (Exception e) {
			}
		}
	}

	public synchronized int getCurrentPosition() {
		return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
	}

	public synchronized boolean isPlaying() {
		return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
	}

	public synchronized boolean isBuffering() {
		return buffering;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		synchronized (this) {
			finishPlayback();
			if (playbackTracker != null) {
				playbackTracker.onAudioPlayedToEnd(duration);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		synchronized (this) {
			releasePlayer();
			closeStream();
			if (this.listener != null) {
				this.listener.onError(what, extra);
			}
			// Returning true tells MediaPlayer the error was handled, so onCompletion is not
			// called afterwards.
			return true;
		}
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			buffering = true;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			buffering = false;
		}
		// Returning false leaves the info unhandled; buffering is only tracked here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		synchronized (this) {
			// Seeks to the position saved by pause, which is 0 until a pause happens and for a new
			// URL.
			player.seekTo(position);
			player.start();
			notifyStart();
			// Duration is read after start and used later by onCompletion.
			duration = player.getDuration();
		}
	}
}
