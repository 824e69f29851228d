/*
 * Holds the audio input method, codec, and input and output volumes as strings.
 */
package com.velleno.rasa.model.xmlconfig;

public class AUDIO {
    public String AudioInMethod = "";
    public String AudioInCodec = "";
    public String AudioInVolume = "";
    public String AudioOutVolume = "";
}
