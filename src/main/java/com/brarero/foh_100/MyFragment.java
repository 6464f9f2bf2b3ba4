/*
 * Plain Fragment subclass that adds no fields or behavior of its own.
 */
package com.brarero.foh_100;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {
}
