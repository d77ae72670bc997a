/*
 * Looks up the list and empty-text views by id in the given source and assigns them to the
 * activity's fields; findRequiredView fails if either id is missing. reset clears both references.
 */
package com.tellevia.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.zstax.android.R;

public class AtUserActivity$$ViewInjector<T extends com.tellevia.ui.AtUserActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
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
