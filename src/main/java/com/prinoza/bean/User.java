/*
 * Holds one user's profile as mutable public fields, with setters that turn string codes into
 * display labels or normalised codes. Field initialisers run first, then the constructor blanks
 * the verification, contact and QR fields, and its final reset() blanks the identity fields, so
 * each String those touch starts empty and each Bitmap null. Later, resetInfo() clears the
 * post-verification and contact data while keeping identity.
 */
package com.prinoza.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class User implements Serializable {
	
	/**
	 * Clears only the post-verification and first-contact fields; identity fields and flags stay,
	 * and CompanyID, ContractorComNameID, Flag and account_status are not touched.
	 */
	public void resetInfo(){		
		//实名认证完成后可查询信息
		OldCardId = "";
		Company = "";
		Occupation = "";
		DrvLicFileNo = "";
		DrvLicType = "";
		RoadCertType = "";
		RoadCertNo = "";
		RoadCertImg = "";
		RoadCertImgBtm = null;
		CertExpDate = "";		
		
		ContractorCardId = "";
		ContractorName = "";
		OpType = ""; 
		
		Address = "";
		ContactName = "";
		ContactPhone = "";
		ContactShip = "";
	}
	
	/**
	 * Blanks the identity fields, then repeats resetInfo's list; a field added to one list is not
	 * cleared by the other. Region, NativePlace and UserLevel are left alone.
	 */
	private void reset() {
		UserName = "";  //用户名
		IdAccount = ""; //身份证件号	
		TelNumber = "";  //电话号码
		FullName = ""; //姓名
		Gender = "";	//性别
		IdType = ""; //证件类型
		IdTypeStr = ""; // 字符串
		IdNumber = "";  //证件号码
		RegisterWay = "";  //注册方式
		IvtCode = "";  //邀请码
		Email = "";
		OpTime = "";
		isVerified = isManager = false;
		
		ImgStr = "";
		ImgBtm = null;
		
		//实名认证完成后可查询信息
		OldCardId = "";
		Company = "";
		Occupation = "";
		DrvLicFileNo = "";
		DrvLicType = "";
		RoadCertType = "";
		RoadCertNo = "";
		RoadCertImg = "";
		RoadCertImgBtm = null;
		CertExpDate = "";		
		
		ContractorCardId = "";
		ContractorName = "";
		OpType = ""; 
		
		Address = "";
		ContactName = "";
		ContactPhone = "";
		ContactShip = "";
	}
	
	/**
	 * Fields set neither here nor in reset() keep their initialiser: Region and NativePlace stay
	 * empty, UserLevel and ContractorComName null, GenderIn 0.
	 */
	public User() {
		isVerified = false;
		isManager = false;
		
		ImgStr = "";
		ImgBtm = null;
		
		//实名认证完成后可查询信息
		account_status = "";
		OldCardId = "";
		Company = "";
		CompanyID = "";
		ContractorComNameID = "";
		Occupation = "";
		DrvLicFileNo = "";
		DrvLicType = "";
		RoadCertType = "";
		RoadCertNo = "";
		RoadCertImg = "";
		RoadCertImgBtm = null;
		CertExpDate = "";		
		ContractorCardId = "";
		ContractorName = "";
		OpType = ""; 
		Flag = "";
		
		Address = "";
		ContactName = "";
		ContactPhone = "";
		ContactShip = "";
		
		QRCodeValue = "";
		CompanyType = "";
		companyFlag = false;
		// Runs last, so the identity fields and both flags end up cleared whatever was set above.
		reset();
	}
	
	public void setImage(String str, Bitmap btm) {
		ImgStr = str;
		ImgBtm = btm;
	}
	
	public  void resetImage() {
		ImgStr = "";
		ImgBtm = null;
	}
	
	/**
	 * Only 1 and 2 are mapped; any other value leaves Gender as it was.
	 */
	public void setGender(int i) {
		switch (i) {
		case 1:
			Gender = "男";
			break;
		case 2:
			Gender = "女";
			break;
		}
	}
	
	/**
	 * Only codes 00, 03 and 09 are mapped to labels; other codes leave account_status unchanged,
	 * and null throws since a String switch dereferences it.
	 */
	public void setaccount_status(String status){
		switch (status) {
		case "00":
			account_status = "正常";
			break;
		case "03":
			account_status = "挂失";
			break;
		case "09":
			account_status = "锁定";
			break;		
		}
	}
	//证件类型String
	public void setIdTypeStr(String s) {
		// Turns a two-character ID type code, as produced by setIdType, into its label; codes
		// outside 01 to 0B leave IdTypeStr unchanged.
		switch (s) {
		case "01":
			IdTypeStr = "居民身份证";
			break;
		case "02":
			IdTypeStr = "港澳居民证";
			break;
		case "03":
			IdTypeStr = "台湾居民证";
			break;
		case "04":
			IdTypeStr = "护照";
			break;
		case "05":
			IdTypeStr = "港澳通行证";
			break;
		case "06":
			IdTypeStr = "台湾通行证";
			break;
		case "07":
			IdTypeStr = "军官证";
			break;
		case "08":
			IdTypeStr = "学生证";
			break;
		case "09":
			IdTypeStr = "驾驶证";
			break;
		case "0A":
			IdTypeStr = "社保卡";
			break;
		case "0B":
			IdTypeStr = "其他有效证件";
			break;
		}
	}
	
	/**
	 * Turns a zero-based choice index into the two-character code, e.g. "9" gives "0A" and "10"
	 * gives "0B"; other input leaves IdType unchanged.
	 */
	public void setIdType(String s) {
		switch (s) {
		case "0":
			IdType = "01";
			break;
		case "1":
			IdType = "02";
			break;
		case "2":
			IdType = "03";
			break;
		case "3":
			IdType = "04";
			break;
		case "4":
			IdType = "05";
			break;
		case "5":
			IdType = "06";
			break;
		case "6":
			IdType = "07";
			break;
		case "7":
			IdType = "08";
			break;
		case "8":
			IdType = "09";
			break;
		case "9":
			IdType = "0A";
			break;
		case "10":
			IdType = "0B";
			break;
		}
	}
	
	/**
	 * Only the exact string "1" sets the flag; anything else clears it, and a null argument
	 * throws.
	 */
	public void setIsVerified(String s) {
		if (s.equals("1"))
			isVerified = true;
		else
			isVerified = false;
	}
	
	/**
	 * Only "01" marks the user as an enterprise manager.
	 */
	public void setIsManager(String s) {
		if (s.equals("01"))
			isManager = true;
		else
			isManager = false;
	}
	public void setIdNumber(String s){
		IdNumber = s;
	}
	public void setCompanyFlag(boolean flag) {
		companyFlag = flag;
	}
	public boolean getCompanyFlag() {
		return companyFlag;
	}
	public void setIdTypeCode(String s){
		IdType = s;
	}
	public String getIdNumber(){
		return IdNumber;
	}
	public String getIdType(){
		return IdType;
	}
	public String account_status;
	
	//个人基本信息
	public String UserName = "";  //用户名
	public String IdAccount = ""; //身份证件号(务工证号)
	public String TelNumber = "";  //电话号码
	public String FullName = ""; //姓名
	public String Gender;	//性别
	public String IdType = ""; //证件类型
	public String IdTypeStr = ""; //证件类型-字符串
	public String IdNumber = "";  //证件号码
	public String Region = "";  //现居住地
	public String NativePlace = "";  //籍贯
	public String RegisterWay = "";  //注册方式
	public String IvtCode = "";  //邀请码
	public String Email = "";  //邮箱
	public String OpTime = "";  //操作时间
	public String UserLevel;//用户级别
	public Boolean isVerified;  //是否实名认证
	public Boolean isManager;   //是否企业管理员
	
	/**
	 * Boxed Boolean: getCompanyFlag unboxes it, so it must be non-null; the constructor sets it to
	 * false.
	 */
	public Boolean companyFlag;
	
	//二维码
	public String QRCodeValue;
	public String CompanyType;//企业类型
	
	//实名认证信息
	public int GenderIn;
	public String ImgStr;
	public Bitmap ImgBtm;
	
	//实名认证完成后可查询信息
	public String OldCardId;  //原务工证号
	public String Company;  //所属企业
	public String CompanyID;
	public String ContractorComName;//承包商名称
	public String ContractorComNameID;
	public String Occupation;  //所属工种
	public String DrvLicFileNo;     //驾驶证档案编号
	public String DrvLicType;   //准驾车型
	public String RoadCertType; //从业资格证类别
	public String RoadCertNo;  //从业资格证编号
	public String RoadCertImg;  //从业资格证图片
	public Bitmap RoadCertImgBtm;
	public String CertExpDate;  //证件截止日期
	
	public String ContractorCardId;  //承包商务工证号
	public String ContractorName;  //承包商姓名
	public String OpType;   //操作标志
	public String Flag;//员工在职状态
	
	//管理员获取未认证信息
	public String Address;  //第一联系人住址
	public String ContactName;  //第一联系人姓名
	public String ContactPhone;  //第一联系人电话
	public String ContactShip; //第一联系人关系
	
	public static boolean isPeoway=false;
}
