/*
 * Lists the libraries the app uses, found automatically by the AboutLibraries builder, in a
 * fragment placed into the layout's frame.
 */
package com.obvivio.mobile.lib;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.obvivio.mobile.lib.databinding.ActivitySettingsLibsBinding;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

public class SettingsLibsActivity
    extends MyActivity
{

    //--- member --------------------------------------------------------------

    ActivitySettingsLibsBinding binding;

    //--- public --------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsLibsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        createActionBar(true, R.id.toolbar, getString(R.string.settings_libs_title));

        // The version header is hidden. Because replace is used, the frame holds only this
        // fragment.
        @SuppressLint("RestrictedApi") LibsSupportFragment fragment = new LibsBuilder()
                .withAutoDetect(true)
                .withAboutVersionShown(false)
                .supportFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).commit();
    }
}
