/*
 * Turns form values and beans into JSON request bodies, one public method per request code, each
 * returning the body as a string. Every body is produced by the private build, which takes
 * alternating key and value arguments. reserveJson also builds one object per visitor and nests
 * them as an array. The class holds no state, and rgsJson is the only method that reads static
 * fields (of RgsBean) instead of arguments.
 */
package com.prinoza.webSE;

import com.prinoza.bean.Collect;
import com.prinoza.bean.Feel;
import com.prinoza.bean.LogInOut;
import com.prinoza.bean.Personal;
import com.prinoza.bean.RgsBean;
import com.prinoza.bean.Record;
import com.prinoza.bean.Recovery;
import com.prinoza.bean.User;
import com.prinoza.bean.Vehicle;
import com.prinoza.bean.Visitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request JSON of each request code.
 */
public class DataBuild {

    /**
     * Keys sit at even positions and each value at the next position, so ("UserName", "a",
     * "Password", "b") gives {"UserName":"a","Password":"b"} and no arguments give "{}". An odd
     * count throws ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException,
     * and neither is caught here.
     */
    private String build(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            // org.json removes a key whose value is null, so optional fields left null are absent
            // from the request; a repeated key keeps its last value.
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            // A JSONException ends the loop early, and the pairs put before it are still returned
            // in the body.
            e.printStackTrace();
        }
        return json.toString();
    }

    //A1008 实名认证
    public String verifyJson(User user) {
        // Gender is sent from the integer GenderIn and the photo from ImgStr.
        return build("UserName", user.UserName, "FullName", user.FullName, "Gender", user.GenderIn,
                "IdType", user.IdType, "IdNumber", user.IdNumber, "NativePlace", user.NativePlace,
                "Region", user.Region, "Photo", user.ImgStr);
    }

    //A4002 用户查询
    public String queryUser(String userName) {
        return build("UserName", userName);
    }

    //A1003 登录
    public String loginJson(String userName, String password) {
        return build("UserName", userName, "Password", password);
    }

    //A1019 忘记密码：获取验证码
    public String resetPsd(String phone) {
        return build("TelNumber", phone);
    }

    //A1020 忘记密码：设置新密码
    public String newPsd(String phone, String pwdDefault, String phoneNum, String code, String newPwd) {
        // The keys PwdDefault and CodePhone match the ones DataParse.resetPsd reads from the A1019
        // reply into Global.
        return build("TelNumber", phone, "PwdDefault", pwdDefault, "CodePhone", phoneNum, "Code", code, "Password", newPwd);
    }

    //A1017 更换手机号
    public String phoneUpdate(LogInOut logInOut, String newPhone, String oldPhone, String pwd) {
        // The user name comes from the login session object, not from an argument.
        return build("UserName", logInOut.getUserName(), "TelNumber", newPhone, "OldTelNumber", oldPhone, "Password", pwd);
    }

    //A9004 意见反馈
    public String userFeel(String userName, Feel feel) {
        return build("UserName", userName, "Feel_Type", feel.Feel_Type, "Feel_Content", feel.Feel_Content, "Feel_Mem", feel.Feel_Mem);
    }

    //A4022 公告和消息
    public String getnotice(String userName, String type) {
        return build("UserName", userName, "QueryType", type);
    }

    //A1022 消息已读
    public String sendnotice(String userName, String messageId) {
        return build("UserName", userName, "MessagID", messageId);
    }

    //A4007 注册信息查询（工作信息）
    public String queryInfo(String userName, String idNumber, String idType) {
        return build("UserName", userName, "IdNumber", idNumber, "IdType", idType);
    }

    //A1010 个人信息修改
    public String personalCommit(String userName, Personal personal) {
        // contractorName is always sent as ContractorComName, but as ContractorName only when
        // contractorCardId is non-null, because a null value drops the key. OldCardImg carries
        // policyImg.
        return build("UserName", userName, "OldCardId", personal.oldCardId, "Occupation", personal.Profession,
                "Address", personal.address, "CompanyType", personal.CompanyType, "Company", personal.company,
                "CompanyCode", personal.CompanyCode, "ContractorComName", personal.contractorName,
                "ContractorCode", personal.contractorCode,
                //办证申请信息（PeopleCardApplyEdit）
                "RoadCertType", personal.certType, "RoadCertNo", personal.certNo, "CertExpDate", personal.certDate,
                "ContractorName", personal.contractorCardId == null ? null : personal.contractorName,//经营户姓名，与其身份证号同在办证申请中
                "ContractorCardId", personal.contractorCardId, "ContactName", personal.contactName,
                "ContactPhone", personal.contactPhone, "ContactShip", personal.contactShip,
                "DrvLicFileNo", personal.drvLicenceFile, "DrvLicType", personal.drvLicenceType,
                "OldCardImg", personal.policyImg, "RoadCertImg", personal.certImg);
    }

    //A4012 单位查询：按代码、名称
    public String companyInfo(String companyCode, String company) {
        return build("CompanyCode", companyCode, "Company", company);
    }

    //A4012 单位查询：按通行证号的字母
    public String companyletterInfo(String shortLetter) {
        return build("ShortLetter", shortLetter);
    }

    //W4014 业主单位的承包商
    public String contractorInfo(String userName, String contractorName, String contractorCode, String companyCode) {
        return build("UserName", userName, "ContractorComName", contractorName, "ContractorCode", contractorCode,
                "CompanyCode", companyCode);
    }

    //A4008 车辆查询，车牌与发动机号为空时查全部
    public String queryVehicle(String userName, String fullName, String idNumber, String idType, String plate, String engine) {
        // A plate or engine passed as null is left out of the body entirely rather than sent
        // empty.
        return build("UserName", userName, "FullName", fullName, "IdNumber", idNumber, "IdType", idType,
                "Plate", plate, "Engine", engine);
    }

    //A9005 参数查询，kind "12" 为车辆使用性质
    public String parameterInfo(String kind) {
        return build("Kind", kind);
    }

    //W4038 车型查询
    public String vehicleType(String userName) {
        return build("UserName", userName);
    }

    //A1011 车辆管理，opType "1" 添加 "2" 修改
    public String vehicleJson(Vehicle vehicle, String userName, String opType) {
        // Add and edit share this body and differ only in OpType; a null VehicleIndex is left out.
        return build("UserName", userName, "OpType", opType, "VehicleIndex", vehicle.VehicleIndex,
                "Owner", vehicle.Owner, "Plate", vehicle.Plate, "PlateColor", vehicle.PlateColor,
                "Engine", vehicle.Engine, "CarType", vehicle.CarType, "UseCharacter", vehicle.UseCharacter,
                "RoadTransCertNo", vehicle.RoadTransCertNo, "RoadTransCertExp", vehicle.RoadTransCertExp,
                "PolicyExp", vehicle.PolicyExp, "GoodsName", vehicle.GoodsName, "OldCardId", vehicle.OldCardId,
                "VehicleImg", vehicle.VehicleImg, "PolicyImg", vehicle.PolicyImageStr,
                "RoadTransCertImg", vehicle.RoadTransCertImageStr, "RelationshipImg", vehicle.RelationshipImage);
    }

    //A9003 注册须知
    public String userNotice(String type) {
        return build("QueryType", type);
    }

    //A1009 注册：获取短信验证码
    public String getMsgCode(String phone) {
        return build("TelNumber", phone);
    }

    //A4003 注册：检查用户名
    public String checkName(String userName) {
        return build("UserName", userName);
    }

    //A1002 注册
    public String rgsJson() {
        // Reads the registration form from RgsBean's static fields, so they must be filled before
        // this call. RegisterWay is "2" when isCodeWay is true and "1" otherwise.
        return build("UserName", RgsBean.userName, "Password", RgsBean.userPwd, "Email", RgsBean.eMail,
                "RegisterWay", RgsBean.isCodeWay ? "2" : "1", "TelNumber", RgsBean.phone,
                "Code", RgsBean.vctCode, "IvtCode", RgsBean.ivtCode);
    }

    //A1004 修改密码
    public String pwdUpdate(LogInOut logInOut, String newPwd, String oldPwd) {
        return build("UserName", logInOut.getUserName(), "Password", newPwd, "OldPassword", oldPwd);
    }

    //A2014 通行二维码
    public String qrCodeJson(String userName) {
        return build("UserName", userName);
    }

    //A1005 预约（单人、团队）：被访人、来访日期和每位来访人员
    public String reserveJson(String userName, Record record) {
        // Each visitor becomes its own JSONObject in this array, nested under Visitors; an empty
        // visitors list sends an empty array.
        JSONArray visitors = new JSONArray();
        for (Visitor v : record.visitors) {
            try {
                // Each visitor map is built as a string by build and parsed back into an object.
                // The vehicle fields are read from v.vehicle, so every visitor needs a non-null
                // vehicle whatever isCar holds.
                visitors.put(new JSONObject(build("Name", v.Name, "Phone", v.Phone, "IdType", v.IdType,
                        "IdNumber", v.IdNumber, "Company", v.Company, "GenderIn", v.GenderIn, "isCar", v.isCar,
                        "Plate", v.vehicle.Plate, "PlateColor", v.vehicle.PlateColor, "EngineNo", v.vehicle.Engine,
                        "Photo", v.ImgStr)));
            } catch (JSONException e) {
                // A visitor whose JSON fails to parse back is skipped, and the rest are still
                // sent.
                e.printStackTrace();
            }
        }
        // Way is always "00" here, and the JSONArray is put as a nested value, not as text.
        return build("UserName", userName, "EE_name", record.EE_name, "EE_cardID", record.EE_cardID,
                "EE_company", record.EE_company, "Reason", record.Reason, "VisitDate", record.VisitDate,
                "Way", "00", "Visitors", visitors);
    }

    //A2013 VIP预约，内容同 A1005
    public String reserveVIPJson(String userName, Record record) {
        // Produces exactly the A1005 body, Way "00" included.
        return reserveJson(userName, record);
    }

    //A4005 预约记录：日期 yyyyMMdd，含首尾
    public String recordJson(String userName, String manager, String startDate, String endDate) {
        return build("UserName", userName, "Manager", manager, "StartDate", startDate, "EndDate", endDate);
    }

    //A2011 人员通行证申请
    public String peopleCardCommit(String userName, Personal personal, User user, String companyCode) {
        // The company name comes from personal while its code comes from the argument, and the
        // photo from user.ImgStr.
        return build("UserName", userName, "Company", personal.company, "CompanyCode", companyCode,
                "Occupation", personal.Profession, "Address", personal.address, "ManagerName", personal.managerName,
                "ManagerCardId", personal.managerCardId, "Photo", user.ImgStr);
    }

    //A2012 车辆通行证申请
    public String carCardCommit(String userName, Personal personal, Vehicle vehicle, User user) {
        // PersonPassNo is taken from vehicle.Passno_Perso and PolicyExp from vehicle; the
        // certificate, manager and image fields come from personal.
        return build("UserName", userName, "VehicleIndex", vehicle.VehicleIndex, "Plate", vehicle.Plate,
                "PersonPassNo", vehicle.Passno_Perso, "Supercargo", personal.Supercargo, "Escortcert", personal.Escortcert,
                "RoadCertType", personal.certType, "RoadCertNo", personal.certNo, "CertExpDate", personal.certDate,
                "DrvLicType", personal.drvLicenceType, "DrvLicFileNo", personal.drvLicenceFile,
                "ManagerName", personal.managerName, "ManagerCardId", personal.managerCardId,
                "OldCardId", personal.oldCardId, "PolicyExp", vehicle.PolicyExp, "PolicyImg", personal.policyImg,
                "RoadCertImg", personal.certImg);
    }

    //A4009 卡证状态
    public String cardStatus(String userName) {
        return build("UserName", userName);
    }

    //A1012 卡激活：二维码和人脸照片
    public String scanJson(User user) {
        return build("UserName", user.UserName, "QRCodeValue", user.QRCodeValue, "Photo", user.ImgStr);
    }

    //E1004 卡证回收
    public String cardRecovery(String userName, Recovery recovery) {
        return build("UserName", userName, "PersonnelNumber", recovery.PersonnelNumber, "PassNo", recovery.PassNo,
                "PlateNo", recovery.PlateNo, "RTLocation", recovery.RTLocation);
    }

    //E4004 回收记录，日期 yyyyMMdd
    public String CardRecRequireJson(String userName, String startDate, String endDate) {
        return build("UserName", userName, "StartDate", startDate, "EndDate", endDate);
    }

    //E1005 回收复核
    public String cardReviewJson(String userName, Recovery recovery, String passNo) {
        // PassNo comes from the passNo argument, not from recovery.PassNo.
        return build("UserName", userName, "ASKRtNo", recovery.ASKRtNo, "PassNo", passNo);
    }

    //A4005 待审核记录（管理人员），日期 yyyyMMdd
    public String rsvVerirfJson(String userName, String manager, String startDate, String endDate) {
        // Same keys as recordJson, plus Review "1".
        return build("UserName", userName, "Manager", manager, "StartDate", startDate, "EndDate", endDate, "Review", "1");
    }

    //A4006 预约明细
    public String detailJson(String userName, String recordNo) {
        return build("UserName", userName, "RecordNo", recordNo);
    }

    //A1013 预约审核，procResult "01" 通过 "11" 拒绝
    public String infoResultJson(String userName, String procResult, String procReason, Visitor visitor, String recordNo) {
        // Names one visitor of the record by Name and IdNumber, alongside the result and reason.
        return build("UserName", userName, "ProcResult", procResult, "ProcReason", procReason, "RecordNo", recordNo,
                "Name", visitor.Name, "IdNumber", visitor.IdNumber);
    }

    //A4014 走访采集：按证件查来访记录，idType 为序号 "1".."11"
    public String PhotoCommit(String idType, String idNum) {
        return build("IdType", idType, "IdNumber", idNum);
    }

    //A1014 走访采集：上传一条记录的照片
    public String collectUpload(String userName, Collect collect) {
        // ER_idType is sent as IdType in the decimal sequence form that DataParse.queryCollect
        // stores.
        return build("UserName", userName, "RecordNo", collect.RecordNo, "IdType", collect.ER_idType,
                "IdNumber", collect.ER_idNum, "Photo", collect.ImgStr);
    }

    //A4010 扣分记录，日期 yyyyMMdd
    public String queryScore(String userName, String startDate, String endDate) {
        return build("UserName", userName, "StartDate", startDate, "EndDate", endDate);
    }

    //W4005 开卡履历，日期 yyyyMMdd
    public String KKBAJson(String userName, String idNumber, String startDate, String endDate) {
        return build("UserName", userName, "IdNumber", idNumber, "StartDate", startDate, "EndDate", endDate);
    }

    //W4006 开卡明细
    public String kkbadetailJson(String recordNo) {
        return build("RecordNo", recordNo);
    }
}
