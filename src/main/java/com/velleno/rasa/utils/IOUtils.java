/*
 * Copies stream data into a byte array or a file, and writes a byte array to a file. is2byte
 * closes its input and lets IOException reach the caller, while is2File and byte2File print any
 * error and return normally.
 */
package com.velleno.rasa.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Reads in 1 KB chunks until read returns -1. The input is closed in finally even when a read
     * throws.
     */
    public static byte[] is2byte(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int n = 0;

            n = input.read(buffer);
            while (n != -1) {
                baos.write(buffer, 0, n);
                n = input.read(buffer);
            }
            baos.flush();

            return baos.toByteArray();
        } finally {
            if (null != input) {
                input.close();
            }
        }
    }

    public static void is2File(File file, InputStream input) {
        // A null file or stream returns without writing anything.
        if (file == null || input == null) {
            return;
        }

        DataInputStream is = null;
        FileOutputStream fos = null;
        try {
            is = new DataInputStream(input);
            // Opened without append, so any existing file is replaced.
            fos = new FileOutputStream(file);
            int len = 0;
            byte[] buffer = new byte[1024];

            // Copies until read reports the end of the stream.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            // Closing the DataInputStream also closes the caller's input. The finally block closes
            // both again, which covers the error paths too.
            is.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 将byte写入到文件中
     *
     * @param content 要写入的byte数据
     */
    public static void byte2File(File file, byte[] content) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream creates the file if it is absent, provided its directory exists,
            // and otherwise replaces its content.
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
}
