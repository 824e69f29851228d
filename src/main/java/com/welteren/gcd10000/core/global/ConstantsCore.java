package com.welteren.gcd10000.core.global;

/**
 * Limits and shared tables of the SDK. MyApplication sets the memory limits before P2PNewDev loads.
 */
public class ConstantsCore {
	/** Memory class of the app, then the frame buffer limit derived from it. */
	public static long lMaxMemory = 100 * 1024L;
	public static long lMaxVideoBuff = 655360L;
	/** Decoder handle per channel; -1 means none. */
	public static int[] m_nInitH265DecoderMore = new int[16];
	public static int[] m_nInitH264DecoderMore = new int[16];
	/** Header of a local .prv recording, filled by DevicesManage.initLocalHead. */
	public static byte[] LOCAL_FILE_HEAD = new byte[19];
}
