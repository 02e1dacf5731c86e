/*
 * Hosts the SDK's account pages in the single container sp_main_content and swaps between them on
 * request. baseInit registers this activity as the SDK's fragment listener, so pages call
 * openFragment and closeFragment with action strings to change what the container shows. Opening a
 * page creates a new instance, stores it in its field and pushes it on the back stack. Closing a
 * page puts the login or send-code page back and nulls the field. fragmentManager is only assigned
 * in baseInit, and the other switching methods use it, so baseInit must run before any of them.
 */
package com.zaldenia.sdk.model.login;

import app.resetpassword.LoginFragment;
import app.resetpassword.RegisterFragment;
import app.resetpassword.ResetPasswordFragment;
import app.resetpassword.ResetPasswordSendCodeFragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IFragmentListener;

import util.ActivityStack;

/**
 * Hosts the login, register, send-code and reset-password pages in one container. A register,
 * forget or reset field whose page is still added marks that page as open; closeFragment clears
 * the field, while back only takes the page out of the container.
 */
public class LoginActivity extends CommonActivity<CommonPresenter> implements IFragmentListener {
  /**
   * The login page, created in baseInit. It is the page that closeRegister and closeForget bring
   * back, and the only page that gets forwarded activity results.
   */
  public LoginFragment mainFragment;
  public RegisterFragment registerFragment;
  public ResetPasswordSendCodeFragment forgetFragment;
  public ResetPasswordFragment resetFragment;
  public FragmentManager fragmentManager;
  /**
   * Each switch starts a fresh transaction and keeps it here, because a committed transaction
   * cannot be committed again.
   */
  public FragmentTransaction transaction;
  /**
   * The data from the last openFragment call, whatever the action was. onConfigurationChanged
   * reads it to rebuild the reset page with its email argument.
   */
  public String email;

  @Override
  public void baseInit() {
    // Registering this activity as the fragment listener is what routes page requests into
    // openFragment and closeFragment.
    SPGameSdk.GAME_SDK.setIspGameListener(null);
    SPGameSdk.GAME_SDK.setiFragmentListener(this);
    SPGameSdk.GAME_SDK.getAutoLoginLogic().attach(this);
    SPGameSdk.GAME_SDK.getTokenLogic().init(this);
    createMainFragment();
    // Assigned here, after the login page exists. openFragment, closeFragment and
    // onConfigurationChanged all start their transactions from it.
    fragmentManager = getSupportFragmentManager();
    transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.sp_main_content, mainFragment);
    transaction.commit();
  }

  public final void createMainFragment() {
    mainFragment = new LoginFragment();
  }


  @Override public Object getLayoutViewId() {
    return R.layout.sp_activity_main;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(mainFragment == null){
      return;
    }
    // Only the login page receives results here; the register, send-code and reset pages are not
    // told.
    mainFragment.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * On a configuration change the open page is replaced with a fresh instance. The first field whose
   * page is added wins, in the order register, reset, forget, and the login page is the fallback.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    CommonFragment fragment = null;
    if (mainFragment == null) {
      mainFragment = new LoginFragment();
    }
    fragment = mainFragment;
    // Recreate whichever secondary page is currently open
    if (registerFragment != null && registerFragment.isAdded()) {
      registerFragment = new RegisterFragment();
      fragment = registerFragment;
    } else if (resetFragment != null && resetFragment.isAdded()) {
      resetFragment = new ResetPasswordFragment();
      fragment = resetFragment;
      Bundle bundle = new Bundle();
      bundle.putString("emailKey", email);
      resetFragment.setArguments(bundle);
    } else if (forgetFragment != null && forgetFragment.isAdded()) {
      forgetFragment = new ResetPasswordSendCodeFragment();
      fragment = forgetFragment;
    }
    if (fragment == null) {
      return;
    }
    // The rebuilt page replaces the container content with a plain commit and no back-stack entry.
    transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.sp_main_content, fragment);
    transaction.commit();
  }

  @Override public void onPause() {
    super.onPause();
    runOnUiThread(new Runnable() {
      @Override public void run() {
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().pauseUnity(LoginActivity.this);
      }
    });
  }

  @Override public void onStart() {
    super.onStart();
    runOnUiThread(new Runnable() {
      @Override public void run() {
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().resumeUnity(LoginActivity.this);
      }
    });
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    runOnUiThread(new Runnable() {
      @Override public void run() {
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().windowFocusChanged(true);
      }
    });
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back while the login page is visible ends the whole flow through closeLogin. On other pages
    // the default handling runs, which pops the back stack back to the previous page.
    if (keyCode == KeyEvent.KEYCODE_BACK && mainFragment != null && mainFragment.isVisible()) {
      closeFragment("closeLogin");
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public CommonPresenter createPresenter() {
    return new CommonPresenter(this, this);
  }

  @Override public void subscribeEvent(Object data) {
  }

  /**
   * Each open case replaces the container, adds a back-stack entry so back returns to the previous
   * page, and uses commitAllowingStateLoss so it still commits after state is saved. openAgreement
   * starts AgreementActivity instead and commits nothing. An unknown action begins a transaction
   * but never commits it.
   */
  @Override public void openFragment(String actionType, String data) {
    this.email = data;
    transaction = fragmentManager.beginTransaction();
    switch (actionType) {
      case "openRegister":
        registerFragment = new RegisterFragment();
        transaction.replace(R.id.sp_main_content, registerFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(null)
            .commitAllowingStateLoss();
        break;
      case "openForget":
        forgetFragment = new ResetPasswordSendCodeFragment();
        transaction.replace(R.id.sp_main_content, forgetFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(null)
            .commitAllowingStateLoss();
        break;
      case "openReset":
        resetFragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("emailKey", data);
        resetFragment.setArguments(bundle);
        transaction.replace(R.id.sp_main_content, resetFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(null)
            .commitAllowingStateLoss();
        break;
      case "openAgreement":
        IntentTool.setIntent(this, AgreementActivity.class);
        break;
      default:
        break;
    }
  }

  /**
   * Each close case removes its page and shows the page below it: login for register and forget,
   * and the send-code page for closeReseet. closeAgreement re-shows the register page without
   * removing anything. Any exception in a case is caught and dropped.
   */
  @Override public void closeFragment(String fragment) {
    try {
      transaction = fragmentManager.beginTransaction();
      switch (fragment) {
        case "closeRegister":
          transaction.remove(registerFragment)
              .replace(R.id.sp_main_content, mainFragment)
              .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
              .commitAllowingStateLoss();
          // Nulling the field stops onConfigurationChanged from treating the register page as
          // open.
          registerFragment = null;
          break;
        case "closeForget":
          transaction.remove(forgetFragment)
              .replace(R.id.sp_main_content, mainFragment)
              .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
              .commitAllowingStateLoss();
          forgetFragment = null;
          break;
        case "closeReseet":
          transaction.remove(resetFragment)
              .replace(R.id.sp_main_content, forgetFragment)
              .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
              .commitAllowingStateLoss();
          // Only the reset field is cleared, so forgetFragment stays set while its page is shown
          // again.
          resetFragment = null;
          break;
        case "closeAgreement":
          transaction.replace(R.id.sp_main_content, registerFragment)
              .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
              .commitAllowingStateLoss();
          break;
        case "closeLogin":
          // The login listener is optional, so it is notified only when set; the activity is
          // finished either way.
          if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginClose();
          }
          ActivityStack.getInstance().finishActivity(this);
          break;
        default:
          break;
      }
    } catch (Exception e) {

    }
  }
}
