/*
 * Handlers of the personal data and vehicle requests: work data (A4007, A1010), companies and
 * contractors (A4012, W4014), vehicles (A4008, A1011), parameter lists (A9005), vehicle types (W4038).
 */
package scip;

import static scip.ScipServer.copy;
import static scip.ScipServer.fail;
import static scip.ScipServer.isImage;
import static scip.ScipServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PersonalHandlers {
    private static final String[] WORK = {"OldCardId", "Occupation", "Address", "CompanyType", "Company", "CompanyCode",
            "ContractorComName", "ContractorCode"};
    private static final String[] VEHICLE = {"Owner", "Plate", "PlateColor", "Engine", "CarType", "UseCharacter",
            "RoadTransCertNo", "RoadTransCertExp", "PolicyExp", "GoodsName", "OldCardId", "VehicleImg", "PolicyImg",
            "RoadTransCertImg", "RelationshipImg"};
    private final ScipServer server;

    PersonalHandlers(ScipServer server) {
        this.server = server;
        server.handlers.put("A4007", this::queryInfo);
        server.handlers.put("A1010", this::commitInfo);
        server.handlers.put("A4012", r -> ok().put("Companies", filter("companies", r, "CompanyCode", "Company", "ShortLetter")));
        server.handlers.put("W4014", r -> ok().put("Contractors",
                filter("contractors", r, "CompanyCode", "ContractorComName", "ContractorCode")));
        server.handlers.put("A9005", r -> {
            JSONArray list = server.store.getJSONObject("parameters").optJSONArray(r.optString("Kind"));
            return list == null ? fail("参数类型不存在") : ok().put("Parameters", list);
        });
        server.handlers.put("W4038", r -> server.account(r) == null ? fail("用户不存在")
                : ok().put("VehicleTypes", server.store.getJSONArray("vehicleTypes")));
        server.handlers.put("A4008", r -> verified(r) == null ? fail("身份信息不符")
                : ok().put("Vehicles", filter("vehicles", r, "UserName", "Plate", "Engine")));
        server.handlers.put("A1011", this::manageVehicle);
    }

    /** The entries of a store list that hold the request's value of each key where the request gives one. */
    private JSONArray filter(String list, JSONObject request, String... keys) throws JSONException {
        JSONArray all = server.store.getJSONArray(list), found = new JSONArray();
        next:
        for (int i = 0; i < all.length(); i++) {
            for (String key : keys) {
                String wanted = request.optString(key);
                if (!wanted.isEmpty() && !wanted.equals(all.getJSONObject(i).optString(key))) continue next;
            }
            found.put(all.getJSONObject(i));
        }
        return found;
    }

    /** Whether an entry of the list holds this value (not empty) under key. */
    private static boolean listed(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (!value.isEmpty() && value.equals(list.getJSONObject(i).optString(key))) return true;
        }
        return false;
    }

    /** The account when it is verified and the request names its ID number, otherwise null. */
    private JSONObject verified(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        return account != null && "1".equals(account.optString("IsVerified"))
                && account.optString("IdNumber").equals(request.optString("IdNumber")) ? account : null;
    }

    // A4007: the account's work data
    private JSONObject queryInfo(JSONObject request) throws JSONException {
        JSONObject account = verified(request);
        if (account == null) return fail("身份信息不符");
        JSONObject answer = ok();
        copy(account, answer, WORK);
        return answer;
    }

    // A1010: the work data; CompanyType 1 own company, 2 outside unit, 3 contractor of an owner company
    private JSONObject commitInfo(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        if (account == null || !"1".equals(account.optString("IsVerified"))) return fail("请先实名认证");
        String type = request.optString("CompanyType"), oldCardId = account.optString("OldCardId");
        if (request.optString("Occupation").isEmpty() || request.optString("Address").trim().isEmpty()
                || request.optString("Company").isEmpty() || !type.matches("[123]")) {
            return fail("个人信息不完整");
        }
        if (!oldCardId.isEmpty() && !oldCardId.equals(request.optString("OldCardId"))) return fail("通行证号不能修改");
        if (type.equals("2")) {
            request.put("CompanyCode", "");
        } else if (request.optString("CompanyCode").isEmpty()
                || filter("companies", request, "CompanyCode", "Company").length() != 1) {
            return fail("单位不存在");
        }
        if (!type.equals("3")) {
            request.put("ContractorComName", "").put("ContractorCode", "");
        } else if (request.optString("ContractorCode").isEmpty()
                || filter("contractors", request, "CompanyCode", "ContractorComName", "ContractorCode").length() != 1) {
            return fail("承包商不存在");
        }
        copy(request, account, WORK);
        return ok();
    }

    // A1011: OpType 1 adds a vehicle, 2 changes the account's vehicle VehicleIndex
    private JSONObject manageVehicle(JSONObject request) throws JSONException {
        if (server.account(request) == null) return fail("用户不存在");
        for (String key : new String[]{"Owner", "Plate", "PlateColor", "Engine", "PolicyExp"}) {
            if (request.optString(key).isEmpty()) return fail("车辆信息不完整");
        }
        if (!isImage(request.optString("VehicleImg")) || !isImage(request.optString("PolicyImg"))) {
            return fail("车辆照片或保单照片无效");
        }
        if (!listed(server.store.getJSONArray("vehicleTypes"), "CarTypeID", request.optString("CarType"))) {
            return fail("车型不存在");
        }
        if (!listed(server.store.getJSONObject("parameters").getJSONArray("12"), "ID", request.optString("UseCharacter"))) {
            return fail("使用性质不存在");
        }
        JSONArray vehicles = server.store.getJSONArray("vehicles");
        JSONObject vehicle;
        switch (request.optString("OpType")) {
            case "1":
                if (filter("vehicles", request, "UserName", "Plate").length() > 0) return fail("该车辆已登记");
                vehicle = new JSONObject().put("UserName", request.getString("UserName"))
                        .put("VehicleIndex", String.valueOf(vehicles.length() + 1));
                vehicles.put(vehicle);
                break;
            case "2":
                JSONArray found = filter("vehicles", request, "UserName", "VehicleIndex");
                if (request.optString("VehicleIndex").isEmpty() || found.length() != 1) return fail("车辆不存在");
                vehicle = found.getJSONObject(0);
                break;
            default:
                return fail("未知的操作");
        }
        copy(request, vehicle, VEHICLE);
        return ok();
    }
}
