/*
 * Holds two kinds of file helpers. An instance writes one raw recording. The constructor opens a
 * new file in the Record directory under the media root, named from the clock and channel.
 * WriteData then appends bytes and counts them, as long as that open succeeded, and Close ends the
 * stream. The static methods keep line-based text files in the app's private files directory.
 * writeToFile, delete2File2, delete2File2s and check1000Line share one fair lock around their
 * rewrites. The remaining methods copy streams, bytes and strings to and from arbitrary paths.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.util.Log;

import com.velleno.rasa.MyApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileOperation {
    public static final String userIcon = "/rasa/img/";
    public static final String AlarmFile = "Alarm.txt";
    public static final String SubFile = "SUB.txt";
    public static final String alarmImgDir = "/rasa/alarm/";
    /**
     * Fair lock taken by writeToFile, delete2File2, delete2File2s and check1000Line, so a
     * delete-and-rewrite in one of them does not run while another of them holds it.
     */
    private static final Lock _mutex = new ReentrantLock(true);
    /**
     * Stream to the recording file, set by CreateFile; it stays null when opening fails.
     */
    FileOutputStream out = null;
    /**
     * True only after the constructor's CreateFile call succeeded; WriteData drops data while it
     * is false.
     */
    boolean mState = false;
    /**
     * Running byte count, raised by WriteData after each write that does not throw; GetFileLen
     * reports it.
     */
    int nFileLen = 0;
    /**
     * Zero-based channel; the file name shows it plus one, so channel 0 gives CH01.
     */
    public int nChannel = 0;
    /**
     * Field initializers run before the constructor body, so this path is already set when the
     * constructor passes this.filepath, not its own argument, to CreateFile.
     */
    private String filepath = MediaManager.getRootPath(MyApplication.app) + "/rasa/Record/";

    /**
     * 传入的路径不使用，录像文件总是创建在默认目录下
     *
     * @param filepath
     * @param nChannel
     */
    @Deprecated
    public FileOperation(String filepath, int nChannel) {
        // Set before CreateFile because getFileNameWithTime reads nChannel to build the file name.
        this.nChannel = nChannel;
        // On failure mState stays false, so later WriteData calls return without touching the null
        // stream.
        if (CreateFile(this.filepath) == false) {
            mState = false;
            return;
        }

        mState = true;
    }

    /**
     * path must end with a separator, because the file name is joined by plain concatenation, e.g.
     * ".../rasa/Record/" + "REC_..._CH01.264". Returns true only when the stream in out is open.
     */
    public boolean CreateFile(String path) {
        File pf = new File(path);
        if (pf.exists() == false) {
            // The mkdirs result is ignored here; pf is tested again after the file step.
            pf.mkdirs();
        }

        String path2 = path + getFileNameWithTime();
        File ff = new File(path2);
        // A file with the same second-resolution name is reused rather than failing.
        if (ff.exists() == false) {
            try {
                ff.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        if (pf.exists() == false) {
            return false;
        }

        // 真正创建文件
        try {
            // Opened without append, so any earlier content of a reused file is replaced.
            out = new FileOutputStream(path2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return out != null;
    }

    public int GetFileLen() {
        return nFileLen;
    }

    // 写入视频文件
    public void WriteData(byte[] bData, int nDataLen) {
        // Guards the case where the open failed and out is null.
        if (mState == false) {
            return;
        }
        try {
            // Only the first nDataLen bytes of bData are written, so nDataLen must not exceed
            // bData.length.
            out.write(bData, 0, nDataLen);
            // Counted only after write returns normally, so a failed write leaves the length
            // unchanged.
            nFileLen += nDataLen;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void Close() {
        // Null when the file was never opened; there is then nothing to close.
        if (out == null) {
            return;
        }

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 根据时间来创建文件命名
     *
     * @return
     */
    private String getFileNameWithTime() {
        // 时间命名
        Calendar cal = Calendar.getInstance();
        // Builds REC_yyyyMMdd_HHmmss_CHnn.264 from the current local time; e.g. hour 14, minute 5,
        // second 9 on channel 0 give a tail of _140509_CH01.264.
        int year = cal.get(Calendar.YEAR);
        // 月份按照0-11
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int HH = cal.get(Calendar.HOUR_OF_DAY);
        int mm = cal.get(Calendar.MINUTE);
        int ss = cal.get(Calendar.SECOND);
        // Seconds are the finest unit, so two recordings started within one second on one channel
        // get the same name.
        return String.format("REC_%04d%02d%02d_%02d%02d%02d_CH%02d.264", year, month, day, HH, mm, ss, nChannel + 1);
    }

    /**
     * 追加一行内容到文件
     *
     * @param context
     * @param fileName
     * @param content
     */
    public static void writeToFile(Context context, String fileName, String content) {
        // This runs before the lock is taken, because check1000Line locks on its own. The check
        // reads the whole file on every append.
        check1000Line(context, fileName);

        // The append takes the lock separately from the trim above, so another writer can append
        // in between the two.
        _mutex.lock();
        // Each line is also logged at verbose level with the tag DPS.
        Log.v("DPS", content);
        // One newline is added per call, so content without its own newlines adds exactly one
        // line, which keeps check1000Line's count in step.
        content += "\n";

        try {

            // Append mode, relative to the app's private files directory.
            FileWriter fwriter = new FileWriter(new File(context.getFilesDir(), fileName), true);
            fwriter.write(content);
            fwriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        _mutex.unlock();

    }

    /**
     *
     * 删除文件内容
     * @param context
     * @param fileName
     * @param msg
     */
    public static void delete2File2(Context context, String fileName, String msg) {
        // A null context returns before the lock is taken.
        if (null == context) {
            return;
        }

        // Stays empty if reading throws, e.g. for a missing file, and the file is then recreated
        // empty below.
        String content = "";
        _mutex.lock();

        try {

            FileReader freader = new FileReader(new File(context.getFilesDir(), fileName));
            BufferedReader breader = new BufferedReader(freader);

            StringBuilder stringBuilder = new StringBuilder();
            String str;
            while ((str = breader.readLine()) != null) {
                // Keeps each line that does not start with msg; e.g. msg "A1" drops "A1,x" and
                // "A12" but keeps "B,A1".
                if (!str.startsWith(msg)) {
                    stringBuilder.append(str);
                    stringBuilder.append('\n');
                }

            }
            breader.close();

            content = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // split drops trailing empty strings, and the loop below writes nothing for an empty
        // element, so blank lines are left out of the rewritten file.
        String[] c = content.split("\n");

        // Deleted first so the append-mode writer below starts from an empty file.
        new File(context.getFilesDir(), fileName).delete();

        try {

            FileWriter fwriter = new FileWriter(new File(context.getFilesDir(), fileName), true);
            for (int i = 0; i < c.length; ++i) {

                if (c[i].length() == 0) {
                    fwriter.write("");
                } else {
                    fwriter.write(c[i] + "\n");
                }
                fwriter.flush();
            }

            fwriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        _mutex.unlock();
    }

    /**
     *
     * 删除文件内容
     * @param context
     * @param fileName
     * @param msg
     */
    public static void delete2File2s(Context context, String fileName, String msg) {
        // Same read, filter and rewrite as delete2File2, but context is used without a null check.
        String content = "";
        _mutex.lock();

        try {

            FileReader freader = new FileReader(new File(context.getFilesDir(), fileName));
            BufferedReader breader = new BufferedReader(freader);

            StringBuilder stringBuilder = new StringBuilder();
            String str;
            while ((str = breader.readLine()) != null) {
                // Drops every line that contains msg anywhere; e.g. msg "A1" also removes "B,A1",
                // which delete2File2 keeps.
                if (!str.contains(msg)) {
                    stringBuilder.append(str);
                    stringBuilder.append('\n');
                }

            }
            breader.close();

            content = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] c = content.split("\n");

        new File(context.getFilesDir(), fileName).delete();

        try {

            FileWriter fwriter = new FileWriter(new File(context.getFilesDir(), fileName), true);
            for (int i = 0; i < c.length; ++i) {

                if (c[i].length() == 0) {
                    fwriter.write("");
                } else {
                    fwriter.write(c[i] + "\n");
                }
                fwriter.flush();
            }

            fwriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        _mutex.unlock();
    }

    // 超过1000行时丢弃最前面的300行
    public static void check1000Line(Context context, String fileName) {
        // The lock is held across the read and the rewrite. readFromFile takes no lock itself, and
        // it creates the file when it is missing.
        _mutex.lock();
        String res = readFromFile(context, fileName);
        String[] c = res.split("\n");
        // e.g. 1001 lines become 701 by dropping the first 300; a file of exactly 1000 lines is
        // left as it is.
        if (c.length > 1000) {
            String[] tmp = new String[c.length - 300];
            System.arraycopy(c, 300, tmp, 0, tmp.length);

            // Deleted so the append-mode writer below starts empty.
            new File(context.getFilesDir(), fileName).delete();

            try {

                FileWriter fwriter = new FileWriter(new File(context.getFilesDir(), fileName), true);
                for (int i = 0; i < tmp.length; ++i) {

                    if (tmp[i].length() == 0) {
                        fwriter.write("");
                    } else {
                        fwriter.write(tmp[i] + "\n");
                    }
                    fwriter.flush();
                }

                fwriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        _mutex.unlock();
    }

    /**
     *
     * 读取在删除
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String readAndDelFile(Context context, String fileName) {
        // Returns the whole text with every line ending in a newline; a null context or a missing
        // file gives an empty string.
        if (null == context) {
            return "";
        }

        String content = "";
        try {

            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                return "";
            }

            FileReader freader = new FileReader(file);
            BufferedReader breader = new BufferedReader(freader);

            StringBuilder stringBuilder = new StringBuilder();
            String str;
            while ((str = breader.readLine()) != null) {
                stringBuilder.append(str);
                stringBuilder.append('\n');
            }
            breader.close();
            content = stringBuilder.toString();
            // Deleted only after the read loop finished; if reading throws, the file stays and the
            // partial text is discarded.
            file.delete();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    public static String readFromFile(Context context, String fileName) {
        String content = "";
        // Creates the file when it is missing, so a first read returns an empty string and leaves
        // an empty file behind.
        createFile(context, fileName);
        try {

            FileReader freader = new FileReader(new File(context.getFilesDir(), fileName));
            BufferedReader breader = new BufferedReader(freader);

            StringBuilder stringBuilder = new StringBuilder();
            String str;
            while ((str = breader.readLine()) != null) {
                stringBuilder.append(str);
                // readLine strips \n, \r\n or \r endings, and each line is rejoined with \n,
                // including a final line that had none.
                stringBuilder.append('\n');
            }
            breader.close();
            content = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns the last line, or null when the file is empty or cannot be opened.
     */
    public static String lastLine(Context context, String fileName) {
        String last = null;
        createFile(context, fileName);
        try {
            Scanner scan = new Scanner(new FileReader(new File(context.getFilesDir(), fileName)));
            while (scan.hasNextLine()) {
                last = scan.nextLine();
                // Stops as soon as no further line follows, leaving the final line in last.
                if (last == null || !scan.hasNextLine()) {
                    break;
                }
            }
            scan.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return last;
    }


    /**
     * Creates an empty file in the app's files directory when missing; an existing file is left
     * untouched.
     */
    public static void createFile(Context context, String fileName) {

        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     *
     * 创建目录+创建文件
     * @param dirName
     * @param fileName
     * @return
     */
    public static File createFileByDir(String dirName, String fileName) {
        // Returns the File only when it did not exist before this call and createNewFile did not
        // throw; an existing file gives null.
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dirName, fileName);

        if (!file.exists()) {
            try {
                file.createNewFile();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     *
     * 存储图片
     *
     * @param context
     * @param inputStream
     * @param fileName
     */
    public static void saveInputStream(Context context, InputStream inputStream, String fileName) {
        //创建目录
        File dir = new File(MediaManager.getRootPath(context) + userIcon);
        // Target is <media root>/rasa/img/fileName.
        if (!dir.exists()) {
            //不存在就创建目录
            dir.mkdirs();
        }
        //创建文件
        File file = new File(MediaManager.getRootPath(context) + userIcon, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream outputStream = null;
        try {
            // Opened without append, so an older file of that name is overwritten. The input is
            // copied in 4 KB chunks until read returns -1 and is not closed here, so the caller
            // still owns it.
            outputStream = new FileOutputStream(file);
            int len = 0;
            byte[] buffer = new byte[4 * 1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     *
     * 文件转成字符串
     *
     * @param strPath
     * @return
     */
    public static String File2String(String strPath) {
        // Joins lines with their line breaks removed, e.g. "a\nb" gives "ab"; any read error gives
        // an empty string.
        try {

            FileReader freader = new FileReader(new File(strPath));
            BufferedReader breader = new BufferedReader(freader);

            StringBuilder stringBuilder = new StringBuilder();
            String str;
            while ((str = breader.readLine()) != null) {
                stringBuilder.append(str);
            }
            breader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将输入流转换成字符串
     *
     * @param is 输入流
     * @return
     */
    public static String is2String(InputStream is) {
        // Decodes as UTF-8 and joins lines without separators, as File2String does. The stream is
        // not closed here, and text read before an error is still returned.
        String result = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                result += s;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将byte写入到文件中
     *
     * @param content 要写入的byte数据
     * @param strPath 文件地址
     */
    public static void byte2File(byte[] content, String strPath) {
        // Replaces the file's content. Only the file is created, so its parent directory must
        // already exist.
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(strPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // bos is closed first so its buffered bytes reach fos before fos is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 读取文件内容为byte数组
     */

    public static byte[] file2Byte(String filePath) {

        // Reads the whole file in 1000-byte chunks; any error, including a missing file, returns
        // null.
        File file = new File(filePath);

        try {
            FileInputStream fin = new FileInputStream(file);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];

            int len;
            while ((len = fin.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] content = baos.toByteArray();

            fin.close();
            baos.close();

            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
