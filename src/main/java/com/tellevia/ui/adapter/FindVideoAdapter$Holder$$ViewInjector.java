/*
 * Binds a FindVideoAdapter.Holder to its row view. inject looks up the tvTitle and ivIcon views by
 * id, failing when either is absent, and casts them into the holder's fields. reset sets both
 * fields back to null.
 */
package com.tellevia.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zstax.android.R;

public class FindVideoAdapter$Holder$$ViewInjector<T extends FindVideoAdapter.Holder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ivIcon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.ivIcon, "field 'ivIcon'");
  }

  @Override public void reset(T target) {
    target.tvTitle = null;
    target.ivIcon = null;
  }
}
