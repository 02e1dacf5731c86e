package com.zaldenia.sdk.model.fb;

import java.util.List;

/**
 * The results of the Facebook tasks: the task list and the failures of each task.
 */
public interface IFBReslut {
    void reslutActivityList(List<ActivityBean> list);

    /**
     * The tasks in the form given to the game, as FBToolsBean.
     */
    void reslutFBData(List<FBToolsBean> list);

    void reslutAwardFail();

    void relutFacebookLikeFail();

    void reslutFacebookShareFail();

    void reslutFacebookInviteFail();
}
