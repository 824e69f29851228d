/*
 * Serializes IRCUT and MOVE configuration objects into the XML bodies of IrCutFillter and Motion
 * documents by filling fixed templates with String.format. Each tag is paired with one field
 * through an explicit argument index, so a tag's placeholder and that field's position in the
 * argument list must agree.
 */
package com.velleno.rasa.utils.device;

import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.model.xmlconfig.MOVE;

public class IrcutUtils {
    /**
     * The 27 positional placeholders map in order to the 27 arguments below. The %d slots need
     * integral fields and throw IllegalFormatConversionException otherwise, while the %s slots
     * accept any value and print a null as null. %8$b prints true or false for a Boolean, false
     * for null, and true for any other non-null value. For example, Sensitivity 3 becomes
     * <Sensitivity>3</Sensitivity>. Values are inserted without XML escaping, so they must not
     * contain markup characters.
     */
    public static String getIrcutXML(IRCUT irCut){
        return String.format("" +
                "<IrCutFillter Version=\"1.0\">\n" +
                "<Mode>%1$s</Mode>\n" +
                "<DayStartTime>%2$s</DayStartTime>\n" +
                "<DayEndTime>%3$s</DayEndTime>\n" +
                "<Sensitivity>%4$d</Sensitivity>\n" +
                "<SwitchTime>%5$d</SwitchTime>\n" +
                "<IrCutReverse>%6$s</IrCutReverse>\n" +
                "<ColorLastTime>%7$d</ColorLastTime>\n" +
                "<EnableLight>%8$b</EnableLight>\n" +
                "<ImageMode>%9$s</ImageMode>\n" +
                "<VariableInfraredThreshold>%10$d</VariableInfraredThreshold>\n" +
                "<VariableWhiteThreshold>%11$d</VariableWhiteThreshold>\n" +
                "<ColorWorkmode>%12$s</ColorWorkmode>\n" +
                "<CustomStartTime>%13$s</CustomStartTime>\n" +
                "<CustomStopTime>%14$s</CustomStopTime>\n" +
                "<VarInfraredWorkMode>%15$s</VarInfraredWorkMode>\n" +
                "<VarInfraredBrightness>%16$d</VarInfraredBrightness>\n" +
                "<VarWhiteControlMode>%17$s</VarWhiteControlMode>\n" +
                "<VarWhiteBrightness>%18$d</VarWhiteBrightness>\n" +
                "<VarWhiteWorkMode>%19$s</VarWhiteWorkMode>\n" +
                "<VarWhiteLightOnThreshold>%20$d</VarWhiteLightOnThreshold>\n" +
                "<VarWhiteLightOffThreshold>%21$d</VarWhiteLightOffThreshold>\n" +
                "<VarWhiteModeStartTime>%22$s</VarWhiteModeStartTime>\n" +
                "<VarWhiteModeStopTime>%23$s</VarWhiteModeStopTime>\n" +
                "<NormalWhiteLightOnLimit>%24$s</NormalWhiteLightOnLimit>\n" +
                "<NormalWhiteLightOffLimit>%25$s</NormalWhiteLightOffLimit>\n" +
                "<ColorNightThreshold>%26$s</ColorNightThreshold>\n" +
                "<IntelligentThreshold>%27$s</IntelligentThreshold>\n" +
                "</IrCutFillter>",
                irCut.Mode, irCut.DayStartTime, irCut.DayEndTime,
                irCut.Sensitivity, irCut.SwitchTime, irCut.IrCutReverse, irCut.ColorLastTime,
                irCut.EnableLight, irCut.ImageMode, irCut.VariableInfraredThreshold, irCut.VariableWhiteThreshold,
                irCut.ColorWorkmode, irCut.CustomStartTime, irCut.CustomStopTime, irCut.VarInfraredWorkMode,
                irCut.VarInfraredBrightness, irCut.VarWhiteControlMode, irCut.VarWhiteBrightness, irCut.VarWhiteWorkMode,
                irCut.VarWhiteLightOnThreshold, irCut.VarWhiteLightOffThreshold, irCut.VarWhiteModeStartTime,
                irCut.VarWhiteModeStopTime, irCut.NormalWhiteLightOnLimit, irCut.NormalWhiteLightOffLimit,
                irCut.ColorNightThreshold, irCut.IntelligentThreshold);
    }

    /**
     * Both fields go through %s, so a boolean enable prints true or false and a null field prints
     * null.
     */
    public static String getMoveXML(MOVE move){
        return String.format("" +
                "<Motion Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<Senstive>%2$s</Senstive>\n" +
                "</Motion>",
                move.enable, move.senstive);
    }
}
