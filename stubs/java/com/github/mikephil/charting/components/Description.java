/*
 * Stand-in for MPAndroidChart's Description (library not served here): a short text the chart
 * writes in its bottom-right corner. The app only ever passes null (no description).
 */
package com.github.mikephil.charting.components;

public class Description
{
    /**
     * Starts null here, while the library's Description starts with the text "Description Label".
     */
    private String mText;

    public void setText(String text)
    {
        mText = text;
    }

    public String getText()
    {
        return mText;
    }
}
