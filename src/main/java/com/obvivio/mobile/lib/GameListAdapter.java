/*
 * Feeds a RecyclerView whose position 0 is the local user's profile row; later positions show the
 * GameList's visible games, shifted by one. For each game position the view type comes from
 * comparing the game with its neighbours. Games next to each other with the same status, and for
 * started games the same turn, are drawn as one block with top, straight and bottom pieces.
 * getRowLayout maps each type to a layout, and onCreateViewHolder builds a profile or game holder
 * for it. onBindViewHolder fills the holder from the Game and from the User found in UserList, and
 * rows report taps through OnGameListTouchListener with a touch code and the adapter position.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "GameListAdapter";

    /**
     * Types 0 to 7 are shapes of game rows and 8 is the profile row.
     */
    private static final int TYPE_VIEW_ONE_YOU      = 0;
    private static final int TYPE_VIEW_ONE_THEY     = 1;
    private static final int TYPE_VIEW_ONE_END      = 2;
    private static final int TYPE_VIEW_TOP_YOU      = 3;
    private static final int TYPE_VIEW_TOP_THEY     = 4;
    private static final int TYPE_VIEW_TOP_END      = 5;
    private static final int TYPE_VIEW_STRAIGHT     = 6;
    private static final int TYPE_VIEW_BOTTOM       = 7;
    private static final int TYPE_VIEW_PROFILE      = 8;

    private final Context mContext;
    private final OnGameListTouchListener mOnTouch;
    private final UserList mUserList;
    private final int mLocalUserId;
    /**
     * When above 1, game rows also show the game's word list in the configuration text.
     */
    private int mDictionaryCount;
    private GameList mGameList;
    /**
     * Makes getItemCount return 0 until setGameList is called, even though a list is passed to the
     * constructor.
     */
    private boolean mEmpty;
    /**
     * Off until updatePieChart; only that method writes it after the constructor, so from then on
     * every profile bind rebuilds the chart.
     */
    private boolean mRedrawPieChart;


    public GameListAdapter(Context context, OnGameListTouchListener onTouch, GameList gameList, UserList userList, int localUserId, int dictionaryCount) {
        this.mContext = context;
        this.mOnTouch = onTouch;
        this.mGameList = gameList;
        this.mUserList = userList;
        this.mLocalUserId = localUserId;
        this.mDictionaryCount = dictionaryCount;
        this.mEmpty = true;
        this.mRedrawPieChart = false;
    }

    /**
     * position is the adapter position, so the game is at position - 1. The avatar and chat
     * listeners set here capture this bound position instead of reading it at click time.
     */
    private void bindViewGame(final ViewHolderGame holder, final int position) {
        final Game game = this.mGameList.getVisible(position - 1);
        // Refreshes the relative time strings before getRelativeStartTime and
        // getRelativeActivityTime are read further down.
        game.updateRelativeTimeText();

        switch (game.getActivityProgress(this.mContext)) {
            case Game.ACTIVITY_TIME_SHORT:
                holder.Progress.setBackgroundResource(R.drawable.game_list_row_progress_short);
                break;
            case Game.ACTIVITY_TIME_MEDIUM:
                holder.Progress.setBackgroundResource(R.drawable.game_list_row_progress_medium);
                break;
            case Game.ACTIVITY_TIME_LONG:
                holder.Progress.setBackgroundResource(R.drawable.game_list_row_progress_long);
                break;
        }

        User user = this.mUserList.getFromId(game.getOpponentUserId());
        if (user != null) {
            String rating = String.format(this.mContext.getString(R.string.list_rating), user.getRating());
            String name = String.format(this.mContext.getString(R.string.list_from), user.getHandle(), user.getLocationText());
            holder.Rating.setText(rating);
            holder.Name.setText(name);
            holder.Stars.setImageResource(user.getStarsImage());
            user.loadAvatarIntoImageView(this.mContext, holder.Image);
            holder.Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnTouch.onItemTouch(OnGameListTouchListener.TOUCH_PROFILE, position);
                }
            });
            holder.Chat.setVisibility(game.hasChat() ? View.VISIBLE : View.INVISIBLE);
            holder.Chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hasChat is read again at tap time, so the chat event is sent only if the
                    // game has chat at that moment.
                    if (game.hasChat()) {
                        mOnTouch.onItemTouch(OnGameListTouchListener.TOUCH_CHAT, position);
                    }
                }
            });
        } else {
            // With no known opponent the texts, stars, avatar, chat icon and their listeners are
            // cleared, so a recycled view shows nothing of the player it showed before.
            holder.Rating.setText("");
            holder.Name.setText("");
            holder.Stars.setImageDrawable(null);
            Picasso.get().cancelRequest(holder.Image);
            holder.Image.setImageDrawable(null);
            holder.Image.setOnClickListener(null);
            holder.Chat.setVisibility(View.INVISIBLE);
            holder.Chat.setOnClickListener(null);
        }

        // With 2 dictionaries the text is the list_started string, a space, the start time, " | "
        // and the word list name; with 1 it stops after the time.
        String gotStarted = this.mContext.getResources().getString(R.string.list_started);
        if (this.mDictionaryCount > 1) {
            String gameCfgString = gotStarted + " " + game.getRelativeStartTime() + " | " + Game.getWordListText(this.mContext, game.getWordList());
            holder.Cfg.setText(gameCfgString);
        } else {
            String gameCfgString = gotStarted + " " + game.getRelativeStartTime();
            holder.Cfg.setText(gameCfgString);
        }
        holder.Activity.setText(game.getActivityText());
        String progress = String.format(this.mContext.getString(R.string.list_progress), game.getTilesPercent());
        holder.Percent.setText(progress);
        holder.Time.setText(game.getRelativeActivityTime());
    }

    /**
     * A missing local user is logged and the holder is left as it was, which on a recycled view is
     * whatever it last showed.
     */
    private void bindViewProfile(ViewHolderProfile holder) {
        if (!this.mUserList.exist(this.mLocalUserId)) {
            Log.e(TAG, "Could not find local user");
            return;
        }

        User user = this.mUserList.getFromId(this.mLocalUserId);
        // The chart is rebuilt only once updatePieChart has been called; the texts below are set
        // on every bind.
        this.setupPieChart(holder.Piechart, user);
        String rating = String.format(this.mContext.getString(R.string.list_rating), user.getRating());
        holder.Name.setText(user.getHandle());
        holder.Rating.setText(rating);
        holder.Stars.setImageResource(user.getStarsImage());
        holder.Won.setText(Integer.toString(user.getWon()));
        holder.Lost.setText(Integer.toString(user.getLost()));
        holder.Droped.setText(Integer.toString(user.getDroped()));
        holder.Drawn.setText(Integer.toString(user.getDrawn()));
        user.loadAvatarIntoImageView(this.mContext, holder.Image);
    }

    /**
     * Any type without a case, which includes TYPE_VIEW_BOTTOM, gets the bottom layout.
     */
    private int getRowLayout(int viewType) {
        switch (viewType) {
            case TYPE_VIEW_ONE_YOU:
                return R.layout.list_row_one_you;
            case TYPE_VIEW_ONE_THEY:
                return R.layout.list_row_one_they;
            case TYPE_VIEW_ONE_END:
                return R.layout.list_row_one_end;
            case TYPE_VIEW_TOP_YOU:
                return R.layout.list_row_top_you;
            case TYPE_VIEW_TOP_THEY:
                return R.layout.list_row_top_they;
            case TYPE_VIEW_TOP_END:
                return R.layout.list_row_top_end;
            case TYPE_VIEW_STRAIGHT:
                return R.layout.list_row_straight;
            case TYPE_VIEW_PROFILE:
                return R.layout.list_row_profile;
            default:
                return R.layout.list_row_bottom;

        }
    }

    /**
     * True when the game just above belongs to the same block, meaning the same status and, for
     * started games, the same turn owner. index is a game index, not an adapter position, and
     * index 0 has nothing above.
     */
    private boolean hasAbove(int index, int status, boolean yourTurn) {
        if (index == 0) return false;

        int listStatus      = this.mGameList.getVisible(index - 1).getStatus();
        boolean listTurn    = this.mGameList.getVisible(index - 1).isYourTurn();

        // Status 1: game still being played, so the turn matters too
        if (status == Game.STATUS_STARTED) {
            return listStatus == status && listTurn == yourTurn;
        } else {
            return listStatus == status;
        }
    }

    /**
     * Same test against the game below; the last visible game has nothing below.
     */
    private boolean hasBelow(int index, int status, boolean yourTurn) {
        if ((index + 1) >= this.mGameList.sizeVisible()) return false;

        int listStatus      = this.mGameList.getVisible(index + 1).getStatus();
        boolean listTurn    = this.mGameList.getVisible(index + 1).isYourTurn();

        if (status == Game.STATUS_STARTED) {
            return listStatus == status && listTurn == yourTurn;
        } else {
            return listStatus == status;
        }
    }

    /**
     * Example with visible games started/yours, started/yours, started/theirs, ended at positions
     * 1 to 4. Position 1 matches only below and gets TOP_YOU. Position 2 matches only above and
     * gets BOTTOM. Position 3 matches neither and gets ONE_THEY, and position 4 gets ONE_END.
     * Blocks form from neighbours only, so the order the list is in decides which games share a
     * block.
     */
    private int selectLayout(int position) {
        int index   = position - 1;
        Game game   = this.mGameList.getVisible(index);
        boolean hasA = this.hasAbove(index, game.getStatus(), game.isYourTurn());
        boolean hasB = this.hasBelow(index, game.getStatus(), game.isYourTurn());

        if (!hasA && !hasB) {
            // One of a kind
            if (game.getStatus() == Game.STATUS_STARTED) {
                if (game.isYourTurn()) {
                    // One you
                    return TYPE_VIEW_ONE_YOU;
                } else {
                    // One they
                    return TYPE_VIEW_ONE_THEY;
                }
            } else {
                // One ended
                return TYPE_VIEW_ONE_END;
            }
        } else if (!hasA) {
            // At top
            if (game.getStatus() == Game.STATUS_STARTED) {
                if (game.isYourTurn()) {
                    // Top you
                    return TYPE_VIEW_TOP_YOU;
                } else {
                    // Top they
                    return TYPE_VIEW_TOP_THEY;
                }
            } else {
                // Top ended
                return TYPE_VIEW_TOP_END;
            }
        } else if (!hasB) {
            // At bottom
            return TYPE_VIEW_BOTTOM;
        } else {
            // At straight
            return TYPE_VIEW_STRAIGHT;
        }
    }

    /**
     * Slices are added won, lost, drawn, dropped, and colours in the same order, since the data
     * set pairs them by index. Values and legend are hidden and the hole is turned off, and
     * invalidate makes the chart draw the new data.
     */
    private void setupPieChart(final PieChart chart, User user) {
        if (!this.mRedrawPieChart) return;

        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(user.getWon()));
        entries.add(new PieEntry(user.getLost()));
        entries.add(new PieEntry(user.getDrawn()));
        entries.add(new PieEntry(user.getDroped()));

        PieDataSet dataSet = new PieDataSet(entries, null);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(this.mContext, R.color.profile_won));
        colors.add(ContextCompat.getColor(this.mContext, R.color.profile_lost));
        colors.add(ContextCompat.getColor(this.mContext, R.color.profile_drawn));
        colors.add(ContextCompat.getColor(this.mContext, R.color.profile_droped));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        chart.setData(data);
        chart.getData().setDrawValues(false);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawHoleEnabled(false);
        chart.highlightValues(null);
        chart.setNoDataText(null);
        chart.invalidate();
    }


    @Override
    public int getItemCount() {
        if (this.mEmpty) {
            return 0;
        } else {
            return this.mGameList.sizeVisible() + 1; // + 1 for the profile view
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the profile row; any other position gets its type from
        // selectLayout, which reads the list each time it is asked.
        if (position == 0) {
            return TYPE_VIEW_PROFILE;
        } else {
            return this.selectLayout(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below relies on the holder having been created for the type computed here from
        // the same position.
        int viewType = this.getItemViewType(position);
        if (viewType == TYPE_VIEW_PROFILE) {
            ViewHolderProfile profile = (ViewHolderProfile)holder;
            this.bindViewProfile(profile);
        } else {
            ViewHolderGame game = (ViewHolderGame)holder;
            this.bindViewGame(game, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder is stored as its row's tag so the click listener can find it from the
        // clicked view.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        int id = this.getRowLayout(viewType);

        if (viewType == TYPE_VIEW_PROFILE) {
            view = inflater.inflate(id, parent, false);
            ViewHolderProfile holder = new ViewHolderProfile(view);
            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolderProfile holder = (ViewHolderProfile) v.getTag();
                    // Read at click time, so it reflects the holder's current place; RecyclerView
                    // returns NO_POSITION when the holder has none.
                    int position = holder.getAdapterPosition();
                    // The profile row reports TOUCH_PROFILE, the same code as a tap on a game
                    // row's avatar.
                    mOnTouch.onItemTouch(OnGameListTouchListener.TOUCH_PROFILE, position);
                }
            });
            return holder;
        } else {
            view = inflater.inflate(id, parent, false);
            ViewHolderGame holder = new ViewHolderGame(view);
            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolderGame holder = (ViewHolderGame) v.getTag();
                    // The reported position counts the profile row, so the game is at position - 1
                    // in the visible list.
                    int position = holder.getAdapterPosition();
                    mOnTouch.onItemTouch(OnGameListTouchListener.TOUCH_GAME, position);
                }
            });
            return holder;
        }
    }

    /**
     * Replaces the list and ends the empty state; no notify method is called here.
     */
    public void setGameList(GameList gameList) {
        this.mGameList = gameList;
        this.mEmpty = false;
    }

    /**
     * Only sets the flag; the chart is rebuilt on the next bind of the profile row.
     */
    public void updatePieChart() {
        this.mRedrawPieChart = true;
    }

    /**
     * Ids follow positions, so an id names a slot rather than a particular game.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are looked up once per inflation; every game layout needs these ids, since
     * findViewById gives null for a missing one and binding would then fail.
     */
    private static class ViewHolderGame extends RecyclerView.ViewHolder {
        private TextView Name;
        private TextView Rating;
        private TextView Cfg;
        private TextView Activity;
        private TextView Percent;
        private TextView Time;
        private ImageView Image;
        private ImageView Stars;
        private ImageView Chat;
        private LinearLayout Progress;

        public ViewHolderGame(View rowView) {
            super(rowView);
            this.Progress = rowView.findViewById(R.id.game_list_row_progress);
            this.Name = rowView.findViewById(R.id.game_list_row_name);
            this.Rating = rowView.findViewById(R.id.game_list_row_rating);
            this.Cfg = rowView.findViewById(R.id.game_list_row_cfg);
            this.Activity = rowView.findViewById(R.id.game_list_row_activity);
            this.Percent = rowView.findViewById(R.id.game_list_row_percent);
            this.Time = rowView.findViewById(R.id.game_list_row_time);
            this.Image = rowView.findViewById(R.id.game_list_row_profile_img);
            this.Stars = rowView.findViewById(R.id.game_list_row_stars);
            this.Chat = rowView.findViewById(R.id.game_list_row_chat_image_view);
        }
    }

    /**
     * Views are looked up once per inflation; the avatar shares its id with game rows, while name,
     * rating and stars use the profile layout's _you ids.
     */
    private static class ViewHolderProfile extends RecyclerView.ViewHolder {
        private TextView Name;
        private TextView Rating;
        private ImageView Image;
        private ImageView Stars;
        private PieChart Piechart;
        private TextView Won;
        private TextView Lost;
        private TextView Droped;
        private TextView Drawn;

        public ViewHolderProfile(View rowView) {
            super(rowView);
            this.Name = rowView.findViewById(R.id.game_list_row_name_you);
            this.Rating = rowView.findViewById(R.id.game_list_row_rating_you);
            this.Image = rowView.findViewById(R.id.game_list_row_profile_img);
            this.Stars = rowView.findViewById(R.id.game_list_row_stars_you);
            this.Piechart = rowView.findViewById(R.id.game_list_row_profile_pie_chart);
            this.Won = rowView.findViewById(R.id.list_row_profile_won);
            this.Lost = rowView.findViewById(R.id.list_row_profile_lost);
            this.Droped = rowView.findViewById(R.id.list_row_profile_droped);
            this.Drawn = rowView.findViewById(R.id.list_row_profile_drawn);
        }
    }
}
