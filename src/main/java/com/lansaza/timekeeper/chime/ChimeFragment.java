package com.lansaza.timekeeper.chime;

import androidx.fragment.app.Fragment;

/**
 * The chime tab of the main screen.
 */
public class ChimeFragment extends Fragment {
}
