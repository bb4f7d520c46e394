/*
 * Adapts a game's ChatList to a RecyclerView, one row per chat in list order. Each chat chooses
 * the "mine" or "yours" row layout by comparing its user id with the local user id. Each row shows
 * the sender's avatar, the chat's relative time and the message text, with the sender looked up in
 * the shared UserList.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder to pick the
     * row layout.
     */
    private static final int TYPE_VIEW_MINE = 0;
    private static final int TYPE_VIEW_YOURS = 1;

    private final Context mContext;
    private final ChatList mChatList;
    private final int mLocalUserId;
    private final UserList mUserList;

    public ChatAdapter(final Context context, final int localUserId, final ChatList chatList, final UserList userList) {

        super();

        mContext = context;
        mLocalUserId = localUserId;
        mChatList = chatList;
        mUserList = userList;
    }

    /**
     * Looks up the chat's sender in the UserList to load their avatar, and formats the timestamp
     * through Utils.getTimeSpanString.
     */
    private void bindViewChat(final ViewHolder viewHolder, final int position) {

        Chat chat = mChatList.get(position);
        User user = mUserList.getFromId(chat.getUserId());

        viewHolder.Time.setText(Utils.getTimeSpanString(mContext, chat.getTimeStamp(), true));
        viewHolder.Message.setText(chat.getMessage());

        user.loadAvatarIntoImageView(mContext, viewHolder.Image);
    }

    @Override // Adapter
    public int getItemCount() {
        return mChatList.size();
    }

    @Override // Adapter
    public int getItemViewType(final int position) {

        // For example, a chat whose user id equals mLocalUserId gives 0 and is inflated from
        // chat_row_mine. Any other user id gives 1 and uses chat_row_yours.
        return (mChatList.get(position).getUserId() == mLocalUserId ? TYPE_VIEW_MINE : TYPE_VIEW_YOURS);
    }

    @Override // Adapter
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindViewChat((ViewHolder)holder, position);
    }

    @Override // Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = (viewType == TYPE_VIEW_MINE ? inflater.inflate(R.layout.chat_row_mine, parent, false) : inflater.inflate(R.layout.chat_row_yours, parent, false));

        return new ViewHolder(view);
    }

    /**
     * Holds the row's three views, found once when the row is inflated and reused on each bind.
     * Both row layouts must use these ids.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder  {

        private ImageView Image;
        private TextView Message;
        private TextView Time;

        public ViewHolder(final View view) {

            super(view);

            Image = view.findViewById(R.id.chat_row_profile_image_view);
            Time = view.findViewById(R.id.chat_row_time_text_view);
            Message = view.findViewById(R.id.chat_row_message_text_view);
        }
    }
}
