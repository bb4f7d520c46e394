/*
 * Stand-in for MPAndroidChart's Legend (library not served here): whether the chart draws a row
 * of colour keys (one per slice) under the pie.
 */
package com.github.mikephil.charting.components;

public class Legend
{
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }
}
