/*
 * RecyclerView that shows a separate empty view when its adapter has no items and hides it
 * otherwise. One data observer is moved to whichever adapter is current, through setAdapter and
 * swapAdapter, and each data-set change re-checks the count. A long-pressed child's adapter
 * position and item id are stored, and getContextMenuInfo hands them to context-menu handlers.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.Nullable;

public class EmptyRecyclerView
extends RecyclerView {

    /**
     * Carries the adapter position and item id of the row whose context menu is opening.
     */
    public static class EmptyRecyclerViewContextMenuInfo
    implements ContextMenu.ContextMenuInfo {
        public EmptyRecyclerViewContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }

        public final int position;
        public final long id;
    }
    private EmptyRecyclerViewContextMenuInfo    mContextMenuInfo;

    @Nullable
    private View emptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    /**
     * Only onChanged is overridden. Range notifications such as notifyItemInserted do not reach
     * updateEmptyView; notifyDataSetChanged does.
     */
    final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    /**
     * With one or more items the empty view is GONE; with zero it is VISIBLE.
     */
    void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(@Nullable final RecyclerView.Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes update the empty view. The empty view follows the new adapter at once.
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(mAdapterDataObserver);
            updateEmptyView();
        }
    }

    public void setEmptyView(@Nullable final View oEmptyView) {
        emptyView = oEmptyView;
        updateEmptyView();
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {

        // getChildAdapterPosition returns -1 (NO_POSITION) for a view whose position is unknown.
        // In that case no info is stored and no menu is shown.
        final int longPressPosition = getChildAdapterPosition(originalView);
        if (longPressPosition >= 0) {
            // Without stable ids in the adapter, this is RecyclerView.NO_ID (-1).
            final long longPressId = getAdapter().getItemId(longPressPosition);
            mContextMenuInfo = new EmptyRecyclerViewContextMenuInfo(longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }

        return false;
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        // The observer is moved before the swap, so the old adapter no longer drives the empty
        // view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mAdapterDataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mAdapterDataObserver);
        }
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        updateEmptyView();
    }

    /**
     * Used when the view is inflated from XML.
     */
    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
