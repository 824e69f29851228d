/*
 * Stand-in for the native packing library com.p2p.protocol.Protocol_APIs. It is not the vendor's
 * library: the 28-byte frame header of local .prv recordings is this stand-in's own layout, written
 * by P2PtoP6SHead and read back by getLocalPlayHead (all numbers low byte first):
 *   0-3 "P6SH", 4-7 frameno, 8 frametype, 9 codec type (0 H.264, 1/2/4 H.265, 9 audio),
 *   10 reserved byte, 11 zero, 12-15 pts (90 kHz), 16-19 tv_sec, 20-23 tv_usec as given,
 *   24-27 media length.
 */
package com.p2p.protocol;

import com.welteren.gcd10000.core.entity.RealMediaHeader;

public class Protocol_APIs {
    public static final int HEAD_SIZE = 28;
    private static final byte[] MAGIC = {'P', '6', 'S', 'H'};
    private static final Protocol_APIs INSTANCE = new Protocol_APIs();

    public static Protocol_APIs getInstance() {
        return INSTANCE;
    }

    /** Starts the native network client; nothing to start here. */
    public static void videoNetClientStart() {
    }

    public static byte[] P2PtoP6SHead(int frameno, int frametype, int codecType, int pts, int tvSec, int tvUsec, int reserved, int length) {
        byte[] head = new byte[HEAD_SIZE];
        System.arraycopy(MAGIC, 0, head, 0, 4);
        putInt(head, 4, frameno);
        head[8] = (byte) frametype;
        head[9] = (byte) codecType;
        head[10] = (byte) reserved;
        putInt(head, 12, pts);
        putInt(head, 16, tvSec);
        putInt(head, 20, tvUsec);
        putInt(head, 24, length);
        return head;
    }

    /**
     * Reads a header written by P2PtoP6SHead. Anything else gives media_length -1, which the
     * callers treat as the end of the file.
     */
    public static RealMediaHeader getLocalPlayHead(byte[] head) {
        RealMediaHeader header = new RealMediaHeader();
        if (head == null || head.length < HEAD_SIZE || head[0] != MAGIC[0] || head[1] != MAGIC[1]
                || head[2] != MAGIC[2] || head[3] != MAGIC[3]) {
            header.media_length = -1;
            return header;
        }
        header.frameno = getInt(head, 4);
        header.frametype = head[8];
        int codecType = head[9];
        header.codec_id = codecType == 0 ? 78 : (codecType == 9 ? 137 : 80);
        header.resevered[0] = head[10];
        header.tv_sec = getInt(head, 16);
        header.tv_msec = getInt(head, 20);
        header.media_length = getInt(head, 24);
        return header;
    }

    private static void putInt(byte[] b, int off, int value) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (value >>> (8 * i));
        }
    }

    private static int getInt(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }
}
