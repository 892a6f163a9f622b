/*
 * Plays a list of audio file paths through one MediaPlayer and gives bound clients control of it
 * through MyBinder. setMusics installs the list and starts its first track. Next and previous move
 * mIndex and re-prepare the player through iniMediaPlayerFile, and the completion listener
 * advances to the next track, or wraps to index 0 when the last one ends. getMusic attaches a
 * Visualizer to the player's audio session on first use, and its waveform callback writes a
 * loudness value into mLevel for callers to poll.
 */
package com.soldanix.relay.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;

public class MediaService extends Service {
    private static final String TAG = "MediaService";
	/**
	 * Position in mMusicPath of the track the player holds. Next, previous and completion keep it
	 * inside the array before preparing.
	 */
	private int mIndex = 0;
	private String[] mMusicPath = new String[0];
	public MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Written by the Visualizer capture callback and read by getMusic, so a read returns the most
	 * recent capture, or 0 before any capture.
	 */
	private int mLevel=0;
	Visualizer mVisualizer;
	private MyBinder mBinder = new MyBinder();
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(mVisualizer != null){
				mVisualizer.setEnabled(false);
				mVisualizer.release();
				mVisualizer = null;
			}
			if(mMediaPlayer != null && mMusicPath != null && (mIndex + 1) < mMusicPath.length && mIndex >= 0){
				if(mBinder != null){
					mBinder.nextMusic();
				}
			}else{
				mMediaPlayer.reset();
				mIndex = 0;
				if (iniMediaPlayerFile(mIndex)) {
					mMediaPlayer.start();
				}
			}
		}
	};

	public MediaService() {
		// The path array is empty at construction, so this prepare attempt returns false and the
		// player stays idle until setMusics.
		iniMediaPlayerFile(mIndex);
		mMediaPlayer.setOnCompletionListener(onCompletionListener);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public double computedbAmp(byte[] fft)
	{
		double mag=0;
		// Each pair of bytes is read as one 16-bit value, with the second byte high and the first
		// low, and scaled by 32768. The absolute values are summed, then divided by the array
		// length and again by 2. With 128 bytes there are 64 pairs, and the sum is divided by 256.
		for(int i=0;i<fft.length/2;i++)
		{
			mag += Math.abs((fft[i * 2 + 1] << 8 | fft[i * 2]) / 32768.0);
		}
		mag = mag / fft.length /2;
		return mag;
	}

	public class MyBinder extends Binder {
		public void setMusics(String[] musics) {
			if (musics != null) {
				mIndex = 0;
				mMusicPath = musics;
				// resetMusic prepares the new first track. playMusic then finds it not playing at
				// position 0, so it resets, prepares and starts it.
				resetMusic();
				playMusic();
			}
		}

        public boolean isPlaying() {
            if (mMediaPlayer == null) {
                return false;
            } else {
                try {
                    return mMediaPlayer.isPlaying();
                } catch (Exception e) {
                    return false;
                }
            }
        }

        /**
         * Works as a toggle: it pauses while playing and resumes a paused track whose position is
         * past 0. Otherwise it re-prepares the track at mIndex and starts it.
         */
        public void playMusic() {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else {
				if (getPlayPosition() > 0) {
					mMediaPlayer.start();
				} else {
					mMediaPlayer.reset();
					if (mMusicPath != null && mIndex < mMusicPath.length) {
						if (iniMediaPlayerFile(mIndex)) {
							mMediaPlayer.start();
						}
					}
				}
			}
		}

		public void pauseMusic() {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}

		public void resetMusic() {
			mMediaPlayer.reset();
			iniMediaPlayerFile(mIndex);
		}

		public void closeMedia() {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
		}

		public void nextMusic(){
			if(mMediaPlayer != null && mMusicPath != null && (mIndex + 1) < mMusicPath.length && mIndex >= 0){
				mMediaPlayer.reset();
				mIndex++;
				if (iniMediaPlayerFile(mIndex)) {
					mMediaPlayer.start();
				}
			}
		}

		public void preciousMusic(){
			// Moves back only while an earlier track exists, so at index 0 it does nothing rather
			// than wrapping.
			if(mMediaPlayer != null && mMusicPath != null && (mIndex-1) < mMusicPath.length && (mIndex-1) >= 0){
				mMediaPlayer.reset();
				mIndex--;
				if (iniMediaPlayerFile(mIndex)) {
					mMediaPlayer.start();
				}
			}
		}

		public int getDuration() {
			// With no list loaded, these return 0 instead of asking the idle player.
			if (mMusicPath != null && mMusicPath.length > 0) {
				return mMediaPlayer.getDuration();
			} else {
				return 0;
			}
		}

		public int getPlayPosition() {
			if (mMusicPath != null && mMusicPath.length > 0) {
				return mMediaPlayer.getCurrentPosition();
			} else {
				return 0;
			}
		}

		public void seekToPosition(int position) {
			mMediaPlayer.seekTo(position);
		}

		public int getIndex() {
			return mIndex;
		}

		public int getMusic() {
			if(mVisualizer == null){
				try {
					// Creation can throw. On failure 0 is returned, and the next call tries again.
					mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(mVisualizer == null){
					return 0;
				}
				mVisualizer.setCaptureSize(128);
				// Captures 128-byte waveform frames at half the platform's maximum rate. FFT
				// capture is requested, but only the waveform callback does any work.
				mVisualizer.setDataCaptureListener(new Visualizer. OnDataCaptureListener () {

					@Override
					public void onWaveFormDataCapture(Visualizer visualizer,
													  byte[] waveform, int samplingRate) {
						double d = computedbAmp(waveform);
						// Scales the amplitude into a level; for example, d = 0.05 gives
						// (int)(0.05 * 10 * 255) = 127.
						mLevel = (int) (d*10 * 255);
					}

					@Override
					public void onFftDataCapture(Visualizer visualizer, byte[] fft,
												 int samplingRate) {
					}
				}, Visualizer.getMaxCaptureRate() /2, true, true);
				mVisualizer.setEnabled(true);
			}
			return mLevel;
		}
	}

	/**
	 * Returns whether the track is prepared. Out-of-range or null paths, or a track that cannot be
	 * opened, leave the player unprepared, and callers then do not start it.
	 */
	private boolean iniMediaPlayerFile(int index) {
		try {
			if (mMusicPath != null && index < mMusicPath.length) {
                mMediaPlayer.setDataSource(mMusicPath[index]);
				// prepare is synchronous, so the track is ready to start when this returns true.
				mMediaPlayer.prepare();
				return true;
			}
		} catch (IOException e) {
            Log.d(TAG,"设置资源出错");
            e.printStackTrace();
		}
		return false;
	}
}
