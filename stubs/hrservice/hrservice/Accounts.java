/*
 * Part of the HR service stand-in (see HrService): the employees, sign-in and the profile.
 */
package hrservice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Accounts {

    /** The employees, from the seed (a test may add more). */
    static JSONArray users;

    static void register(Map<String, HrService.Call> calls) throws Exception {
        users = HrService.seed("core").getJSONArray("users");
        calls.put("dologin", Accounts::doLogin);
    }

    /** The employee with this login id, or null. */
    public static JSONObject user(String userId) throws Exception {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("userId").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** The employees whose direct superior is this user. */
    public static List<JSONObject> reportsOf(String superiorId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("DirectSuperiorID").equals(superiorId)) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * The profile fields the app reads (a field the user's record lacks is left out), with the
     * superior's name, e-mail and device.
     */
    public static JSONObject profile(JSONObject user) throws Exception {
        JSONObject superior = user(user.getString("DirectSuperiorID"));
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"Fullname", "Division", "DirectSuperiorID", "strPhoto", "EmployeeID",
                "code_comp", "join_date", "Phone", "Address", "Email", "ranking_code", "positionCode",
                "work_native_name"}) {
            profile.putOpt(key, user.opt(key));
        }
        profile.put("DirectSuperiorName", superior == null ? "" : superior.getString("Fullname"));
        profile.put("superiorEmail", superior == null ? "" : superior.getString("Email"));
        profile.put("superiorDeviceID", superior == null ? "" : superior.optString("fcmToken", ""));
        return profile;
    }

    /** userId|password|fcmToken|imei */
    private static JSONObject doLogin(HrService.Request request) throws Exception {
        String[] f = request.fields();
        JSONObject user = user(f[0]);
        if (user == null || !user.getString("password").equals(f[1])) {
            return HrService.answer(false, "Incorrect user name or password");
        }
        user.put("fcmToken", f[2]).put("imei", f[3]);
        return HrService.answer(true, "Login success").put("Data", HrService.enc(profile(user)));
    }
}
