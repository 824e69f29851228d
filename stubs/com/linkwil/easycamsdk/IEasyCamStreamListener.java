/*
 * Stand-in for the EasyCam SDK interface com.linkwil.easycamsdk.IEasyCamStreamListener (the type
 * as its callers use it; not the vendor's file).
 */
package com.linkwil.easycamsdk;

public interface IEasyCamStreamListener {
    void callback(int handle, byte[] data, int length, int codec, long timestamp, int sequence, int width, int height,
                  int wifiQuality, int ivpType, int ivpRectNum, IVPRect[] rects, String uid, int pbSessionNo, boolean last);
}
