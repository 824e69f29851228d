/*
 * Appends timestamped lines to a log file under the storage root's /rasa/ directory, creating the
 * directory and file on demand. Before each append, the file is checked and trimmed once it
 * reaches 5000 lines, dropping the oldest 2000. One fair ReentrantLock serializes trimming and
 * appending among threads in this process. Line counting and whole-file reading are helpers for
 * the trim.
 */
package com.velleno.rasa.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocalLogUtil {
    public static final String StoreFileName = "sub_log.txt";
    private static final int LOG_LINE_MAX = 1000;
    private static final Lock _mutex = new ReentrantLock(true);
    private static final String path = "/rasa/";

    /**
     * mkdir creates only the last directory level, so the parent path must already exist. If the
     * file already exists, it is left untouched.
     */
    public static void createLogFile(String dir, String file) {
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File logFile = new File(dir + File.separator + file);
        if (logFile.exists()) {
            return;
        }
        try {
            logFile.createNewFile();//创建log文件
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void check5000Line(File logFile) {
        _mutex.lock();
        // Trim rule: with 5000 lines, elements from index 2000 on are kept, leaving 3000 lines.
        // The file is then deleted and rewritten through an append-mode writer, which recreates
        // it.
        int line = getFileLine(logFile);
        if (line >= 5000) {
            String temp = readFromFile(logFile);
            String[] tempArr = temp.split("\n");
            String[] tempArr1 = new String[tempArr.length - 2000];
            System.arraycopy(tempArr, 2000, tempArr1, 0, tempArr1.length);
            // The lock is reentrant, so this second lock by the same thread only raises its hold
            // count. The two unlock calls below bring the count back to zero.
            _mutex.lock();
            logFile.delete();
            try {
                FileWriter fw = new FileWriter(new File(logFile.getAbsolutePath()), true);
                for (int i = 0; i < tempArr1.length; i++) {
                    // Empty elements write nothing, so blank lines inside the log are dropped by a
                    // trim.
                    if (tempArr1[i].length() == 0) {
                        fw.write("");//写入文件
                    } else {
                        fw.write(tempArr1[i] + "\n");//写入文件
                    }
                    fw.flush();

                }
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _mutex.unlock();
        }
        _mutex.unlock();
    }

    @Deprecated
    public static void writeLog(String log) {
    }

    public static void writeLog2File(Context mContext, String log, String file) {
        String root = MediaManager.getRootPath(mContext);
        String pathFile = root + path;
        createLogFile(pathFile, file);
        // Same file createLogFile built, because pathFile already ends with the separator.
        File logFile = new File(pathFile + file);
        if (!logFile.exists()) {
            return;
        }
        // The trim runs before the append. A file at 4999 lines grows to 5000; the next call trims
        // it to 3000 and then appends, giving 3001.
        check5000Line(logFile);
        String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ":" + log + "\n";

        _mutex.lock();
        try {
            FileWriter fw = new FileWriter(logFile, true);
            fw.write(str);//写入文件
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        _mutex.unlock();

    }

    public static int getFileLine(File logFile) {
        int lineNumber = 0;
        try {
            if (!logFile.exists()) {
                return lineNumber;
            }
            // Skipping the whole file makes LineNumberReader count each line terminator it passes.
            // "a\nb\n" gives 2, and a final line without a terminator is not counted. A missing
            // file or an I/O error gives 0.
            long fileLength = logFile.length();
            FileReader in = new FileReader(logFile);
            LineNumberReader reader = new LineNumberReader(in);
            reader.skip(fileLength);
            lineNumber = reader.getLineNumber();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lineNumber;
    }

    /**
     * Every line read, including the last, is rebuilt with a trailing '\n'. An I/O failure returns
     * "".
     */
    public static String readFromFile(File file) {
        String ret = "";
        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            br.close();
            ret = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
