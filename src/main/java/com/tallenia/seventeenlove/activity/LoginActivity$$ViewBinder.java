/*
 * Finds the six login views by id (the phone, SMS code and captcha inputs, the get-code and login
 * buttons, and the captcha image) and assigns them to LoginActivity's fields. findRequiredView
 * fails when any of these ids is missing from the layout.
 */
package com.tallenia.seventeenlove.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallenia.seventeenlove.R;

public class LoginActivity$$ViewBinder<T extends com.tallenia.seventeenlove.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode'");
    target.tvGetCode = finder.castView(view, R.id.tv_get_code, "field 'tvGetCode'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'tvLogin'");
    target.tvLogin = finder.castView(view, R.id.tv_login, "field 'tvLogin'");
    view = finder.findRequiredView(source, R.id.imv_code, "field 'imvCode'");
    target.imvCode = finder.castView(view, R.id.imv_code, "field 'imvCode'");
    view = finder.findRequiredView(source, R.id.et_image_code, "field 'etImageCode'");
    target.etImageCode = finder.castView(view, R.id.et_image_code, "field 'etImageCode'");
  }

  /**
   * Nulls every bound field so the activity no longer holds the views; they must not be used again
   * until bind runs.
   */
  @Override public void unbind(T target) {
    target.etPhone = null;
    target.etCode = null;
    target.tvGetCode = null;
    target.tvLogin = null;
    target.imvCode = null;
    target.etImageCode = null;
  }
}
