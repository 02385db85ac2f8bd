/*
 * loadAsset opens an asset file and prepares a MediaPlayer synchronously, so play() can start it
 * at once from position 0. play() does nothing before loadAsset has run or while sound is already
 * playing. If a play step throws, the old player is released and the asset reloaded, at most three
 * times in a row, but that call does not start playback. After release() frees the player,
 * loadAsset must run again before anything plays.
 */
package com.brilezo.dockonelock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * 播放资源中的音频，出错时重新加载重试
 * 
 */
public final class SoundPlayer implements MediaPlayer.OnPreparedListener {
	MediaPlayer mediaPlayer;
	String assetPath;
	Context context;

	/**
	 * startWhenPrepared marks a pending prepareAsync whose onPrepared must start playback; it also
	 * keeps play() from calling prepareAsync twice.
	 */
	boolean startWhenPrepared;
	boolean prepared;
	/**
	 * Counts failed plays in a row: values 1 to 3 trigger a reload and a fourth failure in a row
	 * does not; a successful play resets it to 0.
	 */
	int retryCount = 0;

	public final void play() {
		try {
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				if (!prepared) {
					if (!startWhenPrepared) {
						// The player is not prepared now and not prepare() yet
						startWhenPrepared = true;
						mediaPlayer.prepareAsync();
						mediaPlayer.setOnPreparedListener(this);
					}
				} else {
					// The player is prepared, just start it
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				}
				retryCount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (assetPath != null && ++retryCount <= 3) {
				// record the error and try again
				try {
					if (mediaPlayer != null){
						if(mediaPlayer.isPlaying())
							mediaPlayer.stop();
						mediaPlayer.release();
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
				mediaPlayer = null;
				loadAsset(assetPath, this.context);
			}
		}
	}

	public final void loadAsset(String assetPath, Context context) {
		if (assetPath == null || context == null)
			return;
		try {
			this.context = context;
			this.assetPath = assetPath;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
			mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.setOnCompletionListener(new SoundCompletionListener(
					this));
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(this);
			prepared = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void release() {
		try {
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()){
							mediaPlayer.seekTo(0);
							mediaPlayer.stop();
							prepared = false;
						}
						startWhenPrepared = false;
					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		if (mediaPlayer != null) {
			prepared = true;
			if (startWhenPrepared) {
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}
			startWhenPrepared = false;
		}
	}
}
