/*
 * Reads server reply strings into the app's beans, lists and the static fields of Global and
 * RgsBean, one public method per request code. Every reader goes through read, which parses the
 * text and runs a filling lambda only when ResultCode is "0". In that case read returns null; any
 * other code returns ResultMsg, and a JSONException returns the data_error resource string. List
 * replies go through rows, which feeds each element of one named array to a per-item lambda that
 * appends to the caller's list. recordJson and queryScore also sum a numeric field of their list
 * and show it in a TextView.
 */
package com.prinoza.webSE;

import android.content.Context;
import android.content.res.Resources;

import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Card;
import com.prinoza.bean.Collect;
import com.prinoza.bean.GetNotice;
import com.prinoza.bean.LogInOut;
import com.prinoza.bean.Notice;
import com.prinoza.bean.RgsBean;
import com.prinoza.global.Global;
import com.prinoza.bean.Company;
import com.prinoza.bean.Parameter;
import com.prinoza.bean.Personal;
import com.prinoza.bean.Record;
import com.prinoza.bean.Recovery;
import com.prinoza.bean.RsvKkbaHis;
import com.prinoza.bean.Score;
import com.prinoza.bean.User;
import com.prinoza.bean.Vehicle;
import com.prinoza.bean.Visitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the reply JSON of each request code. Each method returns null when the reply says
 * success (after filling what it is given) and the reply's message otherwise.
 */
public class DataParse {

    /**
     * A missing ResultCode reads as "" and so counts as failure; a missing ResultMsg then gives
     * "", which is still non-null.
     */
    private static String error(JSONObject json) {
        return "0".equals(json.optString("ResultCode")) ? null : json.optString("ResultMsg");
    }

    //A1008 实名认证
    public String verifyJson(Resources res, String json) {
        // The empty lambda makes this a pure result check, reused by the readers below whose
        // replies carry nothing but a result.
        return read(res, json, o -> {
        });
    }

    //A4002 用户查询
    public String queryUser(Context context, String json, User user) {
        return read(context.getResources(), json, o -> {
            user.UserName = o.optString("UserName");
            user.FullName = o.optString("FullName");
            // Gender is stored twice, through setGender and as the raw int GenderIn; optInt gives
            // 0 when the key is missing.
            user.setGender(o.optInt("Gender"));
            user.IdType = o.optString("IdType");
            // Must follow the IdType assignment, since it is handed the code just read.
            user.setIdTypeStr(user.IdType);
            user.IdNumber = o.optString("IdNumber");
            user.TelNumber = o.optString("TelNumber");
            user.Email = o.optString("Email");
            user.NativePlace = o.optString("NativePlace");
            user.Region = o.optString("Region");
            user.setIsVerified(o.optString("IsVerified"));
            user.setIsManager(o.optString("IsManager"));
            user.setaccount_status(o.optString("AccountStatus"));
            user.GenderIn = o.optInt("Gender");
            user.UserLevel = o.optString("UserLevel");
        });
    }

    //A1003 登录
    public String loginJson(Resources res, String json, LogInOut logInOut) {
        return read(res, json, o -> {
            logInOut.setUserName(o.optString("UserName"));
            logInOut.setRole(o.optString("Role"));
            logInOut.setManager(o.optString("Manager"));
            // IsVerified counts as true only for "1" and IsManager only for "01"; any other value,
            // or a missing key, gives false.
            logInOut.setIsVerified("1".equals(o.optString("IsVerified")));
            logInOut.setIsManager("01".equals(o.optString("IsManager")));
            logInOut.setRemain(o.optInt("Remain"));
            // The token flag is set only on a successful login, since read skips this lambda on
            // failure.
            logInOut.setToken(true);
        });
    }

    //A1019 忘记密码：验证码发往的手机号和下一步的凭据
    public String resetPsd(Resources res, String json) {
        return read(res, json, o -> {
            // Kept in static Global fields under the same keys that DataBuild.newPsd sends in the
            // A1020 request.
            Global.phoneNum = o.optString("CodePhone");
            Global.PwdDefault = o.optString("PwdDefault");
        });
    }

    //A1020 设置新密码（只看结果）
    public String getMsgCode(Resources res, String json) {
        return verifyJson(res, json);
    }

