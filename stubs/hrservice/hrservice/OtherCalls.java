/*
 * Part of the HR service stand-in (see HrService): the profile, the general settings and lists
 * (variables, divisions, customers, dependents, offices), attendance taps, colleagues'
 * availability, news and payslips. Also the small helpers ReimbursementCalls shares.
 */
package hrservice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OtherCalls {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
    static final DateTimeFormatter SHOWN_TIME = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.US);

    /** The payslip amounts the e-slip screen reads; those a slip does not name are 0.0. */
    private static final String[] SLIP_AMOUNTS = {"Gaji_Gross", "Tunjangan_Jabatan", "Insetive1", "Insentive2",
            "Insentive", "Tunjangan_Polis", "Rapel_THR", "Cuti_Masa_Bakti", "Lembur1", "Lembur2", "Lembur",
            "Uang_Makan_Lembur", "Tunjangan_Lain", "Tunjangan_HP24_Jam", "Transport", "Insentif_Pajak_Pemerintah",
            "Rapel_Gaji", "Pajak_Gaji1", "Pajak_Gaji2", "Pajak_Gaji", "Iuran_Pensiun__DPLK_1", "Iuran_Pensiun__DPLK_2",
            "Iuran_Pensiun__DPLK_", "Jamsostek_Karyawan1", "Jamsostek_Karyawan2", "Jamsostek_Karyawan",
            "Pinjaman_Koperasi", "Excess_Claim", "Pinjaman___CAR_Loan1", "Pinjaman___CAR_Loan2", "Pinjaman___CAR_Loan",
            "Pinjaman_SLP", "Potongan_KPR", "Potongan_Absensi", "Iuran_Koperasi1", "Iuran_Koperasi2", "Iuran_Koperasi",
            "Potongan_Lain1", "Potongan_Lain2", "Potongan_Lain", "Potongan_WHK", "BPJS__1__", "BPJS_DPLK__1__",
            "DPLK_Pribadi", "Tunjangan_Obat", "TERM_Insurance"};

    private static JSONObject seed;
    private static JSONArray holidays;

    public static void register(Map<String, HrService.Call> calls) throws Exception {
        seed = HrService.seed("other");
        holidays = HrService.seed("workflow").getJSONArray("holidays");
        HrService.fill("dependents", seed.getJSONArray("dependents"));
        HrService.fill("absences", seed.getJSONArray("taps"));
        HrService.fill("news", seed.getJSONArray("news"));

        calls.put("getuser", r -> profile(r, false));
        calls.put("getuserwithoutphoto", r -> profile(r, true));
        calls.put("updateuser", OtherCalls::updateUser);
        calls.put("getgenvariablestartswith", OtherCalls::variables);
        calls.put("getalldivision", r -> HrService.answer(true, "").put("DataList", seed.getJSONArray("divisions")));
        calls.put("getallcustomer0", OtherCalls::customers);
        calls.put("getdependentsname", OtherCalls::dependents);
        calls.put("getofficelocation", r -> HrService.answer(true, "OK").put("DataList", encJson(seed.getJSONArray("offices"))));
        calls.put("insertabsence", OtherCalls::insertAbsence);
        calls.put("absence", OtherCalls::absenceToday);
        calls.put("getabsencebyuserid", OtherCalls::absenceMonth);
        calls.put("getabsencelistbydate", OtherCalls::absenceRange);
        calls.put("getalluseravailabilityV2", OtherCalls::availability);
        calls.put("getallnews", OtherCalls::news);
        calls.put("getempslip", OtherCalls::payslip);
    }

    // ---- shared helpers ----

    /** JSON text in which doubles keep their decimal point (some screens cast them to Double). */
    static String json(Object v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                s.append(s.length() == 0 ? "{" : ",").append(JSONObject.quote(key)).append(':').append(json(o.opt(key)));
            }
            return s.length() == 0 ? "{}" : s.append('}').toString();
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                s.append(i == 0 ? "[" : ",").append(json(a.opt(i)));
            }
            return a.length() == 0 ? "[]" : s.append(']').toString();
        }
        if (v instanceof String) {
            return JSONObject.quote((String) v);
        }
        return v == null ? "null" : String.valueOf(v);
    }

    static String encJson(Object v) throws Exception {
        return HrService.enc(json(v));
    }

    /** The first of these keys that holds a value, as text, or "". */
    static String first(JSONObject o, String... keys) {
        for (String key : keys) {
            if (!o.isNull(key)) {
                return o.optString(key);
            }
        }
        return "";
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** Every employee, as held by Accounts (so profile changes show). */
    static List<JSONObject> users() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < Accounts.users.length(); i++) {
            list.add(Accounts.users.getJSONObject(i));
        }
        return list;
    }

    // ---- profile ----

    private static JSONObject profile(HrService.Request r, boolean withoutPhoto) throws Exception {
        JSONObject user = Accounts.user(r.plain());
        if (user == null) {
            return HrService.answer(false, "User not found");
        }
        JSONObject profile = Accounts.profile(user);
        if (withoutPhoto) {
            profile.put("strPhoto", JSONObject.NULL).put("ccEmail", seed.getString("ccEmail"));
        }
        return HrService.answer(true, "OK").put("Data", encJson(profile));
    }

    /** userId|email|phone|address|null|null|photo (the photo alone changes from the photo screen). */
    private static JSONObject updateUser(HrService.Request r) throws Exception {
        String[] f = r.fields();
        JSONObject user = f.length < 7 ? null : Accounts.user(f[0]);
        if (user == null) {
            return HrService.answer(false, "User not found");
        }
        if (!f[1].matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return HrService.answer(false, "Email tidak valid");
        }
        if (!f[2].matches("\\+?[0-9 -]{6,20}")) {
            return HrService.answer(false, "Nomor telepon tidak valid");
        }
        user.put("Email", f[1]).put("Phone", f[2]);
        if (!f[3].isEmpty() && !f[3].equals("null")) {
            user.put("Address", f[3]);
        }
        String photo = String.join("|", Arrays.copyOfRange(f, 6, f.length));
        user.put("strPhoto", photo.isEmpty() || photo.equals("null") ? JSONObject.NULL : photo);
        return HrService.answer(true, "Update Successfully");
    }

    // ---- settings and lists ----

    /** The variables whose key starts with the prefix, in key order (screens read some by position). */
    private static JSONObject variables(HrService.Request r) throws Exception {
        String prefix = r.plain();
        JSONArray all = seed.getJSONArray("variables"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Key").startsWith(prefix)) {
                list.put(all.getJSONObject(i));
            }
        }
        return HrService.answer(true, "OK").put("DataList", encJson(list));
    }

    /** Customers encrypted; projects plain, under the same key customerName (as the screens read them). */
    private static JSONObject customers(HrService.Request r) throws Exception {
        JSONArray customers = new JSONArray(), projects = new JSONArray();
        JSONArray c = seed.getJSONArray("customers"), p = seed.getJSONArray("projects");
        for (int i = 0; i < c.length(); i++) {
            customers.put(new JSONObject().put("customerName", c.getString(i)));
        }
        for (int i = 0; i < p.length(); i++) {
            projects.put(new JSONObject().put("customerName", p.getString(i)));
        }
        return HrService.answer(true, "OK").put("DataList", encJson(customers)).put("DataListExtract", projects);
    }

    /** userId|companyCode */
    private static JSONObject dependents(HrService.Request r) throws Exception {
        String user = r.fields()[0];
        JSONArray list = new JSONArray();
        for (JSONObject d : HrService.table("dependents")) {
            if (d.getString("userId").equals(user)) {
                list.put(new JSONObject().put("dependent_name", d.getString("dependent_name"))
                        .put("relation", d.getString("relation")));
            }
        }
        return HrService.answer(true, "OK").put("DataList", encJson(list));
    }

    // ---- attendance: table("absences") holds one record per user and day ----

    private static JSONObject day(String user, LocalDate date) {
        for (JSONObject a : HrService.table("absences")) {
            if (a.optString("UserID").equals(user) && a.optString("date").equals(date.toString())) {
                return a;
            }
        }
        return null;
    }

    /** The tap of that kind ("in"/"out") as yyyy-MM-dd HH:mm:ss, or "". */
    private static String tap(JSONObject a, String kind) throws Exception {
        return a == null || a.optString(kind).isEmpty() ? "" : a.getString("date") + " " + a.getString(kind);
    }

    private static String holiday(LocalDate date) throws Exception {
        for (int i = 0; i < holidays.length(); i++) {
            if (holidays.getJSONObject(i).getString("date").equals(date.toString())) {
                return holidays.getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    /** A whole-day leave or permit approved in WorkflowCalls' table("permits") on that day, or null. */
    private static String leave(String user, LocalDate date) {
        for (JSONObject p : HrService.table("permits")) {
            String from = (p.optString("strLeaveDateFrom") + "          ").substring(0, 10).trim();
            String to = (p.optString("strLeaveDateTo") + "          ").substring(0, 10).trim();
            if (p.optString("employee_id").equals(user) && p.optString("PermitStatus").equalsIgnoreCase("Approved")
                    && (p.optString("Form").equals("C") || p.optBoolean("TidakHadir"))
                    && from.compareTo(date.toString()) <= 0 && date.toString().compareTo(to) <= 0) {
                return p.optString("Form").equals("C") ? ("CUTI " + p.optString("TipeCuti")).trim() : "IZIN";
            }
        }
        return null;
    }

    private static String describe(String user, JSONObject a, LocalDate date) throws Exception {
        String holiday = holiday(date);
        if (holiday != null) {
            return holiday;
        }
        if (date.getDayOfWeek().getValue() >= 6) {
            return "WEEKEND";
        }
        if (a != null && !a.optString("in").isEmpty()) {
            return a.getString("in").compareTo("09:00:00") > 0 ? "TERLAMBAT"
                    : !a.optString("out").isEmpty() && a.getString("out").compareTo("17:00:00") < 0 ? "PULANG AWAL" : "HADIR";
        }
        if (leave(user, date) != null) {
            return leave(user, date);
        }
        return date.isBefore(today()) ? "TIDAK HADIR" : "";
    }

    /** JSON {UserID, Latitude, Longitude, absenceTime HH:mm, absenceCode In|Out, Photo}, encrypted. */
    private static JSONObject insertAbsence(HrService.Request r) throws Exception {
        JSONObject in = new JSONObject(r.plain());
        String user = in.optString("UserID"), code = in.optString("absenceCode");
        if (Accounts.user(user) == null) {
            return HrService.answer(false, "User tidak dikenal");
        }
        if (!code.equals("In") && !code.equals("Out")) {
            return HrService.answer(false, "Kode absen tidak dikenal");
        }
        if (in.optString("Photo").isEmpty()) {
            return HrService.answer(false, "Foto wajib diambil");
        }
        String time = in.optString("absenceTime");
        time = time.matches("([01][0-9]|2[0-3]):[0-5][0-9]") ? time + ":00"
                : LocalTime.now().withNano(0).toString();
        JSONObject a = day(user, today());
        if (code.equals("In")) {
            if (a != null && !a.optString("in").isEmpty()) {
                return HrService.answer(false, "Anda sudah tap in hari ini pukul " + a.getString("in"));
            }
            if (a == null) {
                a = new JSONObject().put("UserID", user).put("date", today().toString()).put("out", "");
                HrService.table("absences").add(a);
            }
            a.put("in", time).put("Latitude", in.optDouble("Latitude", 0)).put("Longitude", in.optDouble("Longitude", 0))
                    .put("PhotoIn", in.getString("Photo"));
        } else {
            if (a == null || a.optString("in").isEmpty()) {
                return HrService.answer(false, "Anda belum tap in hari ini");
            }
            if (!a.optString("out").isEmpty()) {
                return HrService.answer(false, "Anda sudah tap out hari ini pukul " + a.getString("out"));
            }
            a.put("out", time).put("LatitudeOut", in.optDouble("Latitude", 0))
                    .put("LongitudeOut", in.optDouble("Longitude", 0)).put("PhotoOut", in.getString("Photo"));
        }
        return HrService.answer(true, "Tap " + code + " berhasil pukul " + time);
    }

    /** Today's taps; the value is the plain user id. */
    private static JSONObject absenceToday(HrService.Request r) throws Exception {
        JSONObject a = day(r.value, today());
        String in = a == null ? "" : a.optString("in"), out = a == null ? "" : a.optString("out");
        return HrService.answer(true, "OK").put("strTimeIn", in.isEmpty() ? JSONObject.NULL : in)
                .put("strTimeOut", out.isEmpty() ? JSONObject.NULL : out);
    }

    private static JSONObject row(String user, LocalDate date, DateTimeFormatter shown) throws Exception {
        JSONObject a = day(user, date);
        return new JSONObject().put("strDateCalendar", shown == null ? date.toString() : date.format(shown))
                .put("strTimeIn", tap(a, "in")).put("strTimeOut", tap(a, "out")).put("Description", describe(user, a, date));
    }

    /** userId|month|year: the month day by day, up to today. */
    private static JSONObject absenceMonth(HrService.Request r) throws Exception {
        String[] f = r.fields();
        JSONArray list = new JSONArray();
        LocalDate d = LocalDate.of(Integer.parseInt(f[2].trim()), Integer.parseInt(f[1].trim()), 1);
        for (int month = d.getMonthValue(); d.getMonthValue() == month && !d.isAfter(today()); d = d.plusDays(1)) {
            list.put(row(f[0], d, SHOWN));
        }
        return HrService.answer(true, "OK").put("DataList", encJson(list));
    }

    /** userId|from|to (yyyy-MM-dd), each day of the range. */
    private static JSONObject absenceRange(HrService.Request r) throws Exception {
        String[] f = r.fields();
        LocalDate from, to;
        try {
            from = LocalDate.parse(f[1]);
            to = LocalDate.parse(f[2]);
        } catch (Exception e) {
            return HrService.answer(false, "Tanggal tidak valid");
        }
        JSONArray list = new JSONArray();
        for (LocalDate d = from; !d.isAfter(to) && list.length() < 366; d = d.plusDays(1)) {
            list.put(row(f[0], d, null));
        }
        return HrService.answer(true, "").put("DataList", encJson(list));
    }

    /** Every employee's state today, from today's taps (and approved leave). */
    private static JSONObject availability(HrService.Request r) throws Exception {
        JSONArray list = new JSONArray();
        LocalDate today = today();
        for (JSONObject user : users()) {
            JSONObject a = day(user.getString("userId"), today);
            String in = a == null ? "" : a.optString("in"), out = a == null ? "" : a.optString("out");
            String last = out.isEmpty() ? in : out;
            String leave = leave(user.getString("userId"), today);
            String state = !out.isEmpty() ? "Sudah pulang" : !in.isEmpty() ? "Hadir"
                    : holiday(today) != null ? "Libur: " + holiday(today) : leave != null ? leave
                    : today.getDayOfWeek().getValue() >= 6 ? "Libur akhir pekan" : "Belum tap in";
            String when = last.isEmpty() ? "-" : LocalDateTime.parse(today + " " + last, STAMP).format(SHOWN_TIME);
            list.put(new JSONObject().put("UserID", user.getString("userId")).put("UserName", user.getString("Fullname"))
                    .put("Availability", state).put("strCreateDate", when)
                    .put("CreateDate", last.isEmpty() ? "" : today + " " + last).put("strChangeDate", when)
                    .put("Photo", user.opt("strPhoto") == null ? JSONObject.NULL : user.get("strPhoto")));
        }
        return HrService.answer(true, "OK").put("DataList", encJson(list));
    }

    // ---- news and payslips ----

    private static JSONObject news(HrService.Request r) throws Exception {
        List<JSONObject> items = new ArrayList<>(HrService.table("news"));
        items.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray list = new JSONArray();
        for (JSONObject n : items) {
            list.put(new JSONObject().put("SysNo", n.get("SysNo")).put("Title", n.getString("Title"))
                    .put("Content", n.getString("Content")).put("UserName", n.getString("UserName"))
                    .put("strChangeDate", LocalDateTime.parse(n.getString("date") + ":00", STAMP).format(SHOWN_TIME))
                    .put("strPhoto", n.opt("strPhoto") == null ? JSONObject.NULL : n.get("strPhoto")));
        }
        return HrService.answer(true, "OK").put("DataList", encJson(list));
    }

    /** userId|month|year; Data is the encrypted text "null" when there is no slip for that month. */
    private static JSONObject payslip(HrService.Request r) throws Exception {
        String[] f = r.fields();
        JSONObject user = Accounts.user(f[0]);
        int month = Integer.parseInt(f[1].trim()), year = Integer.parseInt(f[2].trim());
        JSONArray slips = seed.getJSONArray("payslips");
        for (int i = 0; user != null && i < slips.length(); i++) {
            JSONObject s = slips.getJSONObject(i);
            if (s.getString("userId").equals(f[0]) && s.getInt("Bulan") == month && s.getInt("Tahun") == year) {
                JSONObject data = new JSONObject().put("Nama", user.getString("Fullname"))
                        .put("EmployeeNo", user.getString("EmployeeID")).put("Tanggal_Masuk", user.getString("join_date"))
                        .put("Jabatan", s.getString("Jabatan")).put("Kepangkatan", s.getString("Kepangkatan"))
                        .put("Status_Pajak", s.getString("Status_Pajak")).put("Status_Karyawan", s.getString("Status_Karyawan"))
                        .put("Bulan", String.valueOf(month)).put("Tahun", String.valueOf(year));
                for (String key : SLIP_AMOUNTS) {
                    data.put(key, s.optDouble(key, 0.0));
                }
                return HrService.answer(true, "OK").put("Data", encJson(data));
            }
        }
        return HrService.answer(true, "Slip gaji tidak ditemukan").put("Data", HrService.enc("null"));
    }
}
