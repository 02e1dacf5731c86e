/*
 * Callbacks the game implements for login results, logout and the result of binding an email.
 */
package com.zaldenia.sdk.model.listener;

/**
 * The game's login results.
 */
public interface ILoginListener {
    void loginSuccess(String uuid, String loginToken);

    void loginFail();

    void loginClose();

    void logOut();

    void resultBindEmailSuccess();

    void resultBindEmailFail();
}
