/*
 * A registration slide that collects a gender, a location and a year of birth, each picked from a
 * single-choice dialog opened by tapping its row. Each pick stores three things: the list
 * position, used to preselect the dialog and restore the label; the value sent onward; and a flag
 * saying a choice was made. canGoForward keeps forward navigation blocked. When
 * onNavigationBlocked is called for this slide moving forward, it validates the three flags, hands
 * the values to the host activity's OnMatchListener and opens the gate only for the nextSlide
 * call.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.mobile.lib.databinding.FragmentRegisterMatchBinding;
import com.google.android.material.snackbar.Snackbar;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class RegisterMatchFragment extends SlideFragment implements OnNavigationBlockedListener {
    /**
     * Inclusive bounds of the year list: 1900 to 2017 gives 118 entries, so index 0 is "1900" and
     * index 90 is "1990".
     */
    private static final int AGE_START = 1900;
    private static final int AGE_STOP = 2017;
    /**
     * The slide position that onNavigationBlocked compares against, kept in the arguments that
     * newInstance sets, so a recreated fragment has it too.
     */
    private int mPosition;

    private FragmentRegisterMatchBinding mBinding;

    /**
     * The flags below are needed because 0 is both a valid list position and the initial value, so
     * the indices alone cannot tell "first item picked" from "nothing picked".
     */
    private int mGenderIndex = 0;
    private int mGenderId = 0;
    private int mLocationIndex = 0;
    private int mLocationId = 0;
    private int mAgeIndex = 0;
    private int mAge = 0;
    /**
     * False whenever canGoForward is asked, except during the nextSlide call inside
     * onNavigationBlocked.
     */
    private boolean mCanGoForward;
    private boolean mSelectGender = false;
    private boolean mSelectLocation = false;
    private boolean mSelectAge = false;
    private OnMatchListener mCallback;

    /**
     * Builds the year labels in ascending order; it is rebuilt on every dialog open and in
     * setData, so positions stay consistent between them.
     */
    private ArrayList<String> getAgeList(){
        ArrayList<String> ageList = new ArrayList<>();
        for (int i = AGE_START; i <= AGE_STOP; ++i){
            ageList.add(String.valueOf(i));
        }
        return ageList;
    }

    /**
     * Pairs each label with the id at the same position in the parallel id array; the id array
     * needs at least as many entries as the labels, each a valid integer, or this throws.
     */
    private ArrayList<Pair> getGenderList() {
        String[] strings = getResources().getStringArray(R.array.settings_personal_gender);
        String[] strIds = getResources().getStringArray(R.array.settings_personal_gender_id);
        ArrayList<Pair> genderList = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            genderList.add(new Pair(Integer.parseInt(strIds[i]), strings[i]));
        }
        return genderList;
    }

    /**
     * Same parallel-array scheme as getGenderList, applied to locations.
     */
    private ArrayList<Pair> getLocationList() {
        String[] strings = getResources().getStringArray(R.array.register_location);
        String[] strIds = getResources().getStringArray(R.array.register_location_id);
        ArrayList<Pair> locationList = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            locationList.add(new Pair(Integer.parseInt(strIds[i]), strings[i]));
        }
        return locationList;
    }

    View.OnClickListener ageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            final ArrayList<String> ageList = getAgeList();
            // The current mAgeIndex is passed as the preselected item, so the first open
            // highlights 1900 and later opens highlight the last pick.
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.register_match_yob_title))
                    .items(ageList)
                    .itemsCallbackSingleChoice(mAgeIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            mAgeIndex = which;
                            // mAge receives the year parsed from the chosen label, e.g. position
                            // 90 gives 1990.
                            mAge = Integer.parseInt(ageList.get(which));
                            mSelectAge = true;
                            mBinding.selectAge.setText(ageList.get(which));
                            return true;
                        }
                    })
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .show();
        }
    };

    View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ArrayList<Pair> locationList = getLocationList();
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.register_match_location_title))
                    .items(locationList)
                    .itemsCallbackSingleChoice(mLocationIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            mLocationIndex = which;
                            // The stored id comes from the id array, while the row shows the
                            // entry's label.
                            mLocationId = locationList.get(which).getId();
                            mSelectLocation = true;
                            mBinding.selectLocation.setText(locationList.get(which).getString());
                            return true;
                        }
                    })
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .show();
        }
    };

    View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ArrayList<Pair> genderList = getGenderList();
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.register_match_gender_title))
                    .items(R.array.account_create_gender)
                    .itemsCallbackSingleChoice(mGenderIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            mGenderIndex = which;
                            // The chosen position is looked up in the list built by getGenderList
                            // to get both the id to send and the label to show.
                            mGenderId = genderList.get(which).getId();
                            mSelectGender = true;
                            mBinding.selectGender.setText(genderList.get(which).getString());
                            return true;
                        }
                    })
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .show();
        }
    };

    /**
     * The position goes into the fragment's arguments.
     */
    public static RegisterMatchFragment newInstance(int position) {
        RegisterMatchFragment fragment = new RegisterMatchFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Checks the flags in the order gender, location, year and reports only the first one missing,
     * e.g. with nothing chosen the user sees the gender message alone.
     */
    private boolean isValidInput(){
        if (!mSelectGender) {
            showError(getString(R.string.register_match_gender_select));
            return false;
        }
        if (!mSelectLocation) {
            showError(getString(R.string.register_match_location_select));
            return false;
        }
        if (!mSelectAge) {
            showError(getString(R.string.register_match_yob_select));
            return false;
        }
        return true;
    }

    /**
     * Re-applies the saved labels when onCreateView runs again on the same instance, whose fields
     * still hold earlier picks; rows never chosen keep their layout text.
     */
    private void setData() {
        if (mSelectAge) {
            ArrayList<String> ageList = getAgeList();
            mBinding.selectAge.setText(ageList.get(mAgeIndex));
        }
        if (mSelectLocation) {
            ArrayList<Pair> locationList = getLocationList();
            mBinding.selectLocation.setText(locationList.get(mLocationIndex).getString());
        }
        if (mSelectGender) {
            ArrayList<Pair> genderList = getGenderList();
            mBinding.selectGender.setText(genderList.get(mGenderIndex).getString());
        }
    }

    @Override
    public boolean canGoForward() {
        return mCanGoForward;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnMatchListener; any other context makes this cast
        // throw ClassCastException.
        mCallback = (OnMatchListener) context;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read from the arguments set by newInstance; a fragment created without arguments would
        // throw here.
        mPosition = getArguments().getInt("position");
        mBinding = FragmentRegisterMatchBinding.inflate(getLayoutInflater());

        // Paired with the removal in onDestroyView, so each view lifetime registers this listener
        // once and a destroyed view is not asked to validate.
        addOnNavigationBlockedListener(this);
        // Reset for every new view so forward navigation starts blocked.
        mCanGoForward = false;

        // Runs after inflation because it writes into the new binding.
        setData();

        mBinding.layoutAge.setOnClickListener(ageClickListener);
        mBinding.layoutLocation.setOnClickListener(locationClickListener);
        mBinding.layoutGender.setOnClickListener(genderClickListener);
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeOnNavigationBlockedListener(this);
    }

    @Override
    public void onNavigationBlocked(int position, int direction) {
        // Only forward navigation from this slide is handled
        if (position != mPosition || direction != IntroActivity.DIRECTION_FORWARD) return;

        if (isValidInput()) {
            // The values reach the host before the slide advances.
            mCallback.OnMatchData(mGenderId, mLocationId, mAge);
            // The gate opens only for this nextSlide call and closes right after, so any later
            // forward attempt from this slide is validated again.
            mCanGoForward = true;
            nextSlide();
            mCanGoForward = false;
        }
    }

    public void showError(String text){
        // Shown on the intro activity's content view for a long duration.
        Snackbar.make(getIntroActivity().getContentView(), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Implemented by the host activity; it receives the ids from the id arrays and the chosen
     * year.
     */
    public interface OnMatchListener {
        void OnMatchData(int genderId, int locationId, int age);
    }
}
