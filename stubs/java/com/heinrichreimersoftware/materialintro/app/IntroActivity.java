/*
 * Stand-in for material-intro's IntroActivity (library not served here): a small working
 * replacement. It shows the slides given with addSlide() one at a time in a FrameLayout
 * (fragment transactions: the slide being left is detached, so its view is destroyed but the
 * fragment instance and its fields are kept), with a Back and a Next button built in code under
 * it, and paints each slide's background colour.
 *
 * Navigation:
 * - Next / nextSlide(): if the current slide's canGoForward() is false, nothing moves and every
 *   OnNavigationBlockedListener gets onNavigationBlocked(position, DIRECTION_FORWARD). Otherwise
 *   it shows the next slide; past the last slide ("Done") the activity finishes with RESULT_OK.
 * - Back button, with setButtonBackFunction(BUTTON_BACK_FUNCTION_BACK) (the default, and what
 *   the app passes as 1): previousSlide(), which honours canGoBackward() the same way with
 *   DIRECTION_BACKWARD. On the first slide it leaves the intro like the system back key:
 *   RESULT_CANCELED and finish.
 * - Back button, with BUTTON_BACK_FUNCTION_SKIP: labelled "Skip", moves forward slide by slide
 *   while canGoForward() allows, stopping at the first slide that blocks (or the last slide);
 *   if the current slide itself blocks, the listeners are told as for Next. Hidden on the last
 *   slide.
 * - System back key: previous slide, or leaves (RESULT_CANCELED) on the first slide.
 *
 * After a configuration change the subclass adds fresh slide fragments again in onCreate, so the
 * fragments the FragmentManager restored are removed and the saved position is shown with the
 * new instances.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity
{
    /** Back button goes to the previous slide. */
    public static final int BUTTON_BACK_FUNCTION_BACK = 1;
    /** Back button skips forward as far as the slides allow. */
    public static final int BUTTON_BACK_FUNCTION_SKIP = 2;

    /** Direction passed to OnNavigationBlockedListener for a blocked move forward. */
    public static final int DIRECTION_FORWARD = 1;
    /** Direction passed to OnNavigationBlockedListener for a blocked move back. */
    public static final int DIRECTION_BACKWARD = -1;

    /** Fixed, so restored fragments and the container agree across recreation. */
    private static final int SLIDE_CONTAINER_ID = 0x00FE1001;
    private static final String SLIDE_TAG_PREFIX = "materialintro.slide.";
    private static final String STATE_POSITION = "materialintro.position";

    private final List<Slide> mSlides = new ArrayList<>();
    private final List<OnNavigationBlockedListener> mBlockedListeners = new ArrayList<>();

    private int mButtonBackFunction = BUTTON_BACK_FUNCTION_BACK;
    private int mPosition;
    private boolean mReady;
    private boolean mShowing;

    /** System back: previous slide; enabled only past the first slide, so there it leaves. */
    private final OnBackPressedCallback mBackCallback = new OnBackPressedCallback(false)
    {
        @Override
        public void handleOnBackPressed()
        {
            previousSlide();
        }
    };

    private LinearLayout mContentView;
    private Button mButtonBack;
    private Button mButtonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            mPosition = savedInstanceState.getInt(STATE_POSITION, 0);
            removeRestoredSlideFragments();
        }

        buildLayout();
        setContentView(mContentView);

        getOnBackPressedDispatcher().addCallback(this, mBackCallback);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Subclasses add their slides in onCreate after super.onCreate; show the first (or the
        // restored) one only now that they are all there.
        mReady = true;
        if (!mShowing && !mSlides.isEmpty())
            showSlide(Math.max(0, Math.min(mPosition, mSlides.size() - 1)));
        else
            updateButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPosition);
    }

    // --- members used by the app ---------------------------------------------------------------

    /** @param function BUTTON_BACK_FUNCTION_BACK or BUTTON_BACK_FUNCTION_SKIP */
    public void setButtonBackFunction(int function)
    {
        if (function != BUTTON_BACK_FUNCTION_BACK && function != BUTTON_BACK_FUNCTION_SKIP)
            throw new IllegalArgumentException("Unknown back button function: " + function);

        mButtonBackFunction = function;
        updateButtons();
    }

    public void addSlide(Slide slide)
    {
        if (slide == null || slide.getFragment() == null)
            throw new IllegalArgumentException("slide and its fragment must not be null");

        mSlides.add(slide);

        if (mReady && !mShowing)
            showSlide(0);
        else
            updateButtons();
    }

    /**
     * Moves to the next slide, or finishes with RESULT_OK past the last one, unless the current
     * slide's canGoForward() is false: then the listeners are told and nothing moves.
     */
    public void nextSlide()
    {
        if (mSlides.isEmpty() || isFinishing())
            return;

        int position = mPosition;

        if (!canGoForward(position))
        {
            notifyNavigationBlocked(position, DIRECTION_FORWARD);
            return;
        }

        if (position >= mSlides.size() - 1)
        {
            setResult(RESULT_OK);
            finish();
            return;
        }

        showSlide(position + 1);
    }

    /**
     * Moves to the previous slide unless the current slide's canGoBackward() is false (then the
     * listeners are told). Does nothing on the first slide.
     */
    public void previousSlide()
    {
        if (mSlides.isEmpty() || isFinishing())
            return;

        int position = mPosition;

        if (position <= 0)
            return;

        if (!canGoBackward(position))
        {
            notifyNavigationBlocked(position, DIRECTION_BACKWARD);
            return;
        }

        showSlide(position - 1);
    }

    /** The root of the activity's layout (slide area and button bar). */
    public View getContentView()
    {
        return mContentView;
    }

    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener)
    {
        if (listener != null && !mBlockedListeners.contains(listener))
            mBlockedListeners.add(listener);
    }

    public void removeOnNavigationBlockedListener(OnNavigationBlockedListener listener)
    {
        mBlockedListeners.remove(listener);
    }

    // --- internals -----------------------------------------------------------------------------

    private void buildLayout()
    {
        mContentView = new LinearLayout(this);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // There is no swiping, unlike material-intro, whose slides sit in a ViewPager that also
        // moves on a swipe. Here only the buttons and the back key change slides.
        FrameLayout slideContainer = new FrameLayout(this);
        slideContainer.setId(SLIDE_CONTAINER_ID);
        mContentView.addView(slideContainer,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // There is no page indicator between the buttons, unlike material-intro's bar, which shows
        // one dot per slide.
        LinearLayout buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER_VERTICAL);

        mButtonBack = new Button(this, null, android.R.attr.borderlessButtonStyle);
        mButtonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackButtonClicked();
            }
        });
        buttonBar.addView(mButtonBack, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1f));

        mButtonNext = new Button(this, null, android.R.attr.borderlessButtonStyle);
        mButtonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nextSlide();
            }
        });
        buttonBar.addView(mButtonNext, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentView.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        updateButtons();
    }

    private void onBackButtonClicked()
    {
        if (mSlides.isEmpty() || isFinishing())
            return;

        if (mButtonBackFunction == BUTTON_BACK_FUNCTION_SKIP)
        {
            skipForward();
        }
        else if (mPosition <= 0)
        {
            // Nothing before the first slide: leave the intro, as the system back key does.
            setResult(RESULT_CANCELED);
            finish();
        }
        else
        {
            previousSlide();
        }
    }

    private void skipForward()
    {
        int last = mSlides.size() - 1;
        int position = mPosition;

        if (position >= last)
            return;

        if (!canGoForward(position))
        {
            notifyNavigationBlocked(position, DIRECTION_FORWARD);
            return;
        }

        int target = position + 1;
        while (target < last && canGoForward(target))
            target++;

        showSlide(target);
    }

    private boolean canGoForward(int position)
    {
        Fragment fragment = mSlides.get(position).getFragment();
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoForward();
    }

    private boolean canGoBackward(int position)
    {
        Fragment fragment = mSlides.get(position).getFragment();
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoBackward();
    }

    private void notifyNavigationBlocked(int position, int direction)
    {
        // A copy: listeners may move the intro on, which adds and removes listeners.
        List<OnNavigationBlockedListener> listeners = new ArrayList<>(mBlockedListeners);
        for (OnNavigationBlockedListener listener : listeners)
            listener.onNavigationBlocked(position, direction);
    }

    private void showSlide(int position)
    {
        mPosition = position;
        mShowing = true;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        for (int i = 0; i < mSlides.size(); i++)
        {
            Fragment fragment = mSlides.get(i).getFragment();
            if (i != position && fragment.isAdded())
                ft.detach(fragment);
        }

        Fragment target = mSlides.get(position).getFragment();
        if (target.isDetached())
            ft.attach(target);
        else if (!target.isAdded())
            ft.add(SLIDE_CONTAINER_ID, target, SLIDE_TAG_PREFIX + position);

        ft.commitNowAllowingStateLoss();

        applyBackground(mSlides.get(position));
        updateButtons();
    }

    private void removeRestoredSlideFragments()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        boolean any = false;

        for (Fragment fragment : fm.getFragments())
        {
            String tag = fragment.getTag();
            if (tag != null && tag.startsWith(SLIDE_TAG_PREFIX))
            {
                ft.remove(fragment);
                any = true;
            }
        }

        if (any)
            ft.commitNowAllowingStateLoss();
    }

    private void applyBackground(Slide slide)
    {
        // Set at once when a slide is shown, unlike material-intro, which blends the colours of
        // neighbouring slides as the pager scrolls.
        mContentView.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));

        if (slide.getBackgroundDark() != 0 && Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
    }

    private void updateButtons()
    {
        if (mButtonBack == null)
            return;

        boolean last = mSlides.isEmpty() || mPosition >= mSlides.size() - 1;

        mBackCallback.setEnabled(mShowing && mPosition > 0);

        // Text labels, unlike material-intro, whose Back, Skip and Next buttons show icons.
        mButtonNext.setText(last ? "Done" : "Next");

        if (mButtonBackFunction == BUTTON_BACK_FUNCTION_SKIP)
        {
            mButtonBack.setText("Skip");
            mButtonBack.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        }
        else
        {
            mButtonBack.setText("Back");
            mButtonBack.setVisibility(View.VISIBLE);
        }
    }
}
