package com.zaldenia.sdk.model.fb;

/**
 * The Facebook task screen, told when the user comes back from Facebook.
 */
public interface IFBMainReslut {
    /**
     * Called when the user returns from the Facebook app or page.
     */
    void onBackFacebook();
}
