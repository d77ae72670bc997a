/*
 * Fills and clears the four view fields of a SelectUserAdapter.Holder. inject looks each one up by
 * id in the given source and casts it to the field's type, and reset sets the same four fields
 * back to null.
 */
package com.tellevia.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tencent.qcloud.ui.CircleImageView;
import com.zstax.android.R;

public class SelectUserAdapter$Holder$$ViewInjector<T extends SelectUserAdapter.Holder> implements ButterKnife.Injector<T> {

  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup carries a label naming its field, so a row layout without one of these ids fails
    // with that field named instead of leaving it null.
    target.avatar = finder.castView((android.view.View) finder.findRequiredView(source, R.id.avatar, "field 'avatar'"), R.id.avatar, "field 'avatar'");
    target.name = finder.castView((android.view.View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    target.info = finder.castView((android.view.View) finder.findRequiredView(source, R.id.info, "field 'info'"), R.id.info, "field 'info'");
    target.tvGroup = finder.castView((android.view.View) finder.findRequiredView(source, R.id.tvGroup, "field 'tvGroup'"), R.id.tvGroup, "field 'tvGroup'");
  }

  @Override
  public void reset(T target) {
    target.avatar = null;
    target.name = null;
    target.info = null;
    target.tvGroup = null;
  }
}
