/*
 * Binds SelectUsersActivity's user list and empty-state text by resource id for ButterKnife.
 * inject throws if either is absent from the layout, and reset clears both fields.
 */
package com.tellevia.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.zstax.android.R;

public class SelectUsersActivity$$ViewInjector<T extends SelectUsersActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvUsers, "field 'lvUsers'");
    target.lvUsers = finder.castView(view, R.id.lvUsers, "field 'lvUsers'");
    view = finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override public void reset(T target) {
    target.lvUsers = null;
    target.tvEmpty = null;
  }
}
