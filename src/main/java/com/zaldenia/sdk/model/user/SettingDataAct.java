/*
 * Builds one multi-line text of "name: value" pairs from ConfigManager's SdkParam, the HTTP
 * config, the SDK's device uid and its TokenLogic. It shows the text in a single TextView and
 * reads the values only once, at creation.
 */
package com.zaldenia.sdk.model.user;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;

import token.TokenLogic;

/**
 * The debug screen of the user centre (debug flag "1", three taps): the SDK's settings and the
 * ids of the device and the session.
 */
public class SettingDataAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_setting_data);
        SdkParam param = ConfigManager.CONFIG_MANAGER.getSdkParam();
        TokenLogic token = SPGameSdk.GAME_SDK.getTokenLogic();
        // The values are joined as they come, so a null from any getter appears as the text
        // "null". Nothing refreshes if a token changes while the screen is open.
        String text = "app_id: " + param.getmAppID()
                + "\ngame_id: " + param.getGameId()
                + "\napi_server: " + HttpConfig.HttpConfig.getApiServerUrl()
                + "\ndevice uid: " + SPGameSdk.GAME_SDK.getSpGameSdkLogic().getUid(this)
                + "\nuuid: " + token.getUuid(this)
                + "\nusername: " + token.getUserName(this)
                + "\naccount_type: " + token.getLoginType(this)
                + "\naccess_token: " + token.getAccessToken(this)
                + "\nlogin_token: " + token.getLoginToken(this)
                + "\nfcm_token: " + token.getFcmToken(this);
        ((TextView) findViewById(R.id.tv_setting_data)).setText(text);
    }
}
