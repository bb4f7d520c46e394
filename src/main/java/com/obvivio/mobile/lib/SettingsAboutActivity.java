/*
 * Shows the settings About screen: it inflates the layout, sets up the toolbar with the About
 * title and fills two text views by passing string resources through Utils.fromHtml.
 */
package com.obvivio.mobile.lib;

import android.os.Bundle;

import com.obvivio.mobile.lib.databinding.ActivitySettingsAboutBinding;

public class SettingsAboutActivity extends MyActivity {
    private ActivitySettingsAboutBinding mBinding;

    private void createUI() {
        mBinding.settingsAboutAuthors.setText(Utils.fromHtml(
                            getString(R.string.settings_about_authors)));
        mBinding.settingsAboutTestContrib.setText(Utils.fromHtml(
                getString(R.string.settings_about_test_contrib)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySettingsAboutBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        createActionBar(true, R.id.toolbar, getString(R.string.settings_about_title));
        // Must follow the inflation above, since createUI writes into mBinding.
        createUI();
    }

}
