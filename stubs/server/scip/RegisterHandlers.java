/*
 * The SCIP service's registration notices, registration (name check, SMS code, new account),
 * password change and the account's pass QR code.
 */
package scip;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class RegisterHandlers {
    private final ScipServer server;

    public RegisterHandlers(ScipServer server) {
        this.server = server;
        server.handlers.put("A9003", this::userNotices);
        server.handlers.put("A4003", this::checkName);
        server.handlers.put("A1009", this::registerCode);
        server.handlers.put("A1002", this::register);
        server.handlers.put("A1004", this::changePassword);
        server.handlers.put("A2014", this::qrCode);
    }

    // A9003: the notices a new user reads before registering
    private JSONObject userNotices(JSONObject request) throws JSONException {
        JSONArray notices = new JSONArray();
        JSONArray all = server.store.getJSONArray("userNotices");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("QueryType").equals(request.optString("QueryType"))) notices.put(all.get(i));
        }
        return ScipServer.ok().put("Notices", notices);
    }

    // A4003: a user name not taken yet
    private JSONObject checkName(JSONObject request) throws JSONException {
        return server.account(request) == null ? ScipServer.ok() : ScipServer.fail("用户名已被注册");
    }

    // A1009: a code to the phone that registers
    private JSONObject registerCode(JSONObject request) throws JSONException {
        String phone = request.optString("TelNumber");
        if (AccountHandlers.byPhone(server, phone) != null) return ScipServer.fail("该手机号已注册");
        AccountHandlers.sendCode(server, phone);
        return ScipServer.ok();
    }

    // A1002: a new account, by phone and SMS code or by invitation code
    private JSONObject register(JSONObject request) throws JSONException {
        String name = request.optString("UserName");
        if (name.isEmpty() || server.accounts.containsKey(name)) return ScipServer.fail("用户名已被注册");
        String role = "A", phone = "";
        if (request.optString("RegisterWay").equals("2")) {
            role = server.store.getJSONObject("invitations").optString(request.optString("IvtCode"), null);
            if (role == null) return ScipServer.fail("邀请码无效");
        } else {
            phone = request.optString("TelNumber");
            JSONObject outbox = server.store.getJSONObject("outbox");
            if (AccountHandlers.byPhone(server, phone) != null) return ScipServer.fail("该手机号已注册");
            if (!request.optString("Code").equals(outbox.optString(phone, null))) return ScipServer.fail("验证码错误");
            outbox.remove(phone);
        }
        String idAccount = String.format("U%06d", server.accounts.size() + 1);
        JSONObject account = new JSONObject().put("UserName", name).put("Password", request.optString("Password"))
                .put("Role", role).put("TelNumber", phone).put("Email", request.optString("Email"))
                .put("IdAccount", idAccount).put("IsVerified", "0").put("IsManager", "00").put("Manager", "")
                .put("Remain", 4).put("AccountStatus", "00").put("FullName", "").put("Gender", 0)
                .put("IdType", "").put("IdNumber", "").put("NativePlace", "").put("Region", "");
        server.store.getJSONArray("accounts").put(account);
        server.accounts.put(name, account);
        return ScipServer.ok().put("IdAccount", idAccount);
    }

    // A1004: a new password, with the old one
    private JSONObject changePassword(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        if (account == null || !account.optString("Password").equals(request.optString("OldPassword"))) {
            return ScipServer.fail("原密码错误");
        }
        account.put("Password", request.optString("Password"));
        return ScipServer.ok();
    }

    // A2014: the account's pass data as a QR code picture (PNG, Base64)
    private JSONObject qrCode(JSONObject request) throws JSONException {
        JSONObject account = server.account(request);
        if (account == null) return ScipServer.fail("用户不存在");
        String data = account.optString("UserName") + "," + account.optString("IdType") + "," + account.optString("IdNumber");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return ScipServer.ok().put("QRCode", Base64.getEncoder().encodeToString(png.toByteArray()));
        } catch (WriterException | IOException e) {
            return ScipServer.fail("二维码生成失败");
        }
    }
}
