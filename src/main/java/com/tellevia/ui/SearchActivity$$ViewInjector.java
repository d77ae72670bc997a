/*
 * Binds SearchActivity's views for ButterKnife. inject looks up six widgets by resource id and
 * stores them in the activity's package-visible fields. It then attaches debounced click listeners
 * that send the back, delete and remove controls to the activity's single onClick. reset nulls
 * only the six view fields, so the click listeners stay on their views.
 */
package com.tellevia.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zstax.android.R;

public class SearchActivity$$ViewInjector<T extends SearchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and puts the description
    // string in the message. castView then casts to the field's declared type, so a layout widget
    // of the wrong class fails here and not later.
    view = finder.findRequiredView(source, R.id.etKeys, "field 'etKeys'");
    target.etKeys = finder.castView(view, R.id.etKeys, "field 'etKeys'");
    view = finder.findRequiredView(source, R.id.lvKeys, "field 'lvKeys'");
    target.lvKeys = finder.castView(view, R.id.lvKeys, "field 'lvKeys'");
    view = finder.findRequiredView(source, R.id.rlKeys, "field 'rlKeys'");
    target.rlKeys = finder.castView(view, R.id.rlKeys, "field 'rlKeys'");
    view = finder.findRequiredView(source, R.id.lvConversations, "field 'lvConversations'");
    target.lvConversations = finder.castView(view, R.id.lvConversations, "field 'lvConversations'");
    view = finder.findRequiredView(source, R.id.lvMsgs, "field 'lvMsgs'");
    target.lvMsgs = finder.castView(view, R.id.lvMsgs, "field 'lvMsgs'");
    view = finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tvEmpty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    // All three listeners forward to the same onClick, which tells them apart by view id.
    // DebouncingOnClickListener drops rapid repeat clicks before they reach doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ivDelete, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvRemove, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.etKeys = null;
    target.lvKeys = null;
    target.rlKeys = null;
    target.lvConversations = null;
    target.lvMsgs = null;
    target.tvEmpty = null;
  }
}
