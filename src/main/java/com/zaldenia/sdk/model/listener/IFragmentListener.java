package com.zaldenia.sdk.model.listener;

/**
 * Lets a login page ask its host to open or close another page, by action name.
 */
public interface IFragmentListener {
    /**
     * What data carries depends on actionType.
     */
    void openFragment(String actionType, String data);

    void closeFragment(String key);
}
