/*
 * Drives the leave, permit, overtime and trip-advance forms and the leave balance screens the way
 * a user would. A test signs in, taps a home-screen button, fills fields (dates and times through
 * the forms' own picker dialogs), attaches photos and submits through the confirmation dialog. It
 * then reads back the newest record of the backing table. The forms load lists, balances and rates
 * in background tasks, so each step that depends on them polls with waitFor instead of asserting
 * at once. open sets home, and later taps in the same test start other screens from it, so open
 * must run first.
 */
package com.jalvetra.stream.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.jalvetra.stream.car.workflow.ActivityWorkflow;
import com.jalvetra.stream.car.workflow.ActivityWorkflowRequestHistoryDetail;

import org.json.JSONArray;
import org.junit.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/** Leave, permit, overtime and trip-advance requests and the leave balance screens, from the home screen. */
public class WorkflowRequestsTest extends AppTest {

    /**
     * Set by open and reused by tests that go back to the home screen for a second form or the
     * history list; it is reassigned at the start of each test that signs in.
     */
    private ActivityWorkflow home;

    /** Spinners tell of a selection as on a device: on layout, and only when it changed. */
    @Before
    public void realSpinners() {
        // Set before each test so every form opened in it sees this behaviour, which is why the
        // tests wait after setSelection instead of checking the result straight away.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void plainSpinners() {
        // Cleared after each test so the property does not carry over into other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Fields of the newest record of a stand-in table, joined by spaces. */
    private static String newest(String table, String... keys) throws Exception {
        // The table's string form is parsed as a JSON array and its last element is taken as the
        // newest record, so an empty table makes getJSONObject(-1) throw. A key the record lacks
        // also throws instead of giving an empty field.
        JSONArray rows = new JSONArray(table(table).toString());
        StringBuilder s = new StringBuilder();
        // Values are separated by single spaces with none in front, so keys "Form" and "Days" on a
        // record {Form:C, Days:3} give "C 3".
        for (String key : keys) s.append(s.length() == 0 ? "" : " ").append(rows.getJSONObject(rows.length() - 1).get(key));
        return s.toString();
    }

    private Activity open(String user, int button) throws Exception {
        // Every user's password here is the user name followed by 123, for example budi and
        // budi123.
        home = signIn(user, user + "123");
        return tap(home, button);
    }

    /** Sets a date (year, month, day) or time (hour, minute) through the field's picker. */
    private static void pick(Activity a, int field, int... v) throws Exception {
        // Clicking the field is what opens its picker, so the value goes through the same listener
        // the form uses on a device.
        a.findViewById(field).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Calls give months from 1, but DatePickerDialog counts from 0, so (2027, 1, 5) becomes
        // updateDate(2027, 0, 5). Any dialog that is not a date picker is taken to be a time
        // picker and only v[0] and v[1] are read.
        if (picker instanceof DatePickerDialog) ((DatePickerDialog) picker).updateDate(v[0], v[1] - 1, v[2]);
        else ((TimePickerDialog) picker).updateTime(v[0], v[1]);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waiting until the dialog has closed makes sure the form has handled the chosen value
        // before the caller's next step.
        waitFor("picker", () -> !picker.isShowing());
    }

    private static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String warning() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string, not null, when no alert has been shown yet, so waitFor can keep
        // comparing until the expected message appears.
        return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Presses the button and confirms. */
    private static void submit(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        // Confirms the dialog that the submit button raises. Tests that expect a validation error
        // still call this, and the check then stops the request before anything is filed.
        press(R.id.btn_positive);
    }

    /** A view of the list's row at pos, once the list holds it. */
    private static View row(Activity a, int pos, int id) throws Exception {
        RecyclerView list = a.findViewById(R.id.recycler);
        // Rows are filled after a background load, so this waits until the adapter holds at least
        // pos + 1 items before looking the row up.
        waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        return row(list, pos).findViewById(id);
    }

    private static String rowText(Activity a, int pos, int... ids) throws Exception {
        StringBuilder s = new StringBuilder();
        // Each id is read from the same row and the texts are joined by single spaces, in the
        // order the ids are given.
        for (int id : ids) s.append(s.length() == 0 ? "" : " ").append(((TextView) row(a, pos, id)).getText());
        return s.toString();
    }

    /** Fills a photo slot: the camera writes the file it was given, or the album picks one. */
    private static void attach(Activity a, int slot, boolean camera) throws Exception {
        a.findViewById(slot).performClick();
        // The slot's chooser dialog offers the camera on its positive button and the album on its
        // negative one.
        press(camera ? R.id.btn_positive : R.id.btn_negative);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // For the camera the picture must go to the file that the started intent names, because
        // the result sent back carries no data. For the album, any new temporary file will do.
        File file = camera ? Media.output(started) : File.createTempFile("album", ".jpg");
        // A blank 60 by 80 JPEG is enough for the form to accept and preview a picture.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Only the album result carries a data intent, holding the uri that Media.add gives for
        // the file.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, camera ? null : new Intent().setData(Media.add(file.getPath())));
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE views report false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Fills in a permit's 13:00 to 15:30 meeting at a customer's, its dates picked, and sends it. */
    private static void sendMeeting(Activity ijin) throws Exception {
        // The from-date and to-date must already be picked. Only the times, customer and remarks
        // are filled here.
        pick(ijin, R.id.etIjinTimeFrom, 13, 0);
        pick(ijin, R.id.etIjinTimeTo, 15, 30);
        view(ijin, R.id.etCustomerOther).setText("PT Maju Jaya");
        view(ijin, R.id.etRemarks).setText("Rapat di kantor pelanggan");
        submit(ijin, R.id.btnSubmitWorkflow);
    }

    /** Holds the app's background tasks, which run one after another, until the latch is counted down. */
    private static CountDownLatch holdTasks() {
        CountDownLatch gate = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time on a shared serial executor, so this task
        // blocks every task queued after it until the latch is released. A caller that never
        // counts down leaves the form's tasks stuck.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the worker thread still reports the
                    // interruption after the task returns.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return gate;
    }

    /** How often the forms' picture loader has reported a file it could not load. */
    @Test
    public void leaveRequestIsSentAndListed() throws Exception {
        // The leave form starts with annual leave, full day and a balance of 10. Choosing the
        // second type (MENIKAH) shows its balance of 3.
        Activity cuti = open("budi", R.id.btnCuti);
        Spinner types = cuti.findViewById(R.id.spTipeCuti), times = cuti.findViewById(R.id.spWaktuCuti);
        waitFor("times", () -> times.getCount() == 3 && types.getCount() == 3
                && text(cuti, R.id.tvSisaCutiWorkflow).equals("10"));
        assertEquals("TAHUNAN FULL DAY", types.getSelectedItem() + " " + times.getSelectedItem());
        types.setSelection(1);
        waitFor("balance", () -> text(cuti, R.id.tvSisaCutiWorkflow).equals("3"));
        // Of 31 Dec to 4 Jan, only Thursday 31 Dec and Monday 4 Jan are counted, giving 2.0 days.
        pick(cuti, R.id.etCutiFrom, 2026, 12, 31); // New Year's Day and a weekend fall in between
        pick(cuti, R.id.etCutiTo, 2027, 1, 4);
        waitFor("count", () -> text(cuti, R.id.etTotalDays).equals("2.0 Hari"));
        // The second time option is a half day, which halves the 2 counted days to 1.0.
        times.setSelection(1);
        waitFor("count", () -> text(cuti, R.id.etTotalDays).equals("1.0 Hari"));

        // Filling a slot reveals the next one: the camera photo shows slot 2 and the album photo
        // shows slot 3.
        attach(cuti, R.id.ivAttachment1R, true);
        waitFor("photo", () -> shown(cuti, R.id.ivAttachment2R));
        attach(cuti, R.id.ivAttachment2R, false);
        waitFor("photo", () -> shown(cuti, R.id.ivAttachment3R));
        // Tapping a filled slot opens a preview dialog whose image must have been loaded.
        cuti.findViewById(R.id.ivAttachment1R).performClick();
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView)).getDrawable());
        press(R.id.btn_delete);
        // With one of the two photos deleted, the third slot is hidden again.
        assertFalse(shown(cuti, R.id.ivAttachment3R));

