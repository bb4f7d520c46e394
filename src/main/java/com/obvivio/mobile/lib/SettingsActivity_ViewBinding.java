/*
 * Fills a SettingsActivity with localized strings only. These cover the title and progress text,
 * the profile-picture messages, the ad-removal purchase texts, the no-sound label and the four
 * board-theme summaries. No views are looked up, so the Context constructor needs only a Context,
 * and the View constructor just forwards the view's context to it. unbind does nothing because
 * nothing here holds views or listeners.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

public class SettingsActivity_ViewBinding implements Unbinder {

  /**
   * @param target ctor binds to
   * @param source ctor takes view from
   *
   * @deprecated
   */
  @Deprecated
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    // Only the view's context is used; the view itself is never searched.
    this(target, source.getContext());
  }
  
  public SettingsActivity_ViewBinding(SettingsActivity target, Context context) {
    // Every value comes from this one Resources object, so all of them match the context's current
    // configuration.
    Resources res = context.getResources();
    
    target.titleText = res.getString(R.string.settings_title);
    target.progressText = res.getString(R.string.settings_progress);
    
    target.errorPictureText = res.getString(R.string.settings_error_picture);
    target.pictureUploadDoneText = res.getString(R.string.settings_picture_upload_done);
    target.pictureRemoveText = res.getString(R.string.settings_picture_remove);
    target.pictureMenuTitle = res.getString(R.string.prefs_user_profile_picture_title);
    target.pictureRemoveFailText = res.getString(R.string.settings_picture_remove_failed);
    target.uploadFailedText = res.getString(R.string.settings_upload_failed);
    target.pictureUploadProgressText = res.getString(R.string.settings_picture_upload_progress);
    
    target.purchaseRemovedAds = res.getString(R.string.settings_purchase_removed_ads);
    target.purchaseNoRemovedAds = res.getString(R.string.settings_purchase_no_removed_ads);
    target.purchaseSkuRemoveAds = res.getString(R.string.purchase_sku_remove_ads);
    target.purchaseSkuRemoveAdsSuccess = res.getString(R.string.purchase_sku_remove_ads_success);
    target.purchaseSkuRemoveAdsFailed = res.getString(R.string.purchase_sku_remove_ads_failed);

    target.soundNoneText = res.getString(R.string.my_ringtone_preference_none);
    
    target.boardClassicSummaryText = res.getString(R.string.settings_board_classic_summary);
    target.boardDarkSummaryText = res.getString(R.string.settings_board_dark_summary);
    target.boardPinkSummaryText = res.getString(R.string.settings_board_pink_summary);
    target.boardGreenSummaryText = res.getString(R.string.settings_board_green_summary);
  }

  /**
   * It is empty because only strings were set, so calling it twice is harmless, unlike the binding
   * classes that throw on a repeat call.
   */
  @Override
  public void unbind() {}
}
