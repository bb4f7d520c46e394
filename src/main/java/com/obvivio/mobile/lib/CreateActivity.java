/*
 * Entry screen offering three kinds of game to create. Each choice has a picture, an arrow and a
 * label, and a click on any of them opens the matching creation screen. This screen closes when
 * the child screen returns FINISH_PREVIOUS.
 */
package com.obvivio.mobile.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CreateActivity extends MyActivity implements View.OnClickListener {

    private ImageView   mGamerGfxImg;
    private ImageView   mGamerArrowImg;
    private TextView    mGamerText;
    private ImageView   mDaterGfxImg;
    private ImageView   mDaterArrowImg;
    private TextView    mDaterText;
    private ImageView   mVsGfxImg;
    private ImageView   mVsArrowImg;
    private TextView    mVsText;

    /**
     * Registers the same listener on all three views of each choice, and onClick tells the choices
     * apart by view identity.
     */
    private void createUI() {

        mGamerGfxImg = findViewById(R.id.game_create_gamer_gfx_iv);
        mGamerArrowImg = findViewById(R.id.game_create_gamer_arrow_iv);
        mGamerText = findViewById(R.id.game_create_gamer_tv);
        mGamerGfxImg.setOnClickListener(this);
        mGamerArrowImg.setOnClickListener(this);
        mGamerText.setOnClickListener(this);

        mDaterGfxImg = findViewById(R.id.game_create_dater_gfx_iv);
        mDaterArrowImg = findViewById(R.id.game_create_dater_arrow_iv);
        mDaterText = findViewById(R.id.game_create_dater_tv);
        mDaterGfxImg.setOnClickListener(this);
        mDaterArrowImg.setOnClickListener(this);
        mDaterText.setOnClickListener(this);

        mVsGfxImg = findViewById(R.id.game_create_vs_gfx_iv);
        mVsArrowImg = findViewById(R.id.game_create_vs_arrow_iv);
        mVsText = findViewById(R.id.game_create_vs_tv);
        mVsGfxImg.setOnClickListener(this);
        mVsArrowImg.setOnClickListener(this);
        mVsText.setOnClickListener(this);

        createActionBar(true, R.id.create_toolbar, getString(R.string.create_title));
    }

    @Override // Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Close this screen too when the child screen returns FINISH_PREVIOUS.
        if (resultCode == FINISH_PREVIOUS) {
            finish();
        }
    }

    @Override // View.OnClickListener
    public void onClick(final View v) {

        if (v == mGamerGfxImg || v == mGamerArrowImg || v == mGamerText) {
            // All three children use request code 0, which is fine because onActivityResult checks
            // only the result code.
            startActivityForResult(new Intent(this, CreateGamerActivity.class), 0);
        } else if (v == mDaterGfxImg || v == mDaterArrowImg || v == mDaterText) {
            startActivityForResult(new Intent(this, CreateDaterActivity.class), 0);
        } else if (v == mVsGfxImg || v == mVsArrowImg || v == mVsText) {
            startActivityForResult(new Intent(this, CreateVsActivity.class), 0);
        }
    }

    /**
     * createUI must follow setContentView, because it looks up views in that layout.
     */
    @Override // MyActivity
    public void onCreate(Bundle instance) {

        super.onCreate(instance);

        setContentView(R.layout.activity_create);

        createUI();
    }
}
