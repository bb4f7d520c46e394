/*
 * A registration slide that asks for a first and a last name and holds forward navigation until
 * both are 2 to 20 characters long. canGoForward stays false. When onNavigationBlocked is called
 * for this slide moving forward, it validates both fields, passes their texts to the host
 * activity's OnPersonalListener and opens the gate just long enough for nextSlide.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvivio.mobile.lib.databinding.FragmentRegisterPersonalBinding;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import org.jetbrains.annotations.Nullable;

public class RegisterPersonalFragment extends SlideFragment implements OnNavigationBlockedListener {
    /**
     * Inclusive length bounds: "Al" (2) passes, "A" (1) fails the minimum and 21 characters fail
     * the maximum.
     */
    private static final int MIN_LENGTH = 2;
    private static final int MAX_LENGTH = 20;
    private int mPosition;
    
    private FragmentRegisterPersonalBinding mBinding;
    
    private OnPersonalListener mCallback;
    private boolean mCanGoForward;
    /**
     * Root view, kept for its context and as the view handed to the keyboard helper.
     */
    private View mView;
    
    /**
     * The error text is built by formatting the field's hint and the broken bound into the
     * resource string; only the first failing rule is reported for a field.
     */
    private boolean isValidInput(TextInputEditText editText, TextInputLayout layout){
        String text = editText.getText().toString();
        if (text.isEmpty() || text.length() < MIN_LENGTH) {
            showError(String.format(getString(R.string.textinputedittext_name_min), layout.getHint(), MIN_LENGTH));
            return false;
        }
        if (text.length() > MAX_LENGTH) {
            showError(String.format(getString(R.string.textinputedittext_name_max), layout.getHint(), MAX_LENGTH));
            return false;
        }
        return true;
    }

    public static RegisterPersonalFragment newInstance(int position) {
        RegisterPersonalFragment fragment = new RegisterPersonalFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean canGoForward() {
        return mCanGoForward;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPersonalListener, or this cast throws
        // ClassCastException.
        mCallback = (RegisterPersonalFragment.OnPersonalListener) context;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        mBinding = FragmentRegisterPersonalBinding.inflate(getLayoutInflater());
        
        mCanGoForward = false;
        // Paired with the removal in onDestroyView, so each view lifetime registers once.
        addOnNavigationBlockedListener(this);
        
        mView = mBinding.getRoot();
        return mView;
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

        // Each field is checked in its own statement rather than joined with &&, so an invalid
        // first name still lets the last name be checked and show its own error.
        boolean firstNameValid = isValidInput(mBinding.inputFirstName, mBinding.layoutFirstName);
        boolean lastNameValid = isValidInput(mBinding.inputLastName, mBinding.layoutLastName);
        if (firstNameValid && lastNameValid) {
            // Texts are sent as typed, without trimming, so surrounding spaces also count toward
            // the length bounds.
            mCallback.OnPersonalData(mBinding.inputFirstName.getText().toString(),
                    mBinding.inputLastName.getText().toString());
            // Opened only for the nextSlide call below and closed again afterwards, so later
            // forward attempts are validated again.
            mCanGoForward = true;
            Utils.hideSoftKeyboard(mView.getContext(), mView);
            nextSlide();
            mCanGoForward = false;
        }
    }

    public void showError(String text){
        Snackbar.make(getIntroActivity().getContentView(), text, Snackbar.LENGTH_LONG).show();
    }

    public interface OnPersonalListener {
        void OnPersonalData(String first, String last);
    }
}
