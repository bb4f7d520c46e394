/*
 * Stand-in for MPAndroidChart's PieData (library not served here): the one data set a PieChart
 * draws, and whether the slice values are written on the slices.
 */
package com.github.mikephil.charting.data;

public class PieData
{
    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet)
    {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet()
    {
        return mDataSet;
    }

    /** Turns the value labels on the slices on or off. */
    public void setDrawValues(boolean enabled)
    {
        if (mDataSet != null)
            mDataSet.setDrawValues(enabled);
    }

    /** Sum of the positive entry values (negative values are not drawn). */
    public float getTotal()
    {
        float total = 0f;
        if (mDataSet != null)
        {
            for (PieEntry entry : mDataSet.getEntries())
            {
                if (entry != null && entry.getValue() > 0f)
                    total += entry.getValue();
            }
        }
        return total;
    }
}
