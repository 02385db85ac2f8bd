/*
 * Wraps one MediaPlayer for a clip read from the app's assets. load opens the asset and prepares
 * it synchronously, and play then restarts it from the beginning. If the player is not prepared
 * yet, play falls back to asynchronous preparation and the prepared callback starts it. A failing
 * play call releases the player and reloads the same asset, at most three times in a row, and
 * release tears the player down and clears the flags.
 */
package com.brilezo.dockonelock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one asset clip. load prepares the player at once; when play prepares it asynchronously,
 * onPrepared starts playback once preparation finishes.
 */
public final class BackgroundMusic implements MediaPlayer.OnPreparedListener{
    MediaPlayer player;
    /**
     * prepared becomes true once either load's synchronous prepare or onPrepared has run;
     * playRequested marks a pending asynchronous start.
     */
    boolean prepared, playRequested;
    String assetPath;
    Context context;
    /**
     * Counts consecutive failing play calls; a play call that passes the playing check without
     * throwing resets it to 0.
     */
    int retryCount = 0;
    public final void play(){
    	try{	
	    	if(player != null && !player.isPlaying()){
	            if (prepared) {
	                player.seekTo(0);
	                player.start();
	            } else if (!playRequested) {
	                playRequested = true;
	                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	                player.prepareAsync();
	                player.setOnPreparedListener(this);
	            }
	            retryCount = 0;
	    	}
        }catch(Exception e){
        	e.printStackTrace();
        	// Example: the first three failures raise retryCount to 1, 2 and 3, and each one
        	// reloads the asset; the fourth makes it 4 and only logs. Reloading does not start
        	// playback.
        	if(assetPath != null && ++retryCount <= 3){
        		try{
    		    	if(player != null){
	    		    	if(player.isPlaying()){
	    		    		player.stop();
	    		    	}
	    		    	player.release();
    		    	}
    		     }catch (Exception e1) {
    		    	 e1.printStackTrace();
    		     }
    		    player = null;
        		load(assetPath, context);
        	}
        }
        
    }
 
    public final void load(String assetName, final Context context) {
        if (assetName != null && context != null) {
            try {
                this.context = context;
                this.assetPath = assetName;
                player = new MediaPlayer();
                player.reset();
                AssetFileDescriptor afd = context.getAssets().openFd(assetName);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                player.setOnCompletionListener(new PlaybackCompleteListener(this));
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepare();
                player.setOnPreparedListener(this);
                prepared = true;
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }
 
    public final void release() {
        try{
	    	if(player != null){
		        try {
		            if (player != null) {
		                if (player.isPlaying()) {
		                    player.seekTo(0);
		                    player.stop();
		                    prepared = false;
		                }
		                playRequested = false;
		            }
		        } catch (IllegalStateException e) {
		            e.printStackTrace();
		        }
		    	player.release();
		    	player = null;
	    	}
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

	@Override
	public final void onPrepared(MediaPlayer mediaplayer){
        // Ignores a callback that arrives after release has cleared player.
        if(player != null){
	        prepared = true;
	        if (playRequested) {
	            player.seekTo(0);
	            player.start();
	        }
	        playRequested = false;
        }
    }
}
