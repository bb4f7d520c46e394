/*
 * Stand-in for material-intro's FragmentSlide (library not served here): a Slide built with
 * new FragmentSlide.Builder().background(colorRes).backgroundDark(colorRes).fragment(f).build().
 */
package com.heinrichreimersoftware.materialintro.slide;

import androidx.fragment.app.Fragment;

public class FragmentSlide implements Slide
{
    private final Fragment mFragment;
    private final int mBackground;
    private final int mBackgroundDark;

    protected FragmentSlide(Builder builder)
    {
        mFragment = builder.mFragment;
        mBackground = builder.mBackground;
        mBackgroundDark = builder.mBackgroundDark;
    }

    @Override
    public Fragment getFragment()
    {
        return mFragment;
    }

    @Override
    public int getBackground()
    {
        return mBackground;
    }

    @Override
    public int getBackgroundDark()
    {
        return mBackgroundDark;
    }

    public static class Builder
    {
        private Fragment mFragment;
        private int mBackground;
        private int mBackgroundDark;

        public Builder background(int backgroundColorRes)
        {
            mBackground = backgroundColorRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkColorRes)
        {
            mBackgroundDark = backgroundDarkColorRes;
            return this;
        }

        public Builder fragment(Fragment fragment)
        {
            mFragment = fragment;
            return this;
        }

        /** @throws IllegalArgumentException if no fragment or no background was given */
        public FragmentSlide build()
        {
            if (mFragment == null)
                throw new IllegalArgumentException("FragmentSlide needs a fragment");
            if (mBackground == 0)
                throw new IllegalArgumentException("FragmentSlide needs a background colour");

            return new FragmentSlide(this);
        }
    }
}
