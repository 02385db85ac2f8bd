/*
 * Completion callback set by SoundPlayer.loadAsset; it does nothing, and play() restarts a
 * finished sound from position 0.
 */
package com.brilezo.dockonelock;

import android.media.MediaPlayer;

 final class SoundCompletionListener implements MediaPlayer.OnCompletionListener{
	final SoundPlayer player;
	SoundCompletionListener(SoundPlayer player){
		this.player = player;
	}
	@Override
	public final void onCompletion(MediaPlayer mp) {
	}
}
