/*
 * Singleton that acts as the view for FBPresertenr: it runs Facebook share, game request and
 * page-open flows, sends their outcomes to the server through the presenter, and turns server
 * replies into lists for an IFBReslut listener. roleBean must be set through setRoleBean or
 * setRoleOldBean before any request, since each request writes its type or activity id into that
 * one shared object before passing it on. Server replies arrive in onSuccueesData keyed by a type
 * string; successful ones recompute activityBeanList with getAwardList and push it out through
 * onReslutData. The host must forward onActivityResult for dialog callbacks and call onRestart
 * after a page visit so a pending like is reported.
 */
package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.ArrayList;
import java.util.List;

import util.ErrorLogger;

public enum FBTools implements IView {
    FB_TOOLS;

    /**
     * Created lazily by getFbPresertenr with this enum as its view.
     */
    private FBPresertenr fbPresertenr;
    /**
     * Last context handed in by a request; getAwardList receives it when replies come back.
     */
    private Context mContext;
    private RoleBean roleBean;

    private IFBReslut ifbReslut;
    /**
     * One manager shared by share and invite dialogs, created on first use; until then
     * onActivityResult does nothing.
     */
    private CallbackManager callbackManager;

    /**
     * Cached list from the last reply; the share, like and award cases start from it rather than
     * refetching.
     */
    private List<ActivityBean> activityBeanList;
    private ShareDialog shareDialog;
    /**
     * True from openLike until the next onRestart, or cleared early when openHome could open
     * nothing.
     */
    private boolean isLike = false;

    //获取活动列表
    public void getActivityList(String type, Context context) {
        ErrorLogger.log("调用 getActivityList");
        this.mContext = context;
        // Throws if roleBean was never set.
        roleBean.setType(type);
        getFbPresertenr().getActivityList(roleBean);
    }

    //领取奖励
    public void getAward(int id, Context context) {
        ErrorLogger.log("调用 getAward");
        this.mContext = context;
        // The id is written as text, e.g. 7 becomes "7"; the "GETAWARD" type routes the reply to
        // that case in onSuccueesData.
        roleBean.setActivity_id(id + "");
        getFbPresertenr().getAward(roleBean, "GETAWARD");
    }

    /**
     * Tries the Facebook app page first; if no app takes the intent, falls back to the web url.
     * If nothing opens, no like is pending.
     */
    public void openHome(Activity activity, String fb_link_id, String url) {
        try {
            if (!TextUtils.isEmpty(fb_link_id)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/" + fb_link_id)));
            } else {
                if (TextUtils.isEmpty(url)) {
                    ErrorLogger.logMessage("homeUrl==null");
                    isLike = false;
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            try {
                if (TextUtils.isEmpty(url)) {
                    ErrorLogger.logMessage("homeUrl==null");
                    isLike = false;
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e2) {
                isLike = false;
                e2.printStackTrace();
            }

        }

    }

    //邀请好友
    public void openInvitableFriends(final Activity activity, String url, int id) {
        ErrorLogger.log("调用 openInvitableFriends");
        // An empty url returns without telling the listener, unlike shareContent.
        if (TextUtils.isEmpty(url)) {
            ErrorLogger.logMessage("url==null");
            return;
        }
        roleBean.setActivity_id(id + "");
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        final GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // Sends the recipient list with roleBean; the server reply comes back under
                // "INVITE".
                getFbPresertenr().saveInviteAwardData(activity, result.getRequestRecipients(), roleBean);
            }

            @Override
            public void onCancel() {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookInviteFail();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookInviteFail();
                }
            }
        });

