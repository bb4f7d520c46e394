/*
 * Runs a multi-step sign-up wizard as a list of slides and passes what the earlier slides collect
 * into the last slide, which creates the account. The email, match and personal slides call back
 * into this activity through their listener interfaces. Each callback copies its values into the
 * shared login fragment, which later sends everything in one request. onCreate picks a full
 * six-slide flow, or a shorter four-slide flow when the launching intent already carries a name
 * and an email.
 */
package com.obvivio.mobile.lib;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;

public class RegisterActivity extends IntroActivity implements RegisterPersonalFragment.OnPersonalListener,
		RegisterMatchFragment.OnMatchListener,
		RegisterEmailFragment.OnEmailListener {

	/**
	 * Set in register() or registerShort() before any slide is added, and every callback below
	 * dereferences it, so it must exist before a slide can call back.
	 */
	RegisterLoginFragment loginFragment;

	/**
	 * Only the full flow adds the personal slide, so in the short flow the names come from the
	 * intent extras instead.
	 */
	@Override
	public void OnPersonalData(String firstName, String lastName) {
		loginFragment.setFirstName(firstName);
		loginFragment.setLastName(lastName);
	}

	/**
	 * Only the full flow adds the email slide; in the short flow the email comes from the intent
	 * extras.
	 */
	@Override
	public void OnEmailData(String email) {
		loginFragment.setEmail(email);
	}

	/**
	 * The match slide is in both flows, so gender, location and age always arrive through this
	 * callback.
	 */
	@Override
	public void OnMatchData(int gender, int location, int age) {
		loginFragment.setGender(gender);
		loginFragment.setLocation(location);
		loginFragment.setAge(age);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the back button step to the previous slide instead of leaving the activity.
		setButtonBackFunction(BUTTON_BACK_FUNCTION_BACK);

		// The "hasData" extra defaults to false, so an intent without extras or without that flag
		// gets the full flow.
		final boolean hasData = (getIntent() != null & getIntent().getExtras() != null && getIntent().getExtras()
				.getBoolean("hasData", false));

		if(hasData) {
			registerShort();
		} else {
			register();
		}
	}

	/**
	 * Each newInstance argument is the slide's index in this list. The email and login fragments
	 * compare it with the position of a blocked navigation, so reordering slides means renumbering
	 * them; the login fragment is index 5, the last.
	 */
	private void register() {
		loginFragment = RegisterLoginFragment.newInstance(5);

		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(RegisterIntroFragment.newInstance(0))
				.build());
		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(RegisterPrivacyPolicyFragment.newInstance(1))
				.build());
		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(RegisterEmailFragment.newInstance(2))
				.build());
		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(RegisterMatchFragment.newInstance(3))
				.build());
		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(RegisterPersonalFragment.newInstance(4))
				.build());
		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(loginFragment)
				.build());
	}

	/**
	 * Leaves out the email and personal slides and pushes the intent's name and email straight
	 * into the login fragment. The match slide therefore becomes index 2 and the login slide index
	 * 3.
	 */
	private void registerShort() {
		String firstName = getIntent().getExtras().getString("first_name");
		String lastName = getIntent().getExtras().getString("last_name");
		String email = getIntent().getExtras().getString("email");

		loginFragment = RegisterLoginFragment.newInstance(3);

		loginFragment.setEmail(email);
		loginFragment.setFirstName(firstName);
		loginFragment.setLastName(lastName);

		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(RegisterIntroFragment.newInstance(0))
				.build());
		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(RegisterPrivacyPolicyFragment.newInstance(1))
				.build());
		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(RegisterMatchFragment.newInstance(2))
				.build());
		addSlide(new FragmentSlide.Builder()
				.background(R.color.background)
				.backgroundDark(R.color.obvivio_yellow)
				.fragment(loginFragment)
				.build());
	}

}
