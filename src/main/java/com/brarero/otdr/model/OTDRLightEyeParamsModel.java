package com.brarero.otdr.model;

/**
 * Pass/fail thresholds of OTDR events: the largest loss of a non-reflective and of a reflective
 * event (dB), the largest reflectance (dB) and the largest total loss at the end (dB).
 */
public class OTDRLightEyeParamsModel {
    public float spliceLoss = 0.5f;
    public float connectorLoss = 0.75f;
    public float reflectance = -35f;
    public float totalLoss = 28f;
}
