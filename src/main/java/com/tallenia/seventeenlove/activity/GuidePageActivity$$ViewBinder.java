/*
 * Looks up lay_guide and lay_go in the source and casts them onto the activity's layGuide and
 * layGo; findRequiredView fails if either id is missing. unbind nulls both fields so the activity
 * stops holding the views.
 */
package com.tallenia.seventeenlove.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.tallenia.seventeenlove.R;
import com.tallenia.seventeenlove.widget.CustomBannerView;

public class GuidePageActivity$$ViewBinder<T extends com.tallenia.seventeenlove.activity.GuidePageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lay_guide, "field 'layGuide'");
    target.layGuide = finder.castView(view, R.id.lay_guide, "field 'layGuide'");
    view = finder.findRequiredView(source, R.id.lay_go, "field 'layGo'");
    target.layGo = finder.castView(view, R.id.lay_go, "field 'layGo'");
  }

  @Override public void unbind(T target) {
    target.layGuide = null;
    target.layGo = null;
  }
}
