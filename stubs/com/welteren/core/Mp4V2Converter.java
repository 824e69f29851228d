/*
 * Stand-in for the native .prv-to-MP4 converter com.welteren.core.Mp4V2Converter. It is not the
 * vendor's library and converts nothing: createFile answers "failed" ({-1, -1}), which the callers
 * report through OnMp4ConvertOver.onFail.
 */
package com.welteren.core;

public class Mp4V2Converter {
    private static final Mp4V2Converter INSTANCE = new Mp4V2Converter();
    private String srcPath;
    private String desPath;

    public static Mp4V2Converter getInstance() {
        return INSTANCE;
    }

    public static int initialize() {
        return 0;
    }

    public static void release() {
    }

    /** Returns {status, index}; status 0 = conversion started. Always {-1, -1} here. */
    public static int[] createFile(int type, String srcPath, String dstPath, int audioChannels, int sampleRate, long startTime) {
        return new int[] {-1, -1};
    }

    public static int destroy(int index) {
        return 0;
    }

    /** Hooks the progress callback; nothing ever reports progress here. */
    public void initCallback() {
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }
}
