/*
 * Binds RegisterActivity's views by id and connects five of them to its single onClick method.
 * Each lookup uses findRequiredView, so inject fails if the layout lacks any of these ids, and
 * castView then assigns the view to its typed field. Each clickable view gets a
 * DebouncingOnClickListener that forwards to target.onClick, which then chooses its action by view
 * id.
 */
package com.tellevia.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zstax.android.R;

public class RegisterActivity$$ViewInjector<T extends RegisterActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The three input fields get no listener. RegisterActivity reads their text through its
    // ILoginView getters.
    view = finder.findRequiredView(source, R.id.etTelehone, "field 'etTelehone'");
    target.etTelehone = finder.castView(view, R.id.etTelehone, "field 'etTelehone'");
    view = finder.findRequiredView(source, R.id.etPin, "field 'etPin'");
    target.etPin = finder.castView(view, R.id.etPin, "field 'etPin'");
    view = finder.findRequiredView(source, R.id.tvPinSend, "field 'tvPinSend' and method 'onClick'");
    target.tvPinSend = finder.castView(view, R.id.tvPinSend, "field 'tvPinSend'");
    // The debouncing listener filters rapid repeated clicks before they reach onClick. tvRegister,
    // agreement, private_policy and back use the same wrapper.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.etPwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.etPwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.tvRegister, "field 'tvRegister' and method 'onClick'");
    target.tvRegister = finder.castView(view, R.id.tvRegister, "field 'tvRegister'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.agreement, "field 'agreement' and method 'onClick'");
    target.agreement = finder.castView(view, R.id.agreement, "field 'agreement'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.private_policy, "field 'private_policy' and method 'onClick'");
    target.private_policy = finder.castView(view, R.id.private_policy, "field 'private_policy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared here. The listeners set in inject stay attached to the
   * views.
   */
  @Override public void reset(T target) {
    target.etTelehone = null;
    target.etPin = null;
    target.tvPinSend = null;
    target.etPwd = null;
    target.tvRegister = null;
    target.agreement = null;
    target.private_policy = null;
    target.back = null;
  }
}
