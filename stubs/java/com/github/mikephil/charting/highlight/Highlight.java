/*
 * Stand-in for MPAndroidChart's Highlight (library not served here): marks one slice, by entry
 * index, to be drawn pulled out of the pie. The app only ever passes null (clear highlights).
 */
package com.github.mikephil.charting.highlight;

public class Highlight
{
    private final int mEntryIndex;

    /**
     * Takes only an entry index, unlike MPAndroidChart's Highlight, which is made from x, y and a
     * data-set index.
     */
    public Highlight(int entryIndex)
    {
        mEntryIndex = entryIndex;
    }

    public int getEntryIndex()
    {
        return mEntryIndex;
    }
}
