package com.velleno.rasa.model.xmlconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stream capabilities of one channel (GET /Streams/<ch>/CapabilityV2). Each capList entry maps
 * "main" (one entry) and, when the device has them, "sub" and "sec" to resolution options.
 * ResolutionHeigth keeps the device's spelling. Every string starts empty.
 */
public class STREAMS {
    public List<Map<String, List<Capability>>> capList = new ArrayList<>();
    public List<CodecCapability> codecList = new ArrayList<>();

    /**
     * One stream's configuration (GET/PUT /Streams/<ch>/<id>). Values are kept as the device
     * sends them: FrameRate in hundredths ("2500" = 25 fps), Bitrate in kbit/s.
     */
    public static class StreamConfig {
        public String ID = "";
        public String StreamType = "";
        public String VideoCodecType = "";
        public String ResolutionWidth = "";
        public String ResolutionHeigth = "";
        public String FrameRate = "";
        public String BitrateType = "";
        public String Bitrate = "";
        public String FixedQuality = "";
        public String keyFrameInterval = "";
        public String Transport = "";
        public String Transport_RTSPURI = "";
    }

    public static class Capability {
        public String ID = "";
        public String ResolutionWidth = "";
        public String ResolutionHeigth = "";
        public String MaxFrameRate = "";
    }

    public static class CodecCapability {
        public String ID = "";
        public String Codec = "";
    }
}
