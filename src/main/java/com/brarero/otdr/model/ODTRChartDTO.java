package com.brarero.otdr.model;

/**
 * One trace of an OTDR test kept for comparison.
 */
public class ODTRChartDTO {
}
