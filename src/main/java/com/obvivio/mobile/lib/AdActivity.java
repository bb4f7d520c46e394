/*
 * Shows a full-screen web ad sized to the display behind a countdown animation, and offers an
 * in-app purchase that removes ads. Until CountdownLoader reports the end, the back key is
 * swallowed. The finish callback flips the view and sets countdownFinished, which unlocks back and
 * stops focus changes from restarting the countdown. The Play billing service is bound in onCreate
 * and filled in through billingConnection. The buy button uses it to launch the purchase flow,
 * whose result returns through onActivityResult under request code 1001.
 */
package com.obvivio.mobile.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends BaseActivity implements View.OnClickListener, CountdownLoader.CountdownListener {

	private WebView webView;
	private AppCompatButton quitButton, buyButton;
	private ViewFlipper flipper;
	private AppCompatImageView loaderView;
	private CountdownLoader loader;

	/**
	 * Starts false and is set only by onCountdownFinished; it gates the back key, onBackPressed
	 * and the countdown restart on focus.
	 */
	private boolean countdownFinished;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		webView = (WebView) findViewById(R.id.ad_web_view);
		quitButton = (AppCompatButton) findViewById(R.id.ad_quit_button);
		buyButton = (AppCompatButton) findViewById(R.id.ad_buy_button);
		flipper = (ViewFlipper) findViewById(R.id.ad_flip);
		loaderView = (AppCompatImageView) findViewById(R.id.ad_loader_countdown);

		buyButton.setText(getString(R.string.ad_buy_button));

		loader = new CountdownLoader(loaderView);
		loader.startAnimation(loaderFrames, 80);
		// The countdown itself is started and stopped from onWindowFocusChanged, so it runs only
		// while the window has focus.
		loader.setListener(AdActivity.this);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		String adurl = CountdownLoader.getAdUrl(size.x, size.y);
		// getAdUrl may return null, in which case the web view stays empty but the countdown still
		// runs.
		if (adurl != null) {
			webView.loadUrl(adurl);
		}

		quitButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);

		webView.setOnClickListener(this);

		countdownFinished = false;

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// billingService stays null until onServiceConnected runs, so a buy tap before then ends
		// in the NullPointerException branch of startPurchase.
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		if (v == buyButton) {
			startPurchase(getResources().getString(R.string.purchase_sku_remove_ads));
		} else if (v == quitButton) {
			this.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loader != null) {
			loader.stop();
		}

		// Unbinding is skipped when billingService is null, that is, before the connection arrives
		// or after a disconnect.
		if (billingService != null) {
			unbindService(billingConnection);
		}
	}

	private void startPurchase(String sku) {
		try {
			// Billing API version 3, item type "inapp" and an empty developer payload; the
			// returned bundle carries the PendingIntent under BUY_INTENT.
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (pendingIntent != null) {
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
			}
		} catch (NullPointerException | RemoteException | IntentSender.SendIntentException e) {
			Log.e("AdActivity", "buySku failed", e);
			getDialogHelper().showMessage(4, R.string.purchase_sku_remove_ads_failed);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			handlePurchaseResult(resultCode, data);
		}
	}

	private void handlePurchaseResult(int resultCode, Intent data) {
		// Missing data yields -1, which matches neither branch and falls through to the failure
		// message; data without RESPONSE_CODE counts as 0.
		int responseCode = (data != null ? data.getIntExtra("RESPONSE_CODE", 0) : -1);
		if (resultCode == Activity.RESULT_OK && responseCode == 0) { // success
			try {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				JSONObject jsonObject = new JSONObject(purchaseData);
				String sku = jsonObject.getString("productId");

				// A purchase of any other SKU is not treated as success and falls through to the
				// failure message.
				if (sku.equals(getResources().getString(R.string.purchase_sku_remove_ads))) {
					getDialogHelper().showInfo(4, getResources().getString(R.string.purchase_sku_remove_ads_success));
					CountdownLoader.setPurchased(true);
					finish();
					return;
				}
			} catch (JSONException e) {
				Log.e("AdActivity", "buySku failed", e);
			}
		} else if (resultCode == Activity.RESULT_CANCELED && responseCode == 1) { // user cancelled
			return;
		}

		getDialogHelper().showMessage(4, R.string.purchase_sku_remove_ads_failed);
	}

	@Override
	public void onCountdownFinished() {
		if (flipper != null) {
			flipper.showNext();
		}
		countdownFinished = true;
	}

	@Override
	public void onBackPressed() {
		if (countdownFinished) {
			super.onBackPressed();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && !countdownFinished) {
			// Losing focus stops a running countdown; regaining it restarts the countdown only
			// while it has not finished.
			loader.start();
		} else {
			if (loader.isRunning()) {
				loader.stop();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the ad cannot be dismissed before the countdown
		// ends.
		if (!countdownFinished && (keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static final int[] loaderFrames = new int[] {
		R.drawable.ad_loader_01,
		R.drawable.ad_loader_02,
		R.drawable.ad_loader_03,
		R.drawable.ad_loader_04,
		R.drawable.ad_loader_05,
		R.drawable.ad_loader_06,
		R.drawable.ad_loader_07,
		R.drawable.ad_loader_08,
		R.drawable.ad_loader_09,
		R.drawable.ad_loader_10,
		R.drawable.ad_loader_11,
		R.drawable.ad_loader_12,
		R.drawable.ad_loader_13,
		R.drawable.ad_loader_14,
		R.drawable.ad_loader_15,
		R.drawable.ad_loader_16,
		R.drawable.ad_loader_17,
		R.drawable.ad_loader_18,
		R.drawable.ad_loader_19,
		R.drawable.ad_loader_20,
		R.drawable.ad_loader_21,
		R.drawable.ad_loader_22,
		R.drawable.ad_loader_23,
		R.drawable.ad_loader_24,
	};

	private IInAppBillingService billingService;
	/**
	 * Sets billingService on connect and clears it on disconnect, so every reader of
	 * billingService must allow for null.
	 */
	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};
}