        gameRequestDialog.show(
                new GameRequestContent.Builder()
                        .setMessage(url)
                        .build());
    }

    //点喜欢
    public void openLike(Activity activity, String fb_link_id, String url, int id) {
        ErrorLogger.log("调用 openLike");
        roleBean.setActivity_id(id + "");
        this.mContext = activity;
        // Set before opening so onRestart reports the like once the user returns.
        isLike = true;
        openHome(activity, fb_link_id, url);

    }

    //分享
    public void shareContent(String url, Activity activity, int id) {
        ErrorLogger.log("调用 shareContent");
        roleBean.setActivity_id(id + "");
        this.mContext = activity;
        if (TextUtils.isEmpty(url)) {
            ErrorLogger.logMessage("url==null");
            if (ifbReslut != null) {
                ifbReslut.reslutFacebookShareFail();
            }
            return;
        }


        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }


        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The server reply comes back under "Share".
                getFbPresertenr().userShare(roleBean);
            }

            @Override
            public void onCancel() {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookShareFail();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookShareFail();
                }
            }
        });
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        shareDialog.show(content);

    }

    public FBPresertenr getFbPresertenr() {
        if (fbPresertenr == null) {
            fbPresertenr = new FBPresertenr(this);
        }
        return fbPresertenr;
    }


    @Override
    public void onSuccueesData(int code, String msg, Object object, String type) {
        // With no listener every reply is dropped, including the first list.
        if (ifbReslut == null) {
            return;
        }
        switch (type) {
            case "activityList":
                activityBeanList = (List<ActivityBean>) object;
                if (activityBeanList != null) {
                    ErrorLogger.logMessage(activityBeanList.toString());
                    // Invite count 0 and activity id 0 are passed for the initial list.
                    activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, 0);
                    onReslutData(activityBeanList);
                } else {
                    ErrorLogger.logMessage(String.valueOf(activityBeanList));
                    if (ifbReslut != null) {
                        ifbReslut.reslutActivityList(new ArrayList<>());
                    }
                }
                break;
            case "Share"://分享的结果回调

                if (code == 200) {
                    JsonObject shareResult = (JsonObject) object;
                    // The list is recomputed only when state is 1 and finish is 2; otherwise the
                    // cached list is sent again unchanged.
                    if (shareResult.get("state").getAsInt() == 1) {
                        if (shareResult.get("finish").getAsInt() == 2) {
                            int activity_id = shareResult.get("activity_id").getAsInt();
                            activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, activity_id);
                        }
                    }
                    onReslutData(activityBeanList);
                } else {
                    if (ifbReslut != null) {
                        ifbReslut.reslutFacebookShareFail();
                    }
                }

                break;

            case "Likes"://喜欢的结果回调
                if (code == 200) {
                    JsonObject likeResult = (JsonObject) object;
                    if (likeResult.get("state").getAsInt() == 1) {
                        if (likeResult.get("finish").getAsInt() == 2) {
                            int activity_id = likeResult.get("activity_id").getAsInt();
                            activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, activity_id);
                        }
                    }

                    onReslutData(activityBeanList);
                } else {
                    if (ifbReslut != null) {
                        ifbReslut.relutFacebookLikeFail();
                    }
                }

                break;

            case "INVITE"://邀请好友的结果回调
                if (code == 200) {
                    JsonObject inviteResult = (JsonObject) object;
                    // A reply without invite_num sends nothing to the listener; a count of 0
                    // re-sends the cached list.
                    if (inviteResult.has("invite_num")) {
                        int invite_num = inviteResult.get("invite_num").getAsInt();
                        if (invite_num > 0) {
                            activityBeanList = getFbPresertenr().getAwardList(activityBeanList, invite_num, mContext, roleBean, 0);
                        }
                        onReslutData(activityBeanList);
                    }
                } else {
                    if (ifbReslut != null) {
                        ifbReslut.reslutFacebookInviteFail();
                    }
                }

                break;

            case "GETAWARD"://点击领取奖励

                if (code == 200) {
                    JsonObject awardResult = (JsonObject) object;
                    // The reply must carry activity_id; its value selects the item getAwardList
                    // recomputes.
                    int id = awardResult.get("activity_id").getAsInt();
                    activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, id);
                    onReslutData(activityBeanList);
                } else {
                    if (ifbReslut != null) {
                        ifbReslut.reslutAwardFail();
                    }
                }

                break;

        }
    }

    @Override
    public void failData(int code, String msg, String type) {

    }

    @Override
    public void noNetwork(String type) {

    }

    @Override
    public void onCompleted(String type) {

    }

    @Override
    public void dismissDialog() {
    }

    /**
     * The host activity must call this for share and invite dialogs to reach their callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setIfbReslut(IFBReslut ifbReslut) {
        this.ifbReslut = ifbReslut;
    }

    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
    }

    /**
     * Fills roleBean only when none is set, so an existing bean is kept.
     */
    public void setRoleOldBean(RoleBean roleBean) {
        if (this.roleBean == null) {
            this.roleBean = roleBean;
        }
    }

    /**
     * Null and empty lists both lead to two null callbacks; otherwise each bean is copied to an
     * FBToolsBean and both lists are sent, activity list first.
     */
    private void onReslutData(List<ActivityBean> activityBeanList) {

        if (ifbReslut == null) {
            return;
        }
        if (activityBeanList == null) {
            ifbReslut.reslutActivityList(null);
            ifbReslut.reslutFBData(null);
            return;
        }
        if (activityBeanList.isEmpty()) {
            ifbReslut.reslutActivityList(null);
            ifbReslut.reslutFBData(null);
            return;
        }
        List<FBToolsBean> list = new ArrayList<>();
        FBToolsBean fbToolsBean;
        for (ActivityBean activityBean : activityBeanList) {
            fbToolsBean = new FBToolsBean();
            fbToolsBean.setId(activityBean.getId());
            fbToolsBean.setPageId(activityBean.getFb_link());
            fbToolsBean.setType(activityBean.getType());
            fbToolsBean.setStatus(activityBean.getStatus());
            fbToolsBean.setUrl(activityBean.getShare_url());

            list.add(fbToolsBean);
        }

        ErrorLogger.logMessage(list.toString());
        ifbReslut.reslutActivityList(activityBeanList);
        ifbReslut.reslutFBData(list);
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Sends userLikes at most once per openLike: the flag is cleared first, so a second restart
     * sends nothing.
     */
    public void onRestart() {
        if (isLike) {
            isLike = false;
            getFbPresertenr().userLikes(roleBean);
        }
    }
}
