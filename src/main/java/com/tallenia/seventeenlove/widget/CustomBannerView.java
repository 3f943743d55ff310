/*
 * Wraps a ViewPager that shows one full-size ImageView per drawable resource id. The looping mode
 * imitates endless scrolling by giving the adapter the list repeated 1000 times and starting in
 * the middle. Positions reported to the listener are folded back onto the list with modulo, so
 * listeners see indexes from 0 to size-1 in both modes. setLoop must be called before setViewRes,
 * because setViewRes chooses the starting item.
 */
package com.tallenia.seventeenlove.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏图片轮播,可左右滑动;setLoop(false)时首尾不相接
 */
public class CustomBannerView extends FrameLayout {
    /**
     * How many copies of the list the adapter exposes in loop mode.
     */
    private static final int LOOP_ROUNDS = 1000;
    private ViewPager mViewPager;
    private boolean isLoop = true;
    private List<Integer> mViewRes = new ArrayList<>();
    private BannerOnPageChangeListener mListener;

    public CustomBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    // Example: with 5 images, page 2503 is reported as 3. The modulo needs a
                    // non-empty list.
                    mListener.onPageSelected(position % mViewRes.size());
                }
            }
        });
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setViewRes(List<Integer> viewRes) {
        mViewRes = viewRes;
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Without looping the count is exactly the list size; the guide test expects 5
                // pages.
                return isLoop ? mViewRes.size() * LOOP_ROUNDS : mViewRes.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The same modulo maps any page back to its image, so page 2503 shows image 3.
                imageView.setImageResource(mViewRes.get(position % mViewRes.size()));
                container.addView(imageView);
                // The view itself is the page key, which is why isViewFromObject compares by
                // identity.
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        if (isLoop) {
            // Example: 5 images give a count of 5000 and a start of 2500. Since 2500 % 5 is 0, the
            // first image shows with 2500 pages on either side. Without looping the pager stays at
            // item 0.
            mViewPager.setCurrentItem(mViewRes.size() * LOOP_ROUNDS / 2, false);
        }
    }

    public void setBannerOnPageChangeListener(BannerOnPageChangeListener listener) {
        mListener = listener;
    }

    public interface BannerOnPageChangeListener {
        void onPageSelected(int position);
    }
}
