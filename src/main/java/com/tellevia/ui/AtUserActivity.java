/*
 * Lets the user pick a group member to mention and returns the choice to the caller. start
 * launches it for a result with the group id, and onCreate asks the IM SDK for that group's
 * members. membersCallBack collects member ids except the current one, records name cards in
 * names, then requests profiles. profilesCallBack builds results from those profiles. A row tap or
 * the "@所有人" button returns "vid" and "nickname" extras on the launching intent.
 */
package com.tellevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tellevia.adapters.AtUserAdapter;
import com.tellevia.global.App;
import com.tellevia.global.BaseActivity;
import com.tellevia.im.account.Account;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.zstax.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtUserActivity extends BaseActivity
{

	@InjectView(R.id.lvUsers)
	ListView lvUsers;
	@InjectView(R.id.tvEmpty)
	TextView tvEmpty;

	AtUserAdapter usersAdapter;

	List<Account> results;

	String peer;
	Map<String, String> names = new HashMap<>();

	/**
	 * The caller must match request code 909 in its onActivityResult to receive the chosen member.
	 */
	public static void start(Activity context, String peer)
	{
		Intent intent = new Intent(context, AtUserActivity.class);
		intent.putExtra("peer", peer);
		context.startActivityForResult(intent, 909);
	}

	TIMValueCallBack<List<TIMGroupMemberInfo>> membersCallBack = new TIMValueCallBack<List<TIMGroupMemberInfo>>()
	{
		@Override
		public void onError(int i, String s)
		{

		}

		@Override
		public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos)
		{
			if (timGroupMemberInfos == null || timGroupMemberInfos.size() == 0)
			{
				tvEmpty.setText("暂无群员信息");
			} else
			{
				List<String> users = new ArrayList<>();
				for (TIMGroupMemberInfo info : timGroupMemberInfos)
				{
					// The member whose id equals App.getAccessToken() is left out of the list. Its
					// name card is still recorded, which is harmless because its profile is never
					// requested.
					if (!info.getUser().equals(App.getAccessToken()))
					{
						users.add(info.getUser());
					}
					if (!TextUtils.isEmpty(info.getNameCard()))
					{
						names.put(info.getUser(), info.getNameCard());
					}
				}
				// Profiles are fetched in a second step, and names is fully filled before this
				// request is made.
				TIMFriendshipManager.getInstance().getUsersProfile(users, profilesCallBack);
			}
		}
	};
	TIMValueCallBack<List<TIMUserProfile>> profilesCallBack = new TIMValueCallBack<List<TIMUserProfile>>()
	{
		@Override
		public void onError(int i, String s)
		{
			tvEmpty.setText("加载失败：" + s);
		}

		@Override
		public void onSuccess(List<TIMUserProfile> timUserProfiles)
		{
			if (timUserProfiles == null || timUserProfiles.size() == 0)
			{
				tvEmpty.setText("暂无群员信息");
			} else
			{
				results = new ArrayList<>();
				for (TIMUserProfile r : timUserProfiles)
				{
					Account acc = new Account();
					acc.setProtrait(r.getFaceUrl());
					acc.setVid(r.getIdentifier());
					// A group name card wins over the profile nickname; a member "u1" with card
					// "Ann" is listed as "Ann".
					if (names.containsKey(acc.getVid()))
					{
						acc.setNickname(names.get(acc.getVid()));
					} else
					{
						acc.setNickname(r.getNickName());
					}
					results.add(acc);
				}
				usersAdapter.setSearchResult(results);
				usersAdapter.notifyDataSetChanged();
				// The empty text is hidden only once data arrives, so it stays visible after any
				// error or empty result.
				tvEmpty.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_user);
		ButterKnife.inject(this);
		peer = getIntent().getStringExtra("peer");
		setTitle("选择提醒的人");
		setLeft(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		usersAdapter = new AtUserAdapter();
		lvUsers.setAdapter(usersAdapter);
		lvUsers.setOnItemClickListener(usersItemClickListener);

		TIMGroupManagerExt.getInstance().getGroupMembers(peer, membersCallBack);
		setRight("@所有人", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// "all" is the vid that stands for mentioning everyone, so the receiver must
				// handle it apart from real member ids.
				getIntent().putExtra("vid", "all");
				getIntent().putExtra("nickname", "所有人");
				// The launching intent is reused as the result, so its "peer" extra also returns
				// to the caller.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}

	AdapterView.OnItemClickListener usersItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row id is narrowed to int and used as an index into results, so the adapter's
			// ids must match positions in that list.
			int num = new Long(id).intValue();
			getIntent().putExtra("vid", results.get(num).getVid());
			getIntent().putExtra("nickname", results.get(num).getNickname());
			setResult(RESULT_OK, getIntent());
			finish();
		}
	};
}
