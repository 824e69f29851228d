package com.velleno.rasa.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps a list so it can be stored or passed as one Serializable. The elements must be
 * Serializable themselves for the list to be written.
 */
public class SerializableList implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList list;

    public ArrayList getList() {
        return list;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }
}
