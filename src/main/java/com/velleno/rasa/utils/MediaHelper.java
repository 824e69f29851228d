/*
 * A lazily created singleton that owns at most one MediaPlayer. playSound and release are
 * synchronized, and playSound calls release first, so starting a prompt stops and frees the
 * previous one.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice prompt from the app's assets at a time.
 */
public class MediaHelper {
    private static final String TAG = "MediaHelper";
    private static MediaHelper instance;
    private MediaPlayer mediaPlayer;

    private MediaHelper() {
    }

    public static synchronized MediaHelper getInstance() {
        if (instance == null) {
            instance = new MediaHelper();
        }
        return instance;
    }

    /**
     * Stops any prompt still playing and plays the asset named assetName. The listener is called
     * when it ends. A missing asset is logged and nothing plays.
     */
    public synchronized void playSound(Context context, String assetName, MediaPlayer.OnCompletionListener listener) {
        release();
        AssetFileDescriptor afd = null;
        try {
            // openFd only opens assets stored uncompressed. A compressed or missing asset throws
            // and is logged.
            afd = context.getAssets().openFd(assetName);
            mediaPlayer = new MediaPlayer();
            // The offset and length are needed because the descriptor covers the packaged file,
            // not just this asset.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "playSound " + assetName + ": " + e);
            release();
        } finally {
            // MediaPlayer lets the caller close the descriptor once setDataSource has returned, so
            // it is closed here on every path.
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Not synchronized. An IllegalStateException from a player in the middle of release is read as
     * not playing.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized void release() {
        if (mediaPlayer != null) {
            try {
                // stop throws in states such as idle or error. The exception is ignored so that
                // release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
