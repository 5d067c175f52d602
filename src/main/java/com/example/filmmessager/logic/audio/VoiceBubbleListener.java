/*
 * Callbacks for a voice bubble's playback start, completion, failure, download and stop, each
 * given the bubble's View.
 */
package com.example.filmmessager.logic.audio;

import android.view.View;

/**
 * 语音气泡监听器
 * 
 */
public interface VoiceBubbleListener {

	public void playStart(View view);

	public void playCompletion(View view);

	public void playFail(View view);

	public void playDownload(View view);

	public void playStoped(View view);

}
