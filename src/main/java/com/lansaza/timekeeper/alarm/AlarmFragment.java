package com.lansaza.timekeeper.alarm;

import androidx.fragment.app.Fragment;

/**
 * The alarm tab of the main screen.
 */
public class AlarmFragment extends Fragment {
}
