/*
 * Stand-in for MPAndroidChart's PieDataSet (library not served here): the slices of a pie, a
 * label (may be null) and the slice colours, matched to the entries by index (reused from the
 * start when there are fewer colours than entries).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet
{
    /** Used while no colours have been set. */
    private static final int DEFAULT_COLOR = 0xFF5C9BD1;

    private final List<PieEntry> mEntries;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;

    public PieDataSet(List<PieEntry> entries, String label)
    {
        // Copies the list, unlike MPAndroidChart's DataSet, which keeps the caller's list, so
        // later changes to that list do not reach this set.
        mEntries = (entries != null) ? new ArrayList<>(entries) : new ArrayList<PieEntry>();
        mLabel = label;
        mColors.add(DEFAULT_COLOR);
    }

    public void setColors(List<Integer> colors)
    {
        mColors.clear();
        if (colors != null)
            mColors.addAll(colors);
        if (mColors.isEmpty())
            mColors.add(DEFAULT_COLOR);
    }

    public List<PieEntry> getEntries()
    {
        return Collections.unmodifiableList(mEntries);
    }

    public String getLabel()
    {
        return mLabel;
    }

    /** Colour of the slice at index, cycling through the colours set. */
    public int getColor(int index)
    {
        return mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean enabled)
    {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled()
    {
        return mDrawValues;
    }
}
