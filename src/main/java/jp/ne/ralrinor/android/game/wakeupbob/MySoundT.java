/*
 * Plays audio for a screen that needs only a button sound and bgm01, looped at the player's
 * default volume. It follows MySound's rules: isSoundOk gates both the effect and the music,
 * SoundOk pauses or resumes the music, and release() frees both players and sets them to null.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class MySoundT {
	SoundPool soundpool;
	int[] SE;
	MediaPlayer mp;
	
	public MySoundT(Context con, boolean _isSoundOk){
		soundpool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		SE = new int[1];
		
		// The only effect loaded lands in SE[0], the slot that playButton uses.
		SE[0] = soundpool.load(con, R.raw.button, 1);
		
		mp = MediaPlayer.create(con, R.raw.bgm01);
		mp.setLooping(true);
		
		isSoundOk = _isSoundOk;
	}
	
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
	
	public void playButton(){
		if (soundpool != null && isSoundOk) play(SE[0], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void playBgm(){
		if(mp != null && isSoundOk) mp.start();
		
	}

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
