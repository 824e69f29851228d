/*
 * Names, stores and publishes the app's screenshots and recordings. Local files live in fixed
 * subdirectories of the app's external files root. The share helpers copy a bitmap or an mp4 into
 * the device media store: on SDK 29 and up they use a MediaStore RELATIVE_PATH row, and below that
 * they write a plain file and add a DATA row. Each public save method picks the branch with
 * Build.VERSION.SDK_INT. Names follow one pattern: device id, timestamp, the OS_10_CH marker with
 * a 1-based channel, then a tag and an extension. saveScreenShot later parses that pattern to find
 * a screenshot's video and make collection copies. Several methods only build a path and create
 * its directory, leaving the write to the caller.
 */
package com.velleno.rasa.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.helper.media.GetImageInfo;
import com.velleno.rasa.model.VideoFileModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;

public class MediaManager {

    private static final String TAG = "MediaManager";

    /**
     * Subdirectory of getRootPath with a leading and a trailing slash, so callers build root +
     * this + file name directly; recordings, protocol files and collection video copies all go
     * here.
     */
    public static final String RECORD_VIDEO_PATH = "/rasa/videos/"; // 手机本地存放视频目录
    public static final String SCREEN_SHOT_PATH = "/rasa/screenshot/"; // 存放截图目录
    /**
     * Only saveScreenShotByDevice writes here, with devId, "_snapshot" and the current time in the
     * name.
     */
    public static final String SCREEN_SHOT_BY_DEVICE_PATH = "/rasa/screenshotByDevice/";
    public static final String IMAGE_FACE_PATH = "/rasa/faceImg/"; // 存放刷脸告警目录
    public static final String MY_COLLECTION_PATH = "/rasa/myCollections/"; // 我的收藏目录

    // Android 10包目录
    public static final String OS_10_DID_QR_PATH = "Pictures/rasa";
    /**
     * Passed unchanged as MediaStore RELATIVE_PATH on SDK 29 and up; below that the same text is
     * appended to the external storage root, so both branches use the same folder layout.
     */
    public static final String OS_10_SCREEN_SHOT_PATH = "Pictures/rasa/screenshot";
    public static final String OS_10_VIDEO_PATH = "Movies/rasa/videos";

    private static final String IMAGE_TYPE = ".jpg";
    public static final String AVI_TYPE = ".avi";
    private static final String VIDEO_TYPE = ".mp4";
    private static final String PROTOCOL_TYPE = ".prv";
    /**
     * Name markers: OS_10_CH is followed by the 1-based channel, OS_10_VIDEO by the source video
     * name, and OS_10_CH_COLLECTION replaces OS_10_CH in the names of collection copies.
     */
    public static final String OS_10_VIDEO = "_video_";
    public static final String OS_10_CH = "_rasaCH_";
    public static final String OS_10_CH_COLLECTION = "_rasaCOCH_";

    public MediaManager() {

    }

    /**
     * 获取存放路径
     */
    public static String getRootPath(Context context) {
        // App-specific external files directory; every local subdirectory constant above is
        // appended to this.
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Creates the directory and any missing parents without checking whether that worked, and
     * returns the absolute path without a trailing separator, which is why callers add "/" before
     * a file name.
     */
    private static String getParentPath(String subDirectory) {
        File file = new File(subDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();

    }

    /**
     * 删除目录及目录下的文件
     */
    public static void deleteLocalDir(String filePath) {
        // Depth-first: children are removed before their directory because File.delete fails on a
        // non-empty directory; a path that does not exist is left alone.
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (File f : files) {
                    deleteLocalDir(f.getPath());
                }
            }
            file.delete();
        }
    }

