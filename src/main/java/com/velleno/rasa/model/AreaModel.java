/*
 * Groups an area name with its country names and a numeric id; the country array is stored as
 * passed, not copied.
 */
package com.velleno.rasa.model;

public class AreaModel {
    public String area;
    public String[] country;
    public int areasId;

    public AreaModel(String area, String[] country, int areasId) {
        this.area = area;
        this.country = country;
        this.areasId = areasId;
    }

}
