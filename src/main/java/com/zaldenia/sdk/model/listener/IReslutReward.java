package com.zaldenia.sdk.model.listener;

/**
 * Told when the pre-registration reward is granted.
 */
public interface IReslutReward {
    /**
     * Only success is reported; this interface has no failure method.
     */
    void reslutSuccess();
}