    /**
     * 保存图片到Android 10之上
     *
     * @param context       主体
     * @param bitmap
     * @param fileName      图片名字
     * @param relativePath： 图片路径 如 Pictures/rasa/screenshot
     * @return
     */
    public static boolean shareImg2AlbumAboveOS10(Context context, Bitmap bitmap, String fileName, String relativePath) {

        // RELATIVE_PATH is a media store column from SDK 29, and the shown callers only use this
        // method at that level; the row is inserted first and the JPEG is then streamed into the
        // returned content URI.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        cv.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);

        OutputStream os = null;
        try {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            // A null URI means the insert was refused; the method then returns false without
            // writing anything.
            Uri insertUri = contentResolver.insert(imageUri, cv);
            if (insertUri != null) {
                LogUtils.e("MediaManager_", "insertUri:" + insertUri.toString());
                os = contentResolver.openOutputStream(insertUri);
                // Quality 90 here, while the pre-29 branch and saveScreenShotByDevice use 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A return inside finally replaces the try's return true, so a failing close
                    // turns a success into false.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 保存图片到Android 10以下
     */
    public static boolean shareImg2AlbumBelowOS10(Context context, Bitmap bitmap, String fileName, String relativePath) {
        // Writes a real file under the external storage root plus relativePath, then registers it
        // through the DATA column so the media store lists it.
        String parentPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + relativePath + File.separator;
        getParentPath(parentPath);
        String fileAbsolutePath = parentPath + File.separator + fileName;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileAbsolutePath);
            // 第一个参数 为压缩方式；第二个参数为压缩质量，取值0-100，0最小，100最大；第三个参数为 输出流对像
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Only a write failure returns false; once the file is written the method returns true
            // even if the media store insert yields null.
            return false;
        }

        File imageFile = new File(fileAbsolutePath);
        ContentResolver localContentResolver = context.getContentResolver();
        ContentValues localContentValues = new ContentValues();

        localContentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        localContentValues.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
        localContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        Uri insertUri = localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
        if (insertUri != null) {
            LogUtils.e("MediaManager_", "insertUri:" + insertUri.toString());
        }
        return true;
    }

    /**
     * 分享 MP4到Android 10 以上
     */
    private static boolean shareMp42AlbumAboveOS10(Context context, String mp4Path, String fileName, String relativePath) {

        // Same flow as shareImg2AlbumAboveOS10 but for video: insert the row, then copy the bytes
        // at mp4Path into the new URI.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
        cv.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        cv.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, relativePath);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        Uri insertUri = null;
        try {

            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();

            insertUri = contentResolver.insert(videoUri, cv);
            if (insertUri != null) {
                LogUtils.e("MediaManager_", "mp4 insertUri:" + insertUri.toString());

                inputStream = new FileInputStream(mp4Path);
                outputStream = contentResolver.openOutputStream(insertUri);

                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of file, and the last chunk may be shorter than 1024, so
                // only len bytes are written each pass.
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);

                }
                outputStream.flush();

                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // As in the image method, returning from finally overrides the true returned in
                // the try.
                return false;
            }
        }

        return false;
    }

    /**
     * 分享视频到Android 10以下
     */
    private static boolean shareMp42AlbumBelowOS10(Context context, String mp4Path, String fileName, String relativePath) {
        // Copies the mp4 to the external storage root plus relativePath with the same chunk loop,
        // then adds a media store row for the copy; a copy failure returns false, an insert
        // failure does not.
        String parentPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + relativePath + File.separator;
        getParentPath(parentPath);
        String fileAbsolutePath = parentPath + File.separator + fileName;
        FileOutputStream out = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(mp4Path);
            out = new FileOutputStream(fileAbsolutePath);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);

            }
            out.flush();

            out.close();
            inputStream.close();
        } catch (Exception e) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (out != null) {

                    out.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }

        File imageFile = new File(fileAbsolutePath);
        ContentResolver localContentResolver = context.getContentResolver();
        ContentValues localContentValues = new ContentValues();

        localContentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
        localContentValues.put(MediaStore.Video.VideoColumns.DATA, imageFile.getAbsolutePath());
        localContentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        Uri insertUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
        if (insertUri != null) {
            LogUtils.e("MediaManager_", "mp4 insertUri:" + insertUri.toString());
        }
        return true;
    }

    /**
     * Saves a collection copy of a screenshot already in the media store. The copy's name is
     * fileName with OS_10_CH swapped for OS_10_CH_COLLECTION; if GetImageInfo already finds that
     * name, a toast is shown and false returned, so one screenshot is not collected twice. The
     * matching local recording is then copied and published too.
     */
    public static boolean saveScreenShot(Context context, String fileName, Uri insertUri) {
        String collectFileName = fileName.replace(OS_10_CH, OS_10_CH_COLLECTION);

        GetImageInfo getImageInfo = new GetImageInfo(context, true);
        if (getImageInfo.getImageByName(collectFileName)) {
            ToastUtil.showToast(context,context.getString(R.string.collect_tip1));
            return false;
        }

        Bitmap bitmap = null;
        try {
            // An IOException leaves bitmap null, which ends in false below.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), insertUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //2.对于bitmap获取成功的， 如更新到制相册
        if (bitmap != null) {
            boolean saved;
            if (Build.VERSION.SDK_INT >= 29) {   //AndroidQ类型
                saved = shareImg2AlbumAboveOS10(context, bitmap, collectFileName, OS_10_SCREEN_SHOT_PATH);
            } else {
                saved = shareImg2AlbumBelowOS10(context, bitmap, collectFileName, OS_10_SCREEN_SHOT_PATH);
            }
            // A failed image save stops here, before any video is touched.
            if (!saved) {
                return false;
            }

            // 单视频配对
            if (fileName.contains(OS_10_VIDEO)) {
                // Takes the text between the last "_video_" marker and the final extension, then
                // swaps its own last extension for .mp4, e.g. "x_video_clip.avi.jpg" gives
                // "clip.avi" and then "clip.mp4". Text with no dot of its own is kept whole.
                String sub = fileName.substring(fileName.lastIndexOf(OS_10_VIDEO) + OS_10_VIDEO.length(), fileName.lastIndexOf("."));
                String mp4FileName = (sub.lastIndexOf(".") >= 0 ? sub.substring(0, sub.lastIndexOf(".")) : sub) + VIDEO_TYPE;
                // Uses the local recording in RECORD_VIDEO_PATH; if it is missing the method
                // returns false even though the collection image was already saved. Example:
                // clip_rasaCH_2.mp4 is copied to clip_rasaCOCH_2.mp4 in the same folder, and that
                // copy is what gets published to OS_10_VIDEO_PATH.
                if (FileUtils.isFileExists(getRootPath(context) + RECORD_VIDEO_PATH + mp4FileName)) {
                    String collectName = mp4FileName.replace(OS_10_CH, OS_10_CH_COLLECTION);
                    FileUtils.copy(getRootPath(context) + RECORD_VIDEO_PATH + mp4FileName, getRootPath(context) + RECORD_VIDEO_PATH + collectName);
                    if (Build.VERSION.SDK_INT >= 29) {   //AndroidQ类型
                        // Results of the copy and of the share are not checked; true is returned
                        // once the image was saved and the recording existed.
                        shareMp42AlbumAboveOS10(context, getRootPath(context) + RECORD_VIDEO_PATH + collectName, collectName, OS_10_VIDEO_PATH);
                    } else {
                        shareMp42AlbumBelowOS10(context, getRootPath(context) + RECORD_VIDEO_PATH + collectName,
                                collectName, OS_10_VIDEO_PATH);
                    }
                } else {
                    return false;
                }

            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存图片到原生相册
     */
    public static boolean saveScreenShot(Context context, String devId, int ch, Bitmap bm, String imageName) {

        if (bm == null)
            return false;

        // Example: ch 0 and imageName "a" give devId_<time>_rasaCH_1_imageNamea.jpg; the channel
        // is stored 1-based.
        String ImageName = devId + "_" + TimeUtils.getFormatTime1() + OS_10_CH + (ch + 1) + "_imageName" + imageName + IMAGE_TYPE;

        if (Build.VERSION.SDK_INT >= 29) {  // Android 10
            return shareImg2AlbumAboveOS10(context, bm, ImageName, OS_10_SCREEN_SHOT_PATH);
        } else {
            return shareImg2AlbumBelowOS10(context, bm, ImageName, OS_10_SCREEN_SHOT_PATH);
        }
    }

    public static boolean saveScreenICCID(Context context, String devId, Bitmap bm) {

        if (bm == null)
            return false;

        // No channel or tag in this name, only the device id and the current time.
        String ImageName = devId + "_" + TimeUtils.getFormatTime1() + IMAGE_TYPE;

        if (Build.VERSION.SDK_INT >= 29) {  // Android 10
            return shareImg2AlbumAboveOS10(context, bm, ImageName, OS_10_SCREEN_SHOT_PATH);
        } else {
            return shareImg2AlbumBelowOS10(context, bm, ImageName, OS_10_SCREEN_SHOT_PATH);
        }
    }

    /**
     * The delete result is ignored; a missing file stays missing with no error.
     */
    public static void delSelectVideo(Context context, String fileName) {
        File recordFile = new File(getRootPath(context) + RECORD_VIDEO_PATH + fileName);
        recordFile.delete();
    }

    /**
     * 获取指定文件大小
     *
     * @param file
     * @return
     */
    private static String getFileSize(File file) {
        FileInputStream fis = null;
        // Returned unchanged if opening or reading the file fails.
        String ret = "0K";
        try {

            fis = new FileInputStream(file);
            // available() serves as the byte count here; integer division truncates, so 1536 bytes
            // shows as 1K and anything under 1024 as 0K, after the localized size label.
            int size = fis.available(); // 获取文件的大小
            ret = String.format("%s:%dK", MyApplication.app.getResources().getString(R.string.size), size / 1024);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Sorts newest first: when o1 was modified after o2 it returns -1, placing o1 earlier, so
     * times 5 and 9 come out as 9, 5.
     */
    public static class FileComparatorUp implements Comparator<VideoFileModel> { //按修改时间降序排序，即把最近修改的文件放在最上面。

        @Override
        public int compare(VideoFileModel o1, VideoFileModel o2) {
            if (o1.getLastModified() < (o2.getLastModified()))
                return 1;
            else if (o1.getLastModified() == (o2.getLastModified()))
                return 0;
            else
                return -1;
        }

    }

    public static boolean saveScreenShotByVideo(Context context, String devId, int ch, Bitmap bm, String videoFileName, String time) {
        if (bm == null)
            return false;

        String screenShotName = "";
        // A non-empty time is reformatted by getRemoteDownloadFileTime; null or empty uses the
        // current time. The OS_10_VIDEO part followed by videoFileName and ".jpg" is the pattern
        // saveScreenShot parses to find the recording.
        if (time != null && time.length() > 0) {
            screenShotName = devId + "_" + getRemoteDownloadFileTime(time) + OS_10_CH + (ch + 1) + OS_10_VIDEO + videoFileName + IMAGE_TYPE;
        } else {
            screenShotName = devId + "_" + TimeUtils.getFormatTime1() + OS_10_CH + (ch + 1) + OS_10_VIDEO + videoFileName + IMAGE_TYPE;
        }

        if (Build.VERSION.SDK_INT >= 29) {  // Android 10
            return shareImg2AlbumAboveOS10(context, bm, screenShotName, OS_10_SCREEN_SHOT_PATH);
        } else {
            return shareImg2AlbumBelowOS10(context, bm, screenShotName, OS_10_SCREEN_SHOT_PATH);
        }
    }

    public static void shareMp4ToSystem(Context context, String mp4FileName, String outputMp4) {
        LogUtils.e("mp4_", "mp4Path:" + mp4FileName);

        // Keeps the text after the last '/'; with no '/' lastIndexOf gives -1 and the whole string
        // is kept. outputMp4 is the relative target folder, and the share result is discarded.
        String filename = mp4FileName.substring(mp4FileName.lastIndexOf("/") + 1, mp4FileName.length());
        LogUtils.e("mp4_", "fileName:" + filename);
        if (Build.VERSION.SDK_INT >= 29) {   //AndroidQ类型
            shareMp42AlbumAboveOS10(context, mp4FileName, filename, outputMp4);
        } else {
            shareMp42AlbumBelowOS10(context, mp4FileName, filename, outputMp4);
        }
    }

    public static String recordPrepareProtocol(Context context, String devId, int channel, String deviceName) {
        String file = "";
        // Creates RECORD_VIDEO_PATH if needed and only returns the .prv path; nothing is written
        // here.
        String protocolPath = getParentPath(getRootPath(context) + RECORD_VIDEO_PATH);
        // Ids starting with "p6s---" have every ':' replaced by '-' before going into the name;
        // other ids are used unchanged.
        if (devId.startsWith("p6s---")) {
            String devIdStrDiv = devId.replace(":", "-");

            file = protocolPath + "/" + devIdStrDiv + "_" + TimeUtils.getFormatTime1()
                    + OS_10_CH + (channel + 1) + "_deviceName" + deviceName + PROTOCOL_TYPE;
        } else {
            file = protocolPath + "/" + devId + "_" + TimeUtils.getFormatTime1()
                    + OS_10_CH + (channel + 1) + "_deviceName" + deviceName + PROTOCOL_TYPE;
        }
        return file;
    }

    /**
     * 保存设备截图到应用目录
     */
    public static boolean saveScreenShotByDevice(Context context, String devId, int ch, Bitmap bitmap, String fileName) {
        if (bitmap == null)
            return false;

        // The directory is created on demand; the name is devId, "_snapshot" and the current time,
        // with no separator before the time.
        String filePath = getParentPath(getRootPath(context) + SCREEN_SHOT_BY_DEVICE_PATH) + "/" + devId + "_snapshot" + TimeUtils.getFormatTime1() + IMAGE_TYPE;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // 第一个参数 为压缩方式；第二个参数为压缩质量，取值0-100，0最小，100最大；第三个参数为 输出流对像
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            // Any failure while writing is logged with its stack trace and ends in false.
            Log.e(TAG, e.toString(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static String getRemoteImageName(Context context, String devId, int ch, String fileName) {

        String ImageName = "";
        // Builds a .jpg path in SCREEN_SHOT_PATH with the same id, time and channel pattern as the
        // album screenshot names; the file itself is left to the caller.
        String screenShotPath = getParentPath(getRootPath(context) + SCREEN_SHOT_PATH);
        if (devId.startsWith("p6s---")) {

            String devIdStrDiv = devId.replace(":", "-");

            ImageName = screenShotPath + "/" + devIdStrDiv + "_" + TimeUtils.getFormatTime1() + OS_10_CH + (ch + 1) + "_imageName"
                    + fileName + IMAGE_TYPE;
        } else {
            ImageName = screenShotPath + "/" + devId + "_" + TimeUtils.getFormatTime1() + OS_10_CH + (ch + 1) + "_imageName"
                    + fileName + IMAGE_TYPE;
        }
        return ImageName;
    }

    // 刷脸图片名字
    public static String getFaceImageName(Context context, String imageName) {
        String ImageName = "";
        // imageName is used as given, extension included; only the directory is created.
        String faceImagePath = getParentPath(getRootPath(context) + IMAGE_FACE_PATH);
        ImageName = faceImagePath + "/" + imageName;
        return ImageName;

    }

    public static String getRemoteRecordName(Context context, String devId, int channel, String deviceName, String type, String time) {
        String file = "";
        String recodePathStr = getParentPath(getRootPath(context) + RECORD_VIDEO_PATH);
        // These ids always get .avi whatever type is; for other ids, a type containing ".prv"
        // gives a .prv name and anything else .avi.
        if (devId.startsWith("p6s---")) {
            String devIdStrDiv = devId.replace(":", "-");

            file = recodePathStr + "/" + devIdStrDiv + "_" + getRemoteDownloadFileTime(time)
                    + OS_10_CH + (channel + 1) + "_deviceName" + deviceName + AVI_TYPE;

        } else {
            if (type.contains(PROTOCOL_TYPE)) {
                file = recodePathStr + "/" + devId + "_" + getRemoteDownloadFileTime(time)
                        + OS_10_CH + (channel + 1) + "_deviceName" + deviceName + PROTOCOL_TYPE;
            } else {
                file = recodePathStr + "/" + devId + "_" + getRemoteDownloadFileTime(time)
                        + OS_10_CH + (channel + 1) + "_deviceName" + deviceName + AVI_TYPE;
            }
        }
        return file;
    }

    private static String getRemoteDownloadFileTime(String time) {

        String videoTime = "";
        try {
            // Colons are removed first, so "YYYYMMDD hh:mm:ss" becomes "YYYYMMDD hhmmss"; the
            // pieces are then cut at fixed offsets, skipping index 8, giving YYYY_MM_DD_hh_mm_ss.
            time = time.replace(":", "");
            String year = time.substring(0, 4);
            String month = time.substring(4, 6);
            String day = time.substring(6, 8);

            String hour = time.substring(9, 11);
            String min = time.substring(11, 13);
            String sec = time.substring(13, 15);

            videoTime = year + "_" + month + "_" + day
                    + "_" + hour + "_" + min + "_" + sec;

        } catch (Exception e) {
            // Null or too-short input throws inside the try and falls back to the current
            // formatted time, so a name is always produced.
            videoTime = TimeUtils.getFormatTime1();
        }

        return videoTime;
    }
}
