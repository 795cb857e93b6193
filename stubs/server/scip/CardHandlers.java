/*
 * Handlers of the pass cards: applications (A2011 personal, A2012 vehicle) stored as cards with a
 * status ("00" not picked up, "11" picked up, "10" returned), the account's cards (A4009), card
 * activation (A1012), recoveries (E1004 submit, E4004 list, E1005 review: RTStatus "1" -> "2"),
 * and the pass application data that A1010 and A4007 carry beside the work data (store key passInfo).
 */
package scip;

import static scip.ScipServer.copy;
import static scip.ScipServer.fail;
import static scip.ScipServer.isImage;
import static scip.ScipServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class CardHandlers {
    private static final String[] PASS = {"Flag", "RoadCertType", "RoadCertNo", "CertExpDate", "DrvLicType", "DrvLicFileNo",
            "ContractorName", "ContractorCardId", "ContactName", "ContactPhone", "ContactShip", "OldCardImg", "RoadCertImg"};
    private final ScipServer server;

    CardHandlers(ScipServer server) {
        this.server = server;
        ScipServer.Handler work = server.handlers.get("A1010"), info = server.handlers.get("A4007");
        server.handlers.put("A1010", r -> {
            JSONObject answer = work.handle(r);
            if (answer.getString("ResultCode").equals("0")) {
                for (String key : PASS) {//Flag is the site's; an empty photo leaves the stored one
                    String value = r.optString(key, null);
                    if (value != null && !key.equals("Flag") && !(value.isEmpty() && key.endsWith("Img"))) passInfo(r).put(key, value);
                }
            }
            return answer;
        });
        server.handlers.put("A4007", r -> {
            JSONObject answer = info.handle(r);
            if (answer.getString("ResultCode").equals("0")) copy(passInfo(r), answer, PASS);
            return answer;
        });
        server.handlers.put("A2011", this::applyPerson);
        server.handlers.put("A2012", this::applyVehicle);
        server.handlers.put("A4009", r -> server.account(r) == null ? fail("用户不存在")
                : ok().put("Cards", find("cards", "UserName", r.optString("UserName"))));
        server.handlers.put("A1012", this::activate);
        server.handlers.put("E1004", this::recover);
        server.handlers.put("E4004", this::recoveries);
        server.handlers.put("E1005", this::review);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private JSONObject passInfo(JSONObject request) throws JSONException {
        JSONObject all = server.store.getJSONObject("passInfo");
        if (!all.has(request.getString("UserName"))) all.put(request.getString("UserName"), new JSONObject());
        return all.getJSONObject(request.getString("UserName"));
    }

    /** The entries of a store list whose key holds value. */
    private JSONArray find(String list, String key, String value) throws JSONException {
        JSONArray all = server.store.getJSONArray(list), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) found.put(all.getJSONObject(i));
        }
        return found;
    }

    private JSONObject verified(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        return account != null && account.optString("IsVerified").equals("1") ? account : null;
    }

    /** Why the manager named in the request is refused, or null when an account manages with that name and ID. */
    private String manager(JSONObject request) {
        for (JSONObject account : server.accounts.values()) {
            if (account.optString("IsManager").equals("01") && !request.optString("ManagerCardId").isEmpty()
                    && account.optString("IdNumber").equals(request.optString("ManagerCardId"))
                    && account.optString("FullName").equals(request.optString("ManagerName"))) return null;
        }
        return "管理人信息不符";
    }

    /** Stores the application as a card not yet picked up, with a new application and pass number. */
    private JSONObject store(JSONObject account, JSONObject request, String type, String plate) throws JSONException {
        JSONArray cards = server.store.getJSONArray("cards");
        JSONArray own = find("cards", "UserName", account.getString("UserName"));
        for (int i = 0; i < own.length(); i++) {
            JSONObject card = own.getJSONObject(i);
            if (card.getString("CardType").equals(type) && card.getString("Plate").equals(plate)
                    && card.getString("Status").equals("00")) return fail("已有未领取的申请");
        }
        String no = String.format("%04d", cards.length() + 1);
        cards.put(new JSONObject(request.toString()).put("CardType", type).put("AppointmentNo", "SQ" + no)
                .put("IdType", account.optString("IdType")).put("IdNum", account.optString("IdNumber")).put("Plate", plate)
                .put("PassNo", "TX" + no).put("PickTime", "").put("ReturnTime", "").put("Status", "00"));
        return ok();
    }

    // A2011: a personal pass application
    private JSONObject applyPerson(JSONObject request) throws JSONException {
        JSONObject account = verified(request);
        if (account == null) return fail("请先实名认证");
        if (request.optString("Occupation").isEmpty() || request.optString("Address").isEmpty()) return fail("申请信息不完整");
        if (!isImage(request.optString("Photo"))) return fail("照片无效");
        String refused = manager(request);
        return refused != null ? fail(refused) : store(account, request, "人员证", "");
    }

    // A2012: a vehicle pass application for one of the account's vehicles
    private JSONObject applyVehicle(JSONObject request) throws JSONException {
        JSONObject account = verified(request);
        if (account == null) return fail("请先实名认证");
        JSONObject vehicle = null;
        JSONArray vehicles = find("vehicles", "UserName", account.getString("UserName"));
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).optString("VehicleIndex").equals(request.optString("VehicleIndex"))) vehicle = vehicles.getJSONObject(i);
        }
        if (vehicle == null) return fail("车辆不存在");
        JSONArray passes = find("cards", "PassNo", request.optString("PersonPassNo"));
        if (passes.length() == 0 || !passes.getJSONObject(0).getString("UserName").equals(account.getString("UserName"))) {
            return fail("人员通行证号不符");
        }
        if (request.optString("PolicyExp").isEmpty()) return fail("请填写保险有效期");
        if (!listed("13", request.optString("RoadCertType")) || !listed("15", request.optString("DrvLicType"))) {
            return fail("证件类型不存在");
        }
        for (String image : new String[]{"PolicyImg", "RoadCertImg"}) {
            if (!request.optString(image).isEmpty() && !isImage(request.optString(image))) return fail("照片无效");
        }
        String refused = manager(request);
        return refused != null ? fail(refused) : store(account, request, "车辆证", vehicle.getString("Plate"));
    }

    /** Whether the value is empty or the ID of an entry of parameter list kind. */
    private boolean listed(String kind, String value) throws JSONException {
        if (value.isEmpty()) return true;
        JSONArray list = server.store.getJSONObject("parameters").getJSONArray(kind);
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("ID").equals(value)) return true;
        return false;
    }

    // A1012: the card whose QR code is scanned is picked up by its holder, with a face photo
    private JSONObject activate(JSONObject request) throws JSONException {
        if (server.account(request) == null) return fail("用户不存在");
        if (!isImage(request.optString("Photo"))) return fail("人脸照片无效");
        JSONArray cards = find("cards", "PassNo", request.optString("QRCodeValue"));
        if (cards.length() == 0 || !cards.getJSONObject(0).getString("UserName").equals(request.getString("UserName"))) {
            return fail("二维码无效");
        }
        JSONObject card = cards.getJSONObject(0);
        if (!card.getString("Status").equals("00")) return fail("该证已激活");
        card.put("Status", "11").put("PickTime", now());
        return ok();
    }

    // E1004: a card recovery asked for
    private JSONObject recover(JSONObject request) throws JSONException {
        if (server.account(request) == null) return fail("用户不存在");
        for (String key : new String[]{"PersonnelNumber", "PassNo", "PlateNo", "RTLocation"}) {
            if (request.optString(key).isEmpty()) return fail("回收信息不完整");
        }
        if (find("cards", "PassNo", request.getString("PassNo")).length() == 0) return fail("通行证号不存在");
        JSONArray recoveries = server.store.getJSONArray("recoveries");
        JSONObject recovery = new JSONObject().put("ASKRtNo", String.format("HS%04d", recoveries.length() + 1))
                .put("ASKTime", now()).put("RTStatus", "1");
        copy(request, recovery, "UserName", "PersonnelNumber", "PassNo", "PlateNo", "RTLocation");
        recoveries.put(recovery);
        return ok();
    }

    // E4004: recoveries asked for between StartDate and EndDate (yyyyMMdd); the account's own, all for role C
    private JSONObject recoveries(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        if (account == null) return fail("用户不存在");
        JSONArray all = server.store.getJSONArray("recoveries"), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject recovery = all.getJSONObject(i);
            String day = recovery.getString("ASKTime").substring(0, 10).replace("-", "");
            if ((account.optString("Role").equals("C") || recovery.getString("UserName").equals(account.getString("UserName")))
                    && day.compareTo(request.optString("StartDate")) >= 0 && day.compareTo(request.optString("EndDate")) <= 0) {
                found.put(recovery);
            }
        }
        return ok().put("Recoveries", found);
    }

    // E1005: a role-C account confirms the pass returned; the recovery is done and the card returned
    private JSONObject review(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        if (account == null || !account.optString("Role").equals("C")) return fail("没有复核权限");
        JSONArray found = find("recoveries", "ASKRtNo", request.optString("ASKRtNo"));
        if (found.length() == 0) return fail("回收记录不存在");
        JSONObject recovery = found.getJSONObject(0);
        if (recovery.getString("RTStatus").equals("2")) return fail("该记录已复核");
        if (!recovery.getString("PassNo").equals(request.optString("PassNo"))) return fail("通行证号不符");
        recovery.put("RTStatus", "2");
        JSONArray cards = find("cards", "PassNo", recovery.getString("PassNo"));
        for (int i = 0; i < cards.length(); i++) cards.getJSONObject(i).put("Status", "10").put("ReturnTime", now());
        return ok();
    }
}
