/*
 * Plays a short beep and vibrates after a successful scan, and can loop a background sound,
 * following the user's saved settings. One shared instance is built through getInstance with the
 * application context. The constructor loads the beep into a SoundPool and reads the settings, and
 * updatePrefs must be called again to pick up later changes. releaseMusic frees both players and
 * clears the shared instance, so the next getInstance builds a new one.
 */
package com.zxing.qscan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import cn.qy.v.R;

import com.zxing.qscan.config.ConstantValues;

/**********************************************************************************************
 * 二维码扫描产生声音震动类
 **********************************************************************************************/
public class BeepManager implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/**
	 * 震动时长
	 */
	private static final long VIBRATE_DURATION = 200L;

	private MediaPlayer bgPlayer;
	/**
	 * Holds the loaded beep; the id returned by load is kept in source_beep.
	 */
	private SoundPool actionMusicPlayer;
	private int source_beep;
	private boolean playSound;
	private boolean vibrate;
	private static BeepManager beepManager;
	/**
	 * Static, so every instance uses the context stored by the first constructor until
	 * releaseMusic clears it.
	 */
	private static Context context;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public BeepManager(Context context) {
		// 用于播放处理扫码成功的系统默认声音文件
		actionMusicPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		source_beep = actionMusicPlayer.load(context, R.raw.beep, 0);

		if(this.context==null){
			this.context=context;
		}
		updatePrefs();
	}
	
	/**
	 * 单例获取对象
	 * @param context
	 */
	public static BeepManager getInstance(Context context){
		if(beepManager==null){
			// The application context is used so the shared instance keeps no reference to an
			// activity.
			beepManager=new BeepManager(context.getApplicationContext());
		}
		return beepManager;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * 更新参数
	 */
	public void updatePrefs() {
		SharedPreferences preferences = context.getSharedPreferences(ConstantValues.mainKey, Context.MODE_PRIVATE);
			// Sound defaults to on, but is turned off whenever the ringer is silent or on vibrate.
			playSound = shouldBeep(preferences);
			vibrate = preferences.getBoolean(ConstantValues.KEY_VIBRATE, false);
	}

	private boolean shouldBeep(SharedPreferences preferences) {
		boolean shouldPlayBeep = preferences.getBoolean(ConstantValues.KEY_VOICE, true);
		if (shouldPlayBeep) {
			AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				shouldPlayBeep = false;
			}
		}
		return shouldPlayBeep;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled here.
		return false;
	}

	/**
	 * 播放背景音乐
	 * 
	 * @param resourceId
	 *            声音文件Id
	 */
	public void playBgSound(int resourceId) {
		if (playSound) {
			// Stopping first means at most one background player is alive; a new call replaces the
			// current loop.
			stopBgSound();
			try {
				bgPlayer = MediaPlayer.create(context, resourceId);
				bgPlayer.setLooping(true);
				bgPlayer.start();
			} catch (Exception e) {
				// 可抛异常出去
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * 停止背景声音的播放
	 */
	public void stopBgSound() {
		if (bgPlayer != null) {
			if (bgPlayer.isPlaying()) {
				bgPlayer.stop();
			}
			bgPlayer.release();
			bgPlayer = null;

		}
	}

	/**
	 * 释放声音资源
	 */
	public void releaseMusic(){
		this.context=null;
		stopBgSound();
		if (actionMusicPlayer != null) actionMusicPlayer.release();
		actionMusicPlayer=null;
		// Clearing the static instance lets getInstance build a fresh manager with a new
		// SoundPool.
		this.beepManager=null;
	}
	/**
	 * 根据参数播放声音文件
	 * 
	 * @param ResId
	 *            声音文件Id
	 */
	private void playSound(int ResId) {
		if (playSound) {
			// Plays at full left and right volume, priority 0, no repeat, normal rate.
			actionMusicPlayer.play(ResId, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * 扫码成功之后播放声音并产生震动
	 */
	public void playBeepAndVibrate() {
		playSound(source_beep);
		if (vibrate) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
