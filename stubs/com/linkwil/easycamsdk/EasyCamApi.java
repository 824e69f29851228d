/*
 * Stand-in for the EasyCam SDK entry point com.linkwil.easycamsdk.EasyCamApi. It is not the
 * vendor's SDK: there are no EasyCam sessions, so every call does nothing.
 */
package com.linkwil.easycamsdk;

public class EasyCamApi {
    private static final EasyCamApi INSTANCE = new EasyCamApi();

    public static EasyCamApi getInstance() {
        return INSTANCE;
    }

    /** Pauses or resumes the recording stream of a session; returns 0. */
    public int SetRecordSuspended(int handle, boolean suspended) {
        return 0;
    }
}
