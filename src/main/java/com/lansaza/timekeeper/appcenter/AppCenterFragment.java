package com.lansaza.timekeeper.appcenter;

import androidx.fragment.app.Fragment;

/**
 * The appcenter tab of the main screen.
 */
public class AppCenterFragment extends Fragment {
}
