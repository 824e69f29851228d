/*
 * Groups a time string with a list of ImageStateBean entries; the list is stored by reference, so
 * later changes to the caller's list show through.
 */
package com.velleno.rasa.model;

import java.io.Serializable;
import java.util.List;

public class ImageBean implements Serializable {

    public String imageTimes;
    public List<ImageStateBean> imageStateBeanLists;

    public ImageBean(String imageTimes, List<ImageStateBean> imageStateBeanLists) {
        this.imageTimes = imageTimes;
        this.imageStateBeanLists = imageStateBeanLists;
    }

}
