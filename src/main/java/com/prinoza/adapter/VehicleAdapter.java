/*
 * Renders Vehicle rows with owner, plate, plate-colour label, engine, type, use and transport
 * certificate, and highlights one chosen row. getCount, getItem and getItemId read mVehicles, so
 * the list stored by setList is the data source, while selectItem marks which position gets the
 * highlight background.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Vehicle;

import java.util.List;

public class VehicleAdapter extends ArrayAdapter
{
    private final int resourceId;
    private List<Vehicle> mVehicles;
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    public void setList(List<Vehicle> list)
    {
        this.mVehicles = list;
    }

    public VehicleAdapter(Context context, int resource, List<Vehicle> object)
    {
        super(context, resource, object);
        resourceId = resource;
        setList(object);
    }

    @Override
    public int getCount()
    {
        return mVehicles.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mVehicles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Seven labels indexed by the numeric plate-colour code.
        String[] color = {"", "蓝色", "黄色", "绿色", "白色", "黑色", "黄绿双拼"};
        Vehicle vehicle = (Vehicle) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView TV_owner = (TextView) view.findViewById(R.id.TV_owner);
        TextView TV_plate = (TextView) view.findViewById(R.id.TV_plate);
        TextView TV_plateColor = (TextView) view.findViewById(R.id.TV_plateColor);
        TextView TV_engine = (TextView) view.findViewById(R.id.TV_engine);
        TextView TV_type = (TextView) view.findViewById(R.id.TV_type);
        TextView TV_useCharacter = (TextView) view.findViewById(R.id.TV_useCharacter);
        TextView TV_roadTransCertNo = (TextView) view.findViewById(R.id.TV_roadTransCertNo);
        TV_owner.setText(vehicle.Owner);
        TV_plate.setText(vehicle.Plate);
        // PlateColor must parse to 0 to 6: "1" gives color[1]; an empty or non-numeric string
        // throws NumberFormatException and "7" throws ArrayIndexOutOfBoundsException.
        TV_plateColor.setText(color[Integer.parseInt(vehicle.PlateColor)]);
        TV_engine.setText(vehicle.Engine);
        TV_type.setText(vehicle.CarType);
        TV_useCharacter.setText(vehicle.UseCharacter);
        TV_roadTransCertNo.setText(vehicle.RoadTransCertNo);
        // Rows other than the selected one get an explicit transparent background.
        if (position == selectItem)
        {
            view.setBackgroundColor(view.getResources().getColor(R.color.primary3F));
        }
        else
        {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    /**
     * Only stores the index; rows change colour when the list next calls getView, e.g. after
     * notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem)
    {
        this.selectItem = selectItem;
    }
}
