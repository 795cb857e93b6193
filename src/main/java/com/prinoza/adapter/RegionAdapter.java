/*
 * Lists RegionBean entries under alphabetical headers: a row shows its FirstLetter only when it is
 * the first row carrying that letter, giving one header per group. SectionIndexer is implemented
 * with the letter's char code as the section number, and the two lookups map between row positions
 * and these codes.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.RegionBean;

import java.util.List;

public class RegionAdapter extends ArrayAdapter implements SectionIndexer
{
    private final int resourceId;
    private List<RegionBean> mRegion;

    public RegionAdapter(Context context, int resource, List<RegionBean> object)
    {
        super(context, resource, object);
        resourceId = resource;
        this.mRegion = object;
    }

    public void setList(List<RegionBean> list)
    {
        mRegion = list;
    }

    @Override
    public int getSectionForPosition(int position)
    {//根据ListView的当前位置获取分类的首字母的Char ascii值
        return mRegion.get(position).FirstLetter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        RegionBean regionBean = (RegionBean) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView TV_letter = (TextView) view.findViewById(R.id.TV_letter);
        TextView TV_region = (TextView) view.findViewById(R.id.TV_region);

        // Rows sharing a letter need to sit together: for A, A, B, positions 0 and 2 show A and B
        // and position 1 hides its letter, while for A, B, A the third row gets no header.
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section))
        {
            TV_letter.setVisibility(View.VISIBLE);
            TV_letter.setText(String.valueOf(regionBean.FirstLetter));
        }
        else
        {
            TV_letter.setVisibility(View.GONE);
        }
        TV_region.setText(regionBean.Name);
        return view;
    }

    @Override
    public int getPositionForSection(int section)
    {
        // '#' maps to position 0 without scanning, so only the first row can head a '#' group.
        if (section == '#')
        {
            return 0;
        }

        for (int i = 0; i < getCount(); i++)
        {
            if (mRegion.get(i).FirstLetter == section)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

}
