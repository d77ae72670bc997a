/*
 * Binds a UserVideoAdapter.Holder to its row view. inject finds the tvTitle, tvDate and tvTime
 * views by id, failing if any is absent, and casts each into the matching holder field. reset sets
 * all three fields back to null.
 */
package com.tellevia.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zstax.android.R;

public class UserVideoAdapter$Holder$$ViewInjector<T extends UserVideoAdapter.Holder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
  }

  @Override public void reset(T target) {
    target.tvTitle = null;
    target.tvDate = null;
    target.tvTime = null;
  }
}
