/*
 * Shows a screen of Facebook tasks split into three tabs (share, like, invite), fetches the task
 * list through fbUrl and pages the selected tab's items in a ViewPager with a dot indicator.
 * baseInit registers the screen with the SDK and with fbUrl as a result listener, loads this
 * role's saved tap times per task type, and requests the list. reslutActivityList then sorts the
 * items into three lists, turns on tab badges and redraws the selected tab. A tap on a task button
 * saves the time, hides that badge, and either starts the Facebook action or claims the award;
 * typeLoad and isUpdate carry state from onClick into updateDataList.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.ArrayList;
import java.util.List;

import util.ActivityStack;
import util.PrefsStore;
import util.CredentialMatcher;

import dialog.LoadingDialog;

public class FBMainAcitivty extends CommonActivity<CommonPresenter> implements IFBReslut, IFBMainReslut {

    /**
     * The point_* views are per-tab badges; updateList can only make them visible and onClick can
     * only hide them.
     */
    private TextView open_fbshare, open_fblike, open_fbinvite, point_fblike, point_fbinvite, point_share;
    private LinearLayout dotLayout;
    private ProgressBar fb_lp_loading;
    private FBViewpageAdapter fbViewpageAdapter;
    /**
     * Lists are created on the first item of their type in updateList and cleared, not replaced,
     * on later updates, so a type the server never returned stays null and updateDataList ignores
     * it.
     */
    private List<ActivityBean> listShareBean, listLikeBean, listInviteBean;

    private List<ImageView> mImgList;
    private int img_select, img_unSelect;
    private LoadingDialog loadDialog;
    /**
     * Selected tab name; starting at "Share" makes the first reply show share tasks.
     */
    private String typeLoad = "Share";
    /**
     * Set true only by a task-button tap, so the list that comes back after that action refreshes
     * the existing adapter instead of rebuilding pages and dots.
     */
    private boolean isUpdate = false;

    private ViewPager viewPager;
    private FBUrl fbUrl;
    /**
     * Millisecond times of the last task-button tap per type; the code reads 0 as never tapped,
     * which always shows the badge for a pending rewarding task.
     */
    public long like_day, invite_day, share_day;
    /**
     * Prefs store name; baseInit appends the role id so each role keeps its own times, e.g. role
     * "42" uses "fb_setting_42".
     */
    private String fb_setting = "fb_setting";

    @Override
    public void subscribeEvent(Object object) {

    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.facebook_manage_activity;
    }

    @Override
    public void baseInit() {
        // Registers for onBackFacebook from the SDK side.
        SPGameSdk.GAME_SDK.setIfbMainReslut(this);
        open_fbshare = findViewById(R.id.open_fbshare);
        open_fblike = findViewById(R.id.open_fblike);
        open_fbinvite = findViewById(R.id.open_fbinvite);
        dotLayout = findViewById(R.id.dot_horizontal);
        fb_lp_loading = findViewById(R.id.fb_lp_loading);
        point_fblike = findViewById(R.id.point_fblike);
        point_fbinvite = findViewById(R.id.point_fbinvite);
        point_share = findViewById(R.id.point_share);
        viewPager = findViewById(R.id.fb_viewpage_adapter);
        // The SDK's role bean must already be set here, since its role id is read directly.
        fb_setting = fb_setting + "_" + SPGameSdk.GAME_SDK.getRoleBean().getRole_id();
        setListener(open_fbshare);
        setListener(open_fblike);
        setListener(open_fbinvite);

        setListener(findViewById(R.id.mg_lp_fb_close));
        // Loaded before the list request so updateList has the times to compare against.
        like_day = PrefsStore.getInstance().getLong(fb_setting, "like_day", this);
        invite_day = PrefsStore.getInstance().getLong(fb_setting, "invite_day", this);
        share_day = PrefsStore.getInstance().getLong(fb_setting, "share_day", this);

        fbUrl = new FBUrl();
        fbUrl.setIfbReslut(this);
        // The reply reaches this screen through reslutActivityList, which also hides the loading
        // bar.
        fbUrl.getActivityList("0", this);

    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Re-read on every click because a task-button tap writes a new time, keeping these fields
        // in step with the store.
        like_day = PrefsStore.getInstance().getLong(fb_setting, "like_day", this);
        invite_day = PrefsStore.getInstance().getLong(fb_setting, "invite_day", this);
        share_day = PrefsStore.getInstance().getLong(fb_setting, "share_day", this);
        // A tab switch rebuilds the pages and dots; only a task button below refreshes in place.
        isUpdate = false;

        if (v.getId() == R.id.open_fblike) {
            typeLoad = "Like";
            updateDataList(listLikeBean);
        } else if (v.getId() == R.id.open_fbshare) {
            typeLoad = "Share";
            updateDataList(listShareBean);
        } else if (v.getId() == R.id.open_fbinvite) {
            typeLoad = "Invite";
            updateDataList(listInviteBean);
        } else if (v.getId() == R.id.mg_lp_fb_close) {
            ActivityStack.getInstance().finishActivity(this);
        }
        // Checked apart from the tab ids because task buttons live inside adapter pages, which get
        // this listener in updateDataList and carry their ActivityBean as the tag.
        if (v.getId() == R.id.activity_btn) {

            isUpdate = true;
            ActivityBean activityBean = (ActivityBean) v.getTag();
            if (activityBean != null) {
                // The time is saved and the badge hidden on any task tap, whatever the item's
                // status.
                if (TextUtils.equals("1", activityBean.getType())) {
                    PrefsStore.getInstance().save(fb_setting, "share_day", System.currentTimeMillis(), this);
                    point_share.setVisibility(View.GONE);
                } else if (TextUtils.equals("2", activityBean.getType())) {
                    PrefsStore.getInstance().save(fb_setting, "like_day", System.currentTimeMillis(), this);
                    point_fblike.setVisibility(View.GONE);
                } else if (TextUtils.equals("3", activityBean.getType())) {
                    PrefsStore.getInstance().save(fb_setting, "invite_day", System.currentTimeMillis(), this);
                    point_fbinvite.setVisibility(View.GONE);
                }
                // Status 0 starts the Facebook action for that type; any other status claims the
                // award by id instead.
                if (activityBean.getStatus() == 0) {
                    if (TextUtils.equals("1", activityBean.getType())) {
                        fbUrl.shareContent(activityBean.getShare_url(), this, activityBean.getId());
                    } else if (TextUtils.equals("2", activityBean.getType())) {
                        fbUrl.openLike(this, activityBean.getFb_link(), activityBean.getShare_url(), activityBean.getId());
                    } else if (TextUtils.equals("3", activityBean.getType())) {
                        fbUrl.openInvitableFriends(this, activityBean.getShare_url(), activityBean.getId());
                    }
                } else {
                    fbUrl.getAward(activityBean.getId(), this);
                }
            }
        }
    }

    @Override
    public void reslutActivityList(List<ActivityBean> activityBeanList) {
        fb_lp_loading.setVisibility(View.GONE);
        updateList(activityBeanList);
    }

    @Override
    public void reslutFBData(List<FBToolsBean> fbToolsBeanList) {

    }

    @Override
    public void reslutAwardFail() {

    }

    @Override
    public void relutFacebookLikeFail() {

    }

    @Override
    public void reslutFacebookShareFail() {

    }

    @Override
    public void reslutFacebookInviteFail() {

    }

    @Override
    public void onRestart() {
        super.onRestart();
        fbUrl.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to fbUrl so dialogs it started from this screen can
        // report their outcome.
        fbUrl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackFacebook() {
        // A return signalled by the SDK is handled the same way as onRestart.
        fbUrl.onRestart();
    }

    /**
     * Rebuilds the three lists and badges. A badge turns on only for an item with non-zero point
     * and status other than 1 or 2, and then only when that type was never tapped or daysBetween
     * the saved time and now is at least 1. Example: a share item with point 5, status 0 and
     * share_day two days old shows point_share; status 1 leaves it unchanged.
     */
    public void updateList(List<ActivityBean> activityBeanList) {
        if (listShareBean != null) {
            listShareBean.clear();
        }
        if (listLikeBean != null) {
            listLikeBean.clear();
        }
        if (listInviteBean != null) {
            listInviteBean.clear();
        }
        // activityBeanList must be non-null; the loop dereferences it with no check.
        for (ActivityBean activityBean : activityBeanList) {
            if (TextUtils.equals(activityBean.getType(), "1")) {//分享
                if (listShareBean == null) {
                    listShareBean = new ArrayList<>();
                }
                listShareBean.add(activityBean);
                if (activityBean.getPoint() != 0) {
                    if (activityBean.getStatus() == 2 || activityBean.getStatus() == 1) {

                    } else {
                        if (share_day == 0) {
                            point_share.setVisibility(View.VISIBLE);
                        } else {
                            if (CredentialMatcher.daysBetween(share_day, System.currentTimeMillis()) >= 1 && activityBean.getStatus() != 2) {
                                point_share.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else if (TextUtils.equals(activityBean.getType(), "2")) {//关注
                if (listLikeBean == null) {
                    listLikeBean = new ArrayList<>();
                }
                listLikeBean.add(activityBean);
                if (activityBean.getPoint() != 0) {
                    if (activityBean.getStatus() == 2 || activityBean.getStatus() == 1) {

                    } else {
                        if (like_day == 0) {
                            point_fblike.setVisibility(View.VISIBLE);
                        } else {
                            if (CredentialMatcher.daysBetween(like_day, System.currentTimeMillis()) >= 1 && activityBean.getStatus() != 2) {
                                point_fblike.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else if (TextUtils.equals(activityBean.getType(), "3")) {//邀请好友
                if (listInviteBean == null) {
                    listInviteBean = new ArrayList<>();
                }
                listInviteBean.add(activityBean);
                if (activityBean.getPoint() != 0) {
                    if (activityBean.getStatus() == 2 || activityBean.getStatus() == 1) {

                    } else {
                        if (invite_day == 0) {
                            point_fbinvite.setVisibility(View.VISIBLE);
                        } else {
                            if (CredentialMatcher.daysBetween(invite_day, System.currentTimeMillis()) >= 1 && activityBean.getStatus() != 2) {
                                point_fbinvite.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            }
        }
        // Only the selected tab is redrawn; after a task tap isUpdate is still true, so this
        // refreshes in place.
        if (TextUtils.equals("Share", typeLoad)) {
            updateDataList(listShareBean);
        }
        if (TextUtils.equals("Invite", typeLoad)) {
            updateDataList(listInviteBean);
        }
        if (TextUtils.equals("Like", typeLoad)) {
            updateDataList(listLikeBean);
        }

    }

    /**
     * Dot count for the current pages, read by the page listener.
     */
    private int pageCount = 0;

    /**
     * Either refreshes the adapter or builds a new adapter, listener and dot row; a null list
     * leaves the screen as it was and keeps isUpdate unchanged.
     */
    public void updateDataList(List<ActivityBean> list) {
        if (list == null) {
            return;
        }
        // The flag is reset here, so any later call rebuilds unless another task tap sets it
        // again.
        if (isUpdate) {
            isUpdate = false;
            fbViewpageAdapter.updataList(list);
        } else {
            fbViewpageAdapter = new FBViewpageAdapter(this, list);
            fbViewpageAdapter.setOnClickListener(this);
            viewPager.setAdapter(fbViewpageAdapter);
            dotLayout.removeAllViews();
            mImgList = new ArrayList<>();

            img_select = R.drawable.dot_select;
            img_unSelect = R.drawable.dot_unselect;
            pageCount = list.size();
            // One dot per item, the first marked selected; dots are attached only for more than
            // one item, yet mImgList always holds all of them.
            for (int i = 0; i < list.size(); i++) {
                ImageView img = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                params.leftMargin = 10;
                params.rightMargin = 10;
                // Fixed 25 by 25 pixel dots with 10 pixel side margins.
                params.height = 25;
                params.width = 25;
                if (i == 0) {
                    img.setBackgroundResource(img_select);
                } else {
                    img.setBackgroundResource(img_unSelect);
                }
                if (list.size() > 1) {
                    dotLayout.addView(img, params);
                }
                mImgList.add(img);
            }
            // Each rebuild replaces the listener of the previous pages.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < pageCount; i++) {
                        // The page position is wrapped by pageCount, e.g. 3 pages and position 4
                        // select dot 1.
                        if (position % pageCount == i) {
                            mImgList.get(i).setBackgroundResource(img_select);
                        } else {
                            mImgList.get(i).setBackgroundResource(img_unSelect);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

}
