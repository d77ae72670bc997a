package com.tellevia.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zstax.android.R;

public class AtUserActivity$$ViewInjector<T extends com.tellevia.ui.AtUserActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.lvUsers, "field 'lvUsers'");
    target.lvUsers = (ListView) finder.castView(view, R.id.lvUsers, "field 'lvUsers'");
    view = (View) finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
    target.tvEmpty = (TextView) finder.castView(view, R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override public void reset(T target) {
    target.lvUsers = null;
    target.tvEmpty = null;
  }
}
