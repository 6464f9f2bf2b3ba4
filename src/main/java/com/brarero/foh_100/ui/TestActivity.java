/*
 * Test screen that inflates test_activity2 and sets up the PonTopologyView found in that layout.
 */
package com.brarero.foh_100.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.test.PonTopologyView;

public class TestActivity extends AppCompatActivity {

    private PonTopologyView ponTopologyView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity2);
        ponTopologyView = (PonTopologyView) findViewById(R.id.ponTopologyView);
        // Needs the findViewById lookup above to find the view in this layout; it selects the
        // view's LINE_RIGHT mode.
        ponTopologyView.setLineLeftOrRight(PonTopologyView.LINE_RIGHT);
    }
}
