// Stand-in for the constants of the native AiPN 3CS cloud-event library (com.cs2). Not the
// vendor library; the values are the stand-in's own.
package com.cs2;

public class AiPN_3CSConstants {
    public static final int ERROR_AiPN_3CS_NoError = 0;
    public static final int ERROR_AiPN_3CS_NotInitialized = -1;
    public static final int ERROR_AiPN_3CS_AlreadyInitialize = -2;
    public static final int ERROR_AiPN_3CS_InvalidParameter = -3;
    public static final int ERROR_AiPN_3CS_NoSuchEvent = -4;
    public static final int ERROR_AiPN_3CS_NoSuchFile = -5;
    public static final int ERROR_AiPN_3CS_UserBreak = -6;
}
