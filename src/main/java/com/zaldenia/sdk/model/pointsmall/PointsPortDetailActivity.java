package com.zaldenia.sdk.model.pointsmall;

/**
 * The portrait mall's detail: the points detail with the invited friends' count.
 */
public class PointsPortDetailActivity extends PointsDetailActivity {
}
