/*
 * Reads comma-separated integer samples from otdr.txt under the app's file root on a background
 * thread and turns them into one line-chart data set. doInBackground reads the whole file, splits
 * it on commas and maps sample i to x = i times the value OTDRUtil.getDSP returns and y =
 * OTDRUtil.getValue of the parsed integer. onPostExecute then runs on the UI thread and passes the
 * result to the listener set through setOtdrAsyncListener, if one has been set by then.
 */
package com.brarero.foh_100.mvp.otdr;

import android.os.AsyncTask;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.brarero.sdk.util.FileManagerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewOTDRAsync  extends AsyncTask<Void, Void, LineData> {
    private OTDRAsyncListener otdrAsyncListener;

    @Override
    protected LineData doInBackground(Void... voids) {
        StringBuilder sb = new StringBuilder();
        String path = FileManagerUtils.getOurFileRootPath() + File.separator + "otdr.txt";
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of file, which ends the loop; a read of zero bytes appends
            // nothing.
            while (length != -1) {
                length = fileInputStream.read(buffer);
                if (length > 0) {
                    sb.append(new String(buffer, 0, length));
                }
            }
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String trace = sb.toString();
        String[] samples = trace.split(",");

        ArrayList<Float> xVal = new ArrayList<>();
        ArrayList<Float> yVal = new ArrayList<>();
        List<Entry> yVals = new ArrayList<>();

        float x,y;
        for (int i=0;i<samples.length;i++) {
            try {
                // x depends only on the index, so a sample skipped by the catch below leaves a gap
                // in x rather than shifting later points.
                x = i * OTDRUtil.getDSP(299792485L, 14685L, 400L);
                y = OTDRUtil.getValue(Integer.parseInt(samples[i].trim()));
                xVal.add(x);
                yVal.add(y);
                yVals.add(new Entry(x, y));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LineDataSet lineDataSet = new LineDataSet(yVals, "OTDR");
        // Only the connecting line is drawn, with no marker at each sample.
        lineDataSet.setDrawCircles(false);
        return new LineData(lineDataSet);
    }

    @Override
    protected void onPostExecute(LineData lineData) {
        super.onPostExecute(lineData);
        if (otdrAsyncListener != null) {
            otdrAsyncListener.onFinished(lineData);
        }
    }

    public void setOtdrAsyncListener(OTDRAsyncListener otdrAsyncListener) {
        this.otdrAsyncListener = otdrAsyncListener;
    }

    public interface OTDRAsyncListener {
        void onFinished(LineData lineData);
    }
}
