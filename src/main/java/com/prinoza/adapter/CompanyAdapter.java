/*
 * Supplies a Spinner with one row per Personal, showing its companyName, by implementing
 * SpinnerAdapter directly over a list reference. The closed spinner and the drop-down use the same
 * layout and the same holder-based binding, and both read through getItem, so the list that
 * setList last stored is what is shown.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Personal;

import java.util.List;

public class CompanyAdapter implements SpinnerAdapter
{
	private final int resourceId;
	private Context mcontext;
	private List<Personal> mpersonals;

	/**
	 * Swaps the list that getCount, getItem, isEmpty and both view methods read.
	 */
	public void setList(List<Personal> list){
		this.mpersonals = list;
	}
	public CompanyAdapter(List<Personal> list, int resource,Context context){
		mcontext = context;
		resourceId = resource;

		setList(list);
	}
	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		ViewHolder holder = null;
		Personal personal = null;
		personal = (Personal) getItem(position);
		// A recycled convertView already carries a ViewHolder in its tag from an earlier inflate
		// here, so only a fresh view needs findViewById; the holder saves that lookup on reuse.
		if (convertView == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(mcontext).inflate(resourceId,null);
			holder.textView = (TextView) view.findViewById(R.id.TV_company);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.textView.setText(personal.companyName);
		return view;
	}

	@Override
	public int getItemViewType(int p1)
	{
		return 1;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver p1)
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver p1)
	{
	}

	@Override
	public int getCount()
	{
		// Throws NullPointerException if the list given to the constructor or to setList was null.
		return mpersonals.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mpersonals.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain indexes and shift when the list changes, matching hasStableIds returning
		// false.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean isEmpty()
	{
		return mpersonals.isEmpty();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		ViewHolder holder = null;
		Personal personal = null;
		personal = (Personal) getItem(position);
		if (convertView == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(mcontext).inflate(resourceId,null);
			holder.textView = (TextView) view.findViewById(R.id.TV_company);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.textView.setText(personal.companyName);
		return view;
	}

	private class ViewHolder{
		TextView textView;
	}

}
