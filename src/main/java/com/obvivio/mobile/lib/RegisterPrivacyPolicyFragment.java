/*
 * A registration slide that shows a privacy policy page from the app's bundled assets in a WebView
 * and lets the user advance only after ticking an accept checkbox. canGoForward keeps forward
 * navigation blocked. onNavigationBlocked checks the box for forward moves from this slide and, if
 * it is ticked, opens the gate just for nextSlide.
 */
package com.obvivio.mobile.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvivio.mobile.lib.databinding.FragmentRegisterPrivacyPolicyBinding;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import org.jetbrains.annotations.Nullable;

public class RegisterPrivacyPolicyFragment extends SlideFragment implements OnNavigationBlockedListener {
    private int mPosition;
    
    private FragmentRegisterPrivacyPolicyBinding mBinding;
    private boolean mCanGoForward;

    public static RegisterPrivacyPolicyFragment newInstance(int position) {
        RegisterPrivacyPolicyFragment fragment = new RegisterPrivacyPolicyFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean canGoForward() {
        return mCanGoForward;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        mBinding = FragmentRegisterPrivacyPolicyBinding.inflate(getLayoutInflater());

        // Paired with the removal in onDestroyView, so each view lifetime registers this listener
        // once.
        addOnNavigationBlockedListener(this);
        mCanGoForward = false;

        // A transparent background lets the slide's own background show behind the page.
        mBinding.fragmentRegisterPrivacyPolicyWebview.setBackgroundColor(Color.TRANSPARENT);
        mBinding.fragmentRegisterPrivacyPolicyWebview.loadUrl("file:///android_asset/privacy_policy.html");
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

        // An unticked box leaves navigation blocked and shows no message.
        if (mBinding.fragmentRegisterPrivacyPolicyAccept.isChecked()) {
            mCanGoForward = true;
            nextSlide();
            mCanGoForward = false;
        }
    }
}
