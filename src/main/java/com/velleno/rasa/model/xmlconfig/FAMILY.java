/*
 * One stored person entry with an index, name, image name, remark, image URI and a hasPic flag;
 * entries sort by ItemIndex in ascending order.
 */
package com.velleno.rasa.model.xmlconfig;

import androidx.annotation.NonNull;

public class FAMILY implements Comparable<FAMILY>{
    public int ItemIndex = 0;
    public String PersonName = "";
    public String ImageName = "";
    public String Remark = "";
    public String imgUri = "";
    public boolean hasPic = false;

    /**
     * Compares ItemIndex by explicit branches rather than subtraction, so extreme ints cannot
     * overflow; e.g. 2 against 5 gives -1, and equal indexes give 0.
     */
    @Override
    public int compareTo(@NonNull FAMILY o) {
        if (this.ItemIndex < o.ItemIndex){
            return -1;
        }else if(this.ItemIndex > o.ItemIndex){
            return 1;
        }else {
            return 0;
        }
    }
}
