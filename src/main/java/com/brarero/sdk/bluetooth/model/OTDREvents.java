package com.brarero.sdk.bluetooth.model;

/**
 * One OTDR event row kept entirely as text. Nothing is parsed or checked, so each field holds
 * exactly what the caller passed, including null.
 */
public class OTDREvents {
    public String nomber;
    public String type;
    public String distance;
    public String  loss;
    public String relflect;
    public String tLoss;

    public OTDREvents(String nomber,String type,String distance,String loss,String relflect,String s3,String s4, String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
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
