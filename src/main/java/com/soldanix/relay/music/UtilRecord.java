/*
 * Records 8 kHz mono 16-bit PCM from the microphone on a background thread and hands it to an
 * OnRecordListener in 320-sample chunks. Each read also yields a volume figure. That figure, like
 * start failures, goes as a Message through UiHandler, so volume and error callbacks run on the
 * thread whose Looper the handler was built on. startRecord ends and joins any previous loop
 * before starting a new one. stopRecord only clears isRecording, and the loop then stops and
 * releases the recorder itself.
 */
package com.soldanix.relay.music;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UtilRecord {
	/**
	 * sendLEN is the number of 16-bit samples per delivered chunk; at 8000 Hz, 320 samples are 40
	 * ms of audio.
	 */
	private final int sampleRateInHz, sendLEN;
	private AudioRecord audioRecord;
	public volatile boolean isRecording;
	private Thread thread;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private final int channelConfig = AudioFormat.CHANNEL_IN_MONO; // 单声道
	private int bufferSizeInBytes = 0;
	private UiHandler uiHandler = new UiHandler();

	public UtilRecord() {
		sampleRateInHz = 8000;
		sendLEN = 320;
		// The smallest buffer the platform accepts for this format; the recorder is created with
		// exactly this size.
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
	}

	private OnRecordListener onRecordListener;

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	public interface OnRecordListener {
		void sound(short[] audioData, int bufferReadResult);

		void volume(int volumn);

		void error(String e);
	}

	// 使用 Handler 来更新 UI
	private class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message codes below 0 are errors: -1 reports a missing microphone and -2 passes null
			// as the text. Any other value is a volume.
			if (msg.what < 0 && onRecordListener != null) {
				onRecordListener.error(msg.what == -1 ? "can't find the MIC" : null);
			} else if (onRecordListener != null) {
				onRecordListener.volume(msg.what);
			}
		}
	}

	public void startRecord() {
		// Interrupt does not end the old loop, which runs until isRecording is false; it is
		// ended and waited for, so only one loop ever uses the recorder.
		isRecording = false;
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isRecording = true;
		thread = new Thread(recordRunable);
		thread.setName("VoiceRecord");
		thread.start();
	}

	private Runnable recordRunable = new Runnable() {
		@Override
		public void run() {
			// The recorder is created on first use and set back to null whenever a run ends, so
			// each run builds its own.
			if (audioRecord == null) {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
			}

			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
				Log.e("UtilRecord", "找不到麦克风");
				// The failed recorder is released, so the next start builds a new one.
				audioRecord.release();
				audioRecord = null;
				uiHandler.sendEmptyMessage(-1);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("UtilRecord", "startRecording 错误");
				audioRecord.release();
				audioRecord = null;
				uiHandler.sendEmptyMessage(-2);
				return;
			}

			// Carry-over buffer for short reads. It lives for the whole run and is passed to the
			// listener each time it fills, so a listener that keeps the array sees later data
			// overwrite it.
			short[] sendVoice = new short[sendLEN];
			int sendVoiceIndex = 0;

			while (isRecording) {
				Log.e("debug", "1:" + audioRecord.getState());
				short[] audioData = new short[sendLEN];
				Log.e("debug", "2:,audioData:" + audioData + "bufferSizeInBytes:" + bufferSizeInBytes);
				int bufferReadResult = audioRecord.read(audioData, 0, sendLEN);
				// 计算音量大小
				int volume = 0;
				// Volume is the largest difference between neighbouring samples minus 127, floored
				// at 0 by the start value. Samples 1000 and -500 give 1500 - 127 = 1373. Because
				// the value never goes below 0, it cannot be mistaken for an error code.
				for (int i = 0; i < audioData.length - 1; i++) {
					int v = Math.abs(audioData[i] - audioData[i + 1]) - 127;
					if (v > volume) {
						volume = v;
					}
				}

				uiHandler.sendEmptyMessage(volume);

				if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult) {
					if (onRecordListener != null) {
						if (bufferReadResult == sendLEN) {
							onRecordListener.sound(audioData, bufferReadResult);
						} else {
							// 读取不足时先攒够 sendLEN 个采样再回调
							int remainLen = bufferReadResult;
							int idx = 0;
							// Short reads are packed into sendVoice. Two reads of 200 samples give
							// 200 stored, then 120 more that fill it for one callback, and the
							// last 80 start the next chunk. Negative read results skip this loop.
							while (remainLen > 0) {
								int space = (sendVoice.length - sendVoiceIndex);
								int copyLen = Math.min(space, remainLen);
								System.arraycopy(audioData, idx, sendVoice, sendVoiceIndex, copyLen);
								sendVoiceIndex += copyLen;
								idx += copyLen;
								if (sendVoiceIndex >= sendVoice.length) {
									Log.e("debug-voice", "不够320:" + bufferReadResult + "," + sendVoice.length);
									onRecordListener.sound(sendVoice, sendVoice.length);
									sendVoiceIndex = 0;
								}
								remainLen -= copyLen;
							}
						}
					}
				}
			}

			// Reached only after stopRecord clears the flag, once the current read has returned.
			audioRecord.stop();
			audioRecord.release();// 释放资源
			audioRecord = null;
		}
	};

	public void stopRecord() {
		isRecording = false;
	}

	private int mLeave = 0;

	public int getLeave(int v) {
		int leave = 0;
		// Each band is 1000 wide from 2000 up, so v = 7500 maps to 6 and anything above 10000 maps
		// to 9.
		if (v <= 2000) {
			leave = 0;
		} else if (v <= 3000) {
			leave = 1;
		} else if (v <= 4000) {
			leave = 2;
		} else if (v <= 5000) {
			leave = 3;
		} else if (v <= 6000) {
			leave = 4;
		} else if (v <= 7000) {
			leave = 5;
		} else if (v <= 8000) {
			leave = 6;
		} else if (v <= 9000) {
			leave = 7;
		} else if (v <= 10000) {
			leave = 8;
		} else {
			leave = 9;
		}

		// A rise jumps straight to the new level, but a fall steps down one per call. From 8, a
		// new level of 6 gives 7, then 6.
		if (leave < mLeave) {
			--mLeave;
		} else {
			mLeave = leave;
		}

		return mLeave;
	}
}
