package com.brarero.otdr.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of an OTDR SOR file that the detail view shows: the trace points, the fixed
 * parameters and the key events.
 */
public class SORFileUtils {

    public static class Event {
        /** first character: the event kind 0..14, then letters S/E/F/G */
        public String code = "";
        public float propagationTime;
        public float eventLoss;
        public float attenCoefficent;
        public float reflectance;
    }

    public static class DataPoint {
        public int[] vPoint = new int[0];
    }

    public static class DataPoints {
        public List<DataPoint> vAllData = new ArrayList<>();
    }

    public static class FixedParas {
        public int groupIndex;
        public int[] vDataSpacing = new int[1];
        public String ARDistance = "";
        public String distanceUnit = "";
        public int actualWavelength;
        public int[] vPulseWidth = new int[1];
    }

    public static class KeyEvent {
        public int keyEventNum;
        public List<Event> vEvent = new ArrayList<>();
    }

    public static class CSorFileBase {
        public DataPoints dataPoints = new DataPoints();
        public FixedParas fixedParas = new FixedParas();
        public KeyEvent keyEvent = new KeyEvent();
    }
}
