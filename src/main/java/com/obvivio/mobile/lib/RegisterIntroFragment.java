/*
 * Shows a fixed introduction slide by inflating its layout through view binding and returning the
 * root view. It registers no navigation listener and does not override the forward check, so the
 * wizard's default rules decide when the user can leave this slide.
 */
package com.obvivio.mobile.lib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obvivio.mobile.lib.databinding.FragmentRegisterIntroBinding;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import org.jetbrains.annotations.Nullable;

public class RegisterIntroFragment extends SlideFragment {

	private FragmentRegisterIntroBinding mBinding;
	private CheckBox checkBox;

	public RegisterIntroFragment() {
		// Required empty public constructor
	}

	public static RegisterIntroFragment newInstance(final int position) {
		return new RegisterIntroFragment();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		mBinding = FragmentRegisterIntroBinding.inflate(getLayoutInflater());

		return mBinding.getRoot();
	}
}
