package com.welteren.gcd10000.core.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.welteren.core.AdpcmCodec;
import com.welteren.gcd10000.core.device.VideoFifo2;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.log.AppLogger;

/**
 * Plays the audio of an EasyCam stream. P2PNewDev puts the audio frames (G.711 u-law, 8 kHz
 * mono, the codec a .prv recording of them is played back with) into fifo; run() decodes them to
 * 16-bit PCM and writes them to an AudioTrack until running is cleared. While videoPaused is set,
 * frames are taken from the queue and dropped, so nothing is played.
 */
public class AudioStreamHolder implements Runnable {
	private static final String TAG = "AudioStreamHolder";
	private static final int SAMPLE_RATE = 8000;

	public volatile boolean running = true;
	public volatile boolean videoPaused = false;
	public VideoFifo2 fifo;

	private final int handle;
	private AudioTrack track;
	private final int[] decodeState = new int[1];
	private byte[] pcm = new byte[640];

	public AudioStreamHolder(int handle) {
		this.handle = handle;
		this.fifo = new VideoFifo2(handle, 60);
	}

	@Override
	public void run() {
		try {
			while (running) {
				VideoNodeByEasyCam node = fifo.poll();
				if (node == null) {
					Thread.sleep(20);
					continue;
				}
				if (videoPaused || node.pAVData == null || node.nAVDataSize <= 0) {
					continue;
				}
				play(node.pAVData, Math.min(node.nAVDataSize, node.pAVData.length));
			}
		} catch (InterruptedException e) {
			AppLogger.error(TAG, "interrupted, handle " + handle);
		} finally {
			fifo.clear();
			if (track != null) {
				try {
					track.stop();
				} catch (IllegalStateException e) {
					AppLogger.error(TAG, e.toString());
				}
				track.release();
				track = null;
			}
		}
	}

	private void play(byte[] data, int length) {
		if (track == null) {
			int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 2 * 640), AudioTrack.MODE_STREAM);
			track.play();
		}
		if (pcm.length < 2 * length) {
			pcm = new byte[2 * length];
		}
		decodeState[0] = 0;
		AdpcmCodec.G711U_AudioDecode(pcm, decodeState, data, length);
		track.write(pcm, 0, 2 * length);
	}
}
