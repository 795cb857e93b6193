/*
 * The SCIP service's login, password reset, phone change, feedback and notice requests.
 * SMS codes go to the store's "outbox" (phone -> code), where a test reads them as the phone would.
 */
package scip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.UUID;

public class AccountHandlers {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final ScipServer server;

    public AccountHandlers(ScipServer server) {
        this.server = server;
        server.handlers.put("A1003", this::login);
        server.handlers.put("A1019", this::resetCode);
        server.handlers.put("A1020", this::newPassword);
        server.handlers.put("A1017", this::changePhone);
        server.handlers.put("A9004", this::feedback);
        server.handlers.put("A4022", this::notices);
        server.handlers.put("A1022", this::readNotice);
    }

    /** "Sends" a fresh random code to the phone: puts it in the store's outbox. */
    static void sendCode(ScipServer server, String phone) throws JSONException {
        server.store.getJSONObject("outbox").put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** The account with this phone, or null. */
    static JSONObject byPhone(ScipServer server, String phone) {
        for (JSONObject account : server.accounts.values()) {
            if (account.optString("TelNumber").equals(phone)) return account;
        }
        return null;
    }

    // A1003: log in with name and password
    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        if (account == null || !account.optString("Password").equals(request.optString("Password"))) {
            return ScipServer.fail("用户名或密码错误");
        }
        JSONObject answer = ScipServer.ok();
        ScipServer.copy(account, answer, "UserName", "Role", "Manager", "IsVerified", "IsManager", "Remain");
        return answer;
    }

    // A1019: a reset code to the account's phone, and a ticket for the next step
    private JSONObject resetCode(JSONObject request) throws JSONException {
        JSONObject account = byPhone(server, request.optString("TelNumber"));
        if (account == null) return ScipServer.fail("该手机号未注册");
        String phone = account.getString("TelNumber");
        sendCode(server, phone);
        account.put("PwdDefault", UUID.randomUUID().toString());
        return ScipServer.ok().put("CodePhone", phone).put("PwdDefault", account.get("PwdDefault"));
    }

    // A1020: the code and the ticket set a new password
    private JSONObject newPassword(JSONObject request) throws JSONException {
        String phone = request.optString("TelNumber");
        JSONObject account = byPhone(server, phone);
        if (account == null) return ScipServer.fail("该手机号未注册");
        JSONObject outbox = server.store.getJSONObject("outbox");
        if (!phone.equals(request.optString("CodePhone")) || !request.optString("Code").equals(outbox.optString(phone, null))
                || !request.optString("PwdDefault").equals(account.optString("PwdDefault", null))) {
            return ScipServer.fail("验证码错误");
        }
        outbox.remove(phone);
        account.remove("PwdDefault");
        account.put("Password", request.optString("Password"));
        return ScipServer.ok();
    }

    // A1017: a new phone for the account, with its password and old phone
    private JSONObject changePhone(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        if (account == null || !account.optString("Password").equals(request.optString("Password"))) {
            return ScipServer.fail("登录密码错误");
        }
        if (!account.optString("TelNumber").equals(request.optString("OldTelNumber"))) return ScipServer.fail("原手机号不正确");
        if (byPhone(server, request.optString("TelNumber")) != null) return ScipServer.fail("新手机号已被使用");
        account.put("TelNumber", request.optString("TelNumber"));
        return ScipServer.ok();
    }

    // A9004: stores the feedback
    private JSONObject feedback(JSONObject request) throws JSONException {
        if (server.account(request) == null) return ScipServer.fail("用户不存在");
        if (request.optString("Feel_Content").isEmpty()) return ScipServer.fail("反馈内容不能为空");
        JSONObject feel = new JSONObject().put("OPTime", LocalDateTime.now().toString());
        ScipServer.copy(request, feel, "UserName", "Feel_Type", "Feel_Content", "Feel_Mem");
        server.store.getJSONArray("feedback").put(feel);
        return ScipServer.ok();
    }

    /** The notice if the user sees it: announcements ("02") go to all, messages to their UserName. */
    private static boolean sees(JSONObject notice, String userName) {
        return notice.optString("UserName").isEmpty() || notice.optString("UserName").equals(userName);
    }

    private static boolean read(JSONObject notice, String userName) throws JSONException {
        JSONArray readBy = notice.getJSONArray("ReadBy");
        for (int i = 0; i < readBy.length(); i++) if (readBy.getString(i).equals(userName)) return true;
        return false;
    }

    // A4022: the account's messages (and the announcements for QueryType "2"), each with its read flag
    private JSONObject notices(JSONObject request) throws JSONException {
        String userName = request.optString("UserName");
        if (server.account(request) == null) return ScipServer.fail("用户不存在");
        boolean all = "2".equals(request.optString("QueryType"));
        JSONArray list = new JSONArray();
        JSONArray notices = server.store.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            if (!sees(notice, userName) || (!all && "02".equals(notice.optString("MessageType")))) continue;
            JSONObject item = new JSONObject();
            ScipServer.copy(notice, item, "MessagID", "MessageType", "MessageTitle", "MessageContent", "OPTime");
            list.put(item.put("ProcFlag", read(notice, userName) ? "0" : "1"));
        }
        return ScipServer.ok().put("Notices", list);
    }

    // A1022: marks a notice read for the account
    private JSONObject readNotice(JSONObject request) throws JSONException {
        String userName = request.optString("UserName");
        JSONArray notices = server.store.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            if (notice.optString("MessagID").equals(request.optString("MessagID")) && sees(notice, userName)) {
                if (!read(notice, userName)) notice.getJSONArray("ReadBy").put(userName);
                return ScipServer.ok();
            }
        }
        return ScipServer.fail("消息不存在");
    }
}
