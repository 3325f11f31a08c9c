/*
 * Part of the HR service stand-in (see HrService): the workflow. The calendar day counts, leave (C),
 * permit (I) and official permit (IK) requests, overtime, business-trip advances with their
 * settlements, the approval lists, the leave balances and their log.
 * Tables: "permits", "overtimes", "balances", "leaveLog", and "trips", which ReimbursementCalls also
 * reads: a trip holds the BusinessTrip fields of getreimbursementclaimbyseqno under those names, the
 * top-level claim fields (seq_no, reimbursement_status, amount, paidAmount, ...), "employee_id",
 * "approver", "history" [{userId, action, date, remarks}] and, once made, the settlement as the
 * object "BusinessTripClaim".
 */
package hrservice;

import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class WorkflowCalls {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** dd-MMM-yyyy with an English month, as the date pickers write it and the screens show it. */
    static final DateTimeFormatter SHOWN = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd-MMM-yyyy").toFormatter(Locale.US);
    static final String[] PHOTOS = {"strphoto1", "strphoto2", "strphoto3", "strphoto4", "strphoto5"};
    static final String[] TRIP_FIELDS = {"Currency", "ExchangeRate", "TotalRequest", "PocketMoney", "MealAllowance",
            "EntertainmentAllowance", "TransportAllowance", "HotelAllowance", "Others", "Assessment", "MealDescription",
            "AllowanceDescription", "Destination", "Description", "Purpose", "StartDate", "EndDate", "TotalDays",
            "CustomerName", "ProjectName"};
    static final List<String> TRIP_PENDING = Arrays.asList("NEW", "PARTIAL_APPROVED", "SETTLEMENT_REQUEST",
            "SETTLEMENT_PARTIAL_APPROVED");

    private static final Map<String, String> holidays = new HashMap<>();
    private static JSONObject rates;
    private static Map<String, HrService.Call> calls;

    public static void register(Map<String, HrService.Call> calls) throws Exception {
        WorkflowCalls.calls = calls;
        JSONObject seed = HrService.seed("workflow");
        holidays.clear();
        JSONArray days = seed.getJSONArray("holidays");
        for (int i = 0; i < days.length(); i++) {
            holidays.put(days.getJSONObject(i).getString("date"), days.getJSONObject(i).getString("name"));
        }
        rates = seed.getJSONObject("overtimeRates");
        for (String table : new String[]{"balances", "leaveLog", "permits", "overtimes", "trips"}) {
            HrService.fill(table, seed.getJSONArray(table));
        }

        calls.put("getcountholidaycallendar", r -> dayCount(r, true));
        calls.put("getcountmaternitycalendar", r -> dayCount(r, false));
        calls.put("getleavebalancesummary", WorkflowCalls::balanceSummary);
        calls.put("getloghistoryleave", WorkflowCalls::leaveLog);
        calls.put("insertpermitall", WorkflowCalls::insertPermit);
        calls.put("updatepermitall", WorkflowCalls::updatePermit);
        calls.put("getpermitallbypermitid", WorkflowCalls::permitDetail);
        calls.put("getphotodetailworkflowbypermitid", WorkflowCalls::permitPhotos);
        calls.put("getpermitrequestlistV2", WorkflowCalls::requestList);
        calls.put("getpermitapprovallistV2", WorkflowCalls::approvalList);
        calls.put("getpermitapprovalhistoryV2", WorkflowCalls::approvalHistory);
        calls.put("getovertimecost", WorkflowCalls::overtimeCost);
        calls.put("insertovertime", WorkflowCalls::insertOvertime);
        calls.put("getovertimebyid", WorkflowCalls::overtimeDetail);
        calls.put("updateovertime", WorkflowCalls::updateOvertime);
        calls.put("insertbiayaperjalanandinas", WorkflowCalls::insertTrip);
        calls.put("updatebiayaperjalanandinas", WorkflowCalls::updateTrip);
        calls.put("getreimbursementclaimbyseqno", WorkflowCalls::tripDetail);
        calls.put("getperjalanandinaspaidlist", WorkflowCalls::paidTrips);
        calls.put("insertclaimperjalanandinas", WorkflowCalls::insertSettlement);
        calls.put("updateclaimperjalanandinas", WorkflowCalls::updateSettlement);
    }

    // ---- answers, dates, small helpers ----

    static JSONObject data(Object value) throws Exception {
        return HrService.answer(true, "OK").put("Data", HrService.enc(value.toString()));
    }

    static JSONObject dataList(JSONArray list) throws Exception {
        return HrService.answer(true, "OK").put("DataList", HrService.enc(list.toString()));
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** A date given as yyyy-MM-dd (anything may follow) or dd-MMM-yyyy; null when it is neither. */
    static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim().substring(0, 10));
        } catch (Exception e) {
            try {
                return LocalDate.parse(text.trim(), SHOWN);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    static String shown(String isoDate) {
        LocalDate d = day(isoDate);
        return d == null ? isoDate : d.format(SHOWN);
    }

    static boolean offDay(LocalDate d, boolean weekends) {
        return holidays.containsKey(d.toString())
                || weekends && (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY);
    }

    /** The days in [from, to] that are holidays, and weekends too when asked. */
    static int offDays(LocalDate from, LocalDate to, boolean weekends) {
        int n = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (offDay(d, weekends)) n++;
        }
        return n;
    }

    /** Days a request takes: working days (maternity: calendar days less holidays), halved for a half-day leave. */
    static double requestDays(String type, LocalDate from, LocalDate to, String duration) {
        boolean maternity = type.equalsIgnoreCase("MELAHIRKAN") || type.equals("W01") || type.equals("W02");
        double days = ChronoUnit.DAYS.between(from, to) + 1 - offDays(from, to, !maternity);
        String d = duration.toUpperCase();
        return d.contains("1/2 HARI") || d.contains("HALF") ? days / 2 : days;
    }

    /** Whole numbers as integers, so the screens show "10", not "10.0". */
    static Object num(double d) {
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }

    static String fullname(String userId) throws Exception {
        JSONObject u = Accounts.user(userId);
        return u == null ? "" : u.getString("Fullname");
    }

    static JSONObject find(String table, String key, String id) {
        for (JSONObject rec : HrService.table(table)) {
            if (rec.optString(key).equals(id.trim())) return rec;
        }
        return null;
    }

    static void addHistory(JSONObject rec, String user, String action, String remarks) throws Exception {
        if (!rec.has("history")) rec.put("history", new JSONArray());
        rec.getJSONArray("history").put(new JSONObject().put("userId", user).put("action", action)
                .put("date", now()).put("remarks", remarks));
    }

    /** The fields between index from and the last `fromEnd` fields, joined back (a typed '|' splits a text). */
    static String join(String[] f, int from, int fromEnd) {
        return String.join("|", Arrays.copyOfRange(f, from, Math.max(from, f.length - fromEnd)));
    }

    // ---- calendar ----

    /** from|to[|userId]: jumlahHari = the days the screens take off the span (weekends and holidays, or holidays only). */
    private static JSONObject dayCount(HrService.Request r, boolean weekends) throws Exception {
        String[] f = r.fields();
        LocalDate a = day(f[0]), b = f.length > 1 ? day(f[1]) : null;
        if (a == null || b == null) {
            return HrService.answer(false, "Tanggal tidak valid");
        }
        LocalDate from = a.isAfter(b) ? b : a, to = a.isAfter(b) ? a : b;
        return data(new JSONObject().put("jumlahHari", offDays(from, to, weekends)));
    }

    // ---- leave balances ----

    static List<JSONObject> balances(String user) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : HrService.table("balances")) {
            if (b.getString("userId").equals(user)) list.add(b);
        }
        return list;
    }

    /** The balance row for a leave type: the same name, or for an annual ("TAHUNAN") one the first annual row. */
    static JSONObject balanceRow(String user, String type) throws Exception {
        for (JSONObject b : balances(user)) {
            if (b.getString("LeaveType").equalsIgnoreCase(type.trim())) return b;
        }
        for (JSONObject b : balances(user)) {
            if (type.toUpperCase().contains("TAHUNAN") && b.getString("LeaveGroup").equalsIgnoreCase("tahunan")) return b;
        }
        return null;
    }

    /** What is left to use: nothing once the expiry date has passed. */
    static double available(JSONObject b) throws Exception {
        LocalDate exp = b.isNull("ExpDate") ? null : day(b.getString("ExpDate"));
        return exp != null && exp.isBefore(LocalDate.now()) ? 0 : b.getDouble("LeaveBalance");
    }

    /** userId */
    private static JSONObject balanceSummary(HrService.Request r) throws Exception {
        String user = r.plain();
        if (Accounts.user(user) == null) return HrService.answer(false, "User tidak dikenal");
        JSONArray list = new JSONArray();
        for (JSONObject b : balances(user)) {
            list.put(new JSONObject().put("LeaveType", b.getString("LeaveType")).put("LeaveGroup", b.getString("LeaveGroup"))
                    .put("LeaveBalance", num(available(b)))
                    .put("ExpDateString", b.isNull("ExpDate") ? JSONObject.NULL : shown(b.getString("ExpDate"))));
        }
        return dataList(list);
    }

    /** userId (POSTed): the ledger, newest first. */
    private static JSONObject leaveLog(HrService.Request r) throws Exception {
        String user = r.plain();
        if (Accounts.user(user) == null) return HrService.answer(false, "User tidak dikenal");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : HrService.table("leaveLog")) {
            if (e.getString("userId").equals(user)) rows.add(e);
        }
        rows.sort((a, b) -> b.optString("CreateDate").compareTo(a.optString("CreateDate")));
        JSONArray list = new JSONArray();
        for (JSONObject e : rows) {
            JSONObject row = new JSONObject(e.toString());
            row.remove("userId");
            list.put(row);
        }
        return dataList(list);
    }

    // ---- leave and permit requests ----

    /** The official-permit type {value, code, limit} from the TIPE_IJIN setting (served by another module), or null. */
    static JSONObject permitType(String code) {
        try {
            JSONObject a = calls.get("getgenvariablestartswith")
                    .answer(new HrService.Request("getgenvariablestartswith", HrService.enc("TIPE_IJIN")));
            JSONArray vars = new JSONArray(INTIKOMCRYYPT.decrypt(Data.ENCRY, a.getString("DataList")));
            JSONArray types = new JSONObject(vars.getJSONObject(0).get("Value").toString()).getJSONArray("tipe_ijin");
            for (int i = 0; i < types.length(); i++) {
                if (types.getJSONObject(i).getString("code").equals(code)) return types.getJSONObject(i);
            }
        } catch (Exception e) {
            // no settings: the code stands for itself
        }
        return null;
    }

    /**
     * user|superior|from|to|form (C, I, IK)|type|duration|8 permit flags and the ganti-off date|remarks|customer|5 photos.
     * The dates are yyyy-MM-dd, with " HH:mm" for permits. The approver is the sender's own direct superior.
     */
    private static JSONObject insertPermit(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (f.length < 22) return HrService.answer(false, "Data pengajuan tidak lengkap");
        JSONObject user = Accounts.user(f[0]);
        if (user == null) return HrService.answer(false, "User tidak dikenal");
        String approver = user.getString("DirectSuperiorID"), form = f[4], type = f[5], duration = f[6];
        if (approver.isEmpty()) return HrService.answer(false, "The DirectSuperiorID field is required");
        if (!Arrays.asList("C", "I", "IK").contains(form)) return HrService.answer(false, "Jenis pengajuan tidak dikenal");
        LocalDate from = day(f[2]), to = day(f[3]);
        if (from == null || to == null) return HrService.answer(false, "Tanggal pengajuan tidak valid");
        if (to.isBefore(from)) return HrService.answer(false, "Tanggal mulai lebih besar dari tanggal selesai");
        for (JSONObject p : HrService.table("permits")) {
            if (p.getString("employee_id").equals(f[0]) && p.getString("Form").equals(form)
                    && p.getString("PermitStatus").equals("New")
                    && !day(p.getString("strLeaveDateFrom")).isAfter(to) && !day(p.getString("strLeaveDateTo")).isBefore(from)) {
                return HrService.answer(false, "Pending");
            }
        }
        double days = requestDays(type, from, to, duration);
        if (form.equals("C")) {
            JSONObject balance = balanceRow(f[0], type);
            if (balance == null) return HrService.answer(false, "Jenis cuti " + type + " tidak tersedia");
            type = balance.getString("LeaveType");
            days = requestDays(type, from, to, duration);
            if (days <= 0) return HrService.answer(false, "Tidak ada hari kerja pada tanggal yang dipilih");
            if (days > available(balance)) {
                return HrService.answer(false, "Saldo cuti " + type + " tidak cukup, sisa " + num(available(balance)) + " hari");
            }
        } else if (form.equals("IK")) {
            JSONObject kind = permitType(type);
            String limit = kind == null ? "" : kind.optString("limit");
            if (limit.matches("[0-9]+") && days > Integer.parseInt(limit)) {
                return HrService.answer(false, kind.getString("value") + " paling lama " + limit + " hari");
            }
        }
        boolean timed = form.equals("I");
        JSONObject p = new JSONObject().put("PermitID", HrService.nextNumber()).put("Form", form)
                .put("employee_id", f[0]).put("approver", approver).put("PermitStatus", "New").put("strCreateDate", now())
                .put("strLeaveDateFrom", from.toString()).put("strLeaveDateTo", to.toString())
                .put("strLeaveTimeFrom", timed && f[2].trim().length() > 11 ? f[2].trim().substring(11) : "")
                .put("strLeaveTimeTo", timed && f[3].trim().length() > 11 ? f[3].trim().substring(11) : "")
                .put("TipeCuti", type).put("WaktuCuti", duration).put("Days", num(days))
                .put("Remarks", join(f, 15, 6)).put("CustomerName", f[f.length - 6]).put("ApprvRemarks", "")
                .put("strTanggalGantiOff", day(f[14]) == null ? "" : day(f[14]).toString()).put("history", new JSONArray());
        String[] flags = {"TidakMelakukanAbsenMasuk", "TidakMelakukanAbsenKeluar", "DatangTerlambat", "PulangLebihDahulu",
                "IjinKeluarKantor", "TidakHadir", "GantiOff"};
        for (int i = 0; i < flags.length; i++) {
            p.put(flags[i], f[7 + i].equals("true"));
        }
        for (int i = 0; i < 5; i++) {
            p.put(PHOTOS[i], f[f.length - 5 + i]);
        }
        HrService.table("permits").add(p);
        return HrService.answer(true, "Success");
    }

    /** PermitID|form|Approve, Reject or Cancel|note|userId; the form code (C, I, IK) names the kind the permit is kept as. */
    private static JSONObject updatePermit(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (f.length < 5) return HrService.answer(false, "Data tidak lengkap");
        JSONObject p = find("permits", "PermitID", f[0]);
        String action = f[2], note = join(f, 3, 1), user = f[f.length - 1];
        if (p == null || !p.getString("Form").equals(f[1])) return HrService.answer(false, "Pengajuan tidak ditemukan");
        if (!p.getString("PermitStatus").equals("New")) return HrService.answer(false, "DataUpdated");
        if (action.equals("Cancel")) {
            if (!user.equals(p.getString("employee_id"))) return HrService.answer(false, "Hanya pemohon yang dapat membatalkan");
            p.put("PermitStatus", "Cancelled");
        } else if (action.equals("Approve") || action.equals("Reject")) {
            if (!user.equals(p.getString("approver"))) return HrService.answer(false, "Anda bukan approver pengajuan ini");
            if (action.equals("Reject") && note.trim().isEmpty()) return HrService.answer(false, "Catatan penolakan harus diisi");
            if (action.equals("Approve") && p.getString("Form").equals("C")) {
                JSONObject balance = balanceRow(p.getString("employee_id"), p.getString("TipeCuti"));
                double days = p.getDouble("Days");
                if (balance == null || days > available(balance)) return HrService.answer(false, "cuti");
                double before = balance.getDouble("LeaveBalance"), after = before - days;
                balance.put("LeaveBalance", num(after));
                p.put("LeaveBalanceAfter", num(after));
                HrService.table("leaveLog").add(new JSONObject().put("userId", p.getString("employee_id"))
                        .put("Desc", "Cuti " + shown(p.getString("strLeaveDateFrom")) + " s/d "
                                + shown(p.getString("strLeaveDateTo")) + " disetujui " + fullname(user))
                        .put("Type", balance.getString("LeaveType")).put("Total", num(days))
                        .put("SaldoCutiBefore", num(before)).put("SaldoCutiAfter", num(after))
                        .put("CreateDate", now()).put("IsIncrement", false).put("PermitID", p.getString("PermitID")));
            }
            p.put("PermitStatus", action.equals("Approve") ? "Approved" : "Rejected").put("ApprvRemarks", note);
        } else {
            return HrService.answer(false, "Aksi tidak dikenal");
        }
        addHistory(p, user, action, note);
        return HrService.answer(true, action + " success");
    }

    /** PermitID: every field the three detail screens read, whatever the kind. */
    private static JSONObject permitDetail(HrService.Request r) throws Exception {
        JSONObject p = find("permits", "PermitID", r.plain());
        if (p == null) return HrService.answer(false, "Pengajuan tidak ditemukan");
        String owner = p.getString("employee_id"), form = p.getString("Form"), type = p.getString("TipeCuti");
        JSONObject user = Accounts.user(owner), d = new JSONObject(p.toString());
        for (String key : PHOTOS) d.remove(key);
        d.remove("history");
        d.put("EmpID", owner).put("strEmployeeID", user.getString("EmployeeID")).put("EmpIDName", user.getString("Fullname"))
                .put("CurrentLeaveBalance", "").put("LeaveBalanceAfter", "").put("strLastPermit", "");
        if (form.equals("C")) {
            JSONObject balance = balanceRow(owner, type);
            double now = balance == null ? 0 : available(balance);
            d.put("CurrentLeaveBalance", num(now)).put("LeaveBalanceAfter", p.has("LeaveBalanceAfter")
                    ? p.get("LeaveBalanceAfter") : num(now - p.getDouble("Days")));
            d.put("WaktuCuti", p.getString("WaktuCuti") + " (" + num(p.getDouble("Days")) + " Hari)");
            JSONObject last = null;
            for (JSONObject q : HrService.table("permits")) {
                if (q != p && q.getString("employee_id").equals(owner) && q.getString("Form").equals("C")
                        && q.getString("PermitStatus").equals("Approved")
                        && q.getString("strLeaveDateFrom").compareTo(p.getString("strLeaveDateFrom")) < 0
                        && (last == null || q.getString("strLeaveDateFrom").compareTo(last.getString("strLeaveDateFrom")) > 0)) {
                    last = q;
                }
            }
            if (last != null) {
                d.put("strLastPermit", shown(last.getString("strLeaveDateFrom")) + " s/d " + shown(last.getString("strLeaveDateTo")));
            }
        } else if (form.equals("IK")) {
            JSONObject kind = permitType(type);
            d.put("TipeCuti", kind == null ? type : kind.getString("value"));
        }
        int count = 0;
        String month = p.getString("strLeaveDateFrom").substring(0, 7);
        for (JSONObject q : HrService.table("permits")) {
            if (q.getString("employee_id").equals(owner) && q.getString("Form").equals("I") && q.getBoolean("TidakHadir")
                    && q.getString("strLeaveDateFrom").startsWith(month)
                    && !Arrays.asList("Cancelled", "Rejected").contains(q.getString("PermitStatus"))) {
                count++;
            }
        }
        return data(d.put("CountData", count));
    }

    /** PermitID: the five attachment slots, "" when empty. */
    private static JSONObject permitPhotos(HrService.Request r) throws Exception {
        JSONObject p = find("permits", "PermitID", r.plain());
        if (p == null) return HrService.answer(false, "Pengajuan tidak ditemukan");
        JSONObject d = new JSONObject();
        for (String key : PHOTOS) d.put(key, p.optString(key));
        return data(d);
    }

    // ---- the lists of every kind ----

    /** One request of any kind, as the workflow lists see it. */
    record Item(JSONObject rec, String type, String id, String owner, String status, boolean pending) {
    }

    static List<Item> items() throws Exception {
        List<Item> list = new ArrayList<>();
        for (JSONObject p : HrService.table("permits")) {
            String form = p.getString("Form");
            list.add(new Item(p, form.equals("C") ? "Cuti" : form.equals("I") ? "Ijin" : "Ijin Resmi", p.getString("PermitID"),
                    p.getString("employee_id"), p.getString("PermitStatus"), p.getString("PermitStatus").equals("New")));
        }
        for (JSONObject o : HrService.table("overtimes")) {
            list.add(new Item(o, "Overtime", o.getString("PermitID"), o.getString("employee_id"),
                    o.getString("OvertimeStatus"), o.getString("OvertimeStatus").equals("New")));
        }
        for (JSONObject t : HrService.table("trips")) {
            String status = t.getString("reimbursement_status");
            list.add(new Item(t, "Travel Advance", t.getString("seq_no"), t.getString("employee_id"), status,
                    TRIP_PENDING.contains(status)));
        }
        return list;
    }

    /** Newest first, at most rows (all when rows is not a number). */
    static JSONObject page(Predicate<Item> which, String rows) throws Exception {
        List<Item> list = new ArrayList<>();
        for (Item i : items()) {
            if (which.test(i)) list.add(i);
        }
        list.sort((a, b) -> {
            int c = b.rec().optString("strCreateDate").compareTo(a.rec().optString("strCreateDate"));
            return c != 0 ? c : Integer.parseInt(b.id()) - Integer.parseInt(a.id());
        });
        if (rows.matches("[0-9]+") && list.size() > Integer.parseInt(rows)) {
            list = list.subList(0, Integer.parseInt(rows));
        }
        int min = Integer.MAX_VALUE;
        for (Item i : list) min = Math.min(min, Integer.parseInt(i.id()));
        JSONArray out = new JSONArray();
        for (Item i : list) {
            out.put(new JSONObject().put("PermitID", i.id()).put("MinimumPermitID", String.valueOf(min))
                    .put("LeaveType", i.type()).put("PermitStatus", i.status()).put("EmpID", i.owner())
                    .put("Fullname", fullname(i.owner())).put("strCreateDate", i.rec().getString("strCreateDate")));
        }
        return dataList(out);
    }

    /** userId|rows: the sender's own requests of every kind. */
    private static JSONObject requestList(HrService.Request r) throws Exception {
        String[] f = r.fields();
        return page(i -> i.owner().equals(f[0]), f.length > 1 ? f[1] : "");
    }

    /** userId|rows: requests waiting for this user, their approver. */
    private static JSONObject approvalList(HrService.Request r) throws Exception {
        String[] f = r.fields();
        return page(i -> i.pending() && i.rec().optString("approver").equals(f[0]), f.length > 1 ? f[1] : "");
    }

    /** userId: requests this user approved or rejected, with their present status. */
    private static JSONObject approvalHistory(HrService.Request r) throws Exception {
        String user = r.plain();
        return page(i -> {
            JSONArray h = i.rec().optJSONArray("history");
            for (int k = 0; h != null && k < h.length(); k++) {
                JSONObject e = h.optJSONObject(k);
                if (e != null && e.optString("userId").equals(user) && e.optString("action").matches("Approve|Reject")) return true;
            }
            return false;
        }, "");
    }

    // ---- overtime ----

    /** The pay for minutes of overtime on a date: the holiday rate on weekends and holidays. */
    static long overtimePay(LocalDate date, long minutes) throws Exception {
        double hourly = rates.getDouble(offDay(date, true) ? "holidayHourly" : "weekdayHourly");
        return Math.round(hourly * minutes / 60.0);
    }

    /** dd-MMM-yyyy|hours|minutes: the pay, in Message. */
    private static JSONObject overtimeCost(HrService.Request r) throws Exception {
        String[] f = r.fields();
        LocalDate date = day(f[0]);
        if (date == null || f.length < 3 || !f[1].matches("[0-9]+") || !f[2].matches("[0-9]+")) {
            return HrService.answer(false, "Tanggal atau durasi tidak valid");
        }
        long minutes = Long.parseLong(f[1]) * 60 + Long.parseLong(f[2]);
        if (minutes <= 0) return HrService.answer(false, "Durasi lembur tidak valid");
        return HrService.answer(true, String.valueOf(overtimePay(date, minutes)));
    }

    /** Plain JSON: EmpID, Amount, strStartDate/strEndDate "dd-MMM-yyyy HH:mm" (same day), Place, ..., FlagNextDay. */
    private static JSONObject insertOvertime(HrService.Request r) throws Exception {
        JSONObject in = new JSONObject(r.value);
        String userId = in.optString("EmpID");
        JSONObject user = Accounts.user(userId);
        if (user == null) return HrService.answer(false, "User tidak dikenal");
        if (user.getString("DirectSuperiorID").isEmpty()) return HrService.answer(false, "The DirectSuperiorID field is required");
        LocalDateTime start, end;
        try {
            String[] s = in.getString("strStartDate").trim().split(" "), e = in.getString("strEndDate").trim().split(" ");
            start = LocalDate.parse(s[0], SHOWN).atTime(LocalTime.parse(s[1]));
            end = LocalDate.parse(e[0], SHOWN).atTime(LocalTime.parse(e[1]));
        } catch (Exception ex) {
            return HrService.answer(false, "Tanggal atau jam lembur tidak valid");
        }
        if (in.optBoolean("FlagNextDay") || end.isBefore(start)) end = end.plusDays(1);
        long minutes = ChronoUnit.MINUTES.between(start, end);
        if (minutes <= 0) return HrService.answer(false, "Jam selesai harus setelah jam mulai");
        for (JSONObject o : HrService.table("overtimes")) {
            if (o.getString("employee_id").equals(userId) && o.getString("OvertimeStatus").matches("New|Approved")) {
                LocalDateTime os = LocalDateTime.parse(o.getString("strStartDate") + "T" + o.getString("strStartTime"));
                LocalDateTime oe = LocalDateTime.parse(o.getString("strEndDate") + "T" + o.getString("strEndTime"));
                if (os.isBefore(end) && start.isBefore(oe)) return HrService.answer(false, "Sudah ada lembur pada jam tersebut");
            }
        }
        JSONObject o = new JSONObject().put("PermitID", HrService.nextNumber()).put("employee_id", userId)
                .put("approver", user.getString("DirectSuperiorID")).put("OvertimeStatus", "New").put("strCreateDate", now())
                .put("strStartDate", start.toLocalDate().toString()).put("strStartTime", start.toLocalTime().toString())
                .put("strEndDate", end.toLocalDate().toString()).put("strEndTime", end.toLocalTime().toString())
                .put("FlagNextDay", !end.toLocalDate().equals(start.toLocalDate())).put("Minutes", minutes)
                .put("Amount", overtimePay(start.toLocalDate(), minutes)).put("Place", in.optString("Place"))
                .put("Description", in.optString("Description")).put("CustomerName", in.optString("CustomerName"))
                .put("ProjectName", in.optString("ProjectName")).put("ApproveRemarks", "").put("ApproveDate", "")
                .put("strChangeDate", "").put("history", new JSONArray());
        HrService.table("overtimes").add(o);
        return HrService.answer(true, "Success");
    }

    /** PermitID */
    private static JSONObject overtimeDetail(HrService.Request r) throws Exception {
        JSONObject o = find("overtimes", "PermitID", r.plain());
        if (o == null) return HrService.answer(false, "Lembur tidak ditemukan");
        JSONObject user = Accounts.user(o.getString("employee_id"));
        String approved = o.getString("ApproveDate");
        return data(new JSONObject().put("OvertimeStatus", o.getString("OvertimeStatus"))
                .put("ApproveRemarks", o.getString("ApproveRemarks"))
                .put("ApproveDate", approved.isEmpty() ? o.getString("strCreateDate") : approved)
                .put("strChangeDate", o.getString("strChangeDate")).put("EmpFullname", user.getString("Fullname"))
                .put("EmpNIK", user.getString("EmployeeID")).put("strStartDate", shown(o.getString("strStartDate")))
                .put("strStartTime", o.getString("strStartTime"))
                .put("strEndTime", o.getString("strEndTime") + (o.getBoolean("FlagNextDay") ? " (+1)" : ""))
                .put("CustomerName", o.getString("CustomerName")).put("ProjectName", o.getString("ProjectName"))
                .put("Description", o.getString("Description")).put("Place", o.getString("Place"))
                .put("Amount", o.get("Amount")));
    }

    /** PermitID|Approve, Reject or Cancel|remarks|userId */
    private static JSONObject updateOvertime(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (f.length < 4) return HrService.answer(false, "Data tidak lengkap");
        JSONObject o = find("overtimes", "PermitID", f[0]);
        String action = f[1], remarks = join(f, 2, 1), user = f[f.length - 1];
        if (o == null) return HrService.answer(false, "Lembur tidak ditemukan");
        if (!o.getString("OvertimeStatus").equals("New")) return HrService.answer(false, "DataUpdated");
        if (action.equals("Cancel")) {
            if (!user.equals(o.getString("employee_id"))) return HrService.answer(false, "Hanya pemohon yang dapat membatalkan");
            o.put("OvertimeStatus", "Cancelled").put("strChangeDate", LocalDate.now().format(SHOWN));
        } else if (action.equals("Approve") || action.equals("Reject")) {
            if (!user.equals(o.getString("approver"))) return HrService.answer(false, "Anda bukan approver lembur ini");
            o.put("OvertimeStatus", action.equals("Approve") ? "Approved" : "Rejected").put("ApproveRemarks", remarks)
                    .put("ApproveDate", now());
        } else {
            return HrService.answer(false, "Aksi tidak dikenal");
        }
        addHistory(o, user, action, remarks);
        return HrService.answer(true, "Success");
    }

    // ---- business-trip advances and their settlements ----

    static JSONObject trip(String seq) {
        return find("trips", "seq_no", seq.trim().replaceFirst("^0+(?=.)", ""));
    }

    /** Plain JSON of the trip form: amounts, dates dd-MMM-yyyy, purpose (lower-case key), UserID. */
    private static JSONObject insertTrip(HrService.Request r) throws Exception {
        JSONObject in = new JSONObject(r.value);
        JSONObject user = Accounts.user(in.optString("UserID"));
        if (user == null) return HrService.answer(false, "User tidak dikenal");
        String approver = user.getString("DirectSuperiorID");
        if (approver.isEmpty()) return HrService.answer(false, "The DirectSuperiorID field is required");
        LocalDate start = day(in.optString("StartDate")), end = day(in.optString("EndDate"));
        if (start == null || end == null || end.isBefore(start)) return HrService.answer(false, "Tanggal tugas tidak valid");
        int seq = HrService.nextNumber();
        double total = in.optDouble("TotalRequest", 0);
        JSONObject t = new JSONObject().put("seq_no", seq).put("TicketNumber", "PD-" + seq)
                .put("employee_id", user.getString("userId")).put("approver", approver).put("reimbursement_status", "NEW")
                .put("strCreateDate", now()).put("strReceiptDate", "").put("amount", num(total)).put("paidAmount", 0)
                .put("customerName", in.optString("CustomerName")).put("projectName", in.optString("ProjectName"))
                .put("approval_remarks", "").put("currency_code", in.optString("Currency", "IDR"))
                .put("Currency", in.optString("Currency", "IDR")).put("ExchangeRate", Math.round(in.optDouble("ExchangeRate", 0)))
                .put("TotalRequest", num(total)).put("Assessment", in.optString("Assessment"))
                .put("MealDescription", in.optString("MealDescription")).put("AllowanceDescription", in.optString("AllowanceDescription"))
                .put("Destination", in.optString("Destination")).put("Description", in.optString("Description"))
                .put("Purpose", in.optString("purpose", in.optString("Purpose"))).put("StartDate", start.toString())
                .put("EndDate", end.toString()).put("TotalDays", ChronoUnit.DAYS.between(start, end) + 1)
                .put("CustomerName", in.optString("CustomerName")).put("ProjectName", in.optString("ProjectName"))
                .put("history", new JSONArray());
        for (String key : new String[]{"PocketMoney", "MealAllowance", "EntertainmentAllowance", "TransportAllowance",
                "HotelAllowance", "Others"}) {
            t.put(key, num(in.optDouble(key, 0)));
        }
        HrService.table("trips").add(t);
        return HrService.answer(true, "Success");
    }

    /** UserID|0|SeqNo|Approve, Reject or Cancel|remarks| (the advance itself) */
    private static JSONObject updateTrip(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (f.length < 5) return HrService.answer(false, "Data tidak lengkap");
        JSONObject t = trip(f[2]);
        String user = f[0], action = f[3], remarks = join(f, 4, 1);
        if (t == null) return HrService.answer(false, "Perjalanan dinas tidak ditemukan");
        if (!t.getString("reimbursement_status").equals("NEW")) return HrService.answer(false, "Status pengajuan sudah berubah");
        if (action.equals("Cancel")) {
            if (!user.equals(t.getString("employee_id"))) return HrService.answer(false, "Hanya pemohon yang dapat membatalkan");
            t.put("reimbursement_status", "CANCELLED");
        } else if (action.equals("Approve") || action.equals("Reject")) {
            if (!user.equals(t.getString("approver"))) return HrService.answer(false, "Anda bukan approver pengajuan ini");
            t.put("reimbursement_status", action.equals("Approve") ? "APPROVED" : "REJECTED").put("approval_remarks", remarks);
        } else {
            return HrService.answer(false, "Aksi tidak dikenal");
        }
        addHistory(t, user, action, remarks);
        return HrService.answer(true, "Success");
    }

    /** seq_no of a trip: the claim with its BusinessTrip and BusinessTripClaim parts. */
    private static JSONObject tripDetail(HrService.Request r) throws Exception {
        JSONObject t = trip(r.plain());
        if (t == null) return HrService.answer(false, "Klaim tidak ditemukan");
        JSONObject owner = Accounts.user(t.getString("employee_id")), part = new JSONObject();
        for (String key : TRIP_FIELDS) part.put(key, t.isNull(key) ? JSONObject.NULL : t.get(key));
        JSONArray claim = new JSONArray();
        if (t.has("BusinessTripClaim")) claim.put(t.getJSONObject("BusinessTripClaim"));
        return data(new JSONObject().put("seq_no", t.get("seq_no")).put("employee_id", t.getString("employee_id"))
                .put("Fullname", owner.getString("Fullname")).put("EmployeeNIK", owner.getString("EmployeeID"))
                .put("reimbursement_status", t.getString("reimbursement_status"))
                .put("strCreateDate", t.getString("strCreateDate")).put("strReceiptDate", t.optString("strReceiptDate"))
                .put("amount", t.get("amount")).put("paidAmount", t.get("paidAmount"))
                .put("customerName", t.optString("customerName")).put("projectName", t.optString("projectName"))
                .put("currency_code", t.optString("currency_code", "IDR")).put("approval_remarks", t.optString("approval_remarks"))
                .put("BusinessTrip", new JSONArray().put(part)).put("BusinessTripClaim", claim));
    }

    /** userId|rows: the sender's paid advances with no settlement yet. */
    private static JSONObject paidTrips(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (Accounts.user(f[0]) == null) return HrService.answer(false, "User tidak dikenal");
        return page(i -> i.type().equals("Travel Advance") && i.owner().equals(f[0]) && i.status().equals("PAID")
                && !i.rec().has("BusinessTripClaim"), f.length > 1 ? f[1] : "");
    }

    /** Plain JSON of the settlement form: UserID, RefSeqNo, header (dates yyyy-MM-dd), rows with TripDate dd-MMM-yyyy. */
    private static JSONObject insertSettlement(HrService.Request r) throws Exception {
        JSONObject in = new JSONObject(r.value);
        JSONObject t = trip(in.optString("RefSeqNo"));
        if (t == null || !t.getString("employee_id").equals(in.optString("UserID"))) {
            return HrService.answer(false, "Perjalanan dinas tidak ditemukan");
        }
        if (!t.getString("reimbursement_status").equals("PAID") || t.has("BusinessTripClaim")) {
            return HrService.answer(false, "Perjalanan dinas ini tidak menunggu penyelesaian");
        }
        JSONArray rows = in.optJSONArray("BusinessTripClaimDetail"), details = new JSONArray();
        if (rows == null || rows.length() == 0) return HrService.answer(false, "Detail pengeluaran masih kosong");
        double total = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            LocalDate date = day(row.optString("TripDate"));
            if (date == null) return HrService.answer(false, "Tanggal detail biaya tidak valid");
            total += row.optDouble("Total", 0);
            details.put(new JSONObject().put("TripDate", date.toString()).put("DetailType", row.optString("DetailType"))
                    .put("Currency", row.optString("Currency")).put("ExchangeRate", num(row.optDouble("ExchangeRate", 0)))
                    .put("Amount", num(row.optDouble("Amount", 0))).put("Total", num(row.optDouble("Total", 0)))
                    .put("Photo", row.optString("strPhoto")).put("CostCode", row.optString("CostCode")));
        }
        LocalDate start = day(in.optString("StartDate")), end = day(in.optString("EndDate"));
        boolean changed = in.optBoolean("FlagUpdate");
        JSONObject claim = new JSONObject().put("TotalClaim", num(total))
                .put("Difference", num(t.getDouble("paidAmount") - total)).put("Photo", JSONObject.NULL)
                .put("FlagUpdate", changed).put("strCreateDate", now()).put("BusinessTripClaimDetail", details)
                .put("StartDate", start == null ? t.getString("StartDate") : start.toString())
                .put("EndDate", end == null ? t.getString("EndDate") : end.toString())
                .put("CustomerName", in.optString("CustomerName")).put("ProjectName", in.optString("ProjectName"))
                .put("Purpose", in.optString("Purpose")).put("Destination", in.optString("Destination"))
                .put("TotalDays", start == null || end == null ? t.get("TotalDays")
                        : ChronoUnit.DAYS.between(start, end) + 1);
        t.put("BusinessTripClaim", claim).put("reimbursement_status", "SETTLEMENT_REQUEST");
        addHistory(t, t.getString("employee_id"), "Submit", "");
        return HrService.answer(true, "Success");
    }

    /** UserID|difference|SeqNo|Approve, Reject, Cancel or Upload|remarks|[deposit-slip photo] */
    private static JSONObject updateSettlement(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (f.length < 6) return HrService.answer(false, "Data tidak lengkap");
        JSONObject t = trip(f[2]);
        String user = f[0], action = f[3], status = t == null ? "" : t.getString("reimbursement_status");
        if (t == null || !t.has("BusinessTripClaim")) return HrService.answer(false, "Penyelesaian tidak ditemukan");
        JSONObject claim = t.getJSONObject("BusinessTripClaim");
        boolean owner = user.equals(t.getString("employee_id")), approver = user.equals(t.getString("approver"));
        String remarks = action.equals("Upload") ? "" : join(f, 4, 1);
        if (action.equals("Upload")) {
            String photo = join(f, 5, 0);
            if (!owner || !status.equals("WAITING_DEPOSITSLIP")) return HrService.answer(false, "Bukti setor tidak sedang ditunggu");
            if (photo.isEmpty()) return HrService.answer(false, "Lampiran bukti setor masih kosong");
            claim.put("Photo", photo);
            t.put("reimbursement_status", "SETTLED");
        } else if (!status.equals("SETTLEMENT_REQUEST") && !status.equals("SETTLEMENT_PARTIAL_APPROVED")) {
            return HrService.answer(false, "Status penyelesaian sudah berubah");
        } else if (action.equals("Cancel") && owner || action.equals("Reject") && approver) {
            // back to paid: the owner may settle again
            t.remove("BusinessTripClaim");
            t.put("reimbursement_status", "PAID");
            if (action.equals("Reject")) t.put("approval_remarks", remarks);
        } else if (action.equals("Approve") && approver) {
            t.put("reimbursement_status", claim.getDouble("Difference") > 0 ? "WAITING_DEPOSITSLIP" : "SETTLED");
        } else {
            return HrService.answer(false, action.equals("Cancel") ? "Hanya pemohon yang dapat membatalkan"
                    : "Anda bukan approver penyelesaian ini");
        }
        addHistory(t, user, action, remarks);
        return HrService.answer(true, "Success");
    }
}
