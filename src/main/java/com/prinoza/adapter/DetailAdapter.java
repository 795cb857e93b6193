/*
 * Renders one Visitor per row: contact and identity text, vehicle details, a status tinted with
 * the visitor's colour resource, and any refusal reason. The plate colour is stored as a numeric
 * string and turned into a label through a fixed table before display.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Visitor;

import java.util.List;

public class DetailAdapter extends ArrayAdapter
{
    private final int resourceId;

    public DetailAdapter(Context context, int resource, List<Visitor> object)
    {
        super(context, resource, object);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Seven labels indexed by the plate-colour code, so valid codes run from 0 to 6.
        String[] color = {"", "蓝色", "黄色", "绿色", "白色", "黑色", "黄绿双拼"};
        Visitor visitor = (Visitor) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView TV_name = (TextView) view.findViewById(R.id.TV_name);
        TextView TV_phone = (TextView) view.findViewById(R.id.TV_phone);
        TextView TV_idType = (TextView) view.findViewById(R.id.TV_idType);
        TextView TV_idNumber = (TextView) view.findViewById(R.id.TV_idNumber);
        TextView TV_erCompany = (TextView) view.findViewById(R.id.TV_erCompany);
        TextView TV_carInfo = (TextView) view.findViewById(R.id.TV_carInfo);
        LinearLayout LL_carInfo = (LinearLayout) view.findViewById(R.id.LL_carInfo);
        TextView TV_plate = (TextView) view.findViewById(R.id.TV_plate);
        TextView TV_engine = (TextView) view.findViewById(R.id.TV_engine);
        TextView TV_status = (TextView) view.findViewById(R.id.TV_status);
        TextView TV_refuseReason = (TextView) view.findViewById(R.id.TV_refuseReason);

        TV_name.setText(visitor.Name);
        TV_phone.setText(visitor.Phone);
        TV_idType.setText(visitor.IdType);
        TV_idNumber.setText(visitor.IdNumber);
        TV_erCompany.setText(visitor.Company);
        // An empty PlateColor leaves the colour text blank; otherwise the string must parse as an
        // integer 0 to 6, e.g. "3" gives color[3], while "7" throws ArrayIndexOutOfBoundsException
        // and non-numeric text throws NumberFormatException. A null PlateColor fails on length().
        if (visitor.PlateColor.length() == 0)
        {
            TV_carInfo.setText("");
        }
        else
        {
            TV_carInfo.setText(color[Integer.parseInt(visitor.PlateColor)]);
        }
        TV_plate.setText(visitor.Plate);
        TV_engine.setText(visitor.EngineNo);
        TV_status.setText(visitor.Status);
        TV_status.setTextColor(getContext().getResources().getColor(visitor.st_color));
        TV_refuseReason.setText(visitor.RefuseReason);
        return view;
    }
}
