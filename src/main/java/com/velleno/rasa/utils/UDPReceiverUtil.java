/*
 * Listens for UDP datagrams on a given port on a background thread and forwards the text of each
 * one, up to its first zero byte, to an Android Handler as a UDP_SEARCH_END message. A single
 * shared instance comes from getInstance. searching stores the handler and starts the listener
 * only if none is running, and stopSearching ends it. The handler field is read on the receiver
 * thread each time a packet arrives, so a later searching call redirects results even while the
 * existing thread keeps running.
 */
package com.velleno.rasa.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

public class UDPReceiverUtil {
    private UDPThread udpThread;
    public Handler handler;
    private static UDPReceiverUtil manager;

    public static final int UDP_SEARCH_END = 20;

    private UDPReceiverUtil() {

    }

    public static synchronized UDPReceiverUtil getInstance() {
        if (manager == null) {
            synchronized (UDPThread.class) {
                manager = new UDPReceiverUtil();
            }
        }
        return manager;
    }

    /**
     * Returns true when it started a new listener and false when one already runs; the handler is
     * replaced in both cases.
     */
    public boolean searching(Handler handler, int port) {
        this.handler = handler;
        if (udpThread == null) {
            udpThread = new UDPThread(port);
            udpThread.start();
            return true;
        }
        return false;
    }

    /**
     * Clears the run flag and closes the socket, so the current blocking receive returns and the
     * thread leaves its loop.
     */
    public void stopSearching() {
        if (udpThread != null) {
            udpThread.stopRun();
            udpThread = null;
        }
    }

    class UDPThread extends Thread {
        private int port;
        private volatile boolean canRun = true;
        /**
         * Volatile so that stopRun, called on another thread, sees the socket that run opened.
         */
        private volatile DatagramSocket socket;

        public UDPThread(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            int bf = 2048;
            byte[] buffer = new byte[bf];
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            DatagramSocket ds = null;

            try {
                ds = new DatagramSocket(port);
                socket = ds;
                LogUtils.e("udp_", "udp start:" + port);
            } catch (SocketException e2) {
                e2.printStackTrace();
                return;
            }
            while (canRun) {
                try {
                    if (ds != null) {
                        LogUtils.e("udp_", "udp receive");
                        // Zeroing the buffer before each receive lets handerMsg find the end of a
                        // shorter packet at its first zero byte; a 12-byte packet, for example,
                        // leaves byte 12 at zero.
                        Arrays.fill(buffer, (byte) 0);
                        // When stopRun closes the socket, this throws, handerMsg is skipped, and
                        // the loop ends because canRun is already false.
                        ds.receive(dp);
                    }
                    handerMsg(dp.getData());
                    LogUtils.e("udp_", "udp handerMsg");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ds.close();
        }

        public void stopRun() {
            canRun = false;
            DatagramSocket s = socket;
            if (s != null) {
                s.close();
            }
        }
    }

    /**
     * Decodes the whole 2048-byte buffer with the platform default charset and keeps the text
     * before the first NUL; when the buffer holds no NUL, result stays empty.
     */
    private void handerMsg(byte[] data) {
        String OUTMessage = new String(data);
        String result = "";
        if (OUTMessage.contains("\0"))
            result = OUTMessage.substring(0, OUTMessage.indexOf(0));
        if (handler != null) {
            Message msg = new Message();
            msg.what = UDP_SEARCH_END;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

}
