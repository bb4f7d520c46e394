/*
 * Stand-in for MPAndroidChart's PieChart (library not served here): a small View that draws the
 * pie of its PieData in onDraw with Canvas.drawArc, one slice per positive entry in the data
 * set's colours, starting at 12 o'clock and going clockwise. Optional parts, each switched by the
 * member the app calls: the centre hole (setDrawHoleEnabled), value labels on the slices
 * (getData().setDrawValues), a row of colour keys under the pie (getLegend().setEnabled), a
 * description text (setDescription), highlighted slices pulled outwards (highlightValues), and
 * the text shown while there is nothing to draw (setNoDataText; null shows nothing).
 * Single overloads of setDescription/highlightValues keep `null` arguments unambiguous.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;
import java.util.Locale;

public class PieChart extends View
{
    private static final float START_ANGLE = 270f;
    private static final float HOLE_RADIUS_PERCENT = 0.5f;

    private final Legend mLegend = new Legend();
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private PieData mData;
    /**
     * Starts null, so no description is drawn until one is set, unlike the library's chart, which
     * starts with a default description.
     */
    private Description mDescription;
    private Highlight[] mHighlights;
    private boolean mDrawHole = true;
    private String mNoDataText = "No chart data available.";

    public PieChart(Context context)
    {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        mSlicePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setColor(Color.WHITE);

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                getResources().getDisplayMetrics());

        mValuePaint.setColor(Color.WHITE);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(textSize);

        mInfoPaint.setColor(Color.DKGRAY);
        mInfoPaint.setTextSize(textSize);
    }

    // --- members used by the app ---------------------------------------------------------------

    public void setData(PieData data)
    {
        mData = data;
        invalidate();
    }

    public PieData getData()
    {
        return mData;
    }

    public Legend getLegend()
    {
        return mLegend;
    }

    /** null: no description. */
    public void setDescription(Description description)
    {
        mDescription = description;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled)
    {
        mDrawHole = enabled;
        invalidate();
    }

    /** null or empty clears all highlights. */
    public void highlightValues(Highlight[] highlights)
    {
        mHighlights = (highlights == null || highlights.length == 0) ? null : highlights.clone();
        invalidate();
    }

    /** Text drawn while there is no data (or nothing positive to draw); null draws nothing. */
    public void setNoDataText(String text)
    {
        mNoDataText = text;
        invalidate();
    }

    // --- drawing -------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draws the pie in one pass with no animation, and this stub reacts to no touch; the
        // library's PieChart can also be turned by dragging and highlights a slice when it is
        // tapped.
        super.onDraw(canvas);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        PieDataSet dataSet = (mData != null) ? mData.getDataSet() : null;
        float total = (mData != null) ? mData.getTotal() : 0f;

        if (dataSet == null || total <= 0f)
        {
            if (mNoDataText != null && !mNoDataText.isEmpty())
            {
                mInfoPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, (left + right) / 2f, (top + bottom) / 2f, mInfoPaint);
            }
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        List<PieEntry> entries = dataSet.getEntries();

        float keySize = 10f * density;
        float gap = 4f * density;
        if (mLegend.isEnabled())
            bottom -= keySize + 2 * gap;

        float width = right - left;
        float height = bottom - top;
        if (width <= 0f || height <= 0f)
            return;

        float shift = (mHighlights != null) ? 8f * density : 0f;
        float radius = Math.min(width, height) / 2f - shift;
        if (radius <= 0f)
            return;

        float cx = left + width / 2f;
        float cy = top + height / 2f;

        float angle = START_ANGLE;
        for (int i = 0; i < entries.size(); i++)
        {
            PieEntry entry = entries.get(i);
            if (entry == null || entry.getValue() <= 0f)
                continue;

            float sweep = 360f * entry.getValue() / total;
            float dx = 0f;
            float dy = 0f;
            if (isHighlighted(i))
            {
                double mid = Math.toRadians(angle + sweep / 2f);
                dx = (float) Math.cos(mid) * shift;
                dy = (float) Math.sin(mid) * shift;
            }

            mOval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
            mSlicePaint.setColor(dataSet.getColor(i));
            canvas.drawArc(mOval, angle, sweep, true, mSlicePaint);
            angle += sweep;
        }

        if (mDrawHole)
            canvas.drawCircle(cx, cy, radius * HOLE_RADIUS_PERCENT, mHolePaint);

        if (dataSet.isDrawValuesEnabled())
            drawValues(canvas, entries, total, cx, cy, radius);

        if (mLegend.isEnabled())
            drawLegend(canvas, dataSet, entries, left, bottom + gap, keySize, gap);

        if (mDescription != null && mDescription.getText() != null && !mDescription.getText().isEmpty())
        {
            mInfoPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom() - mInfoPaint.descent(), mInfoPaint);
        }
    }

    /**
     * Only the values are written on the slices here, while the library's PieChart by default also
     * writes each entry's label on its slice.
     */
    private void drawValues(Canvas canvas, List<PieEntry> entries, float total, float cx, float cy,
            float radius)
    {
        // Labels sit in the middle of the visible ring.
        float inner = mDrawHole ? radius * HOLE_RADIUS_PERCENT : 0f;
        float labelRadius = (inner + radius) / 2f;
        float textOffset = (mValuePaint.descent() + mValuePaint.ascent()) / 2f;

        float angle = START_ANGLE;
        for (PieEntry entry : entries)
        {
            if (entry == null || entry.getValue() <= 0f)
                continue;

            float sweep = 360f * entry.getValue() / total;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * labelRadius;
            float y = cy + (float) Math.sin(mid) * labelRadius - textOffset;
            canvas.drawText(formatValue(entry.getValue()), x, y, mValuePaint);
            angle += sweep;
        }
    }

    /**
     * The keys carry no entry labels here, while the library's legend writes each entry's label
     * beside its colour and then adds the data set's label.
     */
    private void drawLegend(Canvas canvas, PieDataSet dataSet, List<PieEntry> entries, float left,
            float top, float keySize, float gap)
    {
        float x = left;
        for (int i = 0; i < entries.size(); i++)
        {
            PieEntry entry = entries.get(i);
            if (entry == null || entry.getValue() <= 0f)
                continue;

            mSlicePaint.setColor(dataSet.getColor(i));
            canvas.drawRect(x, top, x + keySize, top + keySize, mSlicePaint);
            x += keySize + gap;
        }

        String label = dataSet.getLabel();
        if (label != null && !label.isEmpty())
        {
            mInfoPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, x, top + keySize, mInfoPaint);
        }
    }

    private boolean isHighlighted(int entryIndex)
    {
        if (mHighlights == null)
            return false;

        for (Highlight highlight : mHighlights)
        {
            if (highlight != null && highlight.getEntryIndex() == entryIndex)
                return true;
        }
        return false;
    }

    private static String formatValue(float value)
    {
        if (value == Math.rint(value))
            return String.valueOf((long) value);
        return String.format(Locale.US, "%.1f", value);
    }
}
