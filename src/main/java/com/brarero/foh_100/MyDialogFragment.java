/*
 * Dialog fragment that adds nothing to the AppCompat base class; its onCreate only passes the
 * saved state up to the superclass.
 */
package com.brarero.foh_100;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

public class MyDialogFragment extends AppCompatDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
