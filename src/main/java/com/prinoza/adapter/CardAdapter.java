/*
 * Fills one list row per Card: each call inflates the row layout given at construction, looks up
 * its text views by id and copies the card's string fields into them. The status text is also
 * tinted with the card's colour resource.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Card;

import java.util.List;

public class CardAdapter extends ArrayAdapter
{
	private final int resourceId;
	/**
	 * resource is the row layout id; it goes to ArrayAdapter and is also kept in resourceId
	 * because getView inflates it itself.
	 */
	public CardAdapter(Context context, int resource, List<Card> object)
	{
		super(context, resource, object);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The adapter is raw-typed, so getItem returns Object and this cast expects the list to
		// hold only Card instances; any other element throws ClassCastException.
		Card card = (Card) getItem(position);
		View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
		TextView TV_cardType = (TextView) view.findViewById(R.id.TV_cardType);
		TextView TV_status = (TextView) view.findViewById(R.id.TV_status);
		TextView TV_recordNo = (TextView) view.findViewById(R.id.TV_recordNo);
		TextView TV_idType = (TextView) view.findViewById(R.id.TV_idType);
		TextView TV_idNumber = (TextView) view.findViewById(R.id.TV_idNumber);
        TextView TV_plate = (TextView) view.findViewById(R.id.TV_plate);

		TextView TV_numOfPassNo = (TextView) view.findViewById(R.id.TV_numOfPassNo);
		TextView TV_pickTime = (TextView) view.findViewById(R.id.TV_pickTime);

		TextView TV_returnTime = (TextView) view.findViewById(R.id.TV_returnTime);
		
		TV_numOfPassNo.setText(card.PassNo);
		TV_pickTime.setText(card.PickTime);
		TV_returnTime.setText(card.ReturnTime);
		
		TV_cardType.setText(card.CardType);
		TV_status.setText(card.Status);
		TV_recordNo.setText(card.AppointmentNo);
		TV_idType.setText(card.IdType);
		TV_idNumber.setText(card.IdNum);
        // st_color is a color resource id, resolved through getColor.
        TV_status.setTextColor(view.getResources().getColor(card.st_color));
        TV_plate.setText(card.Plate);
		return view;
	}
}
