/*
 * Records microphone audio to AMR-NB files through one MediaRecorder held in static fields.
 * getInstance builds the single instance and its recorder, start prepares and begins recording to
 * a new file, and stop ends recording, releases the recorder and returns the file path. destroy
 * releases any remaining recorder and drops the instance, so the next getInstance creates both
 * afresh.
 */
package com.example.filmmessager.logic.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 实现录音功能
 */
public class AudioRecoderManager {
	private static AudioRecoderManager audioRecoderManager = null;
	private static MediaRecorder mediaRecorder = null;
	private static int SAMPLE_RATE_IN_HZ = 8000;
	private String voicePath = null;
	public final static String CACHE_VOICE_FILE_PATH = "/audio/";// 语音缓存路径
	private String userId;// 当前登陆用户ID

	private AudioRecoderManager(Context context, String userid) {
		mediaRecorder = new MediaRecorder();
		this.userId = userid;
	}

	/**
	 * Only the first call's userid is kept; later calls return the existing instance and ignore
	 * their arguments until destroy clears it.
	 */
	public static AudioRecoderManager getInstance(Context context, int userid) {
		if (audioRecoderManager == null) {
			audioRecoderManager = new AudioRecoderManager(context,
					String.valueOf(userid));
		}
		return audioRecoderManager;
	}

	public static void destroy() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		audioRecoderManager = null;
		mediaRecorder = null;
	}

	@SuppressLint("SdCardPath")
	public void start(String audioRoot) throws IllegalStateException,
			IOException {
		File cacheVoiceFile = new File(audioRoot + CACHE_VOICE_FILE_PATH);
		if (!cacheVoiceFile.exists()) {
			cacheVoiceFile.mkdirs();
		}
		// The name joins the user ID and the current time in milliseconds, so root R and user 42
		// give R/audio/42-<millis>.amr.
		voicePath = audioRoot + CACHE_VOICE_FILE_PATH + this.userId + "-"
				+ System.currentTimeMillis() + ".amr";// 录音文件的路径
		// MediaRecorder needs source, then format, then encoder and output file, then prepare
		// before start; another order throws IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录音机采集声音的来源（麦克风）
		mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 录音文件保存的格式
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频文件的编码
		mediaRecorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);// 设置录音的采样频率
		mediaRecorder.setOutputFile(voicePath);// 设置录音文件保存的绝对路径名
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	/**
	 * Returns the path set by the last start; after this the static recorder is null, so
	 * getAmplitude returns 0.
	 */
	public String stop() {
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
		return voicePath;
	}

	public int getAmplitude() {// 获取振幅，用于显示声音大小
		return mediaRecorder != null ? mediaRecorder.getMaxAmplitude() : 0;
	}

}
