/*
 * Runs Google and Facebook sign-in and passes the resulting tokens to a CommonPresenter's login
 * method, with a login_type taken from AutoLoginLogic.LOGIN_TYPES. For Google, loginWithGoogle
 * starts the sign-in screen with RC_SIGN_IN. The host activity must forward its results to
 * onActivityResult, which sends that request code to handleSignInResult and every other code to
 * the Facebook callback manager. For Facebook, loginWithFacebook registers a callback that saves
 * the token and user id through TokenLogic before it calls the presenter. The class also fills a
 * dropdown of saved accounts and provides a list adapter for them.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import token.TokenLogic;
import com.zaldenia.sdk.common.mvp.adapter.CommonListStringBaseAdapter;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import autologin.AutoLoginLogic;
import app.resetpassword.LoginFragment;
import util.ErrorLogger;
import util.ToastUtil;

public class GoogleLogoutHelper {

    /**
     * The request code that marks a Google sign-in result in onActivityResult. Results with any
     * other code are treated as Facebook results.
     */
    public static int RC_SIGN_IN = 6666;

    public LoginManager loginManager;
    public CallbackManager callbackManager;
    public GoogleSignInOptions signInOptions;
    public CommonPresenter presenter;
    public AccessTokenTracker accessTokenTracker;
    public AccountAdapter adapter;
    public Activity activity;

    public void loginWithGoogle(Activity activity) {
        this.activity = activity;
        // An ID token can only be requested with a client id. When TokenLogic has none, a toast is
        // shown and sign-in never starts.
        String key = SPGameSdk.GAME_SDK.getTokenLogic().getGoogleClientId(activity);
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show(activity, "missing GP key");
            return;
        }
        // Because requestIdToken is set, the returned account carries the ID token that
        // handleSignInResult sends as auth_token.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(key)
                .requestEmail()
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
        Intent signInIntent = signInClient.getSignInIntent();
        // The result comes back to the host activity, not to this class, so the host must pass it
        // on to onActivityResult.
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void loginWithFacebook(Activity activity, CommonPresenter presenter, LoginFragment fragment) {
        this.presenter = presenter;
        // The tracker of an earlier call is stopped before a new one starts
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        loginManager = LoginManager.getInstance();
        // A new callback manager is created on every call. onActivityResult forwards non-Google
        // results only to the most recent one.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // When there is no presenter, the token is not saved and no login is sent.
                        if (GoogleLogoutHelper.this.presenter == null) {
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("facebook_token", loginResult.getAccessToken().getToken());
                        params.put("facebook_id", loginResult.getAccessToken().getUserId());
                        // Facebook uses index 1 of LOGIN_TYPES, while the Google path uses index
                        // 3.
                        params.put("login_type", AutoLoginLogic.LOGIN_TYPES[1]);
                        SPGameSdk sdk = SPGameSdk.GAME_SDK;

                        // Token and user id are both stored under the Facebook keys before the
                        // login request goes out.
                        sdk.getTokenLogic().saveValue(activity, TokenLogic.FACEBOOK_TOKEN_KEY,
                                loginResult.getAccessToken().getToken());
                        sdk.getTokenLogic().saveValue(activity, TokenLogic.FACEBOOK_ID_KEY,
                                loginResult.getAccessToken().getUserId());
                        GoogleLogoutHelper.this.presenter.login(params, "facebookResult");
                    }

                    @Override
                    public void onCancel() {
                        // The fragment may be null. A cancel only closes its dialog and shows no
                        // message.
                        if (fragment != null) {
                            fragment.dismissDialog();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (fragment != null) {
                            fragment.dismissDialog();
                        }
                        ToastUtil.show(activity, e.getMessage());
                    }
                });
        accessTokenTracker.startTracking();
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // A Google result without data is ignored, with no toast and no log.
            if (data == null) {
                return;
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // This stays null until loginWithFacebook has run, so any non-Google results that
            // arrive earlier are dropped.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    /**
     * On the Google path this is the only setter for the presenter, since only loginWithFacebook
     * assigns it otherwise.
     */
    public void setPresenter(CommonPresenter presenter){
        this.presenter = presenter;
    }

    public final void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed. The catch below logs the status
            // code and shows a toast on the activity stored by loginWithGoogle.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The account is read before this check, so a successful sign-in with no presenter set
            // is dropped without any message.
            if (presenter == null) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("auth_token", account.getIdToken());
            params.put("google_id", account.getId());
            params.put("login_type", AutoLoginLogic.LOGIN_TYPES[3]);
            presenter.login(params, "googleResult");
        } catch (ApiException e) {
            ErrorLogger.log("signInResult:failed code=" + e.getStatusCode());
            ToastUtil.show(activity, "Google Login Fail");
        }
    }

    /**
     * Static and independent of instance state: it builds its own client with email-only options
     * and does not wait for the sign-out task to finish.
     */
    public static void signOutGoogle(final Activity activity) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
        signInClient.signOut();
    }

    /**
     * Rebuilds the dropdown from the "loginData" array in loginData. Each entry needs an "email" string.
     * If the array is absent, the layout is left empty and its visibility unchanged. Each delete
     * icon carries its entry as tag and uses the caller's listener.
     */
    public void showLoginAccounts(final Context context,
                                             final EditText account,
                                             final EditText password,
                                             LinearLayout ll_email,
                                             JsonObject loginData,
                                             View.OnClickListener deleteListener,
                                             final LinearLayout accountlayout) {
        // Old rows are cleared first, so repeated calls replace the list instead of adding to it.
        accountlayout.removeAllViews();
        JsonArray list = loginData.getAsJsonArray("loginData");
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.sp_view_login_item, null);
                RelativeLayout relativeLayout = itemView.findViewById(R.id.login_item);
                TextView textView = itemView.findViewById(R.id.sp_txt_login_item);
                ImageView imageView = itemView.findViewById(R.id.sp_img_login_info_delete);
                View divider = itemView.findViewById(R.id.login_lilne);
                // Divider rule, for example with 4 entries: index 2 is shown, index 3 (the last)
                // is hidden, and indexes 0 and 1 keep the layout's default. With one entry, index
                // 0 is hidden.
                if (i > 1) {
                    divider.setVisibility(View.VISIBLE);
                }
                if(i+1==list.size()){
                    divider.setVisibility(View.GONE);
                }
                // Each entry's "email" must be present and readable as a string, or getAsString
                // throws and the loop stops.
                textView.setText(list.get(i).getAsJsonObject().get("email").getAsString());

                // The same entry object is the tag on both the delete icon and the row, so
                // deleteListener can read which entry was tapped from the view it receives.
                imageView.setTag(list.get(i).getAsJsonObject());
                imageView.setOnClickListener(deleteListener);
                relativeLayout.setTag(list.get(i).getAsJsonObject());
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row puts that entry's email into the account field, clears the
                        // password, and hides the dropdown.
                        JsonObject obj = (JsonObject) view.getTag();
                        account.setText(obj.get("email").getAsString());
                        password.setText(null);
                        accountlayout.setVisibility(View.GONE);
                    }
                });
                accountlayout.addView(itemView);
            }
            // An empty array hides the layout, and any non-empty array shows it.
            if (list.size() >= 1) {
                accountlayout.setVisibility(View.VISIBLE);
            } else {
                accountlayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An inner class, so it needs an enclosing GoogleLogoutHelper. The list, layoutInflater and
     * onClickListener it uses come from the base class.
     */
    public class AccountAdapter extends CommonListStringBaseAdapter {

        public AccountAdapter(Context context, JsonArray list) {
            super(context, list);
        }

        /**
         * The constructor stores the holder as the view's tag, and getView reads it back when a
         * view is reused.
         */
        public class AccountViewHolder {
            public TextView emailText;
            public ImageView deleteButton;

            public AccountViewHolder(View view) {
                emailText = view.findViewById(R.id.sp_txt_login_item);
                deleteButton = view.findViewById(R.id.sp_img_login_info_delete);
                view.setTag(this);
            }
        }

        /**
         * Overwritten on every getView call, so it only ever holds the holder of the last row that
         * was bound.
         */
        public AccountViewHolder holder;

        /**
         * Gson's JsonArray.remove(JsonElement) removes the first element equal to the argument.
         * The view is then refreshed, and an empty list is left as it is.
         */
        public void removeAccount(JsonObject account) {
            if (list.size() > 0) {
                list.remove(account);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated and given a holder only when there is nothing to reuse.
            // Otherwise the holder saved in the tag is taken back.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sp_view_login_item, null);
                holder = new AccountViewHolder(convertView);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            holder.emailText.setText(list.get(position).getAsJsonObject().get("email").getAsString());

            // As in showLoginAccounts, the entry is the delete icon's tag, and every row shares
            // the same listener.
            holder.deleteButton.setTag(list.get(position).getAsJsonObject());
            holder.deleteButton.setOnClickListener(onClickListener);
            return convertView;
        }

    }

}
