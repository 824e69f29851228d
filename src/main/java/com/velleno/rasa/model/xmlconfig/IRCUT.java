/*
 * Day/night and light control settings mapped by Gson, where each @SerializedName matches its
 * field name except IntelligentWorkmode. Modes, times and work modes are strings; thresholds,
 * brightness, switch times and flicker values are ints; EnableLight is the only boolean. No field
 * has an initializer, so a key missing from the JSON leaves strings null, ints 0 and EnableLight
 * false.
 */
package com.velleno.rasa.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

public class IRCUT {


    @SerializedName("Mode")
    public String Mode;
    @SerializedName("Sensitivity")
    public int Sensitivity;
    @SerializedName("IntelligentThreshold")
    public int IntelligentThreshold;
    @SerializedName("PassivitySwitchTime")
    public int PassivitySwitchTime;
    @SerializedName("SwitchTime")
    public int SwitchTime;
    /**
     * Start and stop times are kept as strings as received, not parsed into time values.
     */
    @SerializedName("CustomStartTime")
    public String CustomStartTime;
    @SerializedName("CustomStopTime")
    public String CustomStopTime;
    @SerializedName("ImageMode")
    public String ImageMode;
    @SerializedName("IrCutReverse")
    public String IrCutReverse;
    /**
     * EnableLight stays false when the JSON omits it, which looks the same as an explicit false.
     */
    @SerializedName("EnableLight")
    public boolean EnableLight;
    @SerializedName("DayStartTime")
    public String DayStartTime;
    @SerializedName("DayEndTime")
    public String DayEndTime;
    @SerializedName("VariableInfraredThreshold")
    public int VariableInfraredThreshold;
    @SerializedName("VariableWhiteThreshold")
    public int VariableWhiteThreshold;
    @SerializedName("InitiveSwitchTime")
    public int InitiveSwitchTime;
    @SerializedName("ColorWorkmode")
    public String ColorWorkmode;
    /**
     * The normal white light on and off limits are separate ints, both 0 when absent.
     */
    @SerializedName("NormalWhiteLightOnLimit")
    public int NormalWhiteLightOnLimit;
    @SerializedName("NormalWhiteLightOffLimit")
    public int NormalWhiteLightOffLimit;
    @SerializedName("VarWhiteWorkMode")
    public String VarWhiteWorkMode;
    @SerializedName("VarWhiteControlMode")
    public String VarWhiteControlMode;
    /**
     * The variable white light on and off thresholds follow the same pattern and also read 0 when
     * missing.
     */
    @SerializedName("VarWhiteLightOnThreshold")
    public int VarWhiteLightOnThreshold;
    @SerializedName("VarWhiteLightOffThreshold")
    public int VarWhiteLightOffThreshold;
    @SerializedName("VarWhiteModeStartTime")
    public String VarWhiteModeStartTime;
    @SerializedName("VarWhiteModeStopTime")
    public String VarWhiteModeStopTime;
    @SerializedName("VarWhiteBrightness")
    public int VarWhiteBrightness;
    @SerializedName("VarInfraredWorkMode")
    public String VarInfraredWorkMode;
    @SerializedName("VarInfraredBrightness")
    public int VarInfraredBrightness;
    @SerializedName("ColorNightThreshold")
    public int ColorNightThreshold;
    @SerializedName("ColorLastTime")
    public int ColorLastTime;
    @SerializedName("FlickerFrequency")
    public int FlickerFrequency;
    @SerializedName("FlickerTime")
    public int FlickerTime;
    @SerializedName("FlickerBrigthness")
    public int FlickerBrigthness;
    /**
     * The JSON key starts lower-case while the field is capitalised, so this annotation alone
     * binds the two; without it Gson would look for the key "IntelligentWorkmode".
     */
    @SerializedName("intelligentWorkmode")
    public String IntelligentWorkmode;
    @SerializedName("CustomBrightness")
    public int CustomBrightness;


}
