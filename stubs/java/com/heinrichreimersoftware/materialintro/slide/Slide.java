/*
 * Stand-in for material-intro's Slide (library not served here): one page of an IntroActivity,
 * given as the fragment to show and its background colours (colour resource ids).
 */
package com.heinrichreimersoftware.materialintro.slide;

import androidx.fragment.app.Fragment;

public interface Slide
{
    Fragment getFragment();

    /** Colour resource id of the page background. */
    int getBackground();

    /** Colour resource id of the darker shade (used for the status bar); 0 if none. */
    int getBackgroundDark();
}
