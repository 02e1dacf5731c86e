/*
 * Reads the payment mode from the intent once, shows the configured discount image when there is
 * one, and routes each tap. Either pay button starts PurchasingActivity and then finishes this
 * screen. Any other tap goes through onBackPressed, which reports fail.
 */
package com.zaldenia.sdk.model.purchasing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.util.IntentTool;

import constants.PurchasingConstants;

/**
 * The payment choice that payState's STATE_DIALOG and STATE_OFFICIAL open: Google Play, or the
 * official web payment with the discount image of the reply's flag. Either opens
 * PurchasingActivity, whose pay request carries the chosen state. Cancelling fails the purchase.
 */
public class PurchasingDialogAct extends AppCompatActivity implements View.OnClickListener {
    /**
     * Only the web button passes this on. For example, when opened with STATE_OFFICIAL (3), web
     * sends 3, while Google always sends DEFAULT_PURCHASE_PARAM (1).
     */
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_dialog_purchasing);
        // Without the extra, the mode falls back to STATE_DIALOG (2).
        state = getIntent().getIntExtra(IntentTool.strType, PurchasingConstants.STATE_DIALOG);
        String discountImage = ConfigManager.CONFIG_MANAGER.getThirdPayDiscountImage();
        // When the image URL is null or empty, the discount view keeps the visibility its layout
        // gives it.
        if (!TextUtils.isEmpty(discountImage)) {
            ImageView discount = findViewById(R.id.iv_pay_discount);
            discount.setVisibility(View.VISIBLE);
            Glide.with(this).load(discountImage).into(discount);
        }
        findViewById(R.id.tv_pay_google).setOnClickListener(this);
        findViewById(R.id.tv_pay_web).setOnClickListener(this);
        findViewById(R.id.tv_pay_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pay_google) {
            IntentTool.setStringIntent(this, PurchasingActivity.class, PurchasingConstants.DEFAULT_PURCHASE_PARAM);
            // finish() removes this choice from the back stack, and no fail callback is sent on
            // this path.
            finish();
        } else if (v.getId() == R.id.tv_pay_web) {
            IntentTool.setStringIntent(this, PurchasingActivity.class, state);
            finish();
        } else {
            // Any other clicked view, here the close button, takes the same path as the system
            // back key, so both report fail.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The listener is null when the game set none; the dialog still closes.
        if (SPGameSdk.GAME_SDK.getiPurchasingListener() != null) {
            SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
        }
        finish();
    }
}
