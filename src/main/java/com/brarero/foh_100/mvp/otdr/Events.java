/*
 * Row model for a SmartTable of OTDR events; each column is a public String field, set by one of
 * two constructors.
 */
package com.brarero.foh_100.mvp.otdr;

import com.bin.david.form.annotation.SmartTable;

@SmartTable(name = "表名",count = false)
public class Events {
    public Events(String nomber, String type, String distance, String loss, String relflect, String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }

    /**
     * Eight-argument form; it sets the same six fields as the six-argument constructor.
     */
    public Events(String nomber, String type, String distance, String loss, String relflect, String loss_, String reflect_, String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }

    public String type;
    public String distance;
    public String loss;
    public String relflect;
    public String nomber;
    public String tLoss;
}
