/*
 * Renders Collect rows with text fields, a status tint, a photo button, a delete button and an
 * upload button, and passes taps on those buttons to an onCollectListener as the row position. The
 * host owns the list and the listener and decides what add, upload and delete do; the adapter only
 * reports which row was tapped. Upload is offered only for rows that already carry a bitmap.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Collect;

import java.util.List;

public class CollectAdapter extends ArrayAdapter
{
    private final int resourceId;
    /**
     * Set once at construction and never changed afterwards; each click handler reads it at click
     * time.
     */
    private onCollectListener myOnCollectLister;

    /**
     * No listener is set by this constructor, so the row's buttons report to no one.
     */
    public CollectAdapter(Context context, int resource, List<Collect> object)
    {
        super(context, resource, object);
        resourceId = resource;
    }

    public CollectAdapter(Context context, int resource, List<Collect> object, onCollectListener lister)
    {
        super(context, resource, object);
        resourceId = resource;
        myOnCollectLister = lister;
    }

    /**
     * position is final so the anonymous click listeners below can capture it; each listener
     * reports the index this row had when it was built.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Collect collect = (Collect) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView TV_recordNo = (TextView) view.findViewById(R.id.TV_recordNo);
        TextView TV_numOfPass = (TextView) view.findViewById(R.id.TV_numOfPass);
        TextView hst_visit_reason = (TextView) view.findViewById(R.id.hst_visit_reason);
        TextView hst_company_name = (TextView) view.findViewById(R.id.hst_company_name);
        TextView hst_linkman = (TextView) view.findViewById(R.id.hst_linkman);
        TextView hst_contact = (TextView) view.findViewById(R.id.hst_contact);
        TextView TV_numOfPeople = (TextView) view.findViewById(R.id.TV_numOfPeople);
        TextView TV_numOfCar = (TextView) view.findViewById(R.id.TV_numOfCar);
        TextView TV_reserveTime = (TextView) view.findViewById(R.id.TV_reserveTime);
        TextView TV_way = (TextView) view.findViewById(R.id.TV_way);
        ImageButton IB_photo = (ImageButton) view.findViewById(R.id.IB_photo);
        ImageButton IB_delete = (ImageButton) view.findViewById(R.id.IB_delete);
        Button B_upload = (Button) view.findViewById(R.id.B_upload);

        TV_recordNo.setText(collect.RecordNo);
        TV_numOfPeople.setText(collect.NumOfPeople);
        TV_numOfCar.setText(collect.NumOfCar);
        TV_reserveTime.setText(collect.ReserveDate);
        TV_numOfPass.setText(collect.Pass);
        hst_visit_reason.setText(collect.Reason);
        hst_company_name.setText(collect.EE_company);
        hst_linkman.setText(collect.EE_name);
        hst_contact.setText(collect.EE_cardID);

        TV_way.setText(collect.Status);
        // st_color is a color resource id, resolved through the context's resources.
        TV_way.setTextColor(getContext().getResources().getColor(collect.st_color));
        // A non-null ImgBtm means a photo is attached: it is shown on IB_photo and the upload
        // button appears. Without one the button is GONE, so it takes no space and onUpload cannot
        // fire for that row.
        if (collect.ImgBtm != null)
        {
            IB_photo.setImageBitmap(collect.ImgBtm);
            B_upload.setVisibility(View.VISIBLE);
            B_upload.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (myOnCollectLister != null)
                    myOnCollectLister.onUpload(position);
                }
            });
        }
        else
        {
            B_upload.setVisibility(View.GONE);
        }
        // The photo button is wired on every row, with or without a bitmap, so a tap reaches onAdd
        // whether or not a photo is already present.
        IB_photo.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (myOnCollectLister != null)
                    myOnCollectLister.onAdd(position);
            }
        });
        IB_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (myOnCollectLister != null)
                    myOnCollectLister.onDelete(position);
            }
        });
        return view;
    }

    /**
     * Each callback gets only the row position, not the Collect itself, so the host looks the item
     * up in the list it passed to the constructor.
     */
    public interface onCollectListener
    {
        void onUpload(int position);

        void onAdd(int position);

        void onDelete(int position);
    }
}
