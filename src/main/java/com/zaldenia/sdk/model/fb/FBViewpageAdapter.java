/*
 * Shows one ViewPager page per ActivityBean: an image loaded through GlideImageUtils, plus a
 * button whose background and label depend on the bean's status and type. Each button carries its
 * bean as its tag and shares one click listener, so the listener can read the bean from the
 * clicked view. updataList swaps the list and, through the mChildCount countdown, makes the pager
 * rebuild every page.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.util.GlideImageUtils;

import java.util.List;

public class FBViewpageAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListener;
    private List<ActivityBean> activityBeanList;
    private Context mContext;


    public FBViewpageAdapter(Context context, List<ActivityBean> activityBeanList) {
        mContext = context;
        this.activityBeanList = activityBeanList;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        if (activityBeanList == null) {
            return 0;
        } else {
            return activityBeanList.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container by hand below, which matches the
        // removeView in destroyItem.
        View view = layoutInflater.inflate(R.layout.facebook_lp_item, null);
        ImageView iv = view.findViewById(R.id.activity_id_bg);
        TextView textView = view.findViewById(R.id.activity_btn);
        // Starts hidden; the text view is passed to the image loader together with the image.
        textView.setVisibility(View.GONE);
        GlideImageUtils.GLIDE.imageLoadListener(mContext, iv, activityBeanList.get(position).getImg_url(), textView);


        textView.setTag(activityBeanList.get(position));
        // The listener is read when the page is built, so it must be set before pages are created;
        // pages that already exist keep the listener they were built with.
        textView.setOnClickListener(onClickListener);
        textView.setTextColor(mContext.getResources().getColor(R.color.color_926a37));
        // Status 2 shows the done style, 1 shows a receive label, and 0 shows the action by type
        // ("1" share, "2" like, "3" invite); any other value keeps the layout's default text and
        // background.
        if (activityBeanList.get(position).getStatus() == 2) {
            textView.setBackgroundResource(R.drawable.icon_fb_done);

            textView.setText(mContext.getText(R.string.fb_done));
            textView.setTextColor(mContext.getResources().getColor(R.color.sp_white));

        }
        if (activityBeanList.get(position).getStatus() == 1) {
            textView.setBackgroundResource(R.drawable.icon_tab_share);
            textView.setText(mContext.getText(R.string.fb_receive));
        }
        if (activityBeanList.get(position).getStatus() == 0) {
            textView.setBackgroundResource(R.drawable.icon_tab_share);
            if (TextUtils.equals("1", activityBeanList.get(position).getType())) {
                textView.setText(mContext.getText(R.string.sp_floating_share));
            }
            if (TextUtils.equals("2", activityBeanList.get(position).getType())) {
                textView.setText(mContext.getText(R.string.fb_like));
            }
            if (TextUtils.equals("3", activityBeanList.get(position).getType())) {
                textView.setText(mContext.getText(R.string.fb_invite));
            }
        }


        container.addView(view);
        return view;
    }

    /**
     * Counts down the items that must still be reported as changed after a data change.
     */
    private int mChildCount = 0;

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    public void updataList(List<ActivityBean> activityBeanList) {
        this.activityBeanList = activityBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {


        // Each call after notifyDataSetChanged returns POSITION_NONE until the count runs out, so
        // the pager destroys and rebuilds the pages. For example, with 3 items the first 3 calls
        // return NONE, and later calls fall back to the default.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
