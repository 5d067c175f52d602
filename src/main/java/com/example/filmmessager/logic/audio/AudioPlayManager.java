package com.example.filmmessager.logic.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.example.filmmessager.common.FileHelper;

import java.io.File;

/**
 * 实现语音播放功能. 网络地址的语音先下载到根目录的audio文件夹再播放.
 */
public class AudioPlayManager {
	private static AudioPlayManager audioPlayManager = null;
	private MediaPlayer mediaPlayer = null;
	private VoiceBubbleListener listener;
	private String audioRoot;
	private String url;
	private String playingUrl;
	private Handler handler = new Handler(Looper.getMainLooper());

	private AudioPlayManager() {
	}

	/** 每次点击传入当前气泡的监听器 */
	public static AudioPlayManager getInstance(VoiceBubbleListener listener, String audioRoot) {
		if (audioPlayManager == null) {
			audioPlayManager = new AudioPlayManager();
		}
		audioPlayManager.listener = listener;
		audioPlayManager.audioRoot = audioRoot;
		return audioPlayManager;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/** 正在播放则停止, 点的是另一条语音时停止后播放这条 */
	public void startStopPlay() {
		if (mediaPlayer != null) {
			String stopped = playingUrl;
			stop();
			listener.playStoped(null);
			if (url.equals(stopped)) {
				return;
			}
		}
		if (url.startsWith("http")) {
			final String fileUrl = url;
			final String dir = audioRoot + AudioRecoderManager.CACHE_VOICE_FILE_PATH;
			final String name = Math.abs(fileUrl.hashCode()) + ".amr";
			if (new File(dir + name).exists()) {
				play(dir + name, fileUrl);
				return;
			}
			listener.playDownload(null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileHelper.Download(fileUrl, dir, name);// 下载
					handler.post(new Runnable() {
						@Override
						public void run() {
							play(dir + name, fileUrl);
						}
					});
				}
			}).start();
		} else {
			play(url, url);
		}
	}

	private void play(String path, String playUrl) {
		final VoiceBubbleListener l = listener;
		mediaPlayer = new MediaPlayer();
		playingUrl = playUrl;
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
					l.playCompletion(null);
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			l.playStart(null);
		} catch (Exception e) {
			stop();
			l.playFail(null);
		}
	}

	private void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingUrl = null;
	}
}
