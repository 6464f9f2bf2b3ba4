/*
 * Holds one OTDR trace event. Most values are kept as display strings, alongside a reflection type
 * code, a pass/fail state and a selection flag, and each constructor fills the text fields
 * directly.
 */
package com.brarero.otdr.model;

public class OTDREvents {
    public String nomber;
    public String type;
    public String distance;
    public String  loss;
    public String relflect;
    public String tLoss;
    public String atten;
    /** reflection type code of the event (its first digit: 0/3 bend, 1 connector, 2 weld, 5..11 splitter, ...) */
    public int relflectType;
    /** pass (0) or fail (-4 on an end event) against the thresholds */
    public int state;
    public boolean isSelected;

    /**
     * Leaves atten null, as the six-argument constructor does.
     */
    public OTDREvents(String nomber,String type,String distance,String loss,String relflect,String loss_,String reflect_, String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }

    /**
     * Argument order here is loss, atten, relflect, tLoss, which differs from the six-argument
     * form it delegates to; only atten is set after that delegation.
     */
    public OTDREvents(String nomber, String type, String distance, String loss, String atten, String relflect, String tLoss) {
        this(nomber, type, distance, loss, relflect, tLoss);
        this.atten = atten;
    }

    public OTDREvents(String nomber,String type,String distance,String loss,String relflect,String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }
}
