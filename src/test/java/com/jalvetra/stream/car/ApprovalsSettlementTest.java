package com.jalvetra.stream.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetra.stream.car.biaya_dinas.DetailBiayaDinasActivity;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.workflow.ActivityWorkflow;
import com.jalvetra.stream.car.workflow.ActivityWorkflowApprovalDetail;
import com.jalvetra.stream.car.workflow.ActivityWorkflowApprovalHistoryDetail;
import com.jalvetra.stream.car.workflow.ActivityWorkflowRequestHistoryDetail;
import com.jalvetra.stream.car.workflow.OvertTimeDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Approvals, the request and approval histories and the business-trip settlement, run as their users do. */
public class ApprovalsSettlementTest extends AppTest {

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAYCAIAAAB8wupbAAAAIUlEQVR42mP4DwNReAFcGcN/EgE9NYz6YdQPo34YDn4AAG8iB7lszcp/AAAAAElFTkSuQmCC";

    /** Calls the service as the app does: encrypted pipe fields, or plain JSON for the inserts that take it. */
    static JSONObject call(String path, String value) throws Exception {
        RESTClient client = new RESTClient(Data.BASE_URL + path);
        client.AddHeader("Content-Type", "application/json; charset=utf-8");
        client.AddParam("Value", value.startsWith("{") ? value.replace("\"", "\\\"") : INTIKOMCRYYPT.encrypt(Data.ENCRY, value));
        client.Execute(path.startsWith("insert") ? RESTClient.RequestMethod.POST : RESTClient.RequestMethod.PUT);
        String r = client.getResponse().replace("\\\"", "\"");
        JSONObject answer = new JSONObject(r.substring(1, r.length() - 1));
        assertEquals(answer.toString(), "true", answer.getString("Status"));
        return answer;
    }

    /** What the service holds now, through its read call. */
    static JSONObject read(String method, String value) throws Exception {
        RESTClient client = new RESTClient(Data.BASE_URL + "get?method=" + method + "&value="
                + INTIKOMCRYYPT.encrypt(Data.ENCRY, value).replace("+", "%2B"));
        client.Execute(RESTClient.RequestMethod.GET);
        String r = client.getResponse().replace("\\\"", "\"");
        return new JSONObject(INTIKOMCRYYPT.decrypt(Data.ENCRY, new JSONObject(r.substring(1, r.length() - 1)).getString("Data")));
    }

    static void sendLeave() throws Exception {
        call("insert?method=insertpermitall", "budi|sari|2026-12-28|2026-12-29|C|TAHUNAN|FULL DAY|||||||||Liburan akhir tahun||"
                + PNG + "||||");
    }

    static void sendOvertime(String day) throws Exception {
        call("insert?method=insertovertime", "{\"EmpID\":\"budi\",\"strStartDate\":\"" + day + " 18:00\",\"strEndDate\":\""
                + day + " 20:00\",\"Place\":\"KANTOR\",\"Description\":\"Deploy\",\"FlagNextDay\":false}");
    }

    static void sendTrip() throws Exception {
        call("insert?method=insertbiayaperjalanandinas", "{\"UserID\":\"budi\",\"StartDate\":\"05-Jan-2027\",\"EndDate\":"
                + "\"06-Jan-2027\",\"TotalRequest\":500000,\"Currency\":\"IDR\",\"Destination\":\"Medan\",\"purpose\":\"SURVEI\"}");
    }

    static Activity open(Activity home, int button) throws Exception {
        home.findViewById(button).performClick();
        return follow(home);
    }

