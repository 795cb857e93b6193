/*
 * Handlers of the visit reservations: a reservation (A1005) or a VIP one (A2013) becomes a record
 * in the store's "records" with its visitors, each waiting for review; A4005 lists the account's
 * records whose start date lies in a range, newest first.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ReserveHandlers {
    private static final String[] VISITOR = {"Name", "Phone", "IdType", "IdNumber", "Company", "GenderIn", "isCar",
            "Plate", "PlateColor", "EngineNo", "Photo"};
    private final ScipServer server;

    ReserveHandlers(ScipServer server) {
        this.server = server;
        server.handlers.put("A1005", r -> reserve(r, "0"));
        server.handlers.put("A2013", r -> reserve(r, "1"));
        server.handlers.put("A4005", this::records);
    }

    // A1005, A2013: VisitDate is one day or "start-end", yyyyMMdd
    private JSONObject reserve(JSONObject request, String vip) throws JSONException {
        JSONObject account = server.account(request);
        if (account == null || !"1".equals(account.optString("IsVerified"))) return fail("请先实名认证");
        for (String key : new String[]{"EE_name", "EE_cardID", "Reason"}) {
            if (request.optString(key).trim().isEmpty()) return fail("请填写被访人和来访事由");
        }
        String date = request.optString("VisitDate");
        if (!date.matches("\\d{8}(-\\d{8})?") || date.substring(date.length() - 8).compareTo(date.substring(0, 8)) < 0) {
            return fail("请选择来访日期");
        }
        JSONArray asked = request.optJSONArray("Visitors"), visitors = new JSONArray();
        if (asked == null || asked.length() == 0) return fail("请添加来访人员");
        Set<String> cars = new HashSet<>();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject v = asked.getJSONObject(i), visitor = new JSONObject();
            copy(v, visitor, VISITOR);
            for (String key : new String[]{"Name", "Phone", "IdNumber", "Company"}) {
                if (v.optString(key).trim().isEmpty()) return fail("来访人员信息不完整");
            }
            if (!v.optString("Photo").isEmpty() && !isImage(v.optString("Photo"))) return fail("来访人员照片无效");
            int isCar = v.optInt("isCar");
            if (isCar == 0) {
                visitor.put("Plate", "").put("PlateColor", "").put("EngineNo", "");
            } else if (v.optString("Plate").isEmpty() || !v.optString("PlateColor").matches("[1-6]")) {
                return fail("请填写车牌号和车牌颜色");
            } else if (isCar == 1 && !ownVehicle(request.getString("UserName"), v.optString("Plate"))) {
                return fail("车辆未登记：" + v.optString("Plate"));
            }
            if (isCar != 0) cars.add(v.optString("Plate"));
            visitors.put(visitor.put("Status", "00").put("RefuseReason", ""));
        }
        JSONArray records = server.store.getJSONArray("records");
        long recordNo = 10000;
        for (int i = 0; i < records.length(); i++) recordNo = Math.max(recordNo, records.getJSONObject(i).getLong("RecordNo"));
        JSONObject record = new JSONObject().put("RecordNo", String.valueOf(recordNo + 1));
        copy(request, record, "UserName", "EE_name", "EE_cardID", "EE_company", "Reason", "VisitDate", "Way");
        records.put(record.put("StartDate", date.substring(0, 8))
                .put("TransTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .put("Pass", request.getString("EE_cardID")).put("VIP", vip)
                .put("NumOfPeople", String.valueOf(visitors.length())).put("NumOfCar", String.valueOf(cars.size()))
                .put("Visitors", visitors));
        return ok().put("RecordNo", record.getString("RecordNo"));
    }

    private boolean ownVehicle(String userName, String plate) throws JSONException {
        JSONArray vehicles = server.store.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject v = vehicles.getJSONObject(i);
            if (userName.equals(v.optString("UserName")) && plate.equals(v.optString("Plate"))) return true;
        }
        return false;
    }

    // A4005: the account's records with StartDate <= start date <= EndDate, newest first
    private JSONObject records(JSONObject request) throws JSONException {
        if (server.account(request) == null) return fail("用户不存在");
        JSONArray records = server.store.getJSONArray("records");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            String start = r.getString("StartDate");
            if (r.getString("UserName").equals(request.getString("UserName"))
                    && start.compareTo(request.optString("StartDate")) >= 0 && start.compareTo(request.optString("EndDate")) <= 0) {
                found.add(r);
            }
        }
        found.sort((a, b) -> (b.optString("TransTime") + b.optString("RecordNo")).compareTo(a.optString("TransTime") + a.optString("RecordNo")));
        return ok().put("Records", new JSONArray(found));
    }
}
