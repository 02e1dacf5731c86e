/*
 * Shows the points mall: a scrolling goods list under a header that holds the user's score, invite
 * code and bind-code entry, and lets the user exchange goods, open details and share an invite
 * link. baseInit wires the click handlers and sends getInfo and shopInfo through the presenter.
 * Their replies arrive in onSuccueesData, keyed by a type string, and fill score, friendCount,
 * selfCode and noticeUrl, which onClick later reads. A pull to refresh repeats both requests, and
 * onCompleted or dismissDialog stops the spinner. On a first visit a top guide tip appears;
 * dismissing or tapping it swaps in a bottom tip, and tapping that stores a flag so neither tip
 * shows again.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.view.showtips.ShowPortBtmTipsView;
import com.zaldenia.sdk.common.view.showtips.ShowTipsView;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.dialog.InviteDialogActivity;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

import adapter.PointsGoodsAdapter;

import util.ClipboardTool;
import util.PrefsStore;
import util.ToastUtil;

import tips.ShowPortBtmTipsBuilder;
import tips.ShowTipsBuilder;
import tips.TipDismissCallback;

public class PointsMallProtActivity extends CommonActivity<CommonPresenter> implements PointsInviteDialog.PointsInviteListener {
    /**
     * Last known point balance. It is set from getInfo's score or from exchangeGoods'
     * remain_score, and it is compared with a goods item's need score before an exchange is sent.
     */
    public int score = 0;
    /**
     * Friend count from getInfo, handed to the details screen when the points or detail view is
     * tapped.
     */
    public int friendCount = 0;
    public TextView bindCodeText;
    /**
     * Goods item from the latest shop_buy tap. The exchangeGoods reply lowers its gift count, so
     * it must still refer to the item that was sent.
     */
    public ShopInfoBean.GoodsListBean selectedGoods;
    /**
     * Created on the first share and kept, so onActivityResult can forward later results to it.
     */
    public FBUrl fbUrl;
    public PointsGoodsAdapter goodsAdapter;
    public XRecyclerView recyclerView;
    public TextView scoreText, userCodeText;
    /**
     * Set from getInfo's notice_url and passed to NoticeDialog when the score tip is tapped; null
     * until getInfo succeeds.
     */
    public String noticeUrl;
    public PointsInviteDialog inviteDialog;
    public View headerView;
    /**
     * The user's own invite code, shown in the header and copied on tap; null before getInfo
     * returns.
     */
    public String selfCode;
    /**
     * The top guide tip, set only on the first visit; showBottomTip removes it from the window
     * before adding bottomTipsView.
     */
    public ShowTipsView topTipsView;
    public ShowPortBtmTipsView bottomTipsView;

    @Override
    public Object getLayoutViewId() {
        return R.layout.pointsmall_activit_port;
    }

    @Override
    public void subscribeEvent(Object object) {

    }

    @Override
    public void baseInit() {
        // Inflated without a parent because the list adds it as a header row below, so views
        // inside it must be found through headerView and not through the activity.
        headerView = LayoutInflater.from(this).inflate(R.layout.pointsmall_top, null);
        setListener(findViewById(R.id.fl_back));
        setListener(findViewById(R.id.pontsmall_detail));
        setListener(headerView.findViewById(R.id.points));
        setListener(findViewById(R.id.open_invite));
        setListener(headerView.findViewById(R.id.score_tip));
        bindCodeText = headerView.findViewById(R.id.bind_code);
        scoreText = headerView.findViewById(R.id.user_score);
        userCodeText = headerView.findViewById(R.id.user_code);
        setListener(userCodeText);
        recyclerView = findViewById(R.id.pointsmall_list);
        recyclerView.setPullRefreshEnabled(true);
        // The adapter starts with no goods, and the shopInfo reply supplies them. onClick's
        // shop_buy branch expects the tapped goods item as the view's tag.
        goodsAdapter = new PointsGoodsAdapter(this, null);
        goodsAdapter.setClickListener(this);
        recyclerView.addHeaderView(headerView);
        setListener(bindCodeText);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(goodsAdapter);

        // First load: user info and the shop list are requested separately, and their results
        // return through onSuccueesData as getInfo and shopInfo.
        presenter.getInfo(new HashMap<String, Object>());
        presenter.shopInfo(new HashMap<String, Object>());

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                presenter.getInfo(new HashMap<String, Object>());
                presenter.shopInfo(new HashMap<String, Object>());
            }

            @Override
            public void onLoadMore() {

            }
        });
        // the guide tips are shown until the user has closed them once
        if (!TextUtils.isEmpty(PrefsStore.getInstance().getString("showTipFile", getPackageName() + "showTipFist", this))) {
            return;
        }

        // Tip size depends on screen density. A density of exactly 2.0 gives 170 by 70; any other
        // density, such as 3.0, gives 230 by 80.
        int topWidth, topHeight;
        if (getResources().getDisplayMetrics().density == 2)
        {
            topWidth = 170;
            topHeight = 70;
        }else
        {
            topWidth = 230;
            topHeight = 80;
        }

        // The top tip points at the header's points view.
        topTipsView = new ShowTipsBuilder(this).setTarget(headerView.findViewById(R.id.points),topWidth, topHeight, 0).setTipImage(R.drawable.icon_points_tip).setArrowImage(R.drawable.icon_tip_arrow).setDuration(500).build();
        topTipsView.setCallback(new TipDismissCallback() {
            @Override
            public void onDismiss() {
                // Dismissing the top tip moves straight on to the bottom tip.
                PointsMallProtActivity.onTopTipDismissed(PointsMallProtActivity.this);
            }
        });
        // This id routes a tap on the tip to onClick's open_show_btm branch, which also switches
        // to the bottom tip.
        topTipsView.setId(R.id.open_show_btm);
        topTipsView.show(this);
        topTipsView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from InviteDialogActivity, which the bind_code tap starts with request code 5001.
        // Result code 5000 hides the bind entry. Any other result goes to fbUrl once a share has
        // created it.
        if (requestCode == 5001 && resultCode == 5000) {
            bindCodeText.setVisibility(View.GONE);
        } else if (fbUrl != null) {
            fbUrl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccueesData(int code, String msg, Object obData, String typeData) {
        super.onSuccueesData(code, msg, obData, typeData);
        switch (typeData) {
            case "getInfo":
                // Fields present in the reply overwrite the stored values. Every field except
                // notice_url is read only when present.
                if (code == 200) {
                    JsonObject jsonObject = (JsonObject) obData;
                    if (jsonObject.has("self_code")) {
                        selfCode = jsonObject.get("self_code").getAsString();
                        userCodeText.setText(getResources().getString(R.string.invite_code) + ":" + selfCode + " " + getResources().getString(R.string.copy_invite_code));
                    }
                    if (jsonObject.has("score")) {
                        score = jsonObject.get("score").getAsInt();
                        scoreText.setText(jsonObject.get("score").getAsString());
                    }
                    if (jsonObject.has("share_link")) {
                        // The share link is stored through the token logic, so the open_invite tap
                        // and onShareInvite can read it back later.
                        SPGameSdk.GAME_SDK.getTokenLogic().saveShareLink(this, jsonObject.get("share_link").getAsString());
                    }
                    if (jsonObject.has("friend")) {
                        friendCount = jsonObject.get("friend").getAsInt();
                    }
                    noticeUrl = (jsonObject.get("notice_url").getAsString());
                    // The bind entry is made visible only here, when bind_code is present but
                    // empty; onActivityResult hides it again after a bind.
                    if (jsonObject.has("bind_code")) {
                        if (TextUtils.isEmpty(jsonObject.get("bind_code").getAsString())) {
                            bindCodeText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            case "exchangeGoods":
                if (code == 200) {
                    JsonObject jsonObject = (JsonObject) obData;
                    if (jsonObject != null) {
                        if (jsonObject.has("remain_score")) {
                            scoreText.setText(jsonObject.get("remain_score").getAsString());
                            score = jsonObject.get("remain_score").getAsInt();
                        }
                        // Local stock drops by one to match the single unit requested, so gift_num
                        // 3 becomes 2 and the adapter redraws that item.
                        selectedGoods.setGift_num(selectedGoods.getGift_num() - 1);
                        goodsAdapter.updateGoods(selectedGoods);
                    }
                    ToastUtil.show(this, getResources().getString(R.string.exchange_success));
                } else {
                    // CodeType's lookup turns the reply code into the message shown.
                    ToastUtil.show(this,CodeType.ACCESS_TOKEN_ERROR.getCodeType(code));
                }
                break;
            case "shopInfo":
                ShopInfoBean shopInfoBean = (ShopInfoBean) obData;
                goodsAdapter.setGoodsList(shopInfoBean.getGoods_list());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompleted(String typeData) {
        super.onCompleted(typeData);
        if (recyclerView == null) {
            return;
        }
        // Runs after each request finishes and stops the pull-to-refresh spinner. The null check
        // covers a call that arrives before baseInit has set the list.
        recyclerView.refreshComplete();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (recyclerView == null) {
            return;
        }
        recyclerView.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.score_tip) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isInitData",true);
            bundle.putString("notice_url",noticeUrl);
            IntentTool.setBundleIntent(this, NoticeDialog.class, bundle);
        } else if (id == R.id.fl_back) {
            onBackPressed();
        } else if (id == R.id.pontsmall_detail || id == R.id.points) {
            IntentTool.setStringIntent(this, PointsPortDetailActivity.class, friendCount);
        } else if (id == R.id.shop_buy) {
            selectedGoods = (ShopInfoBean.GoodsListBean) v.getTag();
            if (selectedGoods != null) {
                // A gift count of 0 together with show_num 1 blocks the exchange and shows the
                // message looked up for 70012.
                if (selectedGoods.getGift_num() == 0 && selectedGoods.getShow_num() == 1) {
                    ToastUtil.show(this,CodeType.ACCESS_TOKEN_ERROR.getCodeType(70012));
                    return;
                }
                // When points are short, the invite dialog opens instead. A score of 40 against
                // need 50 opens it, while 50 against 50 goes on to the exchange.
                if (score < selectedGoods.getNeed_score()) {
                    inviteDialog = new PointsInviteDialog();
                    inviteDialog.setInviteListener(this);
                    inviteDialog.show(getSupportFragmentManager(), "pointsInvite");
                    return;
                }
                // An exchange needs a current role, because the role and server ids are sent with
                // it.
                if (SPGameSdk.GAME_SDK.getRoleBean() == null) {
                    ToastUtil.showResource(this, R.string.showtip_exchangegoods_tip);
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("gift_id", selectedGoods.getGift_id());
                // Always one unit; the success handler's decrement of one depends on this.
                map.put("num", "1");
                map.put("role_id", SPGameSdk.GAME_SDK.getRoleBean().getRole_id());
                map.put("server_id", SPGameSdk.GAME_SDK.getRoleBean().getServer_id());
                presenter.exchangeGoods(map);
            }
        } else if (id == R.id.open_invite) {
            if (fbUrl == null) {
                fbUrl = new FBUrl();
            }
            String shareLink = SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(this);
            fbUrl.shareContent(shareLink, this, 0);
        } else if (id == R.id.open_show_btm) {
            showBottomTip();
        } else if (id == R.id.open_close_tip) {
            ((ViewGroup)getWindow().getDecorView()).removeView(bottomTipsView);
            // Any non-empty value under this key makes baseInit skip both tips on later visits.
            PrefsStore.getInstance().putString("showTipFile", getPackageName() + "showTipFist", "open", this);
        } else if (id == R.id.bind_code) {
            // Request code 5001 matches the check in onActivityResult.
            IntentTool.setActivityResult(this, InviteDialogActivity.class, 5001);
        } else if (id == R.id.user_code) {
            ClipboardTool.copy(selfCode, this);
            ToastUtil.showResource(this, R.string.copy_success);
        }
    }

    /**
     * Static bridge used by the top tip's dismiss callback.
     */
    public static void onTopTipDismissed(PointsMallProtActivity activity) {
        activity.showBottomTip();
    }

    public final void showBottomTip()
    {
        ((ViewGroup)getWindow().getDecorView()).removeView(topTipsView);
        // The target width is half the screen width in pixels, so 540 on a screen 1080 pixels
        // wide.
        bottomTipsView = new ShowPortBtmTipsBuilder(this).setTarget(findViewById(R.id.open_invite), getResources().getDisplayMetrics().widthPixels/2,20, 0).setTipImage(R.drawable.icon_points_btm).setArrowImage(R.drawable.icon_points_btm_arrow).setDuration(500).build();
        // This id routes a tap on the bottom tip to onClick's open_close_tip branch, which removes
        // it and stores the flag.
        bottomTipsView.setId(R.id.open_close_tip);
        bottomTipsView.show(this);
        bottomTipsView.setOnClickListener(this);
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void onShareInvite() {
        if (fbUrl == null) {
            fbUrl = new FBUrl();
        }
        String shareLink = SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(this);
        fbUrl.shareContent(shareLink, this, 0);
    }
}
