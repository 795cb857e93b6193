/*
 * Backs a Spinner of Parameter entries, showing each entry's parameter text, by implementing
 * SpinnerAdapter over a list reference that setList can swap. Both the closed view and the
 * drop-down inflate the layout given at construction, cache its text view in a ViewHolder tag and
 * bind through getItem. getPosition lets callers find the index of a given Parameter.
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
import com.prinoza.bean.Parameter;

import java.util.List;

public class ParameterAdapter implements SpinnerAdapter
{
	private final int resourceId;
	private Context mcontext;
	private List<Parameter> mparameter;

	public ParameterAdapter(List<Parameter> list, int resource,Context context){
		mcontext = context;
		resourceId = resource;
		setList(list);
	}
	public void setList(List<Parameter> list){
		this.mparameter = list;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		ViewHolder holder = null;
		Parameter parameter = null;
		parameter = (Parameter) getItem(position);
		// Recycled views are taken to come from this adapter, since their tag is cast straight to
		// ViewHolder without a check.
		if (convertView == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(mcontext).inflate(resourceId,null);
			holder.textView = (TextView) view.findViewById(R.id.TV_company);//实际代表parameter
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.textView.setText(parameter.parameter);
		return view;
	}

	@Override
	public int getCount()
	{
		// Reads whichever list was stored last; a null list throws NullPointerException here.
		return mparameter.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mparameter.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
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
		Parameter parameter = null;
		parameter = (Parameter) getItem(position);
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
		holder.textView.setText(parameter.parameter);
		return view;
	}

	@Override
	public int getItemViewType(int p1)
	{
		return 1;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver p1)
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver p1)
	{
	}

	/**
	 * Uses the list's indexOf, so the match follows Parameter.equals and the first equal element
	 * wins; absent items give -1. For a list [a, b, c], getPosition(b) returns 1.
	 */
	public int getPosition(Object item){
		return mparameter.indexOf(item);
	}
	
	private class ViewHolder{
	  TextView textView;
	}
}
