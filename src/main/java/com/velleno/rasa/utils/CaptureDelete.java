/*
 * Deletes a set of captured images and videos from the device's shared media store. On Android 11
 * and later it hands the whole Uri list to the system, which asks the user to confirm. On older
 * versions it deletes each image and video id on a worker pool and collects the per-item results
 * in two synchronized lists. Once both lists reach the input sizes, one overall success flag is
 * reported on the UI thread. Each instance is good for one delete, because the pool is shut down
 * at the end of that call.
 */
package com.velleno.rasa.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptureDelete {
    private Activity mActivity;
    private ExecutorService mExecutor;
    private List<String> mImageIdList;
    private List<String> mVideoIdList;
    /**
     * Content Uris for the system delete request; used only on Android 11 and later, while the two
     * id lists are used only below it.
     */
    private List<Uri> deleteAllList;
    private List<String> mDelImageIdList = new ArrayList<>();
    private List<String> mDelVideoIdList = new ArrayList<>();
    /**
     * Starts true and is cleared by any item whose delete did not remove exactly one row; nothing
     * sets it back.
     */
    private boolean isDelSuccess = true;
    private FileDeleteCallback mCallback;

    public CaptureDelete(Activity activity, List<String> imageIdList, List<String> videoIdList, List<Uri> deleteAllList) {
        mActivity = activity;
        mImageIdList = imageIdList;
        mVideoIdList = videoIdList;
        this.deleteAllList = deleteAllList;
        initThreadPool();
    }

    private void initThreadPool() {
        // One thread more than the core count, for example nine threads on an eight-core device.
        mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    }

    public void delete(FileDeleteCallback callback) {
        mCallback = callback;
        // Null lists become empty so the loops and the size comparison in handleDeleteResult never
        // touch null.
        if (mImageIdList == null) mImageIdList = new ArrayList<>();
        if (mVideoIdList == null) mVideoIdList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(mActivity.getContentResolver(), deleteAllList);
            try {
                // The user's choice comes back to the activity's result handler under request code
                // 71; mCallback is not called on this path.
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 71, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            deleteImg();
            deleteVideo();
        }
        // shutdown lets queued deletes finish but rejects new work, so it must come after the
        // submissions; a second delete on the same instance would submit to a stopped pool.
        mExecutor.shutdown();
    }

    private void deleteImg() {
        if (mImageIdList.isEmpty()) return;
        for (String id : mImageIdList) {
            deleteImgByUri(mActivity, id, new FileItemDeleteCallback() {
                @Override
                public void onDeleteResult(String id, int result) {
                    // ContentResolver.delete returns the number of rows removed, so an unknown id
                    // gives 0 and marks the batch as failed; a duplicated id succeeds once and
                    // gives 0 the second time.
                    if (result != 1) {
                        isDelSuccess = false;
                    }
                    // Workers report concurrently; the class lock keeps each add together with its
                    // completion check.
                    synchronized (CaptureDelete.class) {
                        mDelImageIdList.add(id);
                        handleDeleteResult();
                    }
                }
            });
        }
    }

    private void deleteVideo() {
        if (mVideoIdList.isEmpty()) return;
        for (String id : mVideoIdList) {
            deleteVideoByUri(mActivity, id, new FileItemDeleteCallback() {
                @Override
                public void onDeleteResult(String id, int result) {
                    if (result != 1) {
                        isDelSuccess = false;
                    }
                    synchronized (CaptureDelete.class) {
                        mDelVideoIdList.add(id);
                        handleDeleteResult();
                    }
                }
            });
        }
    }

    private void handleDeleteResult() {
        // Completion is judged by counts: with two images and one video, the callback fires after
        // the third reported result. If both input lists are empty, no task runs and this check is
        // never reached.
        if (mImageIdList.size() == mDelImageIdList.size() && mVideoIdList.size() == mDelVideoIdList.size()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onDeleteSuccess(isDelSuccess);
                    }
                }
            });

        }
    }

    private void deleteImgByUri(final Context context, final String id, final FileItemDeleteCallback callback) {
        if (mExecutor == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int ret = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{id});
                LogUtils.e("uri delete_", "ret:" + ret + " img id:" + id);
                if (callback != null) {
                    callback.onDeleteResult(id, ret);
                }
            }
        });
    }

    private void deleteVideoByUri(final Context context, final String id, final FileItemDeleteCallback callback) {
        if (mExecutor == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int ret = context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media._ID + "=?", new String[]{id});
                LogUtils.e("uri delete_", "ret:" + ret + " video id:" + id);
                if (callback != null) {
                    callback.onDeleteResult(id, ret);
                }
            }
        });
    }

    public interface FileDeleteCallback {
        void onDeleteSuccess(boolean isSuccess);
    }

    public interface FileItemDeleteCallback {
        void onDeleteResult(String id, int result);
    }
}
