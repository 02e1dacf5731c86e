package com.zaldenia.sdk.model.pointsmall;

import android.view.View;
import android.widget.TextView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.BaseActivity;
import com.zaldenia.sdk.common.util.IntentTool;

/**
 * How points are earned and spent, with the number of invited friends when it is given as the
 * int extra {@link IntentTool#strType}.
 */
public class PointsDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public Object getLayoutViewId() {
        return R.layout.points_detail_activity;
    }

    @Override
    public void baseInit() {
        findViewById(R.id.fl_back).setOnClickListener(this);
        // Checks hasExtra rather than using the default 0, so a missing count hides the line
        // instead of showing 0 friends.
        if (getIntent().hasExtra(IntentTool.strType)) {
            TextView friendCount = findViewById(R.id.friend_count);
            friendCount.setText(getString(R.string.points_friend_count, getIntent().getIntExtra(IntentTool.strType, 0)));
            friendCount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener, so any click closes the screen.
        finish();
    }

    @Override
    public void subscribeEvent(Object object) {

    }
}
