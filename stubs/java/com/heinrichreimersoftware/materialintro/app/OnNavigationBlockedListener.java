/*
 * Stand-in for material-intro's OnNavigationBlockedListener (library not served here): told when
 * a move off the slide at `position` was refused because the slide's canGoForward() /
 * canGoBackward() returned false. direction is IntroActivity.DIRECTION_FORWARD (1) or
 * IntroActivity.DIRECTION_BACKWARD (-1).
 */
package com.heinrichreimersoftware.materialintro.app;

public interface OnNavigationBlockedListener
{
    void onNavigationBlocked(int position, int direction);
}
