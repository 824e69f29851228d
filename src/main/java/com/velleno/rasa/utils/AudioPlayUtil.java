/*
 * Keeps at most one MediaPlayer in a static field. Each playSound releases the previous player
 * first, so a new sound cuts off the old one.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one sound file (the AMR recording of AlarmAudioSetActivity) through a shared MediaPlayer.
 */
public class AudioPlayUtil {

    private static MediaPlayer mediaPlayer;

    public static void playSound(Context context, String path, MediaPlayer.OnCompletionListener listener) {
        reset();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(listener);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalStateException e) {
            LogUtils.e("AudioPlayUtil", "play failed: " + e);
            // On a bad path or a failed prepare, the half-built player is released and the field
            // is nulled, so isPlaying reports false and the listener is never called.
            reset();
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
