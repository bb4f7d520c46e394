/*
 * Holds one player's profile and game tallies, which are filled from a JSON object by parse or
 * copied field by field. parse also derives an avatar URL from the file name. hasAvatar and
 * loadAvatarIntoImageView then use that URL to choose between the remote image and a gender
 * default, each passed through CircleTransform by Picasso. A rating maps to a star drawable by
 * scanning two parallel arrays from the highest threshold down. Users sort by handle,
 * case-insensitively, using the default locale's collator.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.text.Collator;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable, Comparable<User> {
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	private static final long serialVersionUID = -7880298150853825434L;

	private static final String TAG = "User";

	/**
	 * Thresholds in descending order, paired by index with mRatingImage. A rating strictly above
	 * entry i picks image i, so subtracting one makes each bound inclusive: 2900 is above 2899 and
	 * gets star_5_0.
	 */
	private static final int[] mRatingLimits = {
			2900 - 1,
			2600 - 1,
			2200 - 1,
			1800 - 1,
			1400 - 1,
			1100 - 1,
			900 - 1,
			678 - 1,
			500 - 1,
			0
	};

	/**
	 * Must keep the same length and order as mRatingLimits. The last entry matches the default
	 * used when a rating exceeds no limit.
	 */
	private static final int[] mRatingImage = {
			R.drawable.star_5_0,
			R.drawable.star_4_5,
			R.drawable.star_4_0,
			R.drawable.star_3_5,
			R.drawable.star_3_0,
			R.drawable.star_2_5,
			R.drawable.star_2_0,
			R.drawable.star_1_5,
			R.drawable.star_1_0,
			R.drawable.star_0_5,
	};

	/**
	 * Requires parse or setAvatar to have run first, because hasAvatar reads mImageUrl and the
	 * empty constructor leaves it unset.
	 */
	public void loadAvatarIntoImageView(Context context, ImageView imageView) {
		if (hasAvatar()) {
			loadAvatarIntoImageView(context, getAvatarUrl(), imageView);
		} else {
			loadDefaultAvatarIntoImageView(context, getGender(), imageView);
		}
	}

	private String mHandle;
	private int mId;
	private String mLocationText;
	private int mLocation;
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private int mRating;
	private int mGender;
	private int mAge;
	private int mWon;
	private int mLost;
	private int mDroped;
	private int mDrawn;
	private int mGames;
	private int mBingos;

	/**
	 * Raw file name as sent by the server, kept separately from the derived URL below.
	 */
	private String mAvatar;
	/**
	 * Full URL built from mAvatar, or empty when there is no avatar. hasAvatar and getAvatarUrl
	 * read it.
	 */
	private String mImageUrl;

	public User() {

	}

	// Copy constructor
	public User(User other) {
		// Copies all eighteen fields, including the derived mImageUrl, so the copy shows the same
		// avatar without needing a Context.
		mId = other.mId;
		mHandle = other.mHandle;
		mLocationText = other.mLocationText;
		mLocation = other.mLocation;
		mFirstName = other.mFirstName;
		mLastName = other.mLastName;
		mEmail = other.mEmail;
		mAvatar = other.mAvatar;
		mRating = other.mRating;
		mGender = other.mGender;
		mAge = other.mAge;
		mWon = other.mWon;
		mLost = other.mLost;
		mDroped = other.mDroped;
		mDrawn = other.mDrawn;
		mGames = other.mGames;
		mBingos = other.mBingos;
		mImageUrl = other.mImageUrl;
	}


	/**
	 * Appends the file name to the base URL from the url_avatar string resource. setAvatar uses
	 * this, while parse builds the same string inline.
	 */
	public static String buildAvatarUrl(Context context, String avatarFileName) {
		return context.getString(R.string.url_avatar) + avatarFileName;
	}

	/**
	 * Picasso's get() loads synchronously and blocks the calling thread. On IOException this logs
	 * and returns null.
	 */
	public static Bitmap getAvatar(Context context, String avatarUrl) {
		Bitmap bitmap = null;
		try {
			bitmap = Picasso.get().load(avatarUrl).transform(new CircleTransform()).get();
		} catch (IOException e) {
			Log.e(TAG, "Could not get avatar", e);
		}

		return bitmap;
	}

	private String getAvatarUrl() {
		return mImageUrl;
	}

	/**
	 * Every gender other than GENDER_MALE, including unknown, gets the female drawable.
	 */
	public static Bitmap getDefaultAvatar(Context context, int gender) {
		Bitmap bitmap = null;
		try {
			CircleTransform circleTransform = new CircleTransform();
			if (gender == GENDER_MALE) {
				bitmap = Picasso.get()
						.load(R.drawable.avatar_male_notext)
						.transform(circleTransform)
						.get();
			} else {
				bitmap = Picasso.get()
						.load(R.drawable.avatar_female_notext)
						.transform(circleTransform)
						.get();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not get avatar", e);
		}

		return bitmap;
	}

	private boolean hasAvatar() {
		// An empty string is the no-avatar marker written by parse and setAvatar.
		return mImageUrl.length() > 0;
	}

	public static void loadAvatarIntoImageView(Context context, String avatarUrl, ImageView imageView) {
		// Unlike getAvatar, this returns at once, and Picasso fills the view asynchronously.
		Picasso.get().load(avatarUrl).transform(new CircleTransform()).into(imageView);
	}

	public static void loadDefaultAvatarIntoImageView(Context context, int gender, ImageView imageView) {
		CircleTransform circleTransform = new CircleTransform();
		if (gender == GENDER_MALE) {
			Picasso.get()
					.load(R.drawable.avatar_male_notext)
					.transform(circleTransform)
					.into(imageView);
		} else {
			Picasso.get()
					.load(R.drawable.avatar_female_notext)
					.transform(circleTransform)
					.into(imageView);
		}
	}

	public int getAge() {
		return mAge;
	}

	public int getBingos() {
		return mBingos;
	}

	public int getDrawn() {
		return mDrawn;
	}

	public int getDroped() {
		return mDroped;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public int getGames() {
		return mGames;
	}

	public int getGender() {
		return mGender;
	}

	public String getGenderText(Context context) {
		String text;

		switch (mGender) {
			case GENDER_MALE:
				text = context.getString(R.string.user_gender_male);
				break;

			case GENDER_FEMALE:
				text = context.getString(R.string.user_gender_female);
				break;

			case GENDER_UNKNOWN:
			// Any unrecognised gender code falls through to the unknown text.
			default:
				text = context.getString(R.string.user_gender_unknown);
				break;
		}

		return text;
	}

	public String getHandle() {
		return mHandle;
	}

	public int getId() {
		return mId;
	}

	public String getLastName() {
		return mLastName;
	}

	public int getLocation() {
		return mLocation;
	}

	public String getLocationText() {
		return mLocationText;
	}

	public int getLost() {
		return mLost;
	}

	public int getRating() {
		return mRating;
	}

	/**
	 * Takes the first limit the rating exceeds. For example, 1500 passes 2899, 2599, 2199 and
	 * 1799, then exceeds 1399 at index 4, which gives star_3_0. A rating of 0 or below exceeds no
	 * limit and keeps star_0_5.
	 */
	public static int getStarsImage(int rating) {
		int image = R.drawable.star_0_5;

		for (int i = 0; i < mRatingLimits.length; ++i) {
			if (mRatingLimits[i] < rating) {
				image = mRatingImage[i];
				break;
			}
		}

		return image;
	}

	/**
	 * Same scan as the static overload, applied to this user's stored rating.
	 */
	public int getStarsImage() {
		int image = R.drawable.star_0_5;

		for (int i = 0; i < mRatingLimits.length; ++i) {
			if (mRatingLimits[i] < mRating) {
				image = mRatingImage[i];
				break;
			}
		}

		return image;
	}

	/**
	 * Derived from the four outcome counts only, independent of mGames, which incGames updates
	 * separately.
	 */
	public int getTotalGames() {
		return mWon + mLost + mDroped + mDrawn;
	}

	public int getWon() {
		return mWon;
	}

	/**
	 * These increments are local only; the next parse overwrites them with the server's values.
	 */
	public void incDrawn() {
		++mDrawn;
	}

	public void incDroped() {
		++mDroped;
	}

	public void incGames() {
		++mGames;
	}

	public void incLost() {
		++mLost;
	}

	public void incWon() {
		++mWon;
	}

	/**
	 * getInt and getString throw JSONException on a missing key, while location, email and age use
	 * opt methods that default to 0 or an empty string. Fields assigned before a throw keep their
	 * new values.
	 */
	public void parse(Context context, JSONObject userJson) throws JSONException {
		mId = userJson.getInt("id");
		mHandle = userJson.getString("handle");
		mLocationText = userJson.getString("location_text");
		mLocation = userJson.optInt("location");
		mFirstName = userJson.getString("name_first");
		mLastName = userJson.getString("name_last");
		mEmail = userJson.optString("email");
		mAvatar = userJson.getString("avatar_filename");
		mRating = userJson.getInt("rating");
		mGender = userJson.getInt("gender");
		mAge = userJson.optInt("age");
		mWon = userJson.getInt("won");
		mLost = userJson.getInt("lost");
		mDroped = userJson.getInt("droped");
		mDrawn = userJson.getInt("drawn");
		mGames = userJson.getInt("games");
		mBingos = userJson.getInt("bingos");

		// getString returns the text "null" for a JSON null value. That text and an empty name
		// both yield an empty URL, which hasAvatar reads as no avatar.
		if ((mAvatar.length() > 0) && (mAvatar.compareTo("null")!=0)) {
			mImageUrl = context.getString(R.string.url_avatar) + mAvatar;
		} else {
			mImageUrl = "";
		}
	}

	public void setAge(int age) {
		mAge = age;
	}

	/**
	 * Keeps the URL in step with the file name, as parse does, so the shown avatar follows.
	 */
	public void setAvatar(String avatar) {
		mAvatar = avatar;
		// Takes the string resource from the application-wide context, since no context is passed
		// in. An empty name clears the URL.
		mImageUrl = (avatar.length() > 0) ? buildAvatarUrl(MyApplication.getAppContext(), avatar) : "";
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public void setGender(int gender) {
		mGender = gender;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public void setLocation(int location) {
		mLocation = location;
	}

	public void setLocationText(String locationText) {
		mLocationText = locationText;
	}

	@Override
	public int compareTo(User other) {
		// Builds a default-locale Collator on each call. Lowercasing both handles makes the order
		// ignore case.
		Collator collator = Collator.getInstance();
		return collator.compare(getHandle().toLowerCase(), other.getHandle().toLowerCase());
	}

	/**
	 * Returns the raw file name, not the Bitmap that the static getAvatar overload loads.
	 */
	public String getAvatar() {
		return mAvatar;
	}
}