        view(cuti, R.id.etRemarks).setText("Liburan akhir tahun bersama keluarga");
        submit(cuti, R.id.btnSubmitWorkflow);
        waitFor("sent", cuti::isFinishing);
        assertEquals("Permintaan Cuti Berhasil", ShadowToast.getTextOfLatestToast());
        assertEquals("C New MENIKAH 1/2 HARI PAGI 2026-12-31 2027-01-04 1 sari", newest("permits", "Form", "PermitStatus",
                "TipeCuti", "WaktuCuti", "strLeaveDateFrom", "strLeaveDateTo", "Days", "approver"));
        // The remaining photo is filed as the first one and the second photo field is left empty.
        assertFalse(newest("permits", "strphoto1").isEmpty());
        assertEquals("", newest("permits", "strphoto2"));

        // The request just sent is the first row of the user's request history.
        Activity mine = tap(home, R.id.btnRequestHistory);
        assertTrue(rowText(mine, 0, R.id.item_type, R.id.item_status).startsWith("CUTI New"));
    }

    /**
     * Each submit stops at the first failing check. The order is empty remarks, then a missing
     * from-date, then a missing to-date, and last remarks that are too short (Cuti has 4
     * characters).
     */
    @Test
    public void leaveChecksRunInOrderAndStopTheRequest() throws Exception {
        Activity cuti = open("budi", R.id.btnCuti);
        waitFor("times", () -> ((Spinner) cuti.findViewById(R.id.spWaktuCuti)).getCount() == 3);
        String dateRequired = cuti.getString(R.string.PermitDateRequired);
        submit(cuti, R.id.btnSubmitWorkflow);
        assertEquals(cuti.getString(R.string.remarksEmpty), view(cuti, R.id.etRemarks).getError());
        view(cuti, R.id.etRemarks).setText("Cuti");
        submit(cuti, R.id.btnSubmitWorkflow);
        assertEquals(dateRequired, view(cuti, R.id.etCutiFrom).getError());
        pick(cuti, R.id.etCutiFrom, 2027, 1, 6);
        submit(cuti, R.id.btnSubmitWorkflow);
        assertEquals(dateRequired, view(cuti, R.id.etCutiTo).getError());
        // A to-date before the from-date raises a dialog at once, clears the to-date and hides the
        // day count.
        pick(cuti, R.id.etCutiTo, 2027, 1, 5);
        assertEquals(cuti.getString(R.string.TanggalMulaiLebihBesar), dialogText());
        assertEquals("", text(cuti, R.id.etCutiTo));
        assertEquals(View.GONE, cuti.findViewById(R.id.etTotalDays).getVisibility());
        press(R.id.btn_dialog);
        pick(cuti, R.id.etCutiTo, 2027, 1, 7);
        submit(cuti, R.id.btnSubmitWorkflow);
        assertEquals("Catatan harus lebih dari 10 karakter", dialogText());
        // None of the stopped submits has added a record, so the table still holds 2.
        assertEquals(2, table("permits").size());
    }

    /**
     * Ticking work-from-home while leaving the office is ticked is refused with a toast, so only
     * one permit reason can be sent.
     */
    @Test
    public void generalPermitTakesOneReasonAndIsSent() throws Exception {
        Activity ijin = open("budi", R.id.btnIjin);
        waitFor("types", () -> ((Spinner) ijin.findViewById(R.id.spTipeIjin)).getCount() == 8);
        CheckBox wfh = ijin.findViewById(R.id.cbWfh);
        ((CheckBox) ijin.findViewById(R.id.cbIjinKeluar)).setChecked(true);
        wfh.setChecked(true);
        assertFalse(wfh.isChecked());
        assertEquals("Hanya bisa pilih 1 tipe", ShadowToast.getTextOfLatestToast());
        pick(ijin, R.id.etIjinFrom, 2027, 1, 8);
        pick(ijin, R.id.etIjinTo, 2027, 1, 8);
        sendMeeting(ijin);
        waitFor("sent", ijin::isFinishing);
        assertEquals("I New 2027-01-08 13:00 15:30 PT Maju Jaya true", newest("permits", "Form", "PermitStatus",
                "strLeaveDateFrom", "strLeaveTimeFrom", "strLeaveTimeTo", "CustomerName", "IjinKeluarKantor"));
    }

    /**
     * The fourth permit type, filed as W03, shows its limit of 3 and hides the time row.
     */
    @Test
    public void officialPermitShowsItsLimitAndDaysAndIsSent() throws Exception {
        Activity ijin = open("budi", R.id.btnIjin);
        Spinner types = ijin.findViewById(R.id.spTipeIjin);
        waitFor("types", () -> types.getCount() == 8);
        types.setSelection(3);
        waitFor("limit", () -> text(ijin, R.id.limit).equals("LIMIT : 3"));
        assertFalse(shown(ijin, R.id.llTime));
        assertEquals("", text(ijin, R.id.etTotalDays)); // no dates, no day count asked for
        pick(ijin, R.id.etIjinFrom, 2027, 1, 5);
        pick(ijin, R.id.etIjinTo, 2027, 1, 7);
        // Tuesday 5 Jan to Thursday 7 Jan 2027 gives 3 working days.
        waitFor("count", () -> text(ijin, R.id.etTotalDays).equals("3.0 Hari"));
        view(ijin, R.id.etRemarks).setText("Pernikahan saya di Semarang");
        submit(ijin, R.id.btnSubmitWorkflow);
        waitFor("sent", ijin::isFinishing);
        assertEquals("IK New W03 2027-01-05 2027-01-07 3", newest("permits", "Form", "PermitStatus", "TipeCuti",
                "strLeaveDateFrom", "strLeaveDateTo", "Days"));
    }

    /**
     * For a late arrival the end time is locked and filled from the day's clock-in; for an early
     * leave the start time is filled from the clock-out. The to-date follows the picked date.
     */
    @Test
    public void lateArrivalAndEarlyLeaveTakeTheDaysAttendance() throws Exception {
        Activity ijin = open("budi", R.id.btnIjin);
        waitFor("types", () -> ((Spinner) ijin.findViewById(R.id.spTipeIjin)).getCount() == 8);
        CheckBox late = ijin.findViewById(R.id.cbDtgTerlambat), early = ijin.findViewById(R.id.cbPulangDahulu);
        late.setChecked(true);
        assertFalse(ijin.findViewById(R.id.etIjinTimeTo).isEnabled());
        pick(ijin, R.id.etIjinFrom, 2026, 12, 4);
        waitFor("time in", () -> text(ijin, R.id.etIjinTimeTo).equals("09:36"));
        assertEquals("04-Dec-2026", text(ijin, R.id.etIjinTo));
        late.setChecked(false);
        assertTrue(ijin.findViewById(R.id.etIjinTimeTo).isEnabled());
        early.setChecked(true);
        pick(ijin, R.id.etIjinFrom, 2026, 12, 11);
        waitFor("time out", () -> text(ijin, R.id.etIjinTimeFrom).equals("15:09"));

        // Days past the 15:00 and 10:00 limits clear the form.
        early.setChecked(false);
        early.setChecked(true);
        // An attendance record of 10:20 in and 14:45 out is added for 9 Dec, so both checks fail
        // for that day.
        table("absences").add(ClassLoader.getSystemClassLoader().loadClass("org.json.JSONObject")
                .getConstructor(String.class).newInstance("{UserID:budi,date:'2026-12-09',in:'10:20:00',out:'14:45:00'}"));
        pick(ijin, R.id.etIjinFrom, 2026, 12, 9);
        waitFor("warning", () -> warning().equals("Data time out 2026-12-09 14:45:00 kurang dari batas waktu"));
        early.setChecked(false);
        late.setChecked(true);
        pick(ijin, R.id.etIjinFrom, 2026, 12, 9);
        waitFor("warning", () -> warning().equals("Data time in 2026-12-09 10:20:00 melebihi batas waktu"));
        // After the warning the picked date is cleared, so the request cannot be sent for that
        // day.
        assertEquals("", text(ijin, R.id.etIjinFrom));
    }

    /**
     * The second suggestion for customer and project must come from the loaded lists before
     * anything is typed.
     */
    @Test
    public void overtimeShowsDurationAndCostAndIsSent() throws Exception {
        Activity ot = open("budi", R.id.btnOvertime);
        AutoCompleteTextView customer = ot.findViewById(R.id.etCustomerName), project = ot.findViewById(R.id.etProjectName);
        waitFor("suggestions", () -> customer.getAdapter() != null && project.getAdapter() != null);
        assertEquals("PT Sinar Abadi ERP Upgrade 2026", customer.getAdapter().getItem(1) + " " + project.getAdapter().getItem(1));
        pick(ot, R.id.etDate, 2026, 12, 18);
        pick(ot, R.id.etTimeFrom, 18, 0);
        pick(ot, R.id.etTimeTo, 20, 30);
        // 18:00 to 20:30 is 2.5 hours, and Rp. 62,500 is 2.5 times 25,000.
        waitFor("cost", () -> text(ot, R.id.etAmount).equals("Rp. 62,500"));
        assertEquals("2 Jam 30 Menit", text(ot, R.id.etDuration));
        view(ot, R.id.etProjectName).setText("Migrasi ERP");
        view(ot, R.id.etRemarks).setText("Cutover database produksi");
        ot.findViewById(R.id.btnCustomer).performClick();
        assertTrue(shown(ot, R.id.etCustomerName));
        // A plain click, not submit, because the missing customer name raises a dialog instead of
        // the confirmation.
        ot.findViewById(R.id.btnSubmit).performClick();
        assertEquals(ot.getString(R.string.customerEmpty), dialogText());
        press(R.id.btn_dialog);
        // Switching the place to the office drops the need for a customer, so the next submit goes
        // through with Place OFFICE.
        ot.findViewById(R.id.btnOffice).performClick();
        submit(ot, R.id.btnSubmit);
        waitFor("sent", ot::isFinishing);
        assertEquals("New 2026-12-18 18:00 20:30 OFFICE 62500", newest("overtimes", "OvertimeStatus",
                "strStartDate", "strStartTime", "strEndTime", "Place", "Amount"));
    }

    /**
     * budi's position gives 150,000 a day for meals and 100,000 for pocket money. A trip from 11
     * to 13 Jan 2027 is 3 days, so meals come to 450,000 and pocket money, counted for 2 nights,
     * to 200,000.
     */
    @Test
    public void tripAdvanceTakesAllowancesByPositionAndIsSent() throws Exception {
        Activity trip = open("budi", R.id.btnBiayaDinas);
        waitFor("rates", () -> text(trip, R.id.etUangMakanDesc).equals("150,000")
                && text(trip, R.id.etUangSakuDesc).equals("100,000"));
        assertEquals("IT", ((Spinner) trip.findViewById(R.id.spBU)).getSelectedItem());
        pick(trip, R.id.etMulaiTugas, 2027, 1, 11);
        // An end date before the start is refused with an error on the field.
        pick(trip, R.id.etAkhirTugas, 2027, 1, 8);
        assertEquals(trip.getString(R.string.TanggalSelesaiLebihBesar), view(trip, R.id.etAkhirTugas).getError());
        // 11 to 25 Jan covers 15 days, one over the 14-day limit, so the date is refused and
        // cleared.
        pick(trip, R.id.etAkhirTugas, 2027, 1, 25);
        assertEquals(trip.getString(R.string.Max14Days), view(trip, R.id.etAkhirTugas).getError());
        assertEquals("", text(trip, R.id.etAkhirTugas));
        pick(trip, R.id.etAkhirTugas, 2027, 1, 13);
        view(trip, R.id.etProjectName).setText("Implementasi HRIS");
        view(trip, R.id.etTujuan).setText("Surabaya (Gedung \"Graha\")");
        view(trip, R.id.etCustomer).setText("PT Maju Jaya");
        ((Spinner) trip.findViewById(R.id.spKepentingan)).setSelection(5);
        waitFor("the purpose field", () -> shown(trip, R.id.etKepentingan));
        view(trip, R.id.etKepentingan).setText("Audit keamanan");
        view(trip, R.id.etTransport).setText("800000");
        view(trip, R.id.etHotel).setText("300000");
        view(trip, R.id.etOther).setText("50000");
        view(trip, R.id.etKeterangan).setText("Parkir");
        // With an amount under others, the remarks Parkir are refused and the trip is not sent.
        submit(trip, R.id.btnSubmit);
        assertEquals(trip.getString(R.string.OtherRemarksAppEmpty), dialogText());
        press(R.id.btn_dialog);
        view(trip, R.id.etKeterangan).setText("Instalasi HRIS, parkir bandara");
        // The total is read right after typing without any wait: 450,000 + 200,000 + 800,000 +
        // 300,000 + 50,000 is 1,800,000.
        assertEquals("Rp. 1,800,000", text(trip, R.id.etTotal)); // 3 days of meals, 2 nights, transport, hotel, others
        submit(trip, R.id.btnSubmit);
        waitFor("sent", trip::isFinishing);
        assertEquals("NEW 2027-01-11 2027-01-13 1800000 450000 200000 300000 IT Audit keamanan Surabaya (Gedung \"Graha\")",
                newest("trips", "reimbursement_status", "StartDate", "EndDate", "TotalRequest", "MealAllowance",
                        "PocketMoney", "HotelAllowance", "Assessment", "Purpose", "Destination"));
    }

    /**
     * Switching the currency and back must not overwrite rates that are already in the fields,
     * whether they were typed or loaded.
     */
    @Test
    public void tripRateTypedForThePositionStaysAsTyped() throws Exception {
        Activity trip = open("andi", R.id.btnBiayaDinas); // his position types its own meal rate, and its IDR pocket money
        Spinner currency = trip.findViewById(R.id.spCurrency);
        waitFor("rates", () -> currency.getCount() == 2 && text(trip, R.id.etTotal).startsWith("Rp. "));
        currency.setSelection(1);
        waitFor("rates", () -> text(trip, R.id.etUangSakuDesc).equals("50"));
        view(trip, R.id.etUangMakanDesc).setText("40");
        currency.setSelection(0);
        waitFor("rates", () -> text(trip, R.id.etTotal).startsWith("Rp. "));
        assertEquals("40 50", text(trip, R.id.etUangMakanDesc) + " " + text(trip, R.id.etUangSakuDesc)); // the rates held stay
    }

    /**
     * An amount typed before the rates load is already totalled with no currency prefix, and it is
     * kept once the rates and dates arrive.
     */
    @Test
    public void tripAmountTypedBeforeTheRatesArriveIsTotalled() throws Exception {
        home = signIn("budi", "budi123");
        Activity trip;
        synchronized (ClassLoader.getSystemClassLoader().loadClass("hrservice.HrService")) { // the service has not answered yet
            trip = tap(home, R.id.btnBiayaDinas);
            view(trip, R.id.etTransport).setText("800000");
            assertEquals("$. 800,000", text(trip, R.id.etTotal)); // no currency yet
        }
        waitFor("rates", () -> text(trip, R.id.etUangSakuDesc).equals("100,000"));
        pick(trip, R.id.etMulaiTugas, 2027, 1, 11);
        pick(trip, R.id.etAkhirTugas, 2027, 1, 12);
        // Two days of meals at 150,000 plus one night of pocket money at 100,000 plus 800,000
        // transport gives 1,200,000.
        assertEquals("Rp. 1,200,000", text(trip, R.id.etTotal)); // 2 days of meals, 1 night, transport
    }

    /**
     * The gate is opened only after submitting, so the request is sent while its day count is
     * still queued; opening it earlier would let the count finish first and test nothing.
     */
    @Test
    public void requestsSentWhileTheirDayCountWaitsAreFiledAsTyped() throws Exception {
        Activity cuti = open("budi", R.id.btnCuti);
        waitFor("balance", () -> ((Spinner) cuti.findViewById(R.id.spWaktuCuti)).getCount() == 3
                && text(cuti, R.id.tvSisaCutiWorkflow).equals("10"));
        view(cuti, R.id.etRemarks).setText("Liburan akhir tahun bersama keluarga");
        pick(cuti, R.id.etCutiFrom, 2027, 1, 5);
        CountDownLatch gate = holdTasks();
        pick(cuti, R.id.etCutiTo, 2027, 1, 7); // its day count waits behind the held task
        submit(cuti, R.id.btnSubmitWorkflow);
        gate.countDown();
        waitFor("sent", cuti::isFinishing);
        // The record keeps the 3 days of 5 to 7 Jan even though the form had not yet counted them
        // when it was sent.
        assertEquals("C TAHUNAN 2027-01-05 2027-01-07 3", newest("permits", "Form", "TipeCuti", "strLeaveDateFrom",
                "strLeaveDateTo", "Days"));

        Activity ijin = tap(home, R.id.btnIjin);
        waitFor("types", () -> ((Spinner) ijin.findViewById(R.id.spTipeIjin)).getCount() == 8);
        ((CheckBox) ijin.findViewById(R.id.cbIjinKeluar)).setChecked(true);
        pick(ijin, R.id.etIjinFrom, 2027, 1, 8);
        gate = holdTasks();
        pick(ijin, R.id.etIjinTo, 2027, 1, 8);
        sendMeeting(ijin);
        gate.countDown();
        waitFor("sent", ijin::isFinishing);
        assertEquals("I 2027-01-08 13:00 15:30 PT Maju Jaya", newest("permits", "Form", "strLeaveDateFrom",
                "strLeaveTimeFrom", "strLeaveTimeTo", "CustomerName"));
    }

    /**
     * Without its type list the permit form still counts the picked dates, giving 3.0 days for 5
     * to 7 Jan.
     */
    @Test
    public void permitDatesAreCountedWhenTheTypeListCouldNotLoad() throws Exception {
        home = signIn("budi", "budi123");
        Activity ijin = offline(() -> {
            Activity form = tap(home, R.id.btnIjin);
            waitFor("the type list to fail", () -> !shown(form, R.id.loading));
            return form;
        });
        assertEquals(0, ((Spinner) ijin.findViewById(R.id.spTipeIjin)).getCount());
        pick(ijin, R.id.etIjinFrom, 2027, 1, 5);
        pick(ijin, R.id.etIjinTo, 2027, 1, 7);
        waitFor("count", () -> text(ijin, R.id.etTotalDays).equals("3.0 Hari"));
    }

    @Test
    public void theCameraIsNotStartedWhereItsPictureCannotBeSaved() throws Exception {
        // The forms' folder in Pictures leads to storage that is gone, so it can't be made.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApplication");
        // A symbolic link to a folder that does not exist keeps the app from creating its picture
        // folder at that path.
        Files.createSymbolicLink(folder.toPath(), new File(folder.getParentFile(), "gone/MyApplication").toPath());
        try {
            Activity cuti = open("budi", R.id.btnCuti);
            Activity ijin = tap(home, R.id.btnIjin);
            for (Activity form : new Activity[]{cuti, ijin}) {
                // Drains the screens that opening the forms has already started, so the check
                // below only sees what the camera choice starts.
                while (shadowOf(form).getNextStartedActivityForResult() != null) {
                    // the screens started so far
                }
                form.findViewById(R.id.ivAttachment1R).performClick();
                press(R.id.btn_positive);
                assertEquals("Foto tidak dapat disimpan", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(form).getNextStartedActivityForResult());
            }
        } finally {
            // File.delete removes the link itself, not a target, so later tests can create the
            // folder again.
            folder.delete();
        }
    }

    /**
     * Native graphics mode decodes images with the real Android graphics code, so a file that is
     * not a picture fails to load as it would on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAlbumFileThatIsNoPictureIsTriedOnceMoreAndLeft() throws Exception {
        Activity cuti = open("budi", R.id.btnCuti);
        Activity ijin = tap(home, R.id.btnIjin);
        for (Activity form : new Activity[]{cuti, ijin}) {
            pickNoPicture(form, form.findViewById(R.id.ivAttachment1R));
            // Nothing was attached, so the second slot stays hidden.
            assertFalse(shown(form, R.id.ivAttachment2R));
        }
    }

    @Test
    public void leaveBalanceSummaryShowsEachTypeAndRefreshes() throws Exception {
        Activity summary = open("budi", R.id.btnSummary);
        // The second type has no value row to read, and it shows a dash where an expiry date would
        // be.
        assertEquals("TAHUNAN 10 Exp Date : 30-Jun-2027", rowText(summary, 0, R.id.item_title, R.id.item_value, R.id.expDate));
        assertEquals("MENIKAH Exp Date : -", rowText(summary, 1, R.id.item_title, R.id.expDate));
        Object annual = table("balances").get(0);
        // Lowers the stored annual balance to 8 so that the pull-to-refresh must reload it from
        // the table.
        annual.getClass().getMethod("put", String.class, int.class).invoke(annual, "LeaveBalance", 8);
        pull(summary.findViewById(R.id.swipeRefresh));
        waitFor("balance", () -> rowText(summary, 0, R.id.item_value).equals("8"));
    }

    @Test
    public void leaveBalanceLogRowOpensItsRequest() throws Exception {
        Activity log = open("budi", R.id.btnLeaveLog);
        // The first row is a deduction of 2.0 that takes the balance from 12.0 to 10.0.
        assertEquals("- Total Pengurangan :  2.0 12.0 10.0", rowText(log, 0, R.id.tvIcon, R.id.tvLabelIncrementorDeduction,
                R.id.tvTotalIncrementorDeduction, R.id.tvLeavebalanceBefore, R.id.tvLeaveBalanceAfter));
        assertEquals("+", rowText(log, 1, R.id.tvIcon));
        row(log, 0, R.id.item).performClick();
        Intent opened = follow(log).getIntent();
        assertEquals(ActivityWorkflowRequestHistoryDetail.class.getName(), opened.getComponent().getClassName());
        // Opening a row passes the request's id and leave type to the history detail screen.
        assertEquals("501 cuti", opened.getStringExtra("PermitID") + " " + opened.getStringExtra("LeaveType"));
    }
}
