/*
 * Holds one vehicle's registration details, each image kept as an encoded string plus its Bitmap,
 * set or cleared in pairs, with checkEE() judging whether required entries are filled. Selection
 * indices become one-based string codes before storage.
 */
package com.prinoza.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Vehicle implements Serializable {

	public void setVehicleImg(String str, Bitmap btm) {		
		VehicleImg = str;
		VehicleImgBtm = btm;
	}
	
	public void resetVehicleImg() {
		VehicleImg = "";
		VehicleImgBtm = null;
	}
	
	public void setRoadTransCertImg(String str, Bitmap btm) {
		RoadTransCertImageStr = str;
		RoadTransCertImg = btm;
	}
	
	public void resetRoadTransCertImg() {
		RoadTransCertImageStr = "";
		RoadTransCertImg = null;
	}
	
	public void setPolicyImg(String str, Bitmap btm) {
		PolicyImageStr = str;
		PolicyImg = btm;
	}
	public void setRelationshipImg(String str,Bitmap btm){
		RelationshipImage=str;
		RelationshipImg=btm;
	}
	public void resetRelationshipImg() {
		RelationshipImage = "";
		RelationshipImg = null;
	}
	
	public void resetPolicyImg() {
		PolicyImageStr = "";
		PolicyImg = null;
	}
	
	/**
	 * Returns false at the first empty required field: plate, plate colour, engine, owner, policy
	 * expiry, vehicle image and policy image; all must be non-null since length() is called on
	 * each.
	 */
	public boolean checkEE() {
		if (Plate.length() < 1)
			return false;
		if (PlateColor.length() < 1)
			return false;
		if (Engine.length() < 1)
			return false;
		if (Owner.length() < 1)
			return false;
		if(PolicyExp.length() < 1)
			return false;
		if(VehicleImg.length() < 1)
			return false;
		if(PolicyImageStr.length() < 1)
			return false;		
		return true;
	}
	
	/**
	 * Stores the zero-based id as a one-based code, e.g. id 0 becomes "1"; setUseType and
	 * setPlateColor follow the same rule.
	 */
	public void setCarType(long id) {
		CarType = String.valueOf(id + 1);
	}
	
	public void setUseType(long id) {
		UseCharacter = String.valueOf(id + 1);
	}
	
	public void setPlateColor(long id) {
		PlateColor = String.valueOf(id + 1);
	}
	//车牌颜色String
		public int setColorSpIndex(String strColor) {
			// Returns a position for a colour name: the five known names give 0 to 4, anything
			// else gives 5.
			switch (strColor) {
			case "蓝":
				return 0;
			case "黄":
				return 1;
			case "绿":
				return 2;
			case "白":
				return 3;
			case "黑":
				return 4;
				default:
					return 5;
		}
		}
	/**
	 * Does not touch PolicyExp, CarTypeID, the policy, transport-certificate or relationship
	 * images, or VehicleIndex, which keep their field initialisers.
	 */
	private void reset() {
		Plate = ""; 
		PlateColor = ""; 
		Engine = "";  
		Owner = ""; 
		CarType = ""; 
		UseCharacter = "";
		VehicleImg = "";
		VehicleImgBtm = null;
		RoadTransCertNo = ""; 
		RoadTransCertExp = "";
		GoodsName = ""; 
		OldCardId = ""; 
		OPType = "";
	}
	
	public Vehicle() {
		reset();
	}
	 
	public String Plate="";   //车牌号
	public String PlateColor=""; //车牌牌色
	public String Engine="";  //发动机号
	public String Owner="";   //车主姓名
	public String CarType=""; //车型
	public String CarTypeID="";//车型ID
	public String UseCharacter=""; //使用性质
	public String VehicleImg="";
	public Bitmap VehicleImgBtm=null;
	public String RoadTransCertNo=""; //道路运输证号
	public String RoadTransCertExp="";//有效日期
	public String PolicyExp="";       //保险单有效日期 
	public String GoodsName="";   //货物名称
	public String OldCardId=""; //原务工证号
	public String OPType=""; 
	public String VehicleIndex;
	
	public String RoadTransCertImageStr="";
	public String PolicyImageStr="";
	public String RelationshipImage="";
	public String Passno_Perso;
	
	public Bitmap PolicyImg;
	public Bitmap RoadTransCertImg;
	public Bitmap RelationshipImg;

	
}
