/*
 * Stand-in for the EasyCam SDK interface com.linkwil.easycamsdk.IEasyCamMp4Stream (the type as its
 * callers use it; not the vendor's file).
 */
package com.linkwil.easycamsdk;

public interface IEasyCamMp4Stream {
    void onMp4Receive(int handle, byte[] data, int length, int payloadType, long timestamp, int sequence, int channel,
                      int frameFlag, int width, int height, int extra1, int extra2, IVPRect[] rects, String did);

    void onPBEnd(boolean end);

    void onMp4End(boolean success);
}
