package com.teltenex.flashlight.fragments;

import androidx.fragment.app.Fragment;

/**
 * The torch page: the main switch for the torch, SOS and the torch strength. The torch itself runs on the tools
 * page's engine (MoreToolsActivity), which this page drives by EventBus strings.
 */
public class FlashLightFragment extends Fragment {

    /** True while the tools page runs Morse (SOS); the main switch refuses while it is set. */
    public static boolean morseRunning;
    /** True while the torch is on, as the tools page last reported it. */
    public static boolean o;
}
