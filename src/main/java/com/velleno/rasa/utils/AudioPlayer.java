/*
 * Each PlayRecord call starts its own thread. That thread reads the recording in 320-byte µ-law
 * chunks, decodes each chunk to 16-bit PCM and streams it to a new AudioTrack. Two calls therefore
 * play at the same time.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.welteren.core.AdpcmCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays back the G.711 µ-law recording AudioRecorderManager wrote, decoded to 8 kHz mono PCM, on a
 * background thread.
 */
public class AudioPlayer {

    public void PlayRecord(final Context context) {
        final File file = AudioRecorderManager.getFile(context);
        // Nothing starts for a missing or empty file.
        if (!file.exists() || file.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(file);
            }
        }).start();
    }

    private void play(File file) {
        int rate = AudioRecorderManager.SAMPLE_RATE;
        // The track buffer is at least 640 bytes, the size of one decoded chunk.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 640);
        AudioTrack track = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            // 320 µ-law bytes are 320 samples, which decode to 640 PCM bytes at two bytes each.
            // That is 40 ms at 8 kHz.
            byte[] g711 = new byte[320];
            byte[] pcm = new byte[640];
            int n;
            while ((n = in.read(g711)) > 0) {
                // The decoder's return value is used as the number of PCM bytes to write. A short
                // last read gives a shorter write.
                int bytes = AdpcmCodec.G711U_AudioDecode(pcm, null, g711, n);
                track.write(pcm, 0, bytes);
            }
            track.stop();
        } catch (IOException | IllegalStateException e) {
            LogUtils.e("AudioPlayer", "play failed: " + e);
        } finally {
            // The track is released and the file is closed on every path, including after a failed
            // read or write.
            if (track != null) {
                track.release();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
