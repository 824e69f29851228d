/*
 * startCapture opens the output file and reads the microphone in buffer-sized blocks. It encodes
 * each block to µ-law and appends it, looping until the capturing flag is false. stopCapture
 * clears that flag from another thread. The flag starts true and startCapture always leaves it
 * false, so each instance captures only once.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.welteren.core.AdpcmCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 8 kHz mono 16-bit PCM and writes it, G.711 µ-law encoded (one byte a
 * sample), to getFile(context) — the file AlarmAudioSetActivity plays back and sends to the camera.
 * startCapture blocks until stopCapture is called from another thread.
 */
public class AudioRecorderManager {

    public static final int SAMPLE_RATE = 8000;
    /**
     * Appended to MediaManager's root path, so the recording sits in a rasa subfolder there.
     */
    private static final String FILE_NAME = "/rasa/reverseme.g711u";

    /**
     * volatile, so the recording loop sees stopCapture's write. Because it starts true,
     * isCapturing reports true even before startCapture runs.
     */
    private volatile boolean capturing = true;

    public static File getFile(Context context) {
        return new File(MediaManager.getRootPath(context) + FILE_NAME);
    }

    public void startCapture(Context context) {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 640);
        AudioRecord record = null;
        FileOutputStream out = null;
        try {
            File file = getFile(context);
            // Creates the rasa folder if it is missing. The FileOutputStream then truncates any
            // earlier recording.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            byte[] pcm = new byte[bufferSize];
            // Half the size of pcm, because each 2-byte PCM sample encodes to one µ-law byte. For
            // example, 640 PCM bytes give 320.
            byte[] g711 = new byte[bufferSize / 2];
            int[] length = new int[1];
            while (capturing) {
                int read = record.read(pcm, 0, pcm.length);
                // A zero or error read skips encoding and goes back to check the flag.
                if (read <= 0) {
                    continue;
                }
                AdpcmCodec.G711U_AudioEncode(g711, length, pcm, read);
                out.write(g711, 0, length[0]);
            }
        } catch (IOException | IllegalStateException | SecurityException e) {
            LogUtils.e("AudioRecorderManager", "capture failed: " + e);
        } finally {
            // Also cleared here, so isCapturing turns false when capture ends through an
            // exception.
            capturing = false;
            if (record != null) {
                try {
                    // stop can throw if recording never started. The exception is ignored so that
                    // release still runs.
                    record.stop();
                } catch (IllegalStateException ignored) {
                }
                record.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void stopCapture() {
        capturing = false;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
