package com.tellevia.global;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellevia.util.Session;
import com.tellevia.util.ToastTool;

public class BaseFragment extends Fragment
{
	protected Session session = Session.getSession();
	
	protected View rootView;
	
	public ToastTool toastTool;
	
	private boolean hasData=false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	boolean show=false;
	/**
	 * Loads data at most once per hasData cycle, and only after rootView is set and onResume has
	 * created toastTool. Until then the show flag stays set, so onResume calls back in.
	 */
	public void onShow()
	{
		if(!show)
		{
			show=true;
		}
		if(rootView!=null)
		{
			if(toastTool!=null)
			{
				if(hasData==false)
				{
					hasData=true;
					onLoadingData();
				}
			}
		}
	}
	
	public void onHide()
	{
		if(show)
		{
			show=false;
		}
	}
	
	public void onLoadingData()
	{
	}
	
	public boolean isHasData()
	{
		return hasData;
	}

	/**
	 * Passing false lets the next onShow call onLoadingData again.
	 */
	public void setHasData(boolean hasData)
	{
		this.hasData = hasData;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(toastTool==null)
		{
			toastTool=ToastTool.getToast(getActivity());
		}
		// Retries the load for a fragment shown before toastTool existed.
		if(show)
		{
			onShow();
		}
	}
	
	

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
}
