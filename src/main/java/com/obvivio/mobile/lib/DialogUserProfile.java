/*
 * Fills a profile layout from a User and shows it in an AlertDialog titled with the user's handle.
 * The layout holds the avatar, location, rating, game counts, a gender and age line, a stars image
 * and a pie chart. setupPieChart draws the won, lost, drawn and dropped counts as slices. The
 * dialog's neutral button only closes it. After show(), the window width is set to a fixed
 * density-independent size.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

public class DialogUserProfile {
    /**
     * Width in density-independent pixels. It is converted to real pixels just before the dialog
     * is sized.
     */
    private static float WIDTH = 350.0f;

    public static void display(MyActivity activity, User user)
    {
        LayoutInflater  inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View            layout = inflater.inflate(R.layout.dialog_user_profile, null);

        ImageView       ivProfile = layout.findViewById(R.id.dialog_user_profile_image_view);
        ImageView       ivStars = layout.findViewById(R.id.dialog_user_profile_stars_image_view);
        PieChart        pieChart = layout.findViewById(R.id.dialog_user_profile_pie_chart_image_view);
        TextView        tvFrom = layout.findViewById(R.id.dialog_user_profile_from_text_view);
        TextView        tvGender = layout.findViewById(R.id.dialog_user_profile_gender_text_view);
        TextView        tvRating = layout.findViewById(R.id.dialog_user_profile_rating_text_view);
        TextView        tvBingos = layout.findViewById(R.id.dialog_user_profile_bingos_text_view);
        TextView        tvGames = layout.findViewById(R.id.dialog_user_profile_games_text_view);
        TextView        tvWon = layout.findViewById(R.id.dialog_user_profile_won_text_view);
        TextView        tvLost = layout.findViewById(R.id.dialog_user_profile_lost_text_view);
        TextView        tvDroped = layout.findViewById(R.id.dialog_user_profile_droped_text_view);
        TextView        tvDrawn = layout.findViewById(R.id.dialog_user_profile_drawn_text_view);

        user.loadAvatarIntoImageView(activity, ivProfile);
        tvFrom.setText(user.getLocationText());
        tvRating.setText(Integer.toString(user.getRating()));
        tvBingos.setText(Integer.toString(user.getBingos()));
        tvGames.setText(Integer.toString(user.getGames()));
        tvWon.setText(Integer.toString(user.getWon()));
        tvLost.setText(Integer.toString(user.getLost()));
        tvDroped.setText(Integer.toString(user.getDroped()));
        tvDrawn.setText(Integer.toString(user.getDrawn()));
        // The format string takes the gender text first and the age second.
        tvGender.setText(String.format(activity.getString(R.string.dialog_user_profile_gender), user.getGenderText(activity), user.getAge()));
        ivStars.setImageResource(user.getStarsImage());
        setupPieChart(activity, pieChart, user);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(layout);
        // A null listener still closes the dialog on click, because AlertDialog buttons dismiss it
        // by default.
        alertDialogBuilder.setNeutralButton(R.string.dialog_user_profile_button, null);
        alertDialogBuilder.setTitle(user.getHandle());

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Converts dp to px and rounds to the nearest pixel. For example, at density 2.75, 350 ×
        // 2.75 = 962.5, and adding 0.5 gives 963.
        int pxWidth = (int) (WIDTH * activity.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);

        // show alert
        alertDialog.show();
        // Runs after show(). The width becomes the pixel value computed above and the height wraps
        // the content.
        alertDialog.getWindow().setLayout(pxWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds four slices in the fixed order won, lost, drawn, dropped. The colour list below follows
     * the same order index by index, so reordering one list means reordering the other. A zero
     * count gives a slice of zero size.
     */
    private static void setupPieChart(Context context, PieChart chart, User user)
    {
        ArrayList<PieEntry> entries = new ArrayList<>();

        entries.add(new PieEntry(user.getWon()));
        entries.add(new PieEntry(user.getLost()));
        entries.add(new PieEntry(user.getDrawn()));
        entries.add(new PieEntry(user.getDroped()));

        // The data set gets no label, since the legend is turned off below.
        PieDataSet dataSet = new PieDataSet(entries, null);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, R.color.profile_won));
        colors.add(ContextCompat.getColor(context, R.color.profile_lost));
        colors.add(ContextCompat.getColor(context, R.color.profile_drawn));
        colors.add(ContextCompat.getColor(context, R.color.profile_droped));
        dataSet.setColors(colors);

        chart.setData(new PieData(dataSet));
        // Hides the numeric values that would otherwise be drawn on each slice.
        chart.getData().setDrawValues(false);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawHoleEnabled(false);
        // undo all highlights
        chart.highlightValues(null);
        chart.setNoDataText(null);
        // Forces a redraw with the data and settings just applied.
        chart.invalidate();
    }
}
