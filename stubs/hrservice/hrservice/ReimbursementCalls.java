/*
 * Part of the HR service stand-in (see HrService): reimbursement claims (ordinary and Transport
 * Online) with their photos, "Transport" trips under way until done or cancelled, approval in two
 * levels (direct superior, then that superior's own), the plafon left and the totals. The
 * request, approval and history lists also show the business-trip advances that WorkflowCalls
 * keeps in table("trips"), as "Perjalanan Dinas" rows.
 */
package hrservice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ReimbursementCalls {

    /** A receipt may be at most this many days old, the receipt day counted (as the claim screen counts). */
    static final int TRANSPORT_RECEIPT_DAYS = 15, RECEIPT_DAYS = 30;
    /** An approver may act up to this many days after the claim. */
    static final int APPROVE_DAYS = 30;
    /** Claims in these states count against the plafon and in the totals. */
    static final List<String> COUNTED = Arrays.asList("NEW", "PARTIAL_APPROVED", "APPROVED", "PAID");
    static final List<String> PENDING = Arrays.asList("NEW", "PARTIAL_APPROVED");
    static final List<String> TRIP_PENDING = Arrays.asList("NEW", "PARTIAL_APPROVED", "SETTLEMENT_REQUEST",
            "SETTLEMENT_PARTIAL_APPROVED");

    private static final List<String> types = new ArrayList<>(), medical = new ArrayList<>();
    private static JSONArray plafon;
    /** WorkflowCalls' answer for business-trip seq numbers. */
    private static HrService.Call trips;

    public static void register(Map<String, HrService.Call> calls) throws Exception {
        trips = calls.get("getreimbursementclaimbyseqno");
        types.clear();
        medical.clear();
        JSONArray variables = HrService.seed("other").getJSONArray("variables");
        for (int i = 0; i < variables.length(); i++) {
            JSONObject v = variables.getJSONObject(i);
            if (v.getString("Key").startsWith("REIMBURSEMENT_TYPE")) {
                types.add(v.getString("Value"));
            } else if (v.getString("Key").equals("TIPE_MEDICAL")) {
                JSONArray list = v.getJSONObject("Value").getJSONArray("tipe_medical");
                for (int j = 0; j < list.length(); j++) {
                    medical.add(list.getJSONObject(j).getString("value"));
                }
            }
        }
        JSONObject seed = HrService.seed("reimbursement");
        plafon = seed.getJSONArray("plafon");
        HrService.fill("reimbursements", seed.getJSONArray("claims"));
        for (JSONObject c : claims()) {
            int seq = HrService.nextNumber();
            c.put("seq_no", seq).put("TicketNumber", "RB-" + seq);
        }

        calls.put("insertreimbursementclaim", ReimbursementCalls::insertClaim);
        calls.put("insertreimbursementtransport", ReimbursementCalls::insertTransport);
        calls.put("updatereimbursementclaim", ReimbursementCalls::update);
        calls.put("getpendingtransport", ReimbursementCalls::pendingTransport);
        calls.put("updatereimbursementtransport", ReimbursementCalls::doneTransport);
        calls.put("getreimbursementclaimbyseqno", ReimbursementCalls::claimBySeq);
        calls.put("getphotodetailreimbursementbyseqno", ReimbursementCalls::photos);
        calls.put("getreimbursementrequestlist", ReimbursementCalls::requestList);
        calls.put("getreimbursementapprovallist", ReimbursementCalls::approvalList);
        calls.put("getreimbursementapprovalhistory", ReimbursementCalls::approvalHistory);
        calls.put("getreimbursementplafon", ReimbursementCalls::plafon);
        calls.put("getDetailtotalreimbursementclaimemployeeIDNew", ReimbursementCalls::totalsByType);
        calls.put("getDetailtotalreimbursementclaimemployeeID", ReimbursementCalls::totalsByStatus);
    }

    private static List<JSONObject> claims() {
        return HrService.table("reimbursements");
    }

    private static JSONObject claim(String seq) {
        for (JSONObject c : claims()) {
            if (String.valueOf(c.optInt("seq_no")).equals(seq.trim().replaceFirst("^0+(?=.)", ""))) {
                return c;
            }
        }
        return null;
    }

    private static JSONObject result(boolean status, String message, String detail) throws Exception {
        return HrService.answer(status, message).put("Detail", detail);
    }

    // ---- types ----

    /** The type as the screens spell it, e.g. "UANG MAKAN" gives "Uang Makan". */
    static String canonical(String type) {
        for (String t : types) {
            if (t.equalsIgnoreCase(type.trim())) return t;
        }
        for (String t : medical) {
            if (t.equalsIgnoreCase(type.trim())) return t;
        }
        return type.trim();
    }

    /** Medical and its subtypes (Rawat Jalan, Kacamata, ...) share one group and one plafon. */
    static String group(String type) {
        String t = canonical(type);
        boolean isMedical = t.equalsIgnoreCase("medical") || medical.contains(t)
                || t.toUpperCase().startsWith("RAWAT ") || t.equalsIgnoreCase("kaca mata");
        return isMedical ? "Medical" : t;
    }

    // ---- totals ----

    private static double sum(String user, Predicate<JSONObject> which, boolean wholeYear) {
        String period = OtherCalls.today().toString().substring(0, wholeYear ? 4 : 7);
        double total = 0;
        for (JSONObject c : claims()) {
            if (c.optString("employee_id").equals(user) && c.optString("create_date").startsWith(period) && which.test(c)) {
                total += c.optDouble("amount", 0);
            }
        }
        return total;
    }

    private static Predicate<JSONObject> counted(String group) {
        return c -> COUNTED.contains(c.optString("reimbursement_status")) && group(c.optString("reimbursement_type")).equals(group);
    }

    private static JSONObject total(String type, String user, Predicate<JSONObject> which) throws Exception {
        return new JSONObject().put("reimbursement_type", type).put("TotalPerMonthPerType", sum(user, which, false))
                .put("TotalPerYearPerType", sum(user, which, true));
    }

    /**
     * userId. DataList: each type upper-cased (as the detail screen's spinner shows it), this month and year.
     * DataListExtract: each medical subtype as labelled, then all medical as "MEDICAL" and "medical".
     */
    private static JSONObject totalsByType(HrService.Request r) throws Exception {
        String user = r.plain();
        JSONArray byType = new JSONArray(), byMedical = new JSONArray();
        for (String t : types) {
            byType.put(total(t.toUpperCase(), user, counted(group(t))));
        }
        for (String t : medical) {
            byMedical.put(total(t, user, c -> COUNTED.contains(c.optString("reimbursement_status"))
                    && canonical(c.optString("reimbursement_type")).equals(t)));
        }
        byMedical.put(total("MEDICAL", user, counted("Medical"))).put(total("medical", user, counted("Medical")));
        return HrService.answer(true, "OK").put("DataList", OtherCalls.encJson(byType)).put("DataListExtract", byMedical);
    }

    /**
     * userId|status (PAID, APPROVED, NEW, REJECTED; NEW includes the partly approved): one row per
     * type as claims store it, each medical subtype (Rawat Jalan, ...) a row of its own.
     */
    private static JSONObject totalsByStatus(HrService.Request r) throws Exception {
        String[] f = r.fields();
        String status = f.length > 1 ? f[1] : "";
        JSONArray list = new JSONArray();
        List<String> stored = new ArrayList<>(types);
        stored.addAll(medical);
        for (String t : stored) {
            list.put(total(t, f[0], c -> canonical(c.optString("reimbursement_type")).equals(t)
                    && (c.optString("reimbursement_status").equals(status)
                    || status.equals("NEW") && c.optString("reimbursement_status").equals("PARTIAL_APPROVED"))));
        }
        return HrService.answer(true, "OK").put("DataList", OtherCalls.encJson(list)).put("DataListExtract", list);
    }

    /**
     * userId|type: the seeded allowance less this period's claims, or -1.0 when the type has none.
     * Medical gives the year's whole allowance: the detail screen takes this year's total off it.
     */
    private static JSONObject plafon(HrService.Request r) throws Exception {
        String[] f = r.fields();
        String group = group(f.length > 1 ? f[1] : "");
        double balance = -1.0;
        for (int i = 0; i < plafon.length(); i++) {
            JSONObject p = plafon.getJSONObject(i);
            if (p.getString("userId").equals(f[0]) && group(p.getString("type")).equals(group)) {
                double used = group.equals("Medical") ? 0 : sum(f[0], counted(group), p.getString("period").equals("year"));
                balance = Math.max(0.0, p.getDouble("amount") - used);
            }
        }
        return HrService.answer(true, "OK")
                .put("Data", OtherCalls.encJson(new JSONObject().put("PlafonReimbursementBalance", balance)));
    }

    // ---- new claims ----

    /**
     * user|superior|receipt|type|currency|amount|project|customer|remarks|photo1..photo10[|claimFor|dependent]
     * (21 fields from the claim screen, 19 from the detail screen); a '|' in the remarks is kept.
     */
    private static JSONObject insertClaim(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (f.length < 19) {
            return result(false, "Data klaim tidak lengkap", "");
        }
        int n = f.length, photoEnd = n >= 21 ? n - 2 : n;
        JSONArray photos = new JSONArray();
        for (int i = photoEnd - 10; i < photoEnd; i++) {
            photos.put(f[i]);
        }
        JSONObject c = new JSONObject().put("employee_id", f[0]).put("receipt_date", f[2])
                .put("reimbursement_type", f[3]).put("currency_code", f[4]).put("amount", f[5])
                .put("projectName", f[6]).put("customerName", f[7])
                .put("remarks", String.join("|", Arrays.copyOfRange(f, 8, photoEnd - 10)))
                .put("claim_for", n >= 21 ? f[n - 2] : "").put("dependent_name", n >= 21 ? f[n - 1] : "")
                .put("photos", photos);
        return submit(c, false);
    }

    /** The Transport Online form: plain JSON with one ReimbursementTransport line and ten Photo slots. */
    private static JSONObject insertTransport(HrService.Request r) throws Exception {
        JSONObject in;
        try {
            in = new JSONObject(r.value);
        } catch (Exception e) {
            return result(false, "Data klaim tidak valid", "");
        }
        JSONArray lines = array(in.opt("ReimbursementTransport")), slots = array(in.opt("Photo"));
        JSONObject line = lines.length() > 0 ? lines.getJSONObject(0) : new JSONObject();
        JSONArray photos = new JSONArray();
        for (int i = 0; i < slots.length(); i++) {
            photos.put(slots.getJSONObject(i).optString("photo"));
        }
        JSONObject c = new JSONObject().put("employee_id", in.optString("employee_id"))
                .put("receipt_date", in.optString("receipt_date"))
                .put("reimbursement_type", in.optString("reimbursement_type", "Transport Online"))
                .put("currency_code", in.optString("currency_code", "IDR")).put("amount", in.optString("amount"))
                .put("customerName", line.optString("customerName")).put("projectName", line.optString("projectName"))
                .put("placeName", line.optString("placeName")).put("InitialLocation", in.optString("InitialLocation"))
                .put("remarks", in.optString("remarks")).put("claim_for", "").put("dependent_name", "")
                .put("photos", photos);
        return submit(c, true);
    }

    /** A JSON array, or one written as text (the client leaves an empty list quoted). */
    private static JSONArray array(Object v) {
        try {
            return v instanceof JSONArray ? (JSONArray) v : new JSONArray(String.valueOf(v));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static JSONObject submit(JSONObject c, boolean transport) throws Exception {
        JSONObject user = Accounts.user(c.getString("employee_id"));
        if (user == null) {
            return result(false, "Karyawan tidak dikenal", "");
        }
        LocalDate receipt;
        try {
            receipt = LocalDate.parse(c.getString("receipt_date"));
        } catch (Exception e) {
            return result(false, "Tanggal bon tidak valid", "");
        }
        long age = ChronoUnit.DAYS.between(receipt, OtherCalls.today());
        int limit = transport ? TRANSPORT_RECEIPT_DAYS : RECEIPT_DAYS;
        if (age < 0) {
            return result(false, "Tanggal bon tidak boleh melewati hari ini", "");
        }
        if (age + 1 > limit) {
            return result(false, "expired", String.valueOf(limit));
        }
        double amount;
        try {
            amount = Double.parseDouble(c.getString("amount"));
        } catch (Exception e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return result(false, "Total klaim tidak boleh kosong", "");
        }
        JSONArray photos = new JSONArray(), sent = c.getJSONArray("photos");
        for (int i = 0; i < sent.length(); i++) {
            if (!sent.getString(i).isEmpty() && !sent.getString(i).equals("+")) {
                photos.put(sent.getString(i));
            }
        }
        if (photos.length() == 0) {
            return result(false, "Unggah setidaknya 1 foto untuk dilampirkan", "");
        }
        String type = canonical(c.getString("reimbursement_type"));
        if (c.getString("claim_for").equals("CLAIM_FOR_F")) {
            boolean known = false;
            for (JSONObject d : HrService.table("dependents")) {
                known |= d.getString("userId").equals(user.getString("userId"))
                        && d.getString("dependent_name").equals(c.getString("dependent_name"));
            }
            if (!known) {
                return result(false, "Nama tanggungan harus diisi", "");
            }
        } else {
            c.put("claim_for", "CLAIM_FOR_E").put("dependent_name", "");
        }
        for (JSONObject old : claims()) {
            if (old.getString("employee_id").equals(user.getString("userId")) && COUNTED.contains(old.getString("reimbursement_status"))
                    && old.getString("reimbursement_type").equals(type) && old.getString("receipt_date").equals(receipt.toString())
                    && old.getDouble("amount") == amount) {
                // The transport screen puts "You've already submit this reimbursement on " before it.
                String when = LocalDateTime.parse(old.getString("create_date"), OtherCalls.STAMP).format(OtherCalls.SHOWN)
                        + " (tiket #" + old.getString("TicketNumber") + ")";
                return result(false, transport ? when : "You've already submitted this reimbursement on " + when,
                        old.getString("TicketNumber"));
            }
        }
        String approver = user.getString("DirectSuperiorID"), now = OtherCalls.now();
        int seq = HrService.nextNumber();
        c.put("seq_no", seq).put("TicketNumber", "RB-" + seq).put("reimbursement_type", type).put("amount", amount)
                .put("paidAmount", 0.0).put("photos", photos).put("create_date", now).put("change_date", now)
                .put("approval_remarks", "").put("paid_remarks", "").put("history", new JSONArray())
                .put("reimbursement_status", approver.isEmpty() ? "APPROVED" : "NEW").put("approver", approver);
        claims().add(c);
        return result(true, "Success", c.getString("TicketNumber"));
    }

    // ---- approve, reject, cancel ----

    /** user|amount (ignored)|seq|Approve, Reject or Cancel|remarks */
    private static JSONObject update(HrService.Request r) throws Exception {
        String[] f = r.fields();
        JSONObject c = f.length < 4 ? null : claim(f[2]);
        if (c == null) {
            return result(false, "Klaim tidak ditemukan", "");
        }
        String user = f[0], action = f[3], status = c.getString("reimbursement_status");
        String remarks = f.length > 4 ? String.join("|", Arrays.copyOfRange(f, 4, f.length)) : "";
        if (action.equals("Cancel")) {
            if (!user.equals(c.getString("employee_id")) || !status.equals("NEW")) {
                return result(false, "Klaim tidak dapat dibatalkan", "");
            }
            c.put("reimbursement_status", "CANCELLED").put("approver", "");
        } else if (action.equals("Approve") || action.equals("Reject")) {
            if (!PENDING.contains(status) || !user.equals(c.getString("approver"))) {
                return result(false, "Anda bukan approver klaim ini", "");
            }
            LocalDate created = LocalDate.parse(c.getString("create_date").substring(0, 10));
            if (ChronoUnit.DAYS.between(created, OtherCalls.today()) > APPROVE_DAYS) {
                return result(false, "expired", String.valueOf(APPROVE_DAYS));
            }
            if (action.equals("Reject")) {
                if (remarks.trim().isEmpty()) {
                    return result(false, "Catatan penolakan harus diisi", "");
                }
                c.put("reimbursement_status", "REJECTED").put("approver", "");
            } else {
                String next = nextApprover(c, user);
                c.put("reimbursement_status", next.isEmpty() ? "APPROVED" : "PARTIAL_APPROVED").put("approver", next);
            }
            c.put("approval_remarks", remarks);
        } else {
            return result(false, "Aksi tidak dikenal", "");
        }
        String now = OtherCalls.now();
        c.put("change_date", now).getJSONArray("history").put(new JSONObject().put("userId", user)
                .put("action", action).put("date", now).put("remarks", remarks));
        return result(true, action + " success", c.getString("TicketNumber"));
    }

    // ---- transport trips ----

    /** The user's "Transport" trips still under way: neither done nor cancelled. */
    private static List<JSONObject> underway(String user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : claims()) {
            if (c.optString("employee_id").equals(user) && c.optString("reimbursement_type").equals("Transport")
                    && !c.optBoolean("done") && !c.optString("reimbursement_status").equals("CANCELLED")) list.add(c);
        }
        return list;
    }

    /** userId (plain): DataList, a JSON array, holds each trip under way with its seq_no. */
    private static JSONObject pendingTransport(HrService.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : underway(r.value)) list.put(row(c));
        return HrService.answer(true, "OK").put("DataList", list);
    }

    /** The menu's plain JSON (employee_id, seq_no, DoneLatitude, DoneLongitude): that trip is done. */
    private static JSONObject doneTransport(HrService.Request r) throws Exception {
        JSONObject in = new JSONObject(r.value), c = claim(in.optString("seq_no"));
        if (c == null || !underway(in.optString("employee_id")).contains(c)) {
            return result(false, "Tidak ada transport yang belum selesai dengan nomor ini", "");
        }
        c.put("done", true).put("DoneLatitude", in.optDouble("DoneLatitude", 0))
                .put("DoneLongitude", in.optDouble("DoneLongitude", 0)).put("change_date", OtherCalls.now());
        return result(true, "Success", c.getString("TicketNumber"));
    }

    /** After the owner's direct superior comes that superior's own superior; after that, none. */
    private static String nextApprover(JSONObject c, String approver) throws Exception {
        JSONObject owner = Accounts.user(c.getString("employee_id")), superior = Accounts.user(approver);
        boolean firstLevel = owner != null && owner.getString("DirectSuperiorID").equals(approver);
        return firstLevel && superior != null ? superior.getString("DirectSuperiorID") : "";
    }

    // ---- one claim ----

    /** seq; seq numbers this module does not hold are business trips, answered by WorkflowCalls. */
    private static JSONObject claimBySeq(HrService.Request r) throws Exception {
        JSONObject c = claim(r.plain());
        if (c == null) {
            return trips != null ? trips.answer(r) : result(false, "Klaim tidak ditemukan", "");
        }
        JSONObject owner = Accounts.user(c.getString("employee_id"));
        JSONObject data = new JSONObject()
                .put("Fullname", owner == null ? "" : owner.getString("Fullname"))
                .put("EmployeeNIK", owner == null ? "" : owner.getString("EmployeeID"))
                .put("employee_id", c.getString("employee_id"))
                .put("seq_no", c.getInt("seq_no")).put("SeqNoString", String.valueOf(c.getInt("seq_no")))
                .put("TicketNumber", c.getString("TicketNumber"))
                .put("reimbursement_status", c.getString("reimbursement_status"))
                .put("strCreateDate", c.getString("create_date").substring(0, 10))
                .put("strReceiptDate", c.getString("receipt_date")).put("ChangeDate", c.getString("change_date"))
                .put("reimbursement_type", c.getString("reimbursement_type"))
                .put("currency_code", c.getString("currency_code"))
                .put("amount", c.getDouble("amount")).put("paidAmount", c.getDouble("paidAmount"))
                .put("claim_for", c.getString("claim_for")).put("dependent_name", c.getString("dependent_name"))
                .put("customerName", c.getString("customerName")).put("projectName", c.getString("projectName"))
                .put("remarks", c.getString("remarks")).put("approval_remarks", c.getString("approval_remarks"))
                .put("paid_remarks", c.getString("paid_remarks"))
                .put("InitialLocation", c.optString("InitialLocation")).put("placeName", c.optString("placeName"));
        return HrService.answer(true, "OK").put("Data", OtherCalls.encJson(data));
    }

    /** seq: strphoto1..strphoto10, "" for an empty slot. */
    private static JSONObject photos(HrService.Request r) throws Exception {
        JSONObject c = claim(r.plain());
        if (c == null) {
            return result(false, "Klaim tidak ditemukan", "");
        }
        JSONArray photos = c.getJSONArray("photos");
        JSONObject data = new JSONObject();
        for (int i = 0; i < 10; i++) {
            data.put("strphoto" + (i + 1), i < photos.length() ? photos.getString(i) : "");
        }
        return HrService.answer(true, "OK").put("Data", OtherCalls.encJson(data));
    }

    // ---- lists ----

    /** The fields every list screen reads, for a claim. */
    private static JSONObject row(JSONObject c) throws Exception {
        JSONObject owner = Accounts.user(c.getString("employee_id"));
        return new JSONObject().put("seq_no", c.getInt("seq_no")).put("SeqNoString", String.valueOf(c.getInt("seq_no")))
                .put("TicketNumber", c.getString("TicketNumber")).put("employee_id", c.getString("employee_id"))
                .put("Fullname", owner == null ? "" : owner.getString("Fullname"))
                .put("strClaimDate", c.getString("create_date").substring(0, 10))
                .put("reimbursement_type", c.getString("reimbursement_type"))
                .put("amount", c.getDouble("amount")).put("paidAmount", c.getDouble("paidAmount"))
                .put("reimbursement_status", c.getString("reimbursement_status"));
    }

    /** The same fields for a business trip of table("trips"); the list screens open the trip screen for this type. */
    private static JSONObject tripRow(JSONObject t) throws Exception {
        String seq = OtherCalls.first(t, "seq_no", "SeqNo", "SeqNoString").replaceFirst("^0+(?=.)", "");
        String amount = OtherCalls.first(t, "amount", "TotalRequest"), paid = OtherCalls.first(t, "paidAmount");
        String ticket = OtherCalls.first(t, "TicketNumber"), status = OtherCalls.first(t, "reimbursement_status", "status");
        JSONObject owner = Accounts.user(t.optString("employee_id"));
        return new JSONObject().put("seq_no", seq.matches("[0-9]+") ? Integer.parseInt(seq) : 0).put("SeqNoString", seq)
                .put("TicketNumber", ticket.isEmpty() ? "PD-" + seq : ticket).put("employee_id", t.optString("employee_id"))
                .put("Fullname", owner == null ? "" : owner.getString("Fullname"))
                .put("strClaimDate", (OtherCalls.first(t, "strCreateDate", "create_date", "CreateDate", "claim_date")
                        + "          ").substring(0, 10).trim())
                .put("reimbursement_type", "Perjalanan Dinas")
                .put("amount", amount.isEmpty() ? 0.0 : Double.parseDouble(amount))
                .put("paidAmount", paid.isEmpty() ? 0.0 : Double.parseDouble(paid))
                .put("reimbursement_status", status.isEmpty() ? "NEW" : status);
    }

    /** Whether this user approved or rejected the trip: from its "history" if it keeps one, else its first level. */
    private static boolean tripActedBy(JSONObject t, String user) throws Exception {
        JSONArray history = t.optJSONArray("history");
        if (history != null) {
            for (int i = 0; i < history.length(); i++) {
                JSONObject h = history.optJSONObject(i);
                if (h != null && OtherCalls.first(h, "userId", "UserID", "user").equals(user)
                        && !OtherCalls.first(h, "action", "Action").matches("(?i)cancel|submit")) {
                    return true;
                }
            }
            return false;
        }
        JSONObject owner = Accounts.user(t.optString("employee_id"));
        String status = OtherCalls.first(t, "reimbursement_status", "status");
        return owner != null && owner.getString("DirectSuperiorID").equals(user) && !user.equals(t.optString("approver"))
                && !status.isEmpty() && !status.equals("NEW") && !status.equals("CANCELLED");
    }

    /** Newest first (claim date, then seq), at most rows; MinimumSeqNo is the smallest seq on the page. */
    private static JSONObject page(List<JSONObject> list, String rows) throws Exception {
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("strClaimDate"))
                .thenComparing(o -> o.optInt("seq_no")).reversed());
        int max = rows.matches("[0-9]+") ? Integer.parseInt(rows) : list.size();
        List<JSONObject> shown = list.subList(0, Math.min(max, list.size()));
        int min = Integer.MAX_VALUE;
        for (JSONObject row : shown) {
            min = Math.min(min, row.getInt("seq_no"));
        }
        JSONArray out = new JSONArray();
        for (JSONObject row : shown) {
            out.put(row.put("MinimumSeqNo", String.valueOf(min)));
        }
        return HrService.answer(true, "OK").put("DataList", OtherCalls.encJson(out));
    }

    /** userId|rows: the user's own claims and trips. */
    private static JSONObject requestList(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (Accounts.user(f[0]) == null) return HrService.answer(false, "User tidak dikenal");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : claims()) {
            if (c.getString("employee_id").equals(f[0])) list.add(row(c));
        }
        for (JSONObject t : HrService.table("trips")) {
            if (t.optString("employee_id").equals(f[0])) list.add(tripRow(t));
        }
        return page(list, f.length > 1 ? f[1] : "");
    }

    /** userId|rows: claims and trips waiting for this user's decision. */
    private static JSONObject approvalList(HrService.Request r) throws Exception {
        String[] f = r.fields();
        if (Accounts.user(f[0]) == null) return HrService.answer(false, "User tidak dikenal");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : claims()) {
            if (PENDING.contains(c.getString("reimbursement_status")) && c.getString("approver").equals(f[0])) list.add(row(c));
        }
        for (JSONObject t : HrService.table("trips")) {
            JSONObject row = tripRow(t);
            if (TRIP_PENDING.contains(row.getString("reimbursement_status")) && t.optString("approver").equals(f[0])) list.add(row);
        }
        return page(list, f.length > 1 ? f[1] : "");
    }

    /** userId: claims and trips this user approved or rejected, with their present status. */
    private static JSONObject approvalHistory(HrService.Request r) throws Exception {
        String user = r.plain();
        if (Accounts.user(user) == null) return HrService.answer(false, "User tidak dikenal");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : claims()) {
            JSONArray history = c.getJSONArray("history");
            for (int i = 0; i < history.length(); i++) {
                if (history.getJSONObject(i).getString("userId").equals(user)
                        && !history.getJSONObject(i).getString("action").equals("Cancel")) {
                    list.add(row(c));
                    break;
                }
            }
        }
        for (JSONObject t : HrService.table("trips")) {
            if (tripActedBy(t, user)) list.add(tripRow(t));
        }
        return page(list, "");
    }
}