    static int count(Activity list) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        return recycler.getAdapter() == null ? -1 : recycler.getAdapter().getItemCount();
    }

    static View row(Activity list, int position) throws Exception {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Waiting runs the main looper, where the list may load again: only wait when the row is not there.
        if (count(list) <= position) waitFor("row " + position, () -> count(list) > position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens the row of the list whose status line ends with the id. */
    static Activity openRow(Activity list, String id) throws Exception {
        for (int i = 0; ; i++) {
            View r = row(list, i);
            if (text(r, R.id.item_status).endsWith("| " + id)) {
                r.findViewById(R.id.item).performClick();
                return follow(list);
            }
        }
    }

    static void waitText(Activity a, int id, String expected) throws Exception {
        waitFor(expected, () -> text(a, id).equals(expected));
    }

    /** Presses the positive button of the app's two-button dialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    /** Types the note into the reject input dialog and presses Reject. */
    static void rejectWith(String note) throws Exception {
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.userInputDialog)).setText(note);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the note dialog to close", () -> !input.isShowing());
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString();
    }

    static void waitToast(String expected) throws Exception {
        waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inboxListsEveryKindOpensEachDetailAndTheProfile() throws Exception {
        sendLeave();
        sendOvertime("15-Dec-2026");
        sendTrip();
        Activity inbox = open(signIn("sari", "sari123"), R.id.btnApproval);
        String[] types = {"TRAVEL ADVANCE", "OVERTIME", "CUTI", "IZIN"};
        Class<?>[] screens = {DetailBiayaDinasActivity.class, OvertTimeDetailActivity.class,
                ActivityWorkflowApprovalDetail.class, ActivityWorkflowApprovalDetail.class};
        for (int i = 0; i < 4; i++) {
            View r = row(inbox, i);
            assertEquals(types[i], text(r, R.id.item_type));
            assertEquals("Budi Santoso", text(r, R.id.item_name));
            r.findViewById(R.id.item).performClick();
            assertEquals(screens[i], follow(inbox).getClass());
        }
        assertEquals(4, count(inbox));

        row(inbox, 3).findViewById(R.id.btn_view_profile).performClick();
        Activity profile = follow(inbox);
        assertEquals(ActivityUserRequest.class, profile.getClass());
        assertEquals("Budi Santoso", text(profile, R.id.txt_name));
        assertEquals("Sari Wulandari", text(profile, R.id.txt_leader));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void approvingALeaveLowersTheBalanceAndLogsIt() throws Exception {
        sendLeave();
        ActivityWorkflow home = signIn("sari", "sari123");
        Activity inbox = open(home, R.id.btnApproval);
        String id = text(row(inbox, 0), R.id.item_permitid);
        Activity detail = openRow(inbox, id);
        waitText(detail, R.id.txt_leave_balance, "10 Hari");
        waitFor("the photos", () -> detail.findViewById(R.id.txt_attachment_label).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivAttachment1).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ivAttachment2).getVisibility());
        detail.findViewById(R.id.btn_approve).performClick();
        assertEquals(detail.getString(R.string.qApprove), dialogText());
        confirm();
        waitToast("Approve success");
        assertTrue(detail.isFinishing());
        assertEquals("Approved", read("getpermitallbypermitid", id).getString("PermitStatus"));
        Activity again = open(home, R.id.btnApproval);
        waitFor("the inbox", () -> count(again) == 1);
        assertEquals("New | 502", text(row(again, 0), R.id.item_status));

        Activity log = open(signIn("budi", "budi123"), R.id.btnLeaveLog);
        View entry = row(log, 0);
        assertEquals("2.0", text(entry, R.id.tvTotalIncrementorDeduction));
        assertEquals("8.0", text(entry, R.id.tvLeaveBalanceAfter));
    }

    @Test
    public void rejectingAPermitWantsANote() throws Exception {
        Activity detail = openRow(open(signIn("sari", "sari123"), R.id.btnApproval), "502");
        waitText(detail, R.id.txt_ijin1, "Datang Terlambat");
        detail.findViewById(R.id.btn_reject).performClick();
        assertEquals(detail.getString(R.string.qReject), dialogText());
        confirm();
        assertEquals(detail.getString(R.string.remarksAppEmpty), dialogText());
        assertEquals("New", read("getpermitallbypermitid", "502").getString("PermitStatus"));

        ((EditText) detail.findViewById(R.id.txt_approval_note)).setText("Mohon lampirkan bukti");
        detail.findViewById(R.id.btn_reject).performClick();
        confirm();
        waitToast("Reject success");
        JSONObject permit = read("getpermitallbypermitid", "502");
        assertEquals("Rejected", permit.getString("PermitStatus"));
        assertEquals("Mohon lampirkan bukti", permit.getString("ApprvRemarks"));
    }

    @Test
    public void overtimeIsApprovedOrRejectedWithANoteAndCancelledBySender() throws Exception {
        sendOvertime("14-Dec-2026");
        sendOvertime("15-Dec-2026");
        sendOvertime("16-Dec-2026");
        ActivityWorkflow home = signIn("sari", "sari123");
        Activity inbox = open(home, R.id.btnApproval);
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) ids[i] = text(row(inbox, i), R.id.item_permitid);

        Activity approve = openRow(inbox, ids[0]);
        waitFor("the actions", () -> approve.findViewById(R.id.llAction).getVisibility() == View.VISIBLE);
        approve.findViewById(R.id.btnApprove).performClick();
        confirm();
        waitFor("approved", approve::isFinishing);
        assertEquals("Approved", read("getovertimebyid", ids[0]).getString("OvertimeStatus"));

        Activity reject = openRow(inbox, ids[1]);
        waitFor("the actions", () -> reject.findViewById(R.id.llAction).getVisibility() == View.VISIBLE);
        reject.findViewById(R.id.btnReject).performClick();
        rejectWith("");
        assertEquals("Remarks Reject Cannot be Empty", dialogText());
        assertEquals("New", read("getovertimebyid", ids[1]).getString("OvertimeStatus"));
        reject.findViewById(R.id.btnReject).performClick();
        rejectWith("Tidak mendesak");
        waitFor("rejected", reject::isFinishing);
        JSONObject rejected = read("getovertimebyid", ids[1]);
        assertEquals("Rejected", rejected.getString("OvertimeStatus"));
        assertEquals("Tidak mendesak", rejected.getString("ApproveRemarks"));

        Activity mine = open(signIn("budi", "budi123"), R.id.btnRequestHistory);
        Activity cancel = openRow(mine, ids[2]);
        waitFor("the cancel button", () -> cancel.findViewById(R.id.llCancel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cancel.findViewById(R.id.llAction).getVisibility());
        cancel.findViewById(R.id.btnCancel).performClick();
        confirm();
        waitFor("cancelled", cancel::isFinishing);
        assertEquals("Cancelled", read("getovertimebyid", ids[2]).getString("OvertimeStatus"));
    }

    @Test
    public void tripAdvanceIsApprovedOrRejectedWithANoteAndCancelledBySender() throws Exception {
        sendTrip();
        sendTrip();
        sendTrip();
        Activity inbox = open(signIn("sari", "sari123"), R.id.btnApproval);
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) ids[i] = text(row(inbox, i), R.id.item_permitid);

        Activity approve = openRow(inbox, ids[0]);
        waitFor("the actions", () -> approve.findViewById(R.id.llAction).getVisibility() == View.VISIBLE);
        approve.findViewById(R.id.btnApprove).performClick();
        confirm();
        waitFor("approved", approve::isFinishing);
        assertEquals("APPROVED", read("getreimbursementclaimbyseqno", ids[0]).getString("reimbursement_status"));

        Activity reject = openRow(inbox, ids[1]);
        waitFor("the actions", () -> reject.findViewById(R.id.llAction).getVisibility() == View.VISIBLE);
        reject.findViewById(R.id.btnReject).performClick();
        rejectWith("");
        assertEquals(reject.getString(R.string.remarksEmpty), dialogText());
        reject.findViewById(R.id.btnReject).performClick();
        rejectWith("Anggaran habis");
        waitFor("rejected", reject::isFinishing);
        JSONObject rejected = read("getreimbursementclaimbyseqno", ids[1]);
        assertEquals("REJECTED", rejected.getString("reimbursement_status"));
        assertEquals("Anggaran habis", rejected.getString("approval_remarks"));

        Activity mine = open(signIn("budi", "budi123"), R.id.btnRequestHistory);
        Activity cancel = openRow(mine, ids[2]);
        waitFor("the cancel button", () -> cancel.findViewById(R.id.llCancel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cancel.findViewById(R.id.llAction).getVisibility());
        cancel.findViewById(R.id.btnCancel).performClick();
        confirm();
        waitFor("cancelled", cancel::isFinishing);
        assertEquals("CANCELLED", read("getreimbursementclaimbyseqno", ids[2]).getString("reimbursement_status"));
    }

    @Test
    public void approvalHistoryShowsDecisionsAndOpensThemReadOnly() throws Exception {
        call("update?method=updatepermitall", "502|I|Reject|Bukti kurang|sari");
        Activity history = open(signIn("sari", "sari123"), R.id.btnApprovalHistory);
        waitFor("the history", () -> count(history) == 5);
        assertEquals("Rejected | 502", text(row(history, 0), R.id.item_status));

        Activity permit = openRow(history, "502");
        assertEquals(ActivityWorkflowApprovalHistoryDetail.class, permit.getClass());
        waitText(permit, R.id.txt_approval_note, "Bukti kurang");
        assertEquals("Datang Terlambat", text(permit, R.id.txt_ijin1));
        assertEquals(null, permit.findViewById(R.id.btn_approve));

        Activity overtime = openRow(history, "511");
        assertEquals(OvertTimeDetailActivity.class, overtime.getClass());
        waitText(overtime, R.id.txtDescription, "Migrasi database server produksi");
        assertEquals(View.GONE, overtime.findViewById(R.id.llAction).getVisibility());

        Activity trip = openRow(history, "601");
        assertEquals(DetailBiayaDinasActivity.class, trip.getClass());
        waitText(trip, R.id.txtDestinationName, "Surabaya");
        assertEquals(View.GONE, trip.findViewById(R.id.llAction).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.llCancel).getVisibility());
    }

    @Test
    public void myRequestsFilterByKindAndANewPermitIsCancelled() throws Exception {
        Activity mine = open(signIn("budi", "budi123"), R.id.btnRequestHistory);
        waitFor("my requests", () -> count(mine) == 5);
        int[] tabs = {R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn1};
        String[][] kinds = {{"CUTI"}, {"IZIN"}, {"TRAVEL ADVANCE", "TRAVEL ADVANCE"}, {"OVERTIME"}};
        for (int t = 0; t < kinds.length; t++) {
            mine.findViewById(tabs[t]).performClick();
            assertEquals(kinds[t].length, count(mine));
            for (int i = 0; i < kinds[t].length; i++) assertEquals(kinds[t][i], text(row(mine, i), R.id.item_type));
        }
        mine.findViewById(R.id.btn1).performClick();
        assertEquals(5, count(mine));

        Activity detail = openRow(mine, "502");
        assertEquals(ActivityWorkflowRequestHistoryDetail.class, detail.getClass());
        waitText(detail, R.id.txt_ijin1, "Datang Terlambat");
        detail.findViewById(R.id.btn_cancel).performClick();
        assertEquals(detail.getString(R.string.AskCancel), dialogText());
        confirm();
        waitToast("Cancel success");
        assertEquals("Cancelled", read("getpermitallbypermitid", "502").getString("PermitStatus"));
    }

    @Test
    public void aSwapDayOnlyPermitShowsItsReasonFirstOnEachDetail() throws Exception {
        call("insert?method=insertpermitall", "budi|sari|2026-12-21 08:00|2026-12-21 17:00|I|||false|false|false|false|false"
                + "|false|true|2026-12-19|Ganti hari libur||||||");
        ActivityWorkflow home = signIn("sari", "sari123");
        Activity[] details = new Activity[3];
        Activity inbox = open(home, R.id.btnApproval);
        String id = text(row(inbox, 0), R.id.item_permitid);
        details[0] = openRow(inbox, id);
        call("update?method=updatepermitall", id + "|I|Approve||sari");
        details[1] = openRow(open(home, R.id.btnApprovalHistory), id);
        details[2] = openRow(open(signIn("budi", "budi123"), R.id.btnRequestHistory), id);
        for (Activity detail : details) {
            waitText(detail, R.id.txt_ijin1, "Izin Khusus HRD");
            assertEquals(View.GONE, detail.findViewById(R.id.txt_ijin2).getVisibility());
        }
    }
}
