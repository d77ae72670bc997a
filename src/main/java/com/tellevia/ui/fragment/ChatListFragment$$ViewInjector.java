/*
 * Binds six views from the chat list layout into ChatListFragment's fields and routes clicks on
 * four of them to its single onClick. Every view is required: a missing id makes inject fail with
 * a message naming the field. reset clears every field so the fragment stops referring to the old
 * view hierarchy.
 */
package com.tellevia.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zstax.android.R;

public class ChatListFragment$$ViewInjector<T extends ChatListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_znzx, "field 'layout_znzx' and method 'onClick'");
    target.layout_znzx = finder.<RelativeLayout>castView(view, R.id.layout_znzx, "field 'layout_znzx'");
    // Each click goes through a debouncing listener, which drops further clicks until its posted
    // re-enable runs, and then reaches onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_wdby, "field 'layout_wdby' and method 'onClick'");
    target.layout_wdby = finder.<RelativeLayout>castView(view, R.id.layout_wdby, "field 'layout_wdby'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_wdk, "field 'layout_wdk' and method 'onClick'");
    target.layout_wdk = finder.<RelativeLayout>castView(view, R.id.layout_wdk, "field 'layout_wdk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivRight, "field 'ivRight' and method 'onClick'");
    target.ivRight = finder.<ImageView>castView(view, R.id.ivRight, "field 'ivRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The list and the empty-state text get no listener here; ChatListFragment.init sets the
    // list's item click listener itself.
    view = finder.findRequiredView(source, R.id.lvConversations, "field 'lvConversations'");
    target.lvConversations = finder.<ListView>castView(view, R.id.lvConversations, "field 'lvConversations'");
    view = finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
    target.tvEmpty = finder.<TextView>castView(view, R.id.tvEmpty, "field 'tvEmpty'");
  }

  /**
   * After reset the fields stay null until inject runs again, so code that touches them in between
   * dereferences null.
   */
  @Override public void reset(T target) {
    target.layout_znzx = null;
    target.layout_wdby = null;
    target.layout_wdk = null;
    target.ivRight = null;
    target.lvConversations = null;
    target.tvEmpty = null;
  }
}
