/*
 * Either of two paths can make the fragment first visible: resuming while not hidden, or being
 * unhidden while resumed. The flag lets only the first of them call onFragmentFirstVisible.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import androidx.fragment.app.Fragment;

/**
 * Fragment that calls onFragmentFirstVisible once, the first time it is shown.
 */
public abstract class LazyLoadFragment extends Fragment {
    private boolean firstVisible = true;

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden waits here until onHiddenChanged reports it shown.
        if (firstVisible && !isHidden()) {
            firstVisible = false;
            onFragmentFirstVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isResumed stops a fragment that is unhidden before it resumes from firing early;
        // onResume handles that case instead.
        if (!hidden && firstVisible && isResumed()) {
            firstVisible = false;
            onFragmentFirstVisible();
        }
    }

    public abstract void onFragmentFirstVisible();
}
