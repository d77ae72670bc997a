/*
 * Binds LoginActivity's two input fields and three text buttons from the layout. It attaches a
 * debounced click listener to each button, and every listener forwards to the activity's single
 * onClick, which tells the buttons apart by view id. The reset method nulls all five fields but
 * leaves the listeners attached.
 */
package com.tellevia.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zstax.android.R;

/**
 * Auto-generated class used by ButterKnife to inject views of <code>com.tellevia.ui.LoginActivity</code>.
 *
 */
public class LoginActivity$$ViewInjector<T extends com.tellevia.ui.LoginActivity> implements ButterKnife.Injector<T>  {

  @Override
  @SuppressWarnings("all")
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names the field in that error. castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.etTelehone, "field 'etTelehone'");
    target.etTelehone = finder.castView(view, R.id.etTelehone, "field 'etTelehone'");
    view = finder.findRequiredView(source, R.id.etPwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.etPwd, "field 'etPwd'");
    // The same view serves as both a field and a click source, so the description lists both uses
    // and a missing view is reported against both.
    view = finder.findRequiredView(source, R.id.tvLogin, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = finder.castView(view, R.id.tvLogin, "field 'tvLogin'");
    // ButterKnife's DebouncingOnClickListener drops rapid repeat taps, so a double tap on login
    // does not start two logins.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvRegister, "field 'tvRegister' and method 'onClick'");
    target.tvRegister = finder.castView(view, R.id.tvRegister, "field 'tvRegister'");
    // Each button gets its own listener instance, but all of them call the same target.onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvforgetpassword, "field 'tvforgetpassword' and method 'onClick'");
    target.tvforgetpassword = finder.castView(view, R.id.tvforgetpassword, "field 'tvforgetpassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override
  @SuppressWarnings("all")
  public void reset(T target) {
    // Only fields are cleared here; the three click listeners remain on their views.
    target.etTelehone = null;
    target.etPwd = null;
    target.tvLogin = null;
    target.tvRegister = null;
    target.tvforgetpassword = null;
  }
}
