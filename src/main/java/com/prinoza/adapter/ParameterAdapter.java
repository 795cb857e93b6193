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
	public View getDropDownView(int p1, View p2, ViewGroup p3)
	{
		View view = null;
		ViewHolder holder = null;
		Parameter parameter = null;
		parameter = (Parameter) getItem(p1);
		if (p2 == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(mcontext).inflate(resourceId,null);
			holder.textView = (TextView) view.findViewById(R.id.TV_company);//实际代表parameter
			view.setTag(holder);
		}
		else
		{
			view = p2;
			holder = (ViewHolder) view.getTag();
		}
		holder.textView.setText(parameter.parameter);
		return view;
	}

	@Override
	public int getCount()
	{
		return mparameter.size();
	}

	@Override
	public Object getItem(int p1)
	{
		return mparameter.get(p1);
	}

	@Override
	public long getItemId(int p1)
	{
		return p1;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getView(int p1, View p2, ViewGroup p3)
	{
		View view = null;
		ViewHolder holder = null;
		Parameter parameter = null;
		parameter = (Parameter) getItem(p1);
		if (p2 == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(mcontext).inflate(resourceId,null);
			holder.textView = (TextView) view.findViewById(R.id.TV_company);
			view.setTag(holder);
		}
		else
		{
			view = p2;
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

	public int getPosition(Object p1){
		return mparameter.indexOf(p1);
	}
	
	private class ViewHolder{
	  TextView textView;
	}
}
