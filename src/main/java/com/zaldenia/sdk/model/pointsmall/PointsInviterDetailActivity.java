package com.zaldenia.sdk.model.pointsmall;

/**
 * The landscape mall's friends detail: the points detail with the invited friends' count.
 */
public class PointsInviterDetailActivity extends PointsDetailActivity {
}
