/*
 * Gson model of a detection schedule: an AllDay flag plus seven time-block strings kept as raw
 * text.
 */
package com.velleno.rasa.model;

import com.google.gson.annotations.SerializedName;

public class PolygonDetectPlan {

    @SerializedName("AllDay")
    public boolean AllDay;
    @SerializedName("TimeBlockList")
    public TimeBlockListBean TimeBlockList;

    /**
     * The annotations map the keys TimeBlock_0 to TimeBlock_6 onto fields without underscores.
     */
    public static class TimeBlockListBean {
        @SerializedName("TimeBlock_0")
        public String TimeBlock0;
        @SerializedName("TimeBlock_1")
        public String TimeBlock1;
        @SerializedName("TimeBlock_2")
        public String TimeBlock2;
        @SerializedName("TimeBlock_3")
        public String TimeBlock3;
        @SerializedName("TimeBlock_4")
        public String TimeBlock4;
        @SerializedName("TimeBlock_5")
        public String TimeBlock5;
        @SerializedName("TimeBlock_6")
        public String TimeBlock6;
    }
}
