/*
 * Lists accounts for the mention picker. setSearchResult stores the caller's list and triggers a
 * redraw, and getCount and getItem read that list by position. getView fills each recycled row
 * with an avatar and a display name. Values that differ per row are set on every call, while the
 * one-time layout changes happen only when a row is inflated.
 */
package com.tellevia.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellevia.im.account.Account;
import com.zstax.android.R;

import java.util.List;

/**
 * Group members to @mention: avatar and name (group name card or nickname, else the id).
 */
public class AtUserAdapter extends BaseAdapter {
    /**
     * Null until setSearchResult is first called; getCount then reports 0, so the list asks for no
     * rows.
     */
    List<Account> results;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_at_user, parent, false);
            // The info and group views stay hidden when a row is recycled, so hiding them once at
            // inflation is enough.
            convertView.findViewById(R.id.info).setVisibility(View.GONE);
            convertView.findViewById(R.id.tvGroup).setVisibility(View.GONE);
        }
        Account account = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        // The default picture is set first so a recycled row never keeps the previous account's
        // avatar when this account has no portrait; Glide replaces it only when a URL exists.
        avatar.setImageResource(R.drawable.friend);
        if (!TextUtils.isEmpty(account.getProtrait())) {
            Glide.with(parent.getContext()).load(account.getProtrait()).centerCrop().into(avatar);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(
                TextUtils.isEmpty(account.getNickname()) ? account.getVid() : account.getNickname());
        return convertView;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Account getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The list uses the id as the index into its results.
        return i;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list need another
     * notifyDataSetChanged to show.
     */
    public void setSearchResult(List<Account> results) {
        this.results = results;
        notifyDataSetChanged();
    }
}
