/*
 * Holds the game screen's audio: a SoundPool with twelve loaded effects playing at most six at
 * once, and bgm02 looping at volume 0.6 through a MediaPlayer. isSoundOk gates every effect and
 * the music. release() frees both players and sets them to null, so later effect calls and playBgm
 * do nothing.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class MySound {
	SoundPool soundpool;
	int[] SE;
	MediaPlayer mp;
	
	public MySound(Context con, boolean _isSoundOk){
		soundpool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		// Slots 0 to 11 hold the IDs that SoundPool.load returns, and each play method passes one
		// to play().
		SE = new int[13];
		
		// SoundPool loads in the background, so an effect played right after construction may not
		// sound yet.
		SE[0] = soundpool.load(con, R.raw.alarm_clock, 1);
		SE[1] = soundpool.load(con, R.raw.button, 1);
		SE[2] = soundpool.load(con, R.raw.explosion, 1);
		SE[3] = soundpool.load(con, R.raw.gameover, 1);
		SE[4] = soundpool.load(con, R.raw.glass_break, 1);
		SE[5] = soundpool.load(con, R.raw.tap, 1);
		SE[6] = soundpool.load(con, R.raw.bobdrop, 1);
		SE[7] = soundpool.load(con, R.raw.warn_last1, 1);
		SE[8] = soundpool.load(con, R.raw.warn_last2, 1);
		SE[9] = soundpool.load(con, R.raw.warn_last3, 1);
		SE[10] = soundpool.load(con, R.raw.warn_last4, 1);
		SE[11] = soundpool.load(con, R.raw.warn_last5, 1);

		mp = MediaPlayer.create(con, R.raw.bgm02);
		mp.setLooping(true);
		mp.setVolume(0.6f, 0.6f);

		isSoundOk = _isSoundOk;
	}
	
	/**
	 * Turning sound off pauses the music only if it is playing; turning it on starts or resumes it
	 * either way.
	 */
	public void SoundOk(boolean _isSoundOk){
		isSoundOk = _isSoundOk;
		if(!isSoundOk && mp.isPlaying()){
			mp.pause();
		}else if(isSoundOk){
			mp.start();
		}
	}
	
	boolean isSoundOk;
	private void play(int se, float leftVol, float rightVol, int Priority, int loop, float rate){
		if (soundpool != null) soundpool.play(se, leftVol, rightVol, Priority, loop, rate);
	}
	
	public void playAlermClock(){
		if (soundpool != null && isSoundOk) play(SE[0], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	public void playButton(){
		if (soundpool != null && isSoundOk) play(SE[1], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	public void playExplosion(){
		if (soundpool != null && isSoundOk) play(SE[2], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	public void playGameOver(){
		if (soundpool != null && isSoundOk) play(SE[3], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	public void playGlassBreak(){
		if (soundpool != null && isSoundOk) play(SE[4], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	public void playTap(){
		if (soundpool != null && isSoundOk) play(SE[5], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	public void playBobDrop(){
		if (soundpool != null && isSoundOk) play(SE[6], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	/**
	 * The index is 6+num, so num 1 to 5 plays warn_last1 to warn_last5 (SE[7] to SE[11]), while
	 * num 0 would play bobdrop.
	 */
	public void playWarn(int num){
		if (soundpool != null && isSoundOk) play(SE[6+num], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void playBgm(){
		if(mp != null && isSoundOk) mp.start();
		
	}


	/**
	 * Exceptions from prepare() are ignored so that release() is always reached; the nulls make
	 * the guarded calls skip afterwards.
	 */
	public void release(){
		if ( soundpool != null ) soundpool.release();
		soundpool = null;

		if(mp != null)	{
			if(mp.isPlaying()) {
				mp.stop();
				try {
					mp.prepare();
				}catch (Exception e){
				}
			}
			mp.release();
			mp = null;
		}
	}
}
