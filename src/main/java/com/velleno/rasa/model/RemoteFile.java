/*
 * Describes one remote recording span by its start and end times as longs, with an optional type
 * code, a record-type string and ZFTimeLine.TimeAlgorithm forms of both times.
 */
package com.velleno.rasa.model;

import com.velleno.rasa.view.ZFTimeLine;

import java.io.Serializable;

public class RemoteFile implements Serializable {

    public String recordType = "";
    private long startT;
    private long endT;
    private int type;
    private ZFTimeLine.TimeAlgorithm startTA;
    private ZFTimeLine.TimeAlgorithm endTA;
    public ZFTimeLine.TimeAlgorithm getEndTA() {
        return endTA;
    }

    public void setEndTA(ZFTimeLine.TimeAlgorithm endTA) {
        this.endTA = endTA;
    }

    public ZFTimeLine.TimeAlgorithm getStartTA() {
        return startTA;
    }

    public void setStartTA(ZFTimeLine.TimeAlgorithm startTA) {
        this.startTA = startTA;
    }

    /**
     * Leaves startTA and endTA null; only the String constructor or the setters fill them.
     */
    public RemoteFile(long startT, long endT) {
        this.startT = startT;
        this.endT = endT;
    }

    public RemoteFile(long startT, long endT, int type) {
        this.startT = startT;
        this.endT = endT;
        this.type = type;
    }

    /**
     * Builds a TimeAlgorithm from each time once, here. A later setStartT or setEndT does not
     * rebuild them, so the long and TimeAlgorithm values can drift apart.
     */
    public RemoteFile(long startT, long endT, String recordtype) {
        this.startT = startT;
        this.endT = endT;
        this.recordType = recordtype;
        ZFTimeLine.TimeAlgorithm time = new ZFTimeLine.TimeAlgorithm(startT);
        this.startTA = time;

        ZFTimeLine.TimeAlgorithm endtime = new ZFTimeLine.TimeAlgorithm(endT);
        this.endTA = endtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartT() {
        return startT;
    }

    public void setStartT(long startT) {
        this.startT = startT;
    }

    public long getEndT() {
        return endT;
    }

    public void setEndT(long endT) {
        this.endT = endT;
    }

    /**
     * Prints only the two times; the type, recordType and TimeAlgorithm fields are left out.
     */
    @Override
    public String toString() {
        return "RemoteFile{" +
                "startT=" + startT +
                ", endT=" + endT +
                '}';
    }
}