    //A1017 更换手机号（只看结果）
    public String pwdUpdate(Resources res, String json) {
        return verifyJson(res, json);
    }

    //A4022 公告和消息；Global.newNotice 为未读消息数
    public String queryNotice(Context context, String json, List<GetNotice> notices) {
        return read(context.getResources(), json, o -> {
            // A missing Notices array throws here, and the whole reply then becomes the data_error
            // message.
            JSONArray list = o.getJSONArray("Notices");
            // The unread count restarts only on success; on failure it keeps its old value.
            Global.newNotice = 0;
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                GetNotice notice = new GetNotice();
                notice.MessagID = item.optString("MessagID");
                notice.MessageType = item.optString("MessageType");
                notice.MessageTitle = item.optString("MessageTitle");
                notice.MessageContent = item.optString("MessageContent");
                notice.OPTime = item.optString("OPTime");
                notice.ProcFlag = item.optString("ProcFlag");
                // Counts items with ProcFlag "1" whose MessageType is not "02". For example, flags
                // 1, 1, 0 with types 01, 02, 01 give a count of 1.
                if ("1".equals(notice.ProcFlag) && !"02".equals(notice.MessageType)) Global.newNotice++;
                // Items are appended; the caller's list is not cleared first.
                notices.add(notice);
            }
        });
    }

    //A4007 注册信息查询（工作信息）
    public String queryInfo(Context context, String json, User user) {
        return read(context.getResources(), json, o -> {
            user.OldCardId = o.optString("OldCardId");
            user.Occupation = o.optString("Occupation");
            user.Address = o.optString("Address");
            user.CompanyType = o.optString("CompanyType");
            user.Company = o.optString("Company");
            // CompanyCode lands in CompanyID and ContractorCode in ContractorComNameID.
            user.CompanyID = o.optString("CompanyCode");
            user.ContractorComName = o.optString("ContractorComName");
            user.ContractorComNameID = o.optString("ContractorCode");
            //办证申请信息
            user.Flag = o.optString("Flag");
            user.RoadCertType = o.optString("RoadCertType");
            user.RoadCertNo = o.optString("RoadCertNo");
            user.CertExpDate = o.optString("CertExpDate");
            user.DrvLicType = o.optString("DrvLicType");
            user.DrvLicFileNo = o.optString("DrvLicFileNo");
            user.ContractorName = o.optString("ContractorName");
            user.ContractorCardId = o.optString("ContractorCardId");
            user.ContactName = o.optString("ContactName");
            user.ContactPhone = o.optString("ContactPhone");
            user.ContactShip = o.optString("ContactShip");
        });
    }

    //A1010 等只带结果的应答
    public String reserveJson(Resources res, String json) {
        return common(res, json);
    }

    public String common(Resources res, String json) {
        return verifyJson(res, json);
    }

    //A4012 单位列表
    public String companyJson(Resources res, String json, List<Personal> personals) {
        return rows(res, json, "Companies", o -> {
            Personal personal = new Personal();
            // The name goes into companyName, not into the company field that DataBuild sends.
            personal.companyName = o.optString("Company");
            personal.CompanyCode = o.optString("CompanyCode");
            personals.add(personal);
        });
    }

    //W4014 承包商列表
    public String contractorJson(Resources res, String json, List<Company> companies) {
        return rows(res, json, "Contractors",
                o -> companies.add(new Company(o.optString("ContractorComName"), o.optString("ContractorCode"))));
    }

    //A4008 车辆列表（不带照片）
    public String queryVehicle(Resources res, String json, List<Vehicle> vehicles) {
        return vehicles(res, json, vehicles, false);
    }

    //A4008 车辆详情（带照片）
    public String queryVehicleDetail(Resources res, String json, List<Vehicle> vehicles) {
        return vehicles(res, json, vehicles, true);
    }

    //A9005 参数列表
    public String parameterJson(Resources res, String json, List<Parameter> parameters) {
        return rows(res, json, "Parameters", o -> {
            Parameter parameter = new Parameter();
            parameter.ID = o.optString("ID");
            parameter.parameter = o.optString("Parameter");
            parameters.add(parameter);
        });
    }

    //W4038 车型列表
    public String vehicleTypeJson(Resources res, String json, List<Vehicle> types) {
        return rows(res, json, "VehicleTypes", o -> {
            Vehicle type = new Vehicle();
            type.CarType = o.optString("CarType");
            type.CarTypeID = o.optString("CarTypeID");
            types.add(type);
        });
    }

    private String vehicles(Resources res, String json, List<Vehicle> vehicles, boolean images) {
        return rows(res, json, "Vehicles", o -> {
            Vehicle v = new Vehicle();
            v.VehicleIndex = o.optString("VehicleIndex");
            v.Owner = o.optString("Owner");
            v.Plate = o.optString("Plate");
            v.PlateColor = o.optString("PlateColor");
            v.Engine = o.optString("Engine");
            v.CarType = o.optString("CarType");
            v.UseCharacter = o.optString("UseCharacter");
            v.RoadTransCertNo = o.optString("RoadTransCertNo");
            v.RoadTransCertExp = o.optString("RoadTransCertExp");
            v.PolicyExp = o.optString("PolicyExp");
            v.GoodsName = o.optString("GoodsName");
            v.OldCardId = o.optString("OldCardId");
            // Photo fields are read only for the detail call; the list call leaves them as a new
            // Vehicle has them.
            if (images) {
                v.VehicleImg = o.optString("VehicleImg");
                v.PolicyImageStr = o.optString("PolicyImg");
                v.RoadTransCertImageStr = o.optString("RoadTransCertImg");
                v.RelationshipImage = o.optString("RelationshipImg");
            }
            vehicles.add(v);
        });
    }

    /**
     * Lets each lambda throw JSONException, so read can turn any parse failure inside it into the
     * data_error message.
     */
    private interface Row {
        void read(JSONObject o) throws JSONException;
    }

    //读应答：成功时交给 reply，否则返回应答的消息
    private static String read(Resources res, String json, Row reply) {
        try {
            JSONObject o = new JSONObject(json);
            if (error(o) == null) reply.read(o);
            return error(o);
        } catch (JSONException e) {
            // Only JSONException is caught, from a malformed string, a missing array or a
            // non-object item. Objects already filled before the failure keep what was written,
            // and other exceptions, such as from Integer.parseInt, pass through to the caller.
            return res.getString(R.string.data_error);
        }
    }

    //读应答中名为 key 的列表，每项交给 row
    private static String rows(Resources res, String json, String key, Row row) {
        return read(res, json, o -> {
            // getJSONArray throws when the key is absent or not an array, so a success reply
            // without the list still returns data_error. Rows added before a bad item stay in the
            // caller's list.
            JSONArray list = o.getJSONArray(key);
            for (int i = 0; i < list.length(); i++) row.read(list.getJSONObject(i));
        });
    }

    //A9003 注册须知
    public String userNotice(Resources res, String json, List<Notice> notices) {
        return rows(res, json, "Notices", o -> {
            Notice notice = new Notice();
            notice.Caption = o.optString("Caption");
            notice.Content = o.optString("Content");
            notice.InfoLevel = o.optString("InfoLevel");
            notices.add(notice);
        });
    }

    //A4003 用户名可用时为 null
    public String checkName(Resources res, String json) {
        return verifyJson(res, json);
    }

    //A1002 注册成功后记下账号
    public String rgsJson(Resources res, String json) {
        return read(res, json, o -> {
            // Stored in static RgsBean, next to the form values that DataBuild.rgsJson sent.
            RgsBean.idAccount = o.optString("IdAccount");
        });
    }

    //A2014 通行二维码图片
    public String qrCodeJson(Resources res, String json) {
        return read(res, json, o -> {
            // The QR image text is kept in Global, not returned.
            Global.QRCodebase64 = o.optString("QRCode");
        });
    }

    //A4005 预约记录，供单人预约填入最近一次的被访人
    public String rsvJson(Resources res, String json, List<Record> records) {
        return rows(res, json, "Records", o -> {
            Record record = new Record();
            record(record, o);
            records.add(record);
        });
    }

    //A9005 从业资格证类别（"13"），列表首项为"--请选择--"
    public String RoadEmpCertiTypeJson(Resources res, String json, List<Parameter> parameters) {
        // Both certificate lists parse the same Parameters shape through parameterJson and differ
        // here only in name.
        return parameterJson(res, json, parameters);
    }

    //A9005 准驾车型（"15"）
    public String CertiTypeJson(Resources res, String json, List<Parameter> parameters) {
        return parameterJson(res, json, parameters);
    }

    //A4009 卡证列表
    public String cardStatus(Resources res, String json, List<Card> cards) {
        return rows(res, json, "Cards", o -> {
            Card card = new Card();
            card.CardType = o.optString("CardType");
            card.AppointmentNo = o.optString("AppointmentNo");
            card.IdType = o.optString("IdType");
            card.IdNum = o.optString("IdNum");
            card.Plate = o.optString("Plate");
            card.PassNo = o.optString("PassNo");
            card.PickTime = o.optString("PickTime");
            card.ReturnTime = o.optString("ReturnTime");
            card.setStatus(o.optString("Status"));
            cards.add(card);
        });
    }

    //E4004 回收记录
    public String rsvCardJson(Resources res, String json, List<Recovery> recoveries) {
        return rows(res, json, "Recoveries", o -> {
            Recovery recovery = new Recovery();
            recovery.ASKRtNo = o.optString("ASKRtNo");
            recovery.ASKTime = o.optString("ASKTime");
            recovery.PersonnelNumber = o.optString("PersonnelNumber");
            recovery.PassNo = o.optString("PassNo");
            recovery.PlateNo = o.optString("PlateNo");
            recovery.RTLocation = o.optString("RTLocation");
            recovery.setStatus(o.optString("RTStatus"));
            recoveries.add(recovery);
        });
    }

    //A4005 的一条记录（rsvJson、recordJson、detailJson 共用）
    private static void record(Record record, JSONObject o) {
        record.RecordNo = o.optString("RecordNo");
        record.TransTime = o.optString("TransTime");
        record.Pass = o.optString("Pass");
        record.EE_name = o.optString("EE_name");
        record.EE_cardID = o.optString("EE_cardID");
        record.EE_company = o.optString("EE_company");
        record.Reason = o.optString("Reason");
        record.VisitDate = o.optString("VisitDate");
        record.NumOfPeople = o.optString("NumOfPeople");
        record.NumOfCar = o.optString("NumOfCar");
        // setWay receives the raw Way code, such as the "00" that DataBuild.reserveJson sends.
        record.setWay(o.optString("Way"));
    }

    //A4005 当月记录，total 显示条数与人次
    public String recordJson(Resources res, String json, List<Record> records, TextView total) {
        String error = rsvJson(res, json, records);
        if (error != null) return error;
        int people = 0;
        // Sums over the whole list, including records that were in it before this call, so records
        // with 2 and 3 people show a count of 2 and 5 people. A NumOfPeople that is empty or not a
        // plain integer throws NumberFormatException to the caller.
        for (Record record : records) people += Integer.parseInt(record.NumOfPeople);
        total.setText(res.getString(R.string.hst_month_count, records.size(), people));
        return null;
    }

    //证件类型有账号代码 "01".."0B" 和序号 "1".."11" 两种写法，统一为序号
    private static String idType(String type) {
        // Codes with a leading zero are read as hex and the rest as decimal: "0B" gives "11", "09"
        // gives "9", and "11" stays "11". An empty type throws NumberFormatException, which read
        // does not catch.
        return String.valueOf(Integer.parseInt(type, type.startsWith("0") ? 16 : 10));
    }

    //来访人员，证件类型存为名称
    private static List<Visitor> visitors(Context context, JSONObject o) throws JSONException {
        List<Visitor> visitors = new ArrayList<>();
        JSONArray list = o.getJSONArray("Visitors");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Visitor visitor = new Visitor();
            // reset runs before any field is set, so whatever it assigns to these fields is
            // overwritten by the reply values.
            visitor.reset();
            visitor.Name = item.optString("Name");
            visitor.Phone = item.optString("Phone");
            visitor.setType(context.getResources().getStringArray(R.array.id_type), idType(item.optString("IdType")));
            visitor.IdNumber = item.optString("IdNumber");
            visitor.Company = item.optString("Company");
            visitor.isCar = item.optInt("isCar");
            // Plate, PlateColor and EngineNo land on the Visitor itself, whereas
            // DataBuild.reserveJson reads them from v.vehicle.
            visitor.Plate = item.optString("Plate");
            visitor.PlateColor = item.optString("PlateColor");
            visitor.EngineNo = item.optString("EngineNo");
            visitor.setStatus(item.optString("Status"));
            visitor.RefuseReason = item.optString("RefuseReason");
            visitors.add(visitor);
        }
        return visitors;
    }

    //A4006 预约明细与来访人员；visiFlg 使明细只取一次
    public String detailJson(Context context, String json, Record rec) {
        return read(context.getResources(), json, o -> {
            record(rec, o);
            rec.visitors = visitors(context, o);
            // Set last, so it turns true only when the record and every visitor were read. A bad
            // Visitors array leaves it unchanged, though the record fields are already filled.
            rec.visiFlg = true;
        });
    }

    //A4014 待采集的来访记录，ER_idType 为序号
    public String queryCollect(Resources res, String json, List<Collect> collects) {
        return rows(res, json, "Collects", o -> {
            Collect collect = new Collect();
            collect.RecordNo = o.optString("RecordNo");
            collect.NumOfPeople = o.optString("NumOfPeople");
            collect.NumOfCar = o.optString("NumOfCar");
            // VisitDate is kept as ReserveDate and the visitor's Name as ER_name.
            collect.ReserveDate = o.optString("VisitDate");
            collect.Pass = o.optString("Pass");
            collect.Reason = o.optString("Reason");
            collect.EE_company = o.optString("EE_company");
            collect.EE_name = o.optString("EE_name");
            collect.EE_cardID = o.optString("EE_cardID");
            collect.ER_name = o.optString("Name");
            // Stored as a decimal sequence number, the form that DataBuild.collectUpload sends
            // back as IdType.
            collect.ER_idType = idType(o.optString("IdType"));
            collect.ER_idNum = o.optString("IdNumber");
            collect.setStatus(o.optString("Status"));
            collects.add(collect);
        });
    }

    //A1014 采集上传（只看结果）
    public String collectUpload(Resources res, String json) {
        return common(res, json);
    }

    //A4010 扣分记录，total 显示当月扣分合计
    public String queryScore(Resources res, String json, List<Score> scores, TextView total) {
        String error = rows(res, json, "Scores", o -> {
            Score score = new Score();
            score.CardID = o.optString("CardID");
            score.CardType = o.optString("CardType");
            score.DeductScore = o.optString("DeductScore");
            score.DeductDate = o.optString("DeductDate");
            score.DeductReason = o.optString("DeductReason");
            scores.add(score);
        });
        if (error != null) return error;
        int sum = 0;
        // Same summing as recordJson: scores 2 and 3 show a total of 5, and an empty DeductScore
        // throws NumberFormatException.
        for (Score score : scores) sum += Integer.parseInt(score.DeductScore);
        total.setText(res.getString(R.string.score_total, sum));
        return null;
    }

    //W4005 开卡履历
    public String KKBAHisJson(Resources res, String json, List<RsvKkbaHis> histories) {
        return rows(res, json, "Records", o -> {
            RsvKkbaHis history = new RsvKkbaHis();
            history.RecordNo = o.optString("RecordNo");
            history.Reason = o.optString("Reason");
            history.NumOfPeople = o.optString("NumOfPeople");
            history.VisitDate = o.optString("VisitDate");
            history.setWay(o.optString("Way"));
            histories.add(history);
        });
    }

    //W4006 开卡明细与来访人员
    public String kkbadetailJson(Context context, String json, RsvKkbaHis rsv) {
        return read(context.getResources(), json, o -> {
            // Fills only these fields and the visitors; the rest of rsv keeps what KKBAHisJson
            // set.
            rsv.EE_name = o.optString("EE_name");
            rsv.EE_company = o.optString("EE_company");
            rsv.NumOfCar = o.optString("NumOfCar");
            rsv.visitors = visitors(context, o);
        });
    }
}
