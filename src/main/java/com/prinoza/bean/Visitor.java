/*
 * Holds one visitor's booking: identity, optional car details both flat and in a nested Vehicle, a
 * photo, and an approval status turned into a label plus colour resource. There is no constructor,
 * so reset() must run before the check methods, which call length() or equals() on the String
 * fields.
 */
package com.prinoza.bean;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;

public class Visitor implements Serializable{

	public void reset() {
		Name = "";
		Phone = "";
		IdType = "";
		IdNumber = "";
		Company = "";
		isCollect = true;
		isCar = 0;
		PlateColor = "";
		Plate = "";
		VIN = "";
		EngineNo = "";

		GenderIn = 1;
		GenderStr = "";
		ImgStr = "";
		ImgBtm = null;
		
		NeedDelete = false;
		
		vehicle = new Vehicle();
		
		Status = "";
		st_color = com.prinoza.R.color.black;
		RefuseReason = "";
	}
	
	/**
	 * Parses s and steps it down to a zero-based index, except that 0 stays 0; e.g. "3" picks
	 * array[2], and an index past the array gives the fallback label.
	 */
	public void setType(String array[], String s) {		
		int type = Integer.parseInt(s);
		if (type > 0)
			type--;
		if (type < array.length) {
			IdType = array[type];
		} else {
			IdType = "其它";
		}
	}
	
	public void setIdType(long id) {
		IdType = String.valueOf(id + 1);
	}
	
	/**
	 * Reverses setIdType: id 2 was stored as "3", which reads back array[2] from the id_type
	 * resource.
	 */
	public String getStrIdType(Context context) {
		String array[] = context
				.getResources().getStringArray(com.prinoza.R.array.id_type);
		int type = Integer.parseInt(IdType);
		if (type > 0)
			type--;
		if (type < array.length) {
			return array[type];
		} else {
			return "其它";
		}
	}
	
	public boolean checkER() {
		if (Name.length() < 1)
			return false;
		if (Phone.length() < 1)
			return false;
		if (Company.length() < 1)
			return false;
		if (IdNumber.length() < 1)
			return false;
		return true;
	}
	
	public boolean checkImage() {
		if (isCollect && ImgStr.equals(""))
			return false;
		return true;
	}
	
	/**
	 * isCar 0 means no car and always passes; otherwise the flat Plate and EngineNo must be
	 * filled.
	 */
	public boolean checkCar() {
		if (isCar == 0)
			return true;
		if (Plate.length() < 1)
			return false;
		if (EngineNo.length() < 1)
			return false;
		return true;
	}
	
	

	/**
	 * Same idea on the nested vehicle: isCar 2 needs only a plate, any other non-zero value also
	 * needs the engine number.
	 */
	public boolean checkVehicle() {
		if (isCar == 0)
			return true;
		if (vehicle.Plate.length() < 1)
			return false;
		if (isCar == 2)
			return true;
		if (vehicle.Engine.length() < 1)
			return false;
		return true;
	}
	
	public void setImage(String str, Bitmap btm) {
		ImgStr = str;
		ImgBtm = btm;
	}
	
	public void resetImage() {
		ImgStr = "";
		ImgBtm = null;
	}
	
	/**
	 * Runs the field, car and image checks in that order and stops at the first failure; it uses
	 * checkCar, not checkVehicle.
	 */
	public boolean checkNull() {
		if (!checkER())
			return false;
		if (!checkCar())
			return false;
		if (!checkImage())
			return false;
		return true;
	}
	
	/**
	 * st_color holds a colour resource id; an unknown code is shown as is in black.
	 */
	public void setStatus(String status){
		if(status.equals("00")){
			Status = "预约未审批";
			st_color = com.prinoza.R.color.orange;
		}else if(status.equals("01")){
			Status = "审批通过";
			st_color = com.prinoza.R.color.green;
		}else if(status.equals("02")){
			Status = "审批拒绝";
			st_color = com.prinoza.R.color.redRGB;
		}else if(status.equals("03")){
			Status = "终止";
			st_color = com.prinoza.R.color.redRGB;
		}else if(status.equals("04")){
			Status = "超时退回";
			st_color = com.prinoza.R.color.redRGB;
		}else if(status.equals("05")){
			Status = "退回";
			st_color = com.prinoza.R.color.redRGB;
		}else if(status.equals("06")){
			Status = "取消";
			st_color = com.prinoza.R.color.black;
		}else{
			Status = status;
			st_color = com.prinoza.R.color.black;
		}
	}
	
	public void setGender(int i){
		switch (i) {
		case 1:
			GenderStr = "男";
			break;
		case 2:
			GenderStr = "女";
			break;
		}
	}
	
	public String VisitorIndex;
	
	public String Name; 
	public String Phone;
	public String IdType;
	public String IdNumber;
	public String Company;
	public boolean isCollect;
	public int isCar;
	
	public String PlateColor;
	public String Plate;
	public String VIN;
	public String EngineNo;

	public String ImgStr;	
	public Bitmap ImgBtm;
	public int GenderIn;
	public String GenderStr;
	
	public boolean NeedDelete = false;
	
	public Vehicle vehicle;	//访客的拜访车信息
	
	public String Status;
	public int st_color;
	public String RefuseReason;
	public String Region;
}
