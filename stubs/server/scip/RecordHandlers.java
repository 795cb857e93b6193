/*
 * Handlers of what hangs on the records: A4005 with Review "1" lists, for a manager (IsManager
 * "01"), the records in the range with a visitor waiting for review (Status "00"); without it the
 * account's own records, as ReserveHandlers answers. A4006 a record's detail; A1013 a manager passes
 * ("01") or refuses ("11") one visitor, who then has Status "01" or "02" and the refusal reason.
 * A4014 the records of a visitor's ID with no photo yet; A1014 stores the photo taken on site.
 * A4010 the account's score deductions ("scores"); W4005/W4006 the card-opening history of an ID
 * number ("kkbaHistory").
 */
package scip;

import static scip.ScipServer.copy;
import static scip.ScipServer.fail;
import static scip.ScipServer.isImage;
import static scip.ScipServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecordHandlers {
    private static final String[] RECORD = {"RecordNo", "EE_name", "EE_cardID", "EE_company", "Reason", "VisitDate", "Way",
            "Pass", "NumOfPeople", "NumOfCar"};
    private final ScipServer server;

    RecordHandlers(ScipServer server) {
        this.server = server;
        ScipServer.Handler own = server.handlers.get("A4005");
        server.handlers.put("A4005", r -> "1".equals(r.optString("Review")) ? review(r) : own.handle(r));
        server.handlers.put("A4006", this::detail);
        server.handlers.put("A1013", this::decide);
        server.handlers.put("A4014", this::collects);
        server.handlers.put("A1014", this::upload);
        server.handlers.put("A4010", this::scores);
        server.handlers.put("W4005", this::history);
        server.handlers.put("W4006", r -> {
            JSONObject found = null, answer = ok();
            for (JSONObject h : list("kkbaHistory")) if (h.getString("RecordNo").equals(r.optString("RecordNo"))) found = h;
            if (found == null) return fail("没有该记录");
            copy(found, answer, RECORD);
            return answer.put("Visitors", found.get("Visitors"));
        });
    }

    private JSONObject[] list(String key) throws JSONException {
        JSONArray array = server.store.getJSONArray(key);
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++) items[i] = array.getJSONObject(i);
        return items;
    }

    private static boolean inRange(String date, JSONObject request) {
        return date.compareTo(request.optString("StartDate")) >= 0 && date.compareTo(request.optString("EndDate")) <= 0;
    }

    private boolean isManager(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        return account != null && "01".equals(account.optString("IsManager"));
    }

    /** ID types come as account codes "01".."0B" or as positions "1".."11". */
    private static int idType(String type) {
        return Integer.parseInt(type, type.startsWith("0") ? 16 : 10);
    }

    private JSONObject visitor(String recordNo, String idNumber) throws JSONException {
        for (JSONObject record : list("records")) {
            if (!record.getString("RecordNo").equals(recordNo)) continue;
            JSONArray visitors = record.getJSONArray("Visitors");
            for (int i = 0; i < visitors.length(); i++) {
                if (visitors.getJSONObject(i).getString("IdNumber").equals(idNumber)) return visitors.getJSONObject(i);
            }
        }
        return null;
    }

    // A4005 for review
    private JSONObject review(JSONObject request) throws JSONException {
        if (!isManager(request)) return fail("没有审核权限");
        JSONArray found = new JSONArray();
        for (JSONObject record : list("records")) {
            JSONArray visitors = record.getJSONArray("Visitors");
            boolean waiting = false;
            for (int i = 0; i < visitors.length(); i++) waiting |= "00".equals(visitors.getJSONObject(i).getString("Status"));
            if (waiting && inRange(record.getString("StartDate"), request)) found.put(record);
        }
        return ok().put("Records", found);
    }

    // A4006: the owner's or a manager's
    private JSONObject detail(JSONObject request) throws JSONException {
        for (JSONObject record : list("records")) {
            if (record.getString("RecordNo").equals(request.optString("RecordNo"))
                    && (record.getString("UserName").equals(request.optString("UserName")) || isManager(request))) {
                JSONObject answer = ok();
                copy(record, answer, RECORD);
                return answer.put("Visitors", record.get("Visitors"));
            }
        }
        return fail("没有该记录");
    }

    // A1013
    private JSONObject decide(JSONObject request) throws JSONException {
        if (!isManager(request)) return fail("没有审核权限");
        JSONObject visitor = visitor(request.optString("RecordNo"), request.optString("IdNumber"));
        String result = request.optString("ProcResult"), reason = request.optString("ProcReason").trim();
        if (visitor == null) return fail("没有该来访人");
        if (!"00".equals(visitor.getString("Status"))) return fail("该来访人已审核");
        if (!result.matches("01|11") || reason.isEmpty()) return fail("请选择审核结果并填写原因");
        visitor.put("Status", result.equals("01") ? "01" : "02").put("RefuseReason", result.equals("11") ? reason : "");
        return ok();
    }

    // A4014
    private JSONObject collects(JSONObject request) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject record : list("records")) {
            JSONArray visitors = record.getJSONArray("Visitors");
            for (int i = 0; i < visitors.length(); i++) {
                JSONObject v = visitors.getJSONObject(i), row = new JSONObject();
                if (v.getString("IdNumber").equals(request.optString("IdNumber")) && v.optString("Photo").isEmpty()
                        && idType(v.getString("IdType")) == idType(request.optString("IdType"))) {
                    copy(record, row, RECORD);
                    copy(v, row, "Name", "IdType", "IdNumber", "Status");
                    found.put(row);
                }
            }
        }
        return found.length() == 0 ? fail("没有该证件待采集的来访记录") : ok().put("Collects", found);
    }

    // A1014
    private JSONObject upload(JSONObject request) throws JSONException {
        JSONObject visitor = visitor(request.optString("RecordNo"), request.optString("IdNumber"));
        if (visitor == null) return fail("没有该来访记录");
        if (!isImage(request.optString("Photo"))) return fail("照片无效");
        visitor.put("Photo", request.getString("Photo"));
        return ok();
    }

    // A4010
    private JSONObject scores(JSONObject request) throws JSONException {
        if (server.account(request) == null) return fail("用户不存在");
        JSONArray found = new JSONArray();
        for (JSONObject s : list("scores")) {
            if (s.getString("UserName").equals(request.getString("UserName")) && inRange(s.getString("DeductDate"), request)) found.put(s);
        }
        return ok().put("Scores", found);
    }

    // W4005
    private JSONObject history(JSONObject request) throws JSONException {
        if (server.account(request) == null) return fail("用户不存在");
        JSONArray found = new JSONArray();
        for (JSONObject h : list("kkbaHistory")) {
            JSONObject row = new JSONObject();
            if (h.getString("IdNumber").equals(request.optString("IdNumber")) && inRange(h.getString("VisitDate"), request)) {
                copy(h, row, "RecordNo", "Reason", "NumOfPeople", "VisitDate", "Way");
                found.put(row);
            }
        }
        return found.length() == 0 ? fail("该证件在此期间没有开卡记录") : ok().put("Records", found);
    }
}
