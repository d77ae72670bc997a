/*
 * Binds ForgetTwoFragment's phone label and two password fields, and sends clicks on the save and
 * back views to its onClick through DebouncingOnClickListener. Lookups throw if an id is missing
 * from the layout.
 */
package com.tellevia.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zstax.android.R;

public class ForgetTwoFragment$$ViewInjector<T extends ForgetTwoFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup reuses the single view variable, so every listener is attached to the view found
   * just before it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etTelehone, "field 'etTelehone'");
    target.etTelehone = finder.castView(view, R.id.etTelehone, "field 'etTelehone'");
    view = finder.findRequiredView(source, R.id.etPwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.etPwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.reEtPwd, "field 'reEtPwd'");
    target.reEtPwd = finder.castView(view, R.id.reEtPwd, "field 'reEtPwd'");
    view = finder.findRequiredView(source, R.id.forgetsave, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the three fields are cleared; the two click listeners stay on their views after reset.
   */
  @Override public void reset(T target) {
    target.etTelehone = null;
    target.etPwd = null;
    target.reEtPwd = null;
  }
}
