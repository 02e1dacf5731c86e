/*
 * Drives the Facebook actions of an activity screen for the current game role: opening a fan page,
 * a like flow, link sharing, game-request invites, and loading and claiming activity awards. Each
 * action updates the shared roleBean, such as its activity id or type, and then calls the lazily
 * created presenter. The presenter answers through onSuccueesData with a type tag ("Share",
 * "Likes", "GETAWARD", "activityList", "INVITE"), which is mapped onto IFBReslut callbacks. Share
 * and invite dialogs report through one CallbackManager, so the host must forward
 * onActivityResult. The like flow sets isLike when the page opens, and onRestart reports the like
 * once the user comes back.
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
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.ArrayList;
import java.util.List;

import util.ErrorLogger;

public class FBUrl implements IView {
    private ShareDialog shareDialog;
    private FBPresertenr fbPresertenr;
    private Context mContext;

    public void setIfbReslut(IFBReslut ifbReslut) {
        this.ifbReslut = ifbReslut;
    }

    /**
     * Receives every result and failure this class relays; while it is null, onSuccueesData does
     * nothing and the cached list is not updated.
     */
    private IFBReslut ifbReslut;

    private CallbackManager callbackManager;

    /**
     * Cached activity list; each successful reply is passed through the presenter's getAwardList
     * and stored back here before it reaches the listener.
     */
    private List<ActivityBean> activityBeanList;

    private RoleBean roleBean;
    private boolean isLike = false;

    /**
     * Reads the role once; every later method mutates this same reference before calling the
     * presenter, and only getActivityList and shareContent check it for null.
     */
    public FBUrl() {
        roleBean = SPGameSdk.GAME_SDK.getRoleBean();
    }


    public void openHome(Activity activity, String pageId, String fanpage) {
        try {
            if (!TextUtils.isEmpty(pageId)) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/" + pageId));
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, FBToolsWebActivity.class);
                intent.putExtra("url", fanpage);
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            try {
                Intent intent = new Intent(activity, FBToolsWebActivity.class);
                intent.putExtra("url", fanpage);
                activity.startActivity(intent);
            } catch (Exception e1) {
                // Clears isLike when no page could be shown, so that onRestart does not report a
                // like for it.
                isLike = false;
                e1.printStackTrace();
            }
        }

    }

    /**
     * Expects a non-null roleBean; the id is stored as a string, e.g. 7 becomes "7". On success
     * the recipients go to the presenter's saveInviteAwardData, cancel is ignored, and an error
     * goes to reslutFacebookInviteFail.
     */
    public void openInvitableFriends(final Activity context, String invite_msg, int activity_id) {
        roleBean.setActivity_id(activity_id + "");

        // Created once and reused by shareContent, so a single onActivityResult forward serves
        // both dialogs.
        if (callbackManager == null) callbackManager = CallbackManager.Factory.create();
        GameRequestDialog gameRequestDialog = new GameRequestDialog(context);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                getFbPresertenr().saveInviteAwardData(context, result.getRequestRecipients(), roleBean);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookInviteFail();
                }
            }
        });
        GameRequestContent gameRequestContent = new GameRequestContent.Builder().
                setMessage(invite_msg).build();
        gameRequestDialog.show(gameRequestContent);
    }


    /**
     * A like cannot be observed directly, so the method only sets isLike and opens the page;
     * onRestart sends the like to the presenter when the host activity restarts.
     */
    public void openLike(Activity context, String pageId, String fanpage, int activity_id) {
        roleBean.setActivity_id(activity_id + "");
        mContext = context;
        isLike = true;
        openHome(context, pageId, fanpage);
    }

    /**
     * type is stored as the role type before the list request. A missing role is logged and
     * ends the call without a callback.
     */
    public void getActivityList(String type, Context context) {
        if (roleBean == null) {
            ErrorLogger.log("用户角色信息未配置");
            return;
        }
        mContext = context;
        roleBean.setType(type);
        getFbPresertenr().getActivityList(roleBean);

    }

    /**
     * "GETAWARD" is the tag that comes back as type in onSuccueesData.
     */
    public void getAward(int activity_id, Context context) {
        mContext = context;
        roleBean.setActivity_id(activity_id + "");
        getFbPresertenr().getAward(roleBean, "GETAWARD");
    }

    /**
     * Lazily creates a single presenter bound to this object as its view, so all replies come back
     * to onSuccueesData.
     */
    public FBPresertenr getFbPresertenr() {
        if (fbPresertenr == null) {
            fbPresertenr = new FBPresertenr(this);
        }
        return fbPresertenr;
    }

    /**
     * Must be called from the host's onActivityResult or the share and invite callbacks never
     * fire; before any dialog has been opened it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void noNetwork(String typeData) {

    }

    @Override
    public void onCompleted(String typeData) {

    }

    @Override
    public void dismissDialog() {

    }

    /**
     * Non-200 codes go to the failure callback for that type. Replies carrying an unknown type are
     * dropped.
     */
    @Override
    public void onSuccueesData(int code, String message, Object object, String type) {
        if (ifbReslut != null) {
            switch (type) {
                case "Share":
                    if (code == 200) {
                        JsonObject jsonObject = (JsonObject) object;
                        // The state and finish keys must be present. For example,
                        // {"state":1,"finish":2,"activity_id":5} calls getAwardList(list, 0, ctx,
                        // role, 5); any other state or finish returns the cached list unchanged.
                        if (jsonObject.get("state").getAsInt() == 1 && jsonObject.get("finish").getAsInt() == 2) {
                            activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, jsonObject.get("activity_id").getAsInt());
                            ifbReslut.reslutActivityList(activityBeanList);
                        } else {
                            ifbReslut.reslutActivityList(activityBeanList);
                        }
                    } else {
                        ifbReslut.reslutFacebookShareFail();
                    }

                    break;
                case "Likes":
                    if (code == 200) {
                        JsonObject jsonObject = (JsonObject) object;
                        if (jsonObject.get("state").getAsInt() == 1 && jsonObject.get("finish").getAsInt() == 2) {
                            activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, jsonObject.get("activity_id").getAsInt());
                            ifbReslut.reslutActivityList(activityBeanList);
                        } else {
                            ifbReslut.reslutActivityList(activityBeanList);
                        }
                    } else {
                        ifbReslut.relutFacebookLikeFail();
                    }
                    break;
                case "GETAWARD":
                    if (code == 200) {
                        JsonObject jsonObject = (JsonObject) object;
                        // Unlike Share and Likes, a claim reply is not checked for state or
                        // finish; only activity_id is read.
                        activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, jsonObject.get("activity_id").getAsInt());
                        ifbReslut.reslutActivityList(activityBeanList);
                    } else {
                        ifbReslut.reslutAwardFail();
                    }
                    break;
                case "activityList"://获取List
                    // The object is cast without a check; a null list reaches the listener as a
                    // new empty list, and a non-null one passes through getAwardList with count 0
                    // and activity id 0.
                    activityBeanList = (List<ActivityBean>) object;
                    if (activityBeanList != null) {
                        activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, 0);
                        ifbReslut.reslutActivityList(activityBeanList);
                    } else {
                        ifbReslut.reslutActivityList(new ArrayList<ActivityBean>());
                    }
                    break;
                // A missing invite_num key produces no callback at all.
                case "INVITE":
                    if (code == 200) {
                        JsonObject jsonObject = (JsonObject) object;
                        if (jsonObject.has("invite_num")) {
                            int num = jsonObject.get("invite_num").getAsInt();
                            // For example, invite_num 3 calls getAwardList(list, 3, ctx, role, 0);
                            // zero or a negative count returns the cached list as it is.
                            if (num > 0) {
                                activityBeanList = getFbPresertenr().getAwardList(activityBeanList, num, mContext, roleBean, 0);
                                ifbReslut.reslutActivityList(activityBeanList);
                            } else {
                                ifbReslut.reslutActivityList(activityBeanList);
                            }

                        }
                    } else {
                        ifbReslut.reslutFacebookInviteFail();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Failures reported here, and in noNetwork, onCompleted and dismissDialog above, are not
     * relayed; only onSuccueesData reaches ifbReslut.
     */
    @Override
    public void failData(int code, String message, String type) {

    }

    /**
     * Shares the given URL as a link; a successful share is reported through the presenter's
     * userShare, and an error goes to reslutFacebookShareFail.
     */
    public void shareContent(String url, Activity context, int activity_id) {
        if (roleBean != null) {
            roleBean.setActivity_id(activity_id + "");
        }

        mContext = context;
        if (callbackManager == null) callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                getFbPresertenr().userShare(roleBean);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookShareFail();
                }
            }
        });
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url)).build();
        shareDialog.show(linkContent);
    }

    /**
     * Meant to be called from the host's onRestart; the flag is cleared before the presenter call,
     * so one like is reported once, however many restarts follow.
     */
    public void onRestart() {
        if (isLike) {
            isLike = false;
            getFbPresertenr().userLikes(roleBean);

        }
    }
}
