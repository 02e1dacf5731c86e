/*
 * Sends one game event to the API server, with its values, role and server details, the current
 * login and access tokens, and a timestamp. The call goes through the presenter base class, which
 * routes the reply to the view under the event's name.
 */
package com.zaldenia.sdk;

import android.content.Context;

import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

import network.RequestBuilder;

/**
 * Reports a game event, with the role it happened to, to the SDK's server. The reply comes back to
 * the view under the event's name.
 */
public class GameEventLogger extends CommonIViewPersenter {
    public ApiService api;

    public GameEventLogger(IView view) {
        super(view);
        // Each logger builds its own API client, against the configured API server URL.
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), ApiService.class);
    }

    public void reportEvent(String eventName, Map<String, Object> values, String serverId, String serverName,
                            String roleName, String roleLevel, String roleId) {
        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
        Context context = gameSdk.getApplication().getApplicationContext();
        Map<String, Object> map = new HashMap<>();
        map.put("event_name", eventName);
        map.put("event_value", values);
        map.put("server_id", serverId);
        map.put("server_name", serverName);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("role_id", roleId);
        // The tokens are read fresh on every report, so the SDK's application must already be set
        // before any call.
        map.put("login_token", gameSdk.getTokenLogic().getLoginToken(context));
        map.put("access_token", gameSdk.getTokenLogic().getAccessToken(context));
        // Milliseconds since the epoch at the moment of reporting.
        map.put("time", System.currentTimeMillis());
        // RequestBuilder turns the map into the form fields of the POST, and the event name also
        // serves as the tag the reply comes back under.
        commonIViewReslut(api.reportEvent(RequestBuilder.build(map)), eventName);
    }
}
