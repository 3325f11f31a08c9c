/*
 * Drives approvals, the request and approval histories and the trip settlement end to end against
 * the service, signing in as the requester or the approver as each flow needs. call talks to the
 * service as the app does, so tests can seed requests and read statuses back. row, openRow and
 * follow move from lists into detail screens, and decide, cancel, takePhoto, settlementForm and
 * addCost repeat the user's steps there. Several tests build screens through ActivityController so
 * they can pause, recreate or destroy them and check that Volley dispatcher threads come and go
 * with each screen.
 */
package com.jalvetra.stream.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.jalvetra.stream.car.biaya_dinas.DetailBiayaDinasActivity;
import com.jalvetra.stream.car.biaya_dinas.PengembalianBiayaDinasActivity;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.workflow.ActivitySettlementRequest;
import com.jalvetra.stream.car.workflow.ActivityWorkflow;
import com.jalvetra.stream.car.workflow.ActivityWorkflowApprovalDetail;
import com.jalvetra.stream.car.workflow.ActivityWorkflowApprovalHistoryDetail;
import com.jalvetra.stream.car.workflow.ActivityWorkflowRequestHistoryDetail;
import com.jalvetra.stream.car.workflow.OvertTimeDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** Approvals, the request and approval histories and the business-trip settlement, as their users run them. */
public class ApprovalsSettlementTest extends AppTest {

    /**
     * Base64 text of a PNG file; takePhoto decodes it into the camera's output file, and permit
     * inserts carry it as an attachment.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAYCAIAAAB8wupbAAAAIUlEQVR42mP4DwNReAFcGcN/EgE9NYz6YdQPo34YDn4AAG8iB7lszcp/AAAAAElFTkSuQmCC";

    /** Sends to the service as the app does (plain JSON for the inserts that take it), or reads a record. */
    static JSONObject call(String method, String value) throws Exception {
        // Method names starting with "get" are reads, sent as GET with the encrypted value in the
        // query; names starting with "insert" go as POST and all others as PUT, each also carrying
        // the value in the Value parameter.
        boolean read = method.startsWith("get");
        String enc = INTIKOMCRYYPT.encrypt(Data.ENCRY, value);
        // '+' in the encrypted text is escaped as %2B because a plain + in a query string is read
        // as a space.
        RESTClient client = new RESTClient(Data.BASE_URL + (read ? "get?method=" + method + "&value=" + enc.replace("+", "%2B")
                : (method.startsWith("insert") ? "insert" : "update") + "?method=" + method));
        // JSON values are sent as they are, with each quote escaped by a backslash; other values,
        // such as the pipe-separated ones, go encrypted.
        client.AddParam("Value", value.startsWith("{") ? value.replace("\"", "\\\"") : enc);
        client.Execute(read ? RESTClient.RequestMethod.GET : method.startsWith("insert") ? RESTClient.RequestMethod.POST
                : RESTClient.RequestMethod.PUT);
        // The answer is a JSON string that holds JSON: after the escaped quotes are undone and the
        // first and last characters cut, a quoted {\"Status\":\"true\"} becomes {"Status":"true"}.
        String r = client.getResponse().replace("\\\"", "\"");
        JSONObject answer = new JSONObject(r.substring(1, r.length() - 1));
        // Every call must answer Status "true"; when it does not, the failure message is the whole
        // answer.
        assertEquals(answer.toString(), "true", answer.getString("Status"));
        // Reads carry their record encrypted in Data, so it is decrypted and parsed; writes return
        // the answer itself.
        return read ? new JSONObject(INTIKOMCRYYPT.decrypt(Data.ENCRY, answer.getString("Data"))) : answer;
    }

    static String status(String method, String id) throws Exception {
        // The field follows the method name: getovertimebyid reads OvertimeStatus,
        // getpermitallbypermitid PermitStatus, and any other, such as
        // getreimbursementclaimbyseqno, reads reimbursement_status.
        return call(method, id).getString(method.contains("overtime") ? "OvertimeStatus"
                : method.contains("permit") ? "PermitStatus" : "reimbursement_status");
    }

    static void sendOvertime(String day) throws Exception {
        // A two-hour overtime request on the given day, sent as JSON.
        call("insertovertime", "{\"EmpID\":\"budi\",\"strStartDate\":\"" + day + " 18:00\",\"strEndDate\":\"" + day
                + " 20:00\",\"Place\":\"KANTOR\",\"Description\":\"Deploy\"}");
    }

    static void sendTrip() throws Exception {
        // Each call adds a new trip request with the same fields, so three calls give three
        // separate rows.
        call("insertbiayaperjalanandinas", "{\"UserID\":\"budi\",\"StartDate\":\"05-Jan-2027\",\"EndDate\":\"06-Jan-2027\","
                + "\"TotalRequest\":500000,\"Destination\":\"Medan\",\"purpose\":\"SURVEI\"}");
    }

    static int count(Activity list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter();
        // -1 means no adapter yet, which the tests tell apart from a list that loaded empty (0).
        return adapter == null ? -1 : adapter.getItemCount();
    }

    static View row(Activity list, int position) throws Exception {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Waiting runs the main looper, where a list may load again.
        if (count(list) <= position) waitFor("row " + position, () -> count(list) > position);
        return row(recycler, position);
    }

    static Activity openRow(Activity list, String id) throws Exception {
        // Rows are scanned from the top for a status text ending in "| " and the id, as in
        // "Rejected | 502"; the loop has no bound of its own, and row fails through waitFor once
        // positions run out.
        for (int i = 0; ; i++) {
            if (text(row(list, i), R.id.item_status).endsWith("| " + id)) {
                row(list, i).findViewById(R.id.item).performClick();
                return follow(list);
            }
        }
    }

    static void waitText(Activity a, int id, String expected) throws Exception {
        waitFor(expected, () -> text(a, id).equals(expected));
    }

