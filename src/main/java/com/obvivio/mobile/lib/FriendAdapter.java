/*
 * Adapter that lists the users of a UserList as rows and reads the list live, so the caller must
 * send change notifications itself. Each row gets one of four layouts depending on whether it has
 * a neighbour above and below: top, middle, bottom or single. A row click and a click on the
 * avatar both go to the same OnItemClickListener, with id -1 and 1 respectively. Context-menu
 * creation on a row is forwarded to the given listener.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

/**
 * List layout for "friends".
 */
public class FriendAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and mapped to row layouts in getRowLayout.
     */
    private static final int TYPE_VIEW_TOP = 0;
    private static final int TYPE_VIEW_STRAIGHT = 1;
    private static final int TYPE_VIEW_BOTTOM = 2;
    private static final int TYPE_VIEW_ONE = 3;

    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private View.OnCreateContextMenuListener mOnCreateContextMenuListener;

    private UserList mUserList;

    public FriendAdapter(Context context, AdapterView.OnItemClickListener itemClickListener, View.OnCreateContextMenuListener contextMenuListener, UserList userList)
    {
        mContext = context;
        mOnItemClickListener = itemClickListener;
        mOnCreateContextMenuListener = contextMenuListener;
        mUserList = userList;
    }

    private void bindViewFriend(ViewHolder viewHolder, int position)
    {
        // A null entry is allowed and renders as a blank row.
        User user = mUserList.get(position);
        String rating;
        String name;

        if (user != null) {
            // The rating string and the "handle, location" string come from resource format
            // strings.
            rating = String.format(mContext.getString(R.string.friend_rating), user.getRating());
            name = String.format(mContext.getString(R.string.friend_name), user.getHandle(), user.getLocationText());

            viewHolder.Rating.setText(rating);
            viewHolder.Name.setText(name);
            viewHolder.Stars.setImageResource(user.getStarsImage());
            user.loadAvatarIntoImageView(mContext, viewHolder.Image);
            viewHolder.Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The avatar click reports id 1 and a row click reports -1, so one listener
                    // can tell them apart. Like the row click, it reads the adapter position at
                    // click time.
                    mOnItemClickListener.onItemClick(null, view, viewHolder.getAdapterPosition(), 1);
                }
            });
        } else {
            // A null entry blanks the texts, the images and the avatar's listener.
            viewHolder.Rating.setText("");
            viewHolder.Name.setText("");
            viewHolder.Stars.setImageDrawable(null);
            // Cancelling the pending Picasso load keeps a recycled row from later receiving the
            // avatar of the user it showed before.
            Picasso.get().cancelRequest(viewHolder.Image);
            viewHolder.Image.setImageDrawable(null);
            viewHolder.Image.setOnClickListener(null);
        }
    }

    private boolean hasAbove(int position)
    {
        // Only position 0 has nothing above it.
        return position !=  0;
    }

    private boolean hasBelow(int position)
    {
        // For a list of size 3, position 2 gives 3 < 3, which is false, so it has nothing below.
        return position + 1 < mUserList.size();
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For size 1, position 0 becomes ONE. For size 3, positions 0, 1 and 2 become TOP,
        // STRAIGHT and BOTTOM.
        boolean hasAbove = hasAbove(position);
        boolean hasBelow = hasBelow(position);

        // both above and below are empty?
        if (!hasAbove && !hasBelow) {
            return TYPE_VIEW_ONE;
        }
        // is above empty?
        if (!hasAbove) {
            return TYPE_VIEW_TOP;
        }
        // is below empty?
        if (!hasBelow) {
            return TYPE_VIEW_BOTTOM;
        }
        return TYPE_VIEW_STRAIGHT;
    }

    @Override
/**
 * Bind item based on view.
 */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because onCreateViewHolder always creates this adapter's own ViewHolder.
        bindViewFriend((ViewHolder) viewHolder, position);
    }

    /**
     * Looks up the four row views once per inflated row, so binding does no further findViewById
     * calls.
     */
    private static class ViewHolder
    extends RecyclerView.ViewHolder {

        private TextView Name;
        private TextView Rating;
        private ImageView Image;
        private ImageView Stars;

        public ViewHolder(View itemView)
        {
            super(itemView);
            Name = itemView.findViewById(R.id.friend_row_name_text_view);
            Rating = itemView.findViewById(R.id.friend_row_rating_text_view);
            Image = itemView.findViewById(R.id.friend_row_profile_image_view);
            Stars = itemView.findViewById(R.id.friend_row_stars_image_view);
            }
    }

    private int getRowLayout(int viewType) {
        switch (viewType) {
            case TYPE_VIEW_TOP:
                return R.layout.friend_row_top;
            case TYPE_VIEW_STRAIGHT:
                return R.layout.friend_row_straight;
            case TYPE_VIEW_BOTTOM:
                return R.layout.friend_row_bottom;
            case TYPE_VIEW_ONE:
                return R.layout.friend_row_one;
        }
        // Any unknown view type falls back to the bottom layout.
        return R.layout.friend_row_bottom;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(getRowLayout(viewType), parent, false);

        final ViewHolder viewHolder = new ViewHolder(view);
        // The tag lets the click listener find the holder from the clicked view alone.
        view.setTag(viewHolder);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // Read at click time, so the position is current after insertions or removals.
                // During layout changes it can be -1, which is passed on unchanged.
                int position = viewHolder.getAdapterPosition();
                mOnItemClickListener.onItemClick(null, view, position, -1);
            }
        });

        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Forwards the menu request, and the menu info supplied by the parent view,
                // unchanged.
                mOnCreateContextMenuListener.onCreateContextMenu(menu, v, menuInfo);
            }
        });

        return viewHolder;
    }
}
