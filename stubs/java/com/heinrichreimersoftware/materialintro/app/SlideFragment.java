/*
 * Stand-in for material-intro's SlideFragment (library not served here): a Fragment shown as a
 * slide of an IntroActivity. canGoForward()/canGoBackward() (default true) let a slide block the
 * activity's navigation; the other members pass through to the hosting IntroActivity.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment
{
    public SlideFragment()
    {
    }

    /** When false, the activity does not move forward from this slide but tells its listeners. */
    public boolean canGoForward()
    {
        return true;
    }

    /** When false, the activity does not move back from this slide but tells its listeners. */
    public boolean canGoBackward()
    {
        return true;
    }

    /** The hosting IntroActivity, or null while this fragment is not attached to one. */
    public IntroActivity getIntroActivity()
    {
        Activity activity = getActivity();
        if (activity instanceof IntroActivity)
            return (IntroActivity) activity;
        return null;
    }

    /** Same as IntroActivity.nextSlide(); does nothing while not attached. */
    public void nextSlide()
    {
        IntroActivity activity = getIntroActivity();
        if (activity != null)
            activity.nextSlide();
    }

    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener)
    {
        IntroActivity activity = getIntroActivity();
        if (activity != null)
            activity.addOnNavigationBlockedListener(listener);
    }

    public void removeOnNavigationBlockedListener(OnNavigationBlockedListener listener)
    {
        IntroActivity activity = getIntroActivity();
        if (activity != null)
            activity.removeOnNavigationBlockedListener(listener);
    }
}
