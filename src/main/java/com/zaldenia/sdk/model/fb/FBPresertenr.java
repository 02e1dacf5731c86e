package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.Context;

import com.zaldenia.sdk.ApiService;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.RequestBuilder;

/**
 * Sends the Facebook task requests for a role (the list, a share, a like, an invite, a reward
 * claim) and hands each reply to the view under the tag its switch reads.
 */
public class FBPresertenr extends CommonIViewPersenter {
    public ApiService api;

    public FBPresertenr(IView view) {
        super(view);
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), ApiService.class);
    }

    public void getActivityList(RoleBean roleBean) {
        commonIViewReslut(api.activityList(RequestBuilder.build(roleParam(roleBean))), "activityList");
    }

    /**
     * type is the tag the reply comes back under.
     */
    public void getAward(RoleBean roleBean, String type) {
        commonIViewReslut(api.award(RequestBuilder.build(roleParam(roleBean))), type);
    }

    /**
     * The server decides the invite reward from the recipients, sent as a JSON list.
     */
    public void saveInviteAwardData(Activity activity, List<String> requestRecipients, RoleBean roleBean) {
        Map<String, Object> map = roleParam(roleBean);
        // Added to the role fields, so the invite request carries both.
        map.put("recipients", requestRecipients);
        commonIViewReslut(api.invite(RequestBuilder.build(map)), "INVITE");
    }

    public void userShare(RoleBean roleBean) {
        commonIViewReslut(api.share(RequestBuilder.build(roleParam(roleBean))), "Share");
    }

    public void userLikes(RoleBean roleBean) {
        commonIViewReslut(api.likes(RequestBuilder.build(roleParam(roleBean))), "Likes");
    }

    /**
     * The list after a reply: the task activityId moves one step on (a finished task, status 0,
     * becomes claimable, 1; a claimed one becomes done, 2), and an invite that brought new friends
     * (inviteNum > 0) makes the invite tasks still to do claimable.
     */
    public List<ActivityBean> getAwardList(List<ActivityBean> list, int inviteNum, Context context, RoleBean roleBean, int activityId) {
        // A null list stays null. Any other list is changed in place and returned.
        if (list == null) {
            return null;
        }
        for (ActivityBean activityBean : list) {
            // && binds tighter than ||. Example: with inviteNum 2 and activityId 7, task 7 at
            // status 1 becomes 2, and every invite task at 0 becomes 1. Each task moves at most
            // one step.
            if (activityBean.getId() == activityId && activityBean.getStatus() < 2
                    || inviteNum > 0 && "3".equals(activityBean.getType()) && activityBean.getStatus() == 0) {
                activityBean.setStatus(activityBean.getStatus() + 1);
            }
        }
        return list;
    }

    /**
     * The role's fields with the session tokens, as every task request carries them.
     */
    private Map<String, Object> roleParam(RoleBean roleBean) {
        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
        Context context = gameSdk.getApplication().getApplicationContext();
        // A new map for each request, so fields a caller adds don't carry over to the next one.
        Map<String, Object> map = new HashMap<>();
        map.put("role_id", roleBean.getRole_id());
        map.put("server_id", roleBean.getServer_id());
        map.put("type", roleBean.getType());
        map.put("activity_id", roleBean.getActivity_id());
        map.put("login_token", gameSdk.getTokenLogic().getLoginToken(context));
        map.put("access_token", gameSdk.getTokenLogic().getAccessToken(context));
        map.put("time", System.currentTimeMillis());
        return map;
    }
}
