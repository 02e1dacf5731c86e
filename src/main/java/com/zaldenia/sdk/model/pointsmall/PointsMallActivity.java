/*
 * Shows a points shop: the user's score, their invite code and a list of goods. baseInit and
 * pull-to-refresh both call the presenter's getInfo and shopInfo, and the results come back into
 * onSuccueesData, keyed by action type. dismissDialog and onCompleted end the refresh spinner. A
 * buy tap checks stock, score and role before calling exchangeGoods, and a success updates the
 * score and the item's count locally. Invite sharing uses one lazily created FBUrl, reached from
 * the invite button and from the invite dialog's onInvite. First-visit tips run as a chain, score
 * tip then bottom tip, until closing the bottom tip stores a flag.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zaldenia.sdk.common.view.showtips.ShowLPBtmTipsView;
import com.zaldenia.sdk.common.view.showtips.ShowScoreTipsView;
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

import tips.BottomTipBuilder;
import tips.PlayReviewsTools;
import tips.TipDismissCallback;

public class PointsMallActivity extends CommonActivity<CommonPresenter> implements PointsInviteDialog.InviteListener {
  public XRecyclerView pointsList;
  public TextView userScore;
  public TextView inviteCode;
  public View bindCodeLine;
  public TextView bindCode;
  public PointsGoodsAdapter adapter;
  public FBUrl fbUrl;
  /**
   * The last tapped goods item. The exchange response changes this item, whichever one is held
   * when the response arrives.
   */
  public ShopInfoBean.GoodsListBean selectedGoods;
  public PointsInviteDialog inviteFragment;
  public ShowScoreTipsView scoreTip;
  public ShowLPBtmTipsView bottomTip;
  public String noticeUrl;
  public String selfCode;
  /**
   * score is compared with an item's need_score before exchanging. It is set from getInfo and from
   * remain_score. friendCount is passed to the inviter detail page.
   */
  public int score = 0, friendCount = 0;

  @Override public void baseInit() {
    setListener(findViewById(R.id.fl_back));
    setListener(findViewById(R.id.pontsmall_detail));
    setListener(findViewById(R.id.points));
    setListener(findViewById(R.id.open_invite));
    setListener(findViewById(R.id.score_tip));
    setListener(findViewById(R.id.bind_code));
    setListener(findViewById(R.id.user_code));
    bindCodeLine = findViewById(R.id.bind_code_line);
    bindCode = findViewById(R.id.bind_code);
    userScore = findViewById(R.id.user_score);
    inviteCode = findViewById(R.id.user_code);
    pointsList = findViewById(R.id.pointsmall_list);
    pointsList.setPullRefreshEnabled(true);
    adapter = new PointsGoodsAdapter(PointsMallActivity.this, null);
    // Item buttons report to this activity's onClick under id shop_buy, with the goods bean as the
    // view tag.
    adapter.setClickListener(this);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    pointsList.setLayoutManager(manager);
    pointsList.setAdapter(adapter);
    pointsList.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override public void onRefresh() {
        presenter.getInfo(new HashMap<String, Object>());
        presenter.shopInfo(new HashMap<String, Object>());
      }

      // Load-more does nothing; the whole list comes from one shopInfo call.
      @Override public void onLoadMore() {

      }
    });
    presenter.getInfo(new HashMap<String, Object>());
    presenter.shopInfo(new HashMap<String, Object>());

    //初始化提示框
    String isShow =
        PrefsStore.getInstance().getString("showTipFile", getPackageName() + "showTipFist",
            PointsMallActivity.this);
    // Any stored non-empty value skips the tips. The value is written as "open" when the bottom
    // tip is closed.
    if (!TextUtils.isEmpty(isShow)) return;
    //积分icon下方气泡定义与显示
    scoreTip = new PlayReviewsTools(this).setAnchor(findViewById(R.id.user_score)).setTipImage(R.drawable.icon_points_tip)
        .setArrowImage(R.drawable.icon_tip_arrow_r).setDuration(500).build();
    // Dismissing the score tip moves on to the bottom tip.
    scoreTip.setCallback(new TipDismissCallback() {
      @Override public void onDismiss() {
        showBottomTip();
      }
    });
    // This id routes a tap on the score tip through onClick to showBottomTip.
    scoreTip.setId(R.id.open_show_btm);
    scoreTip.show(this);
    scoreTip.setOnClickListener(this);
  }

  @Override public void dismissDialog() {
    super.dismissDialog();
    if(pointsList == null){
      return;
    }
    pointsList.refreshComplete();
  }

  /**
   * 显示下方提示气泡
   */
  public final void showBottomTip() {
    ((ViewGroup) getWindow().getDecorView()).removeView(scoreTip);
    // The score tip is removed from the decor view first so only one tip shows. The bottom tip is
    // anchored to the invite button with fixed offsets.
    bottomTip=new BottomTipBuilder(this).setAnchor(findViewById(R.id.open_invite),180,20,0).setTipImage(R.drawable.icon_points_btm)
        .setArrowImage(R.drawable.icon_points_btm_arrow_l).setDuration(500).build();
    bottomTip.setId(R.id.open_close_tip);
    bottomTip.show(this);
    bottomTip.setOnClickListener(this);
  }

  @Override public Object getLayoutViewId() {
    return R.layout.pointsmall_activity;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Invite code was bound: hide the bind entry
    if (requestCode == 5001 && resultCode == 5000) {
      bindCodeLine.setVisibility(View.GONE);
      bindCode.setVisibility(View.GONE);
    } else if (fbUrl != null) {
      fbUrl.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onClick(View view) {
    super.onClick(view);
    int id = view.getId();
    if (id == R.id.score_tip) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("isInitData", true);
      bundle.putString("notice_url", noticeUrl);
      IntentTool.setBundleIntent(PointsMallActivity.this, NoticeDialog.class, bundle);
    } else if (id == R.id.fl_back) {
      onBackPressed();
    } else if (id == R.id.pontsmall_detail) {
      IntentTool.setIntent(PointsMallActivity.this, PointsDetailActivity.class);
    } else if (id == R.id.points) {
      IntentTool.setStringIntent(PointsMallActivity.this, PointsInviterDetailActivity.class,
          friendCount);
    } else if (id == R.id.shop_buy) {
      selectedGoods = (ShopInfoBean.GoodsListBean) view.getTag();
      if (selectedGoods == null) {
        return;
      }
      // An item with gift_num 0 and show_num 1 is shown but sold out, so a coded message is shown
      // and no request is sent.
      if (selectedGoods.getGift_num() == 0 && selectedGoods.getShow_num() == 1) {
        ToastUtil.showToast(this, CodeType.ACCESS_TOKEN_ERROR.getCodeType(70012));
        return;
      }
      // When the score is too low, the invite dialog opens instead of an exchange.
      if (score < selectedGoods.getNeed_score()) {
        inviteFragment = new PointsInviteDialog();
        inviteFragment.setInviteListener(this);
        inviteFragment.show(getSupportFragmentManager(), "pointsInvite");
        return;
      }
      SPGameSdk sdk = SPGameSdk.GAME_SDK;
      // A role is required because the request sends its role_id and server_id.
      if (sdk.getRoleBean() == null) {
        ToastUtil.showToastRes(this, R.string.showtip_exchangegoods_tip);
        return;
      }
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("gift_id", selectedGoods.getGift_id());
      // Exactly one unit is exchanged per tap, sent as the string "1".
      map.put("num", "1");
      map.put("role_id", sdk.getRoleBean().getRole_id());
      map.put("server_id", sdk.getRoleBean().getServer_id());
      presenter.exchangeGoods(map);
    } else if (id == R.id.open_invite) {
      // Created once and reused so onActivityResult can forward share results to the same
      // instance.
      if (fbUrl == null) {
        fbUrl = new FBUrl();
      }
      String shareLink =
          SPGameSdk.GAME_SDK.getTokenLogic()
              .getShareLink(PointsMallActivity.this);
      fbUrl.shareContent(shareLink, PointsMallActivity.this,0);
    } else if (id == R.id.open_show_btm) {
      showBottomTip();
    } else if (id == R.id.open_close_tip) {
      // Persisting the flag stops baseInit from showing the tips again on later visits.
      PrefsStore.getInstance().putString("showTipFile", getPackageName() + "showTipFist", "open", PointsMallActivity.this);
      ((ViewGroup) getWindow().getDecorView()).removeView(bottomTip);
    } else if (id == R.id.user_code) {
      ClipboardTool.copyText(selfCode, PointsMallActivity.this);
      ToastUtil.showToastRes(PointsMallActivity.this, R.string.copy_success);
    } else if (id == R.id.bind_code) {
      IntentTool.setActivityResult(PointsMallActivity.this, InviteDialogActivity.class, 5001);
    }
  }

  @Override public void onCompleted(String actionType) {
    super.onCompleted(actionType);
    if(pointsList == null){
      return;
    }
    pointsList.refreshComplete();
  }

  @Override public void onSuccueesData(int code, String msg, Object data, String actionType) {
    super.onSuccueesData(code, msg, data, actionType);
    switch (actionType) {
      case "shopInfo":
        // The goods list in the adapter is replaced wholesale with the server list.
        ShopInfoBean shopInfoBean = (ShopInfoBean) data;
        adapter.setGoodsList(shopInfoBean.getGoods_list());
        break;
      case "getInfo":
        if (code == 200) {
          JsonObject object = (JsonObject) data;
          // Each field is applied only when its key is present, except notice_url.
          if (object.has("self_code")) {
            selfCode = object.get("self_code").getAsString();
            inviteCode.setText(
                getResources().getString(R.string.invite_code) + ":" + selfCode + " \n" + getResources().getString(R.string.copy_invite_code));
          }
          if (object.has("score")) {
            // The score is stored as an int for the buy check and shown as the server's string.
            score = object.get("score").getAsInt();
            userScore.setText(object.get("score").getAsString());
          }
          if (object.has("share_link")) {
            SPGameSdk.GAME_SDK.getTokenLogic()
                .saveShareLink(PointsMallActivity.this,object.get("share_link").getAsString());
          }
          if (object.has("friend")) {
            friendCount = object.get("friend").getAsInt();
          }
          noticeUrl = object.get("notice_url").getAsString();
          // The bind entry is shown only when bind_code exists with an empty value.
          // onActivityResult hides it again after a successful bind.
          if (object.has("bind_code") && TextUtils.isEmpty(
              object.get("bind_code").getAsString())) {
            bindCodeLine.setVisibility(View.VISIBLE);
            bindCode.setVisibility(View.VISIBLE);
          }
        }
        break;
      case "exchangeGoods":
        if (code == 200) {
          JsonObject exchangeResult = (JsonObject) data;
          if (exchangeResult != null) {
            if (exchangeResult.has("remain_score")) {
              userScore.setText(exchangeResult.get("remain_score").getAsString());
              // The remaining score is taken from the server rather than subtracted locally.
              score = exchangeResult.get("remain_score").getAsInt();
            }
            // The count is decremented locally and redrawn, so gift_num 3 becomes 2 without
            // reloading the list.
            selectedGoods.setGift_num(selectedGoods.getGift_num() - 1);
            adapter.updateGoods(selectedGoods);
          }
          ToastUtil.showToast(PointsMallActivity.this,
              getResources().getString(R.string.exchange_success));
        } else {
          // A non-200 code is turned into a message through CodeType and shown as a toast.
          ToastUtil.showToast(PointsMallActivity.this, CodeType.ACCESS_TOKEN_ERROR.getCodeType(code));
        }
        break;
      default:
        break;
    }
  }

  @Override public CommonPresenter createPresenter() {
    return new CommonPresenter(this, this);
  }

  /**
   * Called by PointsInviteDialog when the score was too low. It shares through the same path as
   * the open_invite button.
   */
  @Override public void onInvite() {
    if (fbUrl == null) {
      fbUrl = new FBUrl();
    }
    String shareLink =
        SPGameSdk.GAME_SDK.getTokenLogic()
            .getShareLink(this);
    fbUrl.shareContent(shareLink, this,0);
  }

  @Override public void subscribeEvent(Object object) {
  }
}
