package com.zaldenia.sdk.model.listener;

/**
 * The result of the role report.
 */
public interface IRoleInfo {
    void roleInfoSuccessResult();

    void roleinfoFailResult();
}