    /** Decides on the overtime or trip screen: approve (null note) or reject with the note. */
    static void decide(Activity detail, String note) throws Exception {
        // The action bar shows only once the detail has loaded, so a click before then would hit a
        // hidden button.
        waitFor("the actions", () -> detail.findViewById(R.id.llAction).getVisibility() == View.VISIBLE);
        detail.findViewById(note == null ? R.id.btnApprove : R.id.btnReject).performClick();
        // Approval asks only for a confirmation; rejection opens an AlertDialog whose text field
        // takes the note.
        if (note == null) {
            press(R.id.btn_positive);
            return;
        }
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.userInputDialog)).setText(note);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the note dialog to close keeps a following dialogText from reading it
        // instead of what the app shows next.
        waitFor("the note dialog to close", () -> !input.isShowing());
    }

    /** The sender cancels on the overtime or trip screen opened from My requests. */
    static void cancel(Activity detail) throws Exception {
        waitFor("cancel", () -> detail.findViewById(R.id.llCancel).getVisibility() == View.VISIBLE);
        // Opened from My requests, the screen must offer cancel and never the approver's actions.
        assertEquals(View.GONE, detail.findViewById(R.id.llAction).getVisibility());
        detail.findViewById(R.id.btnCancel).performClick();
        press(R.id.btn_positive);
        // Finishing is the sign that the cancel went through.
        waitFor("cancelled", detail::isFinishing);
    }

    @Test
    public void inboxListsEveryKindOpensEachDetailAndTheProfile() throws Exception {
        // Pipe-separated leave request from the requester to the approver; fields are known by
        // position, so empty fields keep their bars.
        call("insertpermitall", "budi|sari|2026-12-28|2026-12-29|C|TAHUNAN|FULL DAY|||||||||Liburan||||||");
        sendOvertime("15-Dec-2026");
        sendTrip();
        Activity inbox = tap(signIn("sari", "sari123"), R.id.btnApproval);
        // Expected inbox order from the top: the trip, the overtime, the new leave, then the
        // permit from the seed, each with the detail screen class it opens.
        String[] types = {"TRAVEL ADVANCE", "OVERTIME", "CUTI", "IZIN"};
        Class<?>[] screens = {DetailBiayaDinasActivity.class, OvertTimeDetailActivity.class,
                ActivityWorkflowApprovalDetail.class, ActivityWorkflowApprovalDetail.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i] + "Budi Santoso", text(row(inbox, i), R.id.item_type) + text(row(inbox, i), R.id.item_name));
            row(inbox, i).findViewById(R.id.item).performClick();
            assertEquals(screens[i], follow(inbox).getClass());
        }
        // Four rows in all: the three sent above and the seeded permit.
        assertEquals(4, count(inbox));
        row(inbox, 3).findViewById(R.id.btn_view_profile).performClick();
        Activity profile = follow(inbox);
        assertEquals(ActivityUserRequest.class, profile.getClass());
        waitFor("the profile", () -> "Sari Wulandari".equals(text(profile, R.id.txt_leader)));
        // Opened from the inbox, the profile shows the approver as leader and is read-only, with
        // no save button.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void aLeaveIsApprovedAndAPermitRejectedOnlyWithANote() throws Exception {
        // The same leave, but with the PNG in one attachment slot, so the detail shows a single
        // photo.
        call("insertpermitall", "budi|sari|2026-12-28|2026-12-29|C|TAHUNAN|FULL DAY|||||||||Liburan||" + PNG + "||||");
        ActivityWorkflow home = signIn("sari", "sari123");
        Activity inbox = tap(home, R.id.btnApproval);
        String id = text(row(inbox, 0), R.id.item_permitid);
        Activity leave = openRow(inbox, id);
        waitText(leave, R.id.txt_leave_balance, "10 Hari");
        waitFor("photos", () -> leave.findViewById(R.id.txt_attachment_label).getVisibility() == View.VISIBLE);
        // With one attachment the second photo view stays invisible but keeps its space.
        assertEquals(View.INVISIBLE, leave.findViewById(R.id.ivAttachment2).getVisibility());
        leave.findViewById(R.id.btn_approve).performClick();
        press(R.id.btn_positive);
        waitFor("Approve success", () -> "Approve success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(leave.isFinishing());
        // Approval must reach the service, not only close the screen.
        assertEquals("Approved", status("getpermitallbypermitid", id));

        Activity again = tap(home, R.id.btnApproval);
        // After the approval only the seeded permit 502 remains.
        waitFor("the inbox without the leave", () -> count(again) == 1);
        Activity permit = openRow(again, "502");
        waitText(permit, R.id.txt_ijin1, "Datang Terlambat");
        permit.findViewById(R.id.btn_reject).performClick();
        press(R.id.btn_positive);
        // Rejecting with no note shows the remarks-empty message and leaves the permit New on the
        // service.
        assertEquals(permit.getString(R.string.remarksAppEmpty), dialogText());
        assertEquals("New", status("getpermitallbypermitid", "502"));
        ((EditText) permit.findViewById(R.id.txt_approval_note)).setText("Mohon lampirkan bukti");
        permit.findViewById(R.id.btn_reject).performClick();
        press(R.id.btn_positive);
        waitFor("rejected", permit::isFinishing);
        assertEquals("Rejected", status("getpermitallbypermitid", "502"));

        View log = row(tap(signIn("budi", "budi123"), R.id.btnLeaveLog), 0);
        // The two-day leave deducted 2.0 days, so the balance of 10 shown at approval becomes 8.0.
        assertEquals("2.0", text(log, R.id.tvTotalIncrementorDeduction));
        assertEquals("8.0", text(log, R.id.tvLeaveBalanceAfter));
    }

    @Test
    public void overtimeAndTripAdvanceAreDecidedWithANoteOrCancelledBySender() throws Exception {
        // Three overtimes on consecutive days and three trips; the inbox lists trips first, so
        // rows 0 to 2 are trips and rows 3 to 5 overtimes.
        for (int i = 0; i < 3; i++) sendOvertime((14 + i) + "-Dec-2026");
        for (int i = 0; i < 3; i++) sendTrip();
        Activity inbox = tap(signIn("sari", "sari123"), R.id.btnApproval);
        String[] ids = new String[6];
        // Ids are read before any decision, since each decision takes a row out and shifts the
        // rest.
        for (int i = 0; i < 6; i++) ids[i] = text(row(inbox, i), R.id.item_permitid);
        // Index k selects the kind, 0 trips and 1 overtimes; the read method, the note's field and
        // the empty-note message differ per kind.
        String[] reads = {"getreimbursementclaimbyseqno", "getovertimebyid"}, notes = {"approval_remarks", "ApproveRemarks"};
        String[] empty = {inbox.getString(R.string.remarksEmpty), "Remarks Reject Cannot be Empty"};
        for (int k = 0; k < 2; k++) {
            // In each block of three the first is approved, the second rejected and the third left
            // for the sender; k = 1 uses rows 3, 4 and 5.
            Activity approve = openRow(inbox, ids[3 * k]);
            decide(approve, null);
            waitFor("approved", approve::isFinishing);
            // Statuses are compared upper-cased, so the check does not depend on how the service
            // cases them.
            assertEquals("APPROVED", status(reads[k], ids[3 * k]).toUpperCase());
            Activity reject = openRow(inbox, ids[3 * k + 1]);
            // An empty note must be refused with the kind's own message and leave the record New.
            decide(reject, "");
            assertEquals(empty[k], dialogText());
            assertEquals("NEW", status(reads[k], ids[3 * k + 1]).toUpperCase());
            decide(reject, "Anggaran habis");
            waitFor("rejected", reject::isFinishing);
            assertEquals("Anggaran habis", call(reads[k], ids[3 * k + 1]).getString(notes[k]));
        }
        // The third request of each block is cancelled by its sender from My requests.
        Activity mine = tap(signIn("budi", "budi123"), R.id.btnRequestHistory);
        for (int k = 0; k < 2; k++) {
            cancel(openRow(mine, ids[3 * k + 2]));
            assertEquals("CANCELLED", status(reads[k], ids[3 * k + 2]).toUpperCase());
        }
    }

    @Test
    public void approvalHistoryShowsDecisionsAndOpensThemReadOnly() throws Exception {
        // Permit 502 is rejected with a note directly on the service, which makes it the newest
        // decision and the top row.
        call("updatepermitall", "502|I|Reject|Bukti kurang|sari");
        Activity history = tap(signIn("sari", "sari123"), R.id.btnApprovalHistory);
        waitFor("the history", () -> count(history) == 5);
        assertEquals("Rejected | 502", text(row(history, 0), R.id.item_status));
        Activity permit = openRow(history, "502");
        assertEquals(ActivityWorkflowApprovalHistoryDetail.class, permit.getClass());
        waitText(permit, R.id.txt_approval_note, "Bukti kurang");
        Activity overtime = openRow(history, "511");
        waitText(overtime, R.id.txtDescription, "Migrasi database server produksi");
        // Opened from the history, the overtime shows no approve or reject actions, and the trip
        // neither those nor cancel.
        assertEquals(View.GONE, overtime.findViewById(R.id.llAction).getVisibility());
        Activity trip = openRow(history, "601");
        waitText(trip, R.id.txtDestinationName, "Surabaya");
        assertEquals(View.GONE, trip.findViewById(R.id.llAction).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.llCancel).getVisibility());
    }

    @Test
    public void myRequestsFilterByKindAndANewPermitIsCancelled() throws Exception {
        Activity mine = tap(signIn("budi", "budi123"), R.id.btnRequestHistory);
        waitFor("my requests", () -> count(mine) == 5);
        // Tabs in the order clicked: four kinds, then btn1, which shows all five again; counts
        // holds the rows each tab must show.
        int[] tabs = {R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn1};
        String[] kinds = {"CUTI", "IZIN", "TRAVEL ADVANCE", "OVERTIME"};
        int[] counts = {1, 1, 2, 1, 5};
        for (int t = 0; t < tabs.length; t++) {
            mine.findViewById(tabs[t]).performClick();
            assertEquals(counts[t], count(mine));
            // The last row of each filtered list must be of the tab's kind; btn1 has no single
            // kind, so it is not checked.
            if (t < kinds.length) assertEquals(kinds[t], text(row(mine, counts[t] - 1), R.id.item_type));
        }
        // Permit 502 is New in the seed, so its sender can still cancel it.
        Activity detail = openRow(mine, "502");
        assertEquals(ActivityWorkflowRequestHistoryDetail.class, detail.getClass());
        waitText(detail, R.id.txt_ijin1, "Datang Terlambat");
        detail.findViewById(R.id.btn_cancel).performClick();
        press(R.id.btn_positive);
        waitFor("Cancel success", () -> "Cancel success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cancelled", status("getpermitallbypermitid", "502"));
    }

    @Test
    public void myRequestsFilterBeforeTheirFirstLoadAndRefreshOnOneQueue() throws Exception {
        ActivityWorkflow home = signIn("budi", "budi123");
        // Both of the screen's loads fail while offline, each with a toast, so two more toasts
        // than before.
        Activity mine = offline(() -> {
            int toasts = ShadowToast.shownToastCount();
            Activity list = tap(home, R.id.btnRequestHistory);
            waitFor("both loads to fail", () -> ShadowToast.shownToastCount() == toasts + 2);
            return list;
        });
        // Filtering before any data arrived must give an empty list (0), not a missing adapter
        // (-1).
        mine.findViewById(R.id.btn2).performClick();
        assertEquals(0, count(mine));
        long threads = volleyThreads();
        // Three refreshes in a row must reuse the screen's request queue, so the Volley thread
        // count stays the same.
        for (int i = 0; i < 3; i++) pull(mine.findViewById(R.id.swipeRefresh));
        assertEquals(threads, volleyThreads());
        // Back online, the refresh loads all five, and the filter then works on the loaded rows.
        waitFor("my requests", () -> count(mine) == 5);
        mine.findViewById(R.id.btn2).performClick();
        assertEquals(1, count(mine));
    }

    @Test
    public void theSettlementListSaysWhenTheServiceRefusesAndRefreshesOnOneQueue() throws Exception {
        // Nobody has signed in, and the service knows no such user.
        Activity refused = open(ActivitySettlementRequest.class, new Intent());
        waitFor("the refusal", () -> refused.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // Once the refusal is shown, the loading view must be hidden.
        assertEquals(View.GONE, refused.findViewById(R.id.loading).getVisibility());

        signIn("budi", "budi123");
        // Built through a controller so the screen can be destroyed at the end.
        ActivityController<ActivitySettlementRequest> controller =
                Robolectric.buildActivity(ActivitySettlementRequest.class, new Intent()).setup();
        Activity list = controller.get();
        waitFor("the paid trip", () -> count(list) == 1);
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) pull(list.findViewById(R.id.swipeRefresh));
        assertEquals(threads, volleyThreads());
        waitFor("the paid trip", () -> count(list) == 1 && list.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Destroying the screen must stop its queue, so the thread count falls below its level
        // while open.
        controller.pause().stop().destroy();
        waitFor("the queue to stop", () -> volleyThreads() < threads);
    }

    @Test
    public void aCancelThatCannotReachTheServiceSaysSoAndCanBeSentAgain() throws Exception {
        sendOvertime("15-Dec-2026");
        Activity mine = tap(signIn("budi", "budi123"), R.id.btnRequestHistory);
        String id = text(row(mine, 0), R.id.item_permitid);
        Activity overtime = openRow(mine, id);
        waitFor("cancel", () -> overtime.findViewById(R.id.llCancel).getVisibility() == View.VISIBLE);
        Activity permit = openRow(mine, "502");
        waitText(permit, R.id.txt_ijin1, "Datang Terlambat");
        // Each detail names its cancel button differently: btnCancel on the overtime screen,
        // btn_cancel on the permit screen.
        int[] buttons = {R.id.btnCancel, R.id.btn_cancel};
        Activity[] details = {overtime, permit};
        for (int i = 0; i < 2; i++) {
            Activity detail = details[i];
            View button = detail.findViewById(buttons[i]);
            // Only the cancel runs offline; both screens loaded before.
            offline(() -> {
                int toasts = ShadowToast.shownToastCount();
                button.performClick();
                press(R.id.btn_positive);
                waitFor("the failure", () -> ShadowToast.shownToastCount() > toasts);
                return null;
            });
            // A failed cancel shows the connection error and keeps the screen and its button, so
            // the user can send it again.
            assertEquals(Data.ERROR_CONNECTION, ShadowToast.getTextOfLatestToast());
            assertFalse(detail.isFinishing());
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        // Neither record changed on the service.
        assertEquals("New", status("getovertimebyid", id));
        assertEquals("New", status("getpermitallbypermitid", "502"));
        // Back online, the same two screens cancel both records.
        cancel(overtime);
        permit.findViewById(R.id.btn_cancel).performClick();
        press(R.id.btn_positive);
        waitFor("cancelled", permit::isFinishing);
        assertEquals("Cancelled", status("getovertimebyid", id));
        assertEquals("Cancelled", status("getpermitallbypermitid", "502"));
    }

    /** Takes a photo with the camera for the screen, and waits for it to show on the button. */
    static void takePhoto(Activity screen, ImageView button) throws Exception {
        // The drawable is compared by identity, so any new image set on the button counts as the
        // photo.
        Drawable before = button.getDrawable();
        button.performClick();
        // The positive button of the choice dialog starts the camera.
        press(R.id.btn_positive);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The output file is the path Media recorded for the EXTRA_OUTPUT Uri; the PNG bytes are
        // written there before the result comes back.
        Files.write(Media.output(camera).toPath(), java.util.Base64.getDecoder().decode(PNG));
        // The result has no data intent, so the screen must find the picture at the output it
        // chose.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the photo", () -> button.getDrawable() != before);
    }

    /** Budi's settlement form for his paid trip, from the reimbursement tab. */
    static ActivityController<PengembalianBiayaDinasActivity> settlementForm() throws Exception {
        // Home, then the reimbursement tab, then its btn1 list.
        Activity list = tap(tap(signIn("budi", "budi123"), R.id.nav_reimbursement), R.id.btn1);
        assertEquals("TRAVEL ADVANCE", text(row(list, 0), R.id.item_type));
        row(list, 0).findViewById(R.id.item).performClick();
        ActivityController<PengembalianBiayaDinasActivity> form = Robolectric.buildActivity(
                PengembalianBiayaDinasActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // The requested total shows once the trip has loaded.
        waitText(form.get(), R.id.txtTotalReq, "1,450,000");
        return form;
    }

    /** Adds a cost row: a date through its picker, the category, an IDR total and a description. */
    static View addCost(Activity form, int category, String total) throws Exception {
        // Each click appends a row, so the new one is the last child.
        form.findViewById(R.id.btnAdd).performClick();
        LinearLayout rows = form.findViewById(R.id.llList);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        row.findViewById(R.id.etDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month indexes start at 0, so 11 is the twelfth month; the date text must then show the
        // picked day.
        picker.updateDate(2026, 11, 8);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("the date", () -> text(row, R.id.etDate).equals("08-Dec-2026"));
        ((Spinner) row.findViewById(R.id.spCostCategory)).setSelection(category);
        ((EditText) row.findViewById(R.id.etCurrency)).setText("IDR");
        ((EditText) row.findViewById(R.id.etValue)).setText(total);
        ((EditText) row.findViewById(R.id.etDescription)).setText("Biaya " + category);
        return row;
    }

    @Test
    public void settlementIsCheckedDraftedSentApprovedAndItsDepositSlipTaken() throws Exception {
        // Kept as a controller, so that destroying the form stores its rows as a draft.
        ActivityController<PengembalianBiayaDinasActivity> draft = settlementForm();
        draft.get().findViewById(R.id.btnSubmit).performClick();
        // Submitting with no cost rows shows the missing-details message at once, with no
        // confirmation first.
        assertEquals("Detail PEngeluaran Masih Belum Ditetapkan", dialogText());
        String[] categories = {"UANG SAKU", "UANG MAKAN", "TRANSPORT"}, totals = {"150,000", "200,000", "450,000"};
        // Categories are spinner indexes 1 to 3, which the reloaded draft must show as the names
        // in categories; totals are typed without separators and shown with them, so 150000 shows
        // as 150,000.
        for (int i = 0; i < 3; i++) addCost(draft.get(), i + 1, totals[i].replace(",", ""));
        draft.pause().stop().destroy();

        PengembalianBiayaDinasActivity form = settlementForm().get();
        // The second form offers the draft, and accepting it restores the three rows.
        waitFor("the draft question", () -> "Muat draf saya?".equals(dialogText()));
        press(R.id.btn_positive);
        LinearLayout rows = form.findViewById(R.id.llList);
        for (int i = 0; i < 3; i++) {
            assertEquals(totals[i], text(rows.getChildAt(i), R.id.etValue));
            assertEquals(categories[i], ((Spinner) rows.getChildAt(i).findViewById(R.id.spCostCategory)).getSelectedItem());
        }
        form.findViewById(R.id.btnSubmit).performClick();
        press(R.id.btn_positive);
        // With rows but no photos, the confirmation leads to the missing-photo message.
        assertEquals("Photo masih kosong", dialogText());
        for (int i = 0; i < 3; i++) takePhoto(form, rows.getChildAt(i).findViewById(R.id.btnCamera));
        takePhoto(form, addCost(form, 4, "150000").findViewById(R.id.btnCamera));
        // Costs 150,000 + 200,000 + 450,000 + 150,000 = 950,000; set against the 1,450,000
        // requested, the difference shown is 500,000.
        assertEquals("950,000", text(form, R.id.txtTotalDisc));
        assertEquals("500,000", text(form, R.id.txtTotalCalculation));
        form.findViewById(R.id.btnSubmit).performClick();
        press(R.id.btn_positive);
        waitFor("the settlement to be sent", form::isFinishing);
        JSONObject claim = call("getreimbursementclaimbyseqno", "601").getJSONArray("BusinessTripClaim").getJSONObject(0);
        assertEquals(950000, claim.getInt("TotalClaim"));
        // The fourth cost's photo is sent as a long text of more than 100 characters.
        assertTrue(claim.getJSONArray("BusinessTripClaimDetail").getJSONObject(3).getString("Photo").length() > 100);

        Activity decide = openRow(tap(signIn("sari", "sari123"), R.id.btnApproval), "601");
        decide(decide, null);
        waitFor("approved", decide::isFinishing);
        // After approval the trip waits for the deposit slip.
        assertEquals("WAITING_DEPOSITSLIP", status("getreimbursementclaimbyseqno", "601"));

        // The slip is uploaded from record 602 in My requests, whose button reads UPLOAD while a
        // slip is due.
        Activity slip = openRow(tap(signIn("budi", "budi123"), R.id.btnRequestHistory), "602");
        waitText(slip, R.id.btnCancel, "UPLOAD");
        takePhoto(slip, slip.findViewById(R.id.btnAttachment));
        slip.findViewById(R.id.btnCancel).performClick();
        press(R.id.btn_positive);
        waitFor("the slip to be sent", slip::isFinishing);
        assertEquals("SETTLED", status("getreimbursementclaimbyseqno", "602"));
    }

    /** Changes budi's trip 601 in the service's records: sets the field, or with null takes it out (sent as JSON null). */
    static void setTrip(String key, Object value) throws Exception {
        // The record is reached by reflection because its class comes from the system class
        // loader; the first record of the trips table is the one these tests change, and its own
        // put and remove are looked up by name.
        Object trip = table("trips").get(0);
        if (value == null) trip.getClass().getMethod("remove", String.class).invoke(trip, key);
        else trip.getClass().getMethod("put", String.class, Object.class).invoke(trip, key, value);
    }

    @Test
    public void theSuperiorRejectsASettlementBackToPaid() throws Exception {
        // Both pending states must go back to PAID when the superior rejects; each round sends a
        // fresh one-line claim of 800,000 against trip 601.
        for (String pending : new String[]{"SETTLEMENT_REQUEST", "SETTLEMENT_PARTIAL_APPROVED"}) { // the last after a first level
            call("insertclaimperjalanandinas", "{\"UserID\":\"budi\",\"RefSeqNo\":\"601\",\"BusinessTripClaimDetail\":"
                    + "[{\"TripDate\":\"08-Dec-2026\",\"Total\":800000.0}]}");
            setTrip("reimbursement_status", pending);
            Activity decide = openRow(tap(signIn("sari", "sari123"), R.id.btnApproval), "601");
            decide(decide, "Kuitansi tidak jelas");
            waitFor("rejected", decide::isFinishing);
            assertEquals("PAID", status("getreimbursementclaimbyseqno", "601"));
        }
    }

    @Test
    public void aTripWithoutAnExchangeRateShowsItsDetailAndSettlementForm() throws Exception {
        // Without ExchangeRate and Others the detail must still load and show Rp 0 for both.
        setTrip("ExchangeRate", null);
        setTrip("Others", null);
        Activity detail = openRow(tap(signIn("budi", "budi123"), R.id.btnRequestHistory), "601");
        waitText(detail, R.id.txtDestinationName, "Surabaya");
        assertEquals("Rp 0 Rp 0", text(detail, R.id.txtExchangeRate) + " " + text(detail, R.id.txtOther));
        detail.findViewById(R.id.btnDisclaimer).performClick();
        // The disclaimer button opens the settlement form, which must still fill in the totals and
        // the trip dates.
        Activity form = follow(detail);
        waitText(form, R.id.txtTotalReq, "1,450,000");
        assertEquals("07-Dec-2026 09-Dec-2026", text(form, R.id.etMulaiTugas) + " " + text(form, R.id.etAkhirTugas));
    }

    @Test
    public void withNoFolderForPicturesTheCameraIsNotStarted() throws Exception {
        // The app's picture folder cannot be made: its name leads under a file.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A regular temp file; the link named MyApplication points beneath it, so that folder can
        // never be created.
        File blocked = File.createTempFile("blocked", null);
        Files.createSymbolicLink(new File(pictures, "MyApplication").toPath(), new File(blocked, "MyApplication").toPath());
        try {
            Activity slip = openRow(tap(signIn("budi", "budi123"), R.id.btnRequestHistory), "602");
            waitText(slip, R.id.btnCancel, "UPLOAD");
            slip.findViewById(R.id.btnAttachment).performClick();
            press(R.id.btn_positive);
            assertEquals("Gagal membuat file foto", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, slip.findViewById(R.id.loading).getVisibility()); // no camera to wait for

            PengembalianBiayaDinasActivity form = settlementForm().get();
            View row = addCost(form, 3, "450000");
            row.findViewById(R.id.btnCamera).performClick();
            press(R.id.btn_positive);
            assertEquals("Gagal membuat file foto", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, row.findViewById(R.id.btnCamera).getVisibility()); // no camera to wait for
        } finally {
            // The link and the temp file are removed in finally, even when an assertion fails.
            new File(pictures, "MyApplication").delete();
            blocked.delete();
        }
    }

    @Test
    public void theDepositSlipPhotoArrivesAfterTheScreenIsRecreated() throws Exception {
        // The intent that opens record 602's detail is kept, so the screen can be built twice from
        // it.
        Intent opened = openRow(tap(signIn("budi", "budi123"), R.id.btnRequestHistory), "602").getIntent();
        ActivityController<DetailBiayaDinasActivity> first = Robolectric.buildActivity(DetailBiayaDinasActivity.class, opened).setup();
        waitText(first.get(), R.id.btnCancel, "UPLOAD");
        first.get().findViewById(R.id.btnAttachment).performClick();
        press(R.id.btn_positive);
        Intent camera = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        Bundle state = new Bundle();
        first.pause().saveInstanceState(state).stop().destroy(); // the system let the screen go while the camera was open
        Files.write(Media.output(camera).toPath(), java.util.Base64.getDecoder().decode(PNG));
        // The new instance gets the saved state and the same intent, as when the system recreates
        // a screen.
        ActivityController<DetailBiayaDinasActivity> slip = Robolectric.buildActivity(DetailBiayaDinasActivity.class, opened).setup(state);
        waitText(slip.get(), R.id.btnCancel, "UPLOAD");
        ImageView button = slip.get().findViewById(R.id.btnAttachment);
        Drawable before = button.getDrawable();
        shadowOf(slip.get()).receiveResult(camera, Activity.RESULT_OK, new Intent()); // a camera that returns an empty intent
        waitFor("the photo", () -> button.getDrawable() != before);
        slip.get().findViewById(R.id.btnCancel).performClick();
        press(R.id.btn_positive);
        waitFor("the slip to be sent", slip.get()::isFinishing);
        // The photo taken before the screen was recreated is the one that gets sent.
        assertEquals("SETTLED", status("getreimbursementclaimbyseqno", "602"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowTriesAnAlbumFileThatIsNoPictureOnceMoreAndCanTakeAnother() throws Exception {
        // NATIVE graphics makes the picture decode for real, so text bytes fail as they would on a
        // device.
        Activity form = settlementForm().get();
        ImageView camera = addCost(form, 1, "50000").findViewById(R.id.btnCamera);
        pickNoPicture(form, camera);
        // After both failed tries the camera button stays usable and takes a real photo.
        assertEquals(View.VISIBLE, camera.getVisibility());
        takePhoto(form, camera);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDepositSlipLeavesAnAlbumFileThatIsNoPictureAndCanTakeAPhoto() throws Exception {
        Activity slip = openRow(tap(signIn("budi", "budi123"), R.id.btnRequestHistory), "602");
        waitText(slip, R.id.btnCancel, "UPLOAD");
        ImageView button = slip.findViewById(R.id.btnAttachment);
        // The deposit slip tries the file only once.
        pickNoPicture(slip, button, 1);
        // A failed pick leaves no loading view on screen.
        assertEquals(View.GONE, slip.findViewById(R.id.loading).getVisibility());
        takePhoto(slip, button);
    }

    @Test
    public void aDraftRowsPhotoDeletedInItsPreviewCanBeTakenAgain() throws Exception {
        ActivityController<PengembalianBiayaDinasActivity> draft = settlementForm();
        View cost = addCost(draft.get(), 3, "450000");
        ((EditText) cost.findViewById(R.id.etDescription)).setText("Taksi \"Blue Bird\"");
        // The quotes in the description must survive both the draft and the JSON that is sent.
        takePhoto(draft.get(), cost.findViewById(R.id.btnCamera));
        draft.pause().stop().destroy();
        PengembalianBiayaDinasActivity form = settlementForm().get();
        waitFor("the draft question", () -> "Muat draf saya?".equals(dialogText()));
        press(R.id.btn_positive);
        View row = ((LinearLayout) form.findViewById(R.id.llList)).getChildAt(0);
        assertEquals("Taksi \"Blue Bird\"", text(row, R.id.etDescription));
        ImageView camera = row.findViewById(R.id.btnCamera);
        camera.performClick();
        // Clicking a row that has a photo opens its preview, whose delete removes the photo; the
        // next click must then ask for camera or album again.
        press(R.id.btn_delete);
        camera.performClick();
        assertEquals(form.getString(R.string.PilihanKamera), dialogText());
        press(R.id.btn_negative);
        takePhoto(form, camera);
        form.findViewById(R.id.btnSubmit).performClick();
        press(R.id.btn_positive);
        waitFor("the settlement to be sent", form::isFinishing);
        // Read back from the service with the quotes intact.
        assertEquals("Taksi \"Blue Bird\"", call("getreimbursementclaimbyseqno", "601").getJSONArray("BusinessTripClaim")
                .getJSONObject(0).getJSONArray("BusinessTripClaimDetail").getJSONObject(0).getString("DetailType"));
    }

    @Test
    public void aTripWithNothingPaidSettlesInThePickedCurrencyAndItsOwnPurpose() throws Exception {
        // A trip with nothing paid and a purpose that is not in the form's list.
        setTrip("paidAmount", 0);
        setTrip("Purpose", "Audit keamanan"); // typed under LAIN-LAIN
        ActivityWorkflow home = signIn("budi", "budi123");
        // The profile stored at sign-in under MyPref and responseProfile is rewritten with
        // ranking_code "-".
        SharedPreferences pref = home.getApplicationContext().getSharedPreferences("MyPref", 0);
        pref.edit().putString("responseProfile", new JSONObject(pref.getString("responseProfile", ""))
                .put("ranking_code", "-").toString()).commit(); // a rank the service gives as "-"
        Activity list = tap(tap(home, R.id.nav_reimbursement), R.id.btn1);
        row(list, 0).findViewById(R.id.item).performClick();
        Activity form = follow(list);
        waitText(form, R.id.etMulaiTugas, "07-Dec-2026");
        // With nothing paid, the requested total shows 0.
        assertEquals("0", text(form, R.id.txtTotalReq));
        // A purpose not in the list selects LAIN-LAIN.
        assertEquals("LAIN-LAIN", ((Spinner) form.findViewById(R.id.spKepentingan)).getSelectedItem());
        View row = addCost(form, 1, "0");
        ((Spinner) row.findViewById(R.id.spCurrency)).setSelection(1);
        ((EditText) row.findViewById(R.id.etExchangeRate)).setText("15000");
        // The form fills the value in itself: 30 at an exchange rate of 15,000 gives 450,000.
        assertEquals("450,000", text(row, R.id.etValue)); // USD 30 a day for his rank
        form.findViewById(R.id.btnSubmit).performClick();
        press(R.id.btn_positive);
        waitFor("the settlement to be sent", form::isFinishing);
        JSONObject claim = call("getreimbursementclaimbyseqno", "601").getJSONArray("BusinessTripClaim").getJSONObject(0);
        JSONObject cost = claim.getJSONArray("BusinessTripClaimDetail").getJSONObject(0);
        // The cost keeps the picked currency with the value in IDR, and the claim's purpose is
        // LAIN-LAIN rather than the typed text.
        assertEquals("USD 450000 LAIN-LAIN", cost.getString("Currency") + " " + cost.getInt("Total") + " " + claim.getString("Purpose"));
    }

    @Test
    public void aSettlementTheServiceRefusesIsSentAgainWithItsDatesInAnyLanguage() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally.
        Locale language = Locale.getDefault();
        // Under this locale month names differ, which checks that the trip dates are read and sent
        // whatever the language.
        Locale.setDefault(new Locale("in", "ID"));
        try {
            ActivityController<PengembalianBiayaDinasActivity> controller = settlementForm();
            PengembalianBiayaDinasActivity form = controller.get();
            ((Switch) form.findViewById(R.id.swUpdate)).setChecked(true);
            form.findViewById(R.id.etAkhirTugas).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month index 11 is the twelfth month; day 10 moves the trip's end.
            picker.updateDate(2026, 11, 10);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            View row = addCost(form, 3, "450000");
            takePhoto(form, row.findViewById(R.id.btnCamera));
            setTrip("reimbursement_status", "SETTLEMENT_REQUEST"); // settled meanwhile: the service refuses
            form.findViewById(R.id.btnSubmit).performClick();
            press(R.id.btn_positive);
            waitFor("the refusal", () -> "Perjalanan dinas ini tidak menunggu penyelesaian".equals(dialogText()));
            // btn_dialog closes the refusal; the form must keep the picked end date in its usual
            // format.
            press(R.id.btn_dialog);
            assertEquals("07-Dec-2026 10-Dec-2026", text(form, R.id.etMulaiTugas) + " " + text(form, R.id.etAkhirTugas));
            setTrip("reimbursement_status", "PAID");
            ((EditText) row.findViewById(R.id.etValue)).setText("500000");
            // With PAID restored and the total changed, the same form sends again.
            form.findViewById(R.id.btnSubmit).performClick();
            press(R.id.btn_positive);
            waitFor("the settlement to be sent", form::isFinishing);
            // The service stores the dates as year-month-day, along with the new total of 500000.
            JSONObject claim = call("getreimbursementclaimbyseqno", "601").getJSONArray("BusinessTripClaim").getJSONObject(0);
            assertEquals("2026-12-07 2026-12-10 500000", claim.getString("StartDate") + " " + claim.getString("EndDate")
                    + " " + claim.getInt("TotalClaim"));
            controller.pause().stop().destroy();
            assertEquals("", form.getSharedPreferences("601", 0).getString("draftPref", "")); // no draft of a sent claim
        } finally {
            Locale.setDefault(language);
        }
    }

    @Test
    public void aSettlementWithoutItsTripDatesIsNotSent() throws Exception {
        setTrip("ExchangeRate", 15750.5); // a rate the form cannot read, which leaves the trip dates empty
        PengembalianBiayaDinasActivity form = settlementForm().get();
        assertEquals("", text(form, R.id.etMulaiTugas));
        takePhoto(form, addCost(form, 3, "450000").findViewById(R.id.btnCamera));
        form.findViewById(R.id.btnSubmit).performClick();
        press(R.id.btn_positive);
        // The date check runs after confirmation and before anything is sent, so the trip stays
        // PAID.
        assertEquals("Date cannot be empty", dialogText());
        press(R.id.btn_dialog);
        assertEquals("PAID", status("getreimbursementclaimbyseqno", "601"));
    }

    @Test
    public void aSwapDayOnlyPermitShowsItsReasonFirstOnEachDetail() throws Exception {
        // A permit whose only ticked option is the swap day, with the day off it replaces and the
        // reason text.
        call("insertpermitall", "budi|sari|2026-12-21 08:00|2026-12-21 17:00|I|||false|false|false|false|false|false|true"
                + "|2026-12-19|Ganti hari libur||||||");
        ActivityWorkflow home = signIn("sari", "sari123");
        Activity inbox = tap(home, R.id.btnApproval);
        String id = text(row(inbox, 0), R.id.item_permitid);
        // The inbox detail is opened before the approval, the history and sender details after it.
        Activity[] details = {openRow(inbox, id), null, null};
        call("updatepermitall", id + "|I|Approve||sari");
        details[1] = openRow(tap(home, R.id.btnApprovalHistory), id);
        details[2] = openRow(tap(signIn("budi", "budi123"), R.id.btnRequestHistory), id);
        // All three detail screens must show the reason first, hide the second line and show the
        // swap day.
        for (Activity detail : details) {
            waitText(detail, R.id.txt_ijin1, "Izin Khusus HRD");
            assertEquals(View.GONE, detail.findViewById(R.id.txt_ijin2).getVisibility());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_ganti_off).getVisibility());
            assertEquals("19-Dec-2026", text(detail, R.id.txt_ganti_off));
        }
    }

    /** The next screen this one started, built so that it can be paused and destroyed as the device does. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> build(Activity from) throws Exception {
        // Polls like follow, but builds the screen through a controller, so the test can pause,
        // resume and destroy it.
        Intent[] next = new Intent[1];
        waitFor("a screen to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup();
    }

    @Test
    public void approvalScreensKeepOneRequestQueueAndStopItWhenClosed() throws Exception {
        ActivityWorkflow home = signIn("sari", "sari123");
        int[] buttons = {R.id.btnApproval, R.id.btnApprovalHistory};
        String[] ids = {"502", "501"};
        for (int k = 0; k < 2; k++) {
            // Thread count with no list open, to compare against once the list is destroyed.
            long idle = volleyThreads();
            home.findViewById(buttons[k]).performClick();
            ActivityController<? extends Activity> list = build(home);
            View loading = list.get().findViewById(R.id.loading);
            waitFor("the list", () -> loading.getVisibility() == View.GONE && count(list.get()) > 0);
            long open = volleyThreads();
            for (int i = 0; i < 3; i++) {
                // Two pulls and one pause and resume give three reloads, each waited out before
                // the next.
                if (i < 2) pull(list.get().findViewById(R.id.swipeRefresh)); else list.pause().resume();
                waitFor("the list again", () -> loading.getVisibility() == View.GONE);
            }
            long refreshed = volleyThreads();
            // Reloads must not start new queues: the count may stay the same or shrink, never
            // grow.
            assertTrue(refreshed + " Volley threads after refreshing, " + open + " before", refreshed <= open);

            int r = 0;
            while (!text(row(list.get(), r), R.id.item_status).endsWith("| " + ids[k])) r++;
            // The row found by the scan above is opened.
            row(list.get(), r).findViewById(R.id.item).performClick();
            ActivityController<? extends Activity> detail = build(list.get());
            waitFor("the detail", () -> detail.get().findViewById(R.id.loading).getVisibility() == View.GONE);
            detail.pause().stop().destroy();
            // Closing the detail must stop its own queue, which brings the count back down to the
            // list's level.
            waitFor("the detail's threads to stop", () -> volleyThreads() <= open);
            list.pause().stop().destroy();
            // Closing the list as well brings the count back to where it was before.
            waitFor("the list's threads to stop", () -> volleyThreads() <= idle);
        }
    }

    @Test
    public void myRequestDetailsKeepOneRequestQueueAndStopItWhenClosed() throws Exception {
        ActivityWorkflow home = signIn("budi", "budi123");
        home.findViewById(R.id.btnRequestHistory).performClick();
        ActivityController<? extends Activity> list = build(home);
        waitFor("my requests", () -> count(list.get()) == 5);
        for (String id : new String[]{"502", "511"}) { // a permit, then an overtime
            long open = volleyThreads();
            int r = 0;
            while (!text(row(list.get(), r), R.id.item_status).endsWith("| " + id)) r++;
            row(list.get(), r).findViewById(R.id.item).performClick();
            ActivityController<? extends Activity> detail = build(list.get());
            waitFor("the detail", () -> detail.get().findViewById(R.id.loading).getVisibility() == View.GONE);
            assertEquals(5, volleyThreads() - open); // one queue: its cache and four network dispatchers
            detail.pause().stop().destroy();
            // The count has to fall back before the next id is measured from it.
            waitFor("the detail's threads to stop", () -> volleyThreads() <= open);
        }
    }

    @Test
    public void approvalScreensShowNoDataWhenTheServiceAnswersAnEmptyOrOneCharacterBody() throws Exception {
        ActivityWorkflow home = signIn("sari", "sari123");
        // Both lists load from the service first, then reload against the other server.
        Activity inbox = tap(home, R.id.btnApproval), history = tap(home, R.id.btnApprovalHistory);
        waitFor("the lists", () -> count(inbox) == 1 && count(history) > 0);
        // An empty body and a body of one quote character; each must end in the no-data view with
        // loading hidden.
        for (String body : new String[]{"", "\""}) {
            answering(body, () -> {
                pull(inbox.findViewById(R.id.swipeRefresh));
                pull(history.findViewById(R.id.swipeRefresh));
                // The details are opened while the other server answers, so their loads get the
                // same bodies.
                for (Activity screen : new Activity[]{inbox, history, openRow(inbox, "502"), openRow(history, "501")}) {
                    waitFor("the no-data view", () -> screen.findViewById(R.id.no_data).getVisibility() == View.VISIBLE
                            && screen.findViewById(R.id.loading).getVisibility() == View.GONE);
                }
                return null;
            });
        }
    }
}
