/*
 * Drives the reimbursement screens end to end on Robolectric, from the seeded users' sign-in
 * through the menu, claim form, lists, detail and approval screens, and checks the records in the
 * service's "reimbursements" table by ticket. The static helpers chain: each one expects the
 * screen or dialog the one before it left open. For example, claimForm hands over a loaded form,
 * receipt, photo, place and fill complete it, send submits it, and ticket and claim read the
 * result back. The Places shadow stands in for the Geocoder with a map the tests fill. Background
 * tasks run inline by default (device); hold and release queue them to reproduce a device's
 * ordering.
 */
package com.jalvetra.stream.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.location.*;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.jalvetra.stream.car.biaya_dinas.DetailBiayaDinasActivity;
import com.jalvetra.stream.car.reimbursement.*;
import com.jalvetra.stream.car.util.*;
import com.jalvetra.stream.car.workflow.ActivitySettlementRequest;

import org.json.*;
import org.junit.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.*;
import java.util.*;

/**
 * Registers Places, so every Geocoder the app builds during these tests answers from Places.known.
 */
@Config(shadows = ReimbursementTest.Places.class)
public class ReimbursementTest extends AppTest {

    /** The device's geocoder, knowing the places a test names. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static and shared by all tests in the class; the shown code only adds entries and never
         * clears them.
         */
        static final Map<String, Address> known = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Returns a one-element list for a known name and an empty list otherwise, which the
            // app sees as no match; max is ignored.
            return known.containsKey(name) ? Arrays.asList(known.get(name)) : new ArrayList<>();
        }
    }

    @Before
    public void device() {
        // The screens' loaders share their request and response fields: on a device each one is
        // done long before the next is sent; here they run in turn as they are started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Seeded passwords are the user id followed by "123", so menu("budi") signs in with "budi123"
     * and then taps the reimbursement tab of the home screen.
     */
    static Activity menu(String user) throws Exception {
        return tap(signIn(user, user + "123"), R.id.nav_reimbursement);
    }

    static void click(Activity a, int id) {
        // Throws NullPointerException if the current layout has no view with this id.
        a.findViewById(id).performClick();
    }

    /**
     * Walks the tree depth first, parent before children, writing each TextView's text in
     * brackets; buttons and edit texts count because they are TextViews. A list row reads, for
     * example, "[E][Entertainment]...[WAITING APPROVED]".
     */
    static String words(View v) {
        String w = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) w += words(((ViewGroup) v).getChildAt(i));
        return w;
    }

    /**
     * A RecyclerView gets no layout pass in a test, so nothing is bound until it is measured and
     * laid out by hand. Only the children attached after that pass are returned, so rows below the
     * 9000-pixel height are missing.
     */
    static List<View> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler);
        // The width is exactly 1080; a height spec of 0 is UNSPECIFIED, which leaves the height to
        // the later layout call.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 9000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Waits for the row showing this text, and returns it. */
    static View row(Activity a, String shown) throws Exception {
        View[] found = new View[1];
        // The lambda cannot assign a local, so the one-slot array holds each row as it is checked;
        // anyMatch stops at the first match, which leaves that row in found[0].
        waitFor(shown, () -> rows(a).stream().anyMatch(r -> words(found[0] = r).contains(shown)));
        return found[0];
    }

    static Activity open(Activity list, String shown) throws Exception {
        row(list, shown).findViewById(R.id.item).performClick();
        // The row's item click starts the detail screen, and follow returns the activity started
        // from the list.
        return follow(list);
    }

    static JSONArray stored() throws Exception {
        // Parses the table afresh on every call, so each read sees claims stored since the last
        // one.
        return new JSONArray(table("reimbursements").toString());
    }

    /** These fields of the stored claim with this ticket, each followed by '|'. */
    static String claim(String ticket, String... keys) throws Exception {
        String fields = "";
        for (int i = 0; i < stored().length(); i++) {
            // get(k) is evaluated only for the matching record, so other records may lack the key.
            for (String k : keys) fields += ticket.equals(stored().getJSONObject(i).get("TicketNumber")) ? stored().getJSONObject(i).get(k) + "|" : "";
        }
        return fields;
    }

    static Activity claimForm() throws Exception {
        // btn4 opens the claim screen, as the menu test asserts.
        Activity c = tap(menu("budi"), R.id.btn4);
        // The medical-type spinner gets its adapter once the form's lists have arrived, so later
        // steps can rely on them.
        waitFor("the form's lists", () -> ((Spinner) c.findViewById(R.id.spMedicalType)).getAdapter() != null);
        return c;
    }

    /**
     * Selects the type at this spinner position and waits until the allowance shown and the amount
     * claimed equal the texts given. For example, position 2 must show "Rp. 500,000" and "Rp.
     * 250,000".
     */
    static void type(Activity c, int position, String left, String claimed) throws Exception {
        ((Spinner) c.findViewById(R.id.typeReimbursement)).setSelection(position);
        waitFor(left, () -> text(c, R.id.txt_plafon).equals(left) && text(c, R.id.txt_total_claim).equals(claimed));
    }

    /**
     * Sets the receipt date daysAgo before today through the real picker and returns what the form
     * said about it. A negative daysAgo gives a future day. The result ends in " (cleared)" when
     * the form emptied the field after refusing the date.
     */
    static String receipt(Activity c, long daysAgo) {
        click(c, R.id.etReceiptDateReimbursement);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        // The picker counts months from 0, while LocalDate counts them from 1.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the work the date button posts, such as the refusal dialog and
        // the clearing of the field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return dialogText() + (text(c, R.id.etReceiptDateReimbursement).isEmpty() ? " (cleared)" : "");
    }

    static View slot(Activity c, int n) {
        // Looks the id up by name, so slot 1 is ivAttachment1R and each later slot follows the
        // same pattern.
        return c.findViewById(c.getResources().getIdentifier("ivAttachment" + n + "R", "id", c.getPackageName()));
    }

    /** Takes a receipt into slot n with the camera, or picks one from the album. */
    static void photo(Activity c, int n, boolean camera) throws Exception {
        slot(c, n).performClick();
        press(camera ? R.id.btn_positive : R.id.btn_negative);
        Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
        File file = camera ? Media.output(asked)
                : new File(c.getCacheDir(), "bon" + Media.files.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data because the camera writes into the output file it was
        // given; the album result carries the content URI Media.add registers for the file.
        shadowOf(c).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Media.add(file.getPath())));
        // The form shows the next slot only after it accepts a photo, so this wait confirms
        // acceptance.
        waitFor("the photo", () -> slot(c, n + 1).getVisibility() == View.VISIBLE);
    }

    /** Picks the office from the picker's list, or types the place in its search. */
    static void place(Activity c, int button, String office, String typed) throws Exception {
        click(c, button);
        Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
        Activity picker = open((Class<Activity>) Class.forName(asked.getComponent().getClassName()), asked);
        if (office != null) {
            row(picker, office).findViewById(R.id.item).performClick();
        } else {
            EditText search = (EditText) ((FragmentActivity) picker).getSupportFragmentManager()
                    .findFragmentById(R.id.place_autocomplete_fragment).getView();
            search.setText(typed);
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        // The picker must finish itself on a choice; otherwise its result would never reach the
        // form.
        assertTrue(picker.isFinishing());
        shadowOf(c).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Takes id and text pairs, for example (R.id.etRemarksReimbursement, "Lembur"). An odd count
     * throws ArrayIndexOutOfBoundsException on the last id.
     */
    static void fill(Activity c, Object... idValues) {
        for (int i = 0; i < idValues.length; i += 2) ((EditText) c.findViewById((int) idValues[i])).setText((String) idValues[i + 1]);
    }

    static void send(Activity c) {
        click(c, R.id.btnSubmitReimbursement);
        // Confirms the submit question with the positive button.
        press(R.id.btn_positive);
    }

    static String ticket() {
        // Returns the last space-separated word, so the extra space in "adalah  RB-" does not
        // matter.
        return dialogText().substring(dialogText().lastIndexOf(' ') + 1);
    }

    @Test
    public void menuPagesOpensItsScreensAndAsksBeforeClosing() throws Exception {
        Activity menu = menu("budi");
        // After 61 seconds the banner has moved one page, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.banner_slider)).getCurrentItem());
        int[] buttons = {R.id.btn1, R.id.btn4, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        Class<?>[] screens = {ActivitySettlementRequest.class, ActivityReimbursementClaim.class, ReimbursementSummary.class,
                ActivityReimbursementRequestList.class, ActivityReimbursementApprovalList.class, ActivityReimbursementApprovalHistory.class};
        // The buttons and screens arrays are matched by index.
        for (int i = 0; i < 6; i++) assertEquals(screens[i], tap(menu, buttons[i]).getClass());
        menu.onBackPressed();
        assertEquals("Are you sure you want to close ?", dialogText());
        press(R.id.btn_negative);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        press(R.id.btn_positive);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void transportChecksTheTripUnderWayAndSelesaiMarksItDone() throws Exception {
        Activity menu = menu("andi");
        // Selesai Transport without the service says so, and the menu stays.
        offline(() -> {
            click(menu, R.id.btn3);
            waitFor("the connection message", () -> menu.getString(R.string.toOffline).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertFalse(menu.isFinishing());
        click(menu, R.id.btn3);
        waitFor("the service's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Tidak ada transport yang belum selesai dengan nomor ini",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Transport asks the service as on a device, which refuses network on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        onDevice(() -> {
            click(menu, R.id.btn2);
            waitFor("the trip under way", () -> dialogText().equals(menu.getString(R.string.Undone)));
            return null;
        });
        device();
        // Dismisses the trip-under-way dialog before btn3 completes the trip.
        press(R.id.btnDone);
        click(menu, R.id.btn3);
        waitFor("the ticket", () -> dialogText().equals("Nomor tiket anda #RB-1008"));
        press(R.id.btn_dialog);
        // The ticket dialog's button starts a new menu and finishes the old one, so later taps go
        // to the reloaded menu.
        Activity reloaded = follow(menu);
        assertTrue(menu.isFinishing());
        assertEquals("true|", claim("RB-1008", "done"));
        assertEquals(ActivityReimbursementClaim.class, tap(reloaded, R.id.btn2).getClass());
    }

    @Test
    public void claimShowsEachTypesTotalsAndSendsAFamilyMedicalClaim() throws Exception {
        Activity c = claimForm();
        // Pairs of allowance and total-claimed texts, one pair per type position: type i uses
        // totals[2i] and totals[2i+1]. For example, position 5 expects "Tidak Tersedia" and "0".
        String[] totals = {"Rp. 1,315,000", "Rp. 185,000", "Rp. 1,250,000", "Rp. 750,000", "Rp. 500,000", "Rp. 250,000",
                "Rp. 10,000,000", "Rp. 450,000", "Rp. 200,000", "0", "Tidak Tersedia", "0"};
        for (int i = 0; i < 6; i++) type(c, i, totals[2 * i], totals[2 * i + 1]);

        click(c, R.id.btnMedical);
        // The medical allowance switches the total's label to the yearly one.
        waitFor("the outpatient allowance", () -> text(c, R.id.txt_plafon).equals("Rp. 3,000,000")
                && text(c, R.id.nameTotalClaim).equals("TAHUN INI") && text(c, R.id.txt_total_claim).equals("Rp. 450,000"));
        click(c, R.id.rbFamily);
        ((Spinner) c.findViewById(R.id.spDependentName)).setSelection(1);
        receipt(c, 3);
        fill(c, R.id.etClaimAmountReimbursement, "1250000", R.id.etRemarksReimbursement, "Kontrol dokter anak");
        // The form shows the amount with thousands separators, but the stored amount keeps the
        // plain digits, "1250000".
        assertEquals("1,250,000", text(c, R.id.etClaimAmountReimbursement));
        photo(c, 1, false);
        photo(c, 2, true);
        // Slot 1's preview shows the album picture; deleting it leaves one photo, so slot 3 stays
        // hidden.
        slot(c, 1).performClick();
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView)).getDrawable());
        press(R.id.btn_delete);
        assertEquals(View.INVISIBLE, slot(c, 3).getVisibility());

        send(c);
        waitFor("the ticket", () -> dialogText().startsWith("Klaim berhasil, tiket mu adalah  RB-"));
        // The four fields give "Rawat Jalan|1250000|CLAIM_FOR_F|<dependent>|", and splitting
        // photos on commas counts the single photo left, adding "1".
        assertEquals("Rawat Jalan|1250000|CLAIM_FOR_F|Rina Santoso|1",
                claim(ticket(), "reimbursement_type", "amount", "claim_for", "dependent_name") + claim(ticket(), "photos").split(",").length);
    }

    @Test
    public void transportClaimTakesOfficeAndTypedPlaceAndReachesTheSuperior() throws Exception {
        Address airport = new Address(Locale.US);
        airport.setLatitude(-6.1256);
        airport.setLongitude(106.6559);
        // Lets the typed destination below resolve to coordinates through the Places shadow.
        Places.known.put("Bandara Soekarno-Hatta", airport);
        Activity c = claimForm();
        place(c, R.id.ivInitialLocation, "Kantor Cabang Thamrin", null);
        place(c, R.id.ivDestinationLocation, null, "Bandara Soekarno-Hatta");
        receipt(c, 1);
        fill(c, R.id.etClaimAmountReimbursement, "175000", R.id.etRemarksReimbursement, "Taksi ke bandara, demo klien",
                R.id.etCustomerName, "PT Sinar Abadi", R.id.etProjectName, "ERP Upgrade 2026");
        photo(c, 1, true);
        send(c);
        waitFor("the ticket", () -> dialogText().startsWith("Claim successfully. Your claim ticket is RB-"));
        String ticket = ticket();
        assertEquals("Transport Online|175000|Kantor Cabang Thamrin|Bandara Soekarno-Hatta|PT Sinar Abadi|",
                claim(ticket, "reimbursement_type", "amount", "InitialLocation", "placeName", "customerName"));

        Activity list = tap(menu("sari"), R.id.btn8);
        // A superior's row starts with the type code, the type name and the requester's full name.
        assertTrue(words(row(list, "#" + ticket)).startsWith("[TO][Transport Online][Budi Santoso]"));
        Activity detail = open(list, "#" + ticket);
        waitFor("the claim", () -> text(detail, R.id.etRemarksReimbursement).equals("Taksi ke bandara, demo klien"));
        click(detail, R.id.btnApproveReimbursement);
        press(R.id.btn_positive);
        waitFor("the approval", detail::isFinishing);
        // One approval leaves the claim PARTIAL_APPROVED, and the approver field holds a different
        // account from the superior who approved.
        assertEquals("PARTIAL_APPROVED|andi|", claim(ticket, "reimbursement_status", "approver"));
    }

    @Test
    public void placePickersListTheOfficesAsOnADevice() throws Exception {
        // Both pickers load the office list on a real background thread, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        onDevice(() -> {
            row(open(Google_Place.class, new Intent()), "Kantor Cabang Thamrin");
            return row(open(Google_Place2.class, new Intent()), "Kantor Cabang Thamrin");
        });
    }

    @Test
    public void summaryShowsEachTypesTotalsForTheStatus() throws Exception {
        // budi sends two medical claims this month (the claim screen's call): a dental and an outpatient one.
        for (String[] c : new String[][]{{"Rawat Gigi", "300000"}, {"Rawat Jalan", "200000"}}) {
            // Posts each claim straight to the service in the same encrypted, pipe-separated form
            // the claim screen sends, with the receipt dated yesterday.
            RESTClient send = new RESTClient(Data.BASE_URL + "insert?method=insertreimbursementclaim");
            send.AddParam("Value", INTIKOMCRYYPT.encrypt(Data.ENCRY, "budi|sari|" + LocalDate.now().minusDays(1) + "|" + c[0]
                    + "|IDR|" + c[1] + "|||Kontrol ke dokter|bon" + "|".repeat(9) + "|CLAIM_FOR_E|"));
            send.Execute(RESTClient.RequestMethod.POST);
        }
        Activity summary = tap(menu("budi"), R.id.btn6);
        ListView list = summary.findViewById(R.id.lvPlafon);
        // Status position 0 shows what was paid; row 2 is the medical line.
        waitFor("the paid medical", () -> list.getAdapter() != null
                && words(list.getAdapter().getView(2, null, list)).equals("[Medical][Bulan ini][IDR .00][Tahun ini][IDR 450,000.00]"));
        ((Spinner) summary.findViewById(R.id.spStatus)).setSelection(1);
        waitFor("the approved transport", () -> words(list.getAdapter().getView(0, null, list))
                .equals("[Transport Online][Bulan ini][IDR 185,000.00][Tahun ini][IDR 185,000.00]"));
        ((Spinner) summary.findViewById(R.id.spStatus)).setSelection(2);
        // Position 2 shows the new claims: 300,000 + 200,000 = 500,000 of medical claims.
        waitFor("the new medical", () -> words(list.getAdapter().getView(2, null, list))
                .equals("[Medical][Bulan ini][IDR 500,000.00][Tahun ini][IDR 500,000.00]"));

        offline(() -> {
            pull(summary.findViewById(R.id.swipeContainer));
            waitFor("the offline message", () -> Data.ERROR_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // A failed refresh keeps the figures that were already shown.
        assertTrue(words(list.getAdapter().getView(2, null, list)).endsWith("[IDR 500,000.00]"));
    }

    /**
     * Holds the screens' tasks from here on, as a device's one background thread does while it is
     * busy: they wait, in the order they were started, until released.
     */
    static List<Runnable> hold() {
        // The executor only collects the tasks; it stays in place until device() or another
        // override replaces it, and the @Before resets it for the next test.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        return queued;
    }

    /** Runs the first n held tasks' background parts back to back, before the screen gets to their results. */
    static void release(List<Runnable> queued, int n) {
        // Tasks leave in the order they started; n larger than the queue throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < n; i++) queued.remove(0).run();
    }

    @Test
    public void claimSendsItsOwnFormWhileTheTypesLoadersWait() throws Exception {
        Activity c = claimForm();
        type(c, 2, "Rp. 500,000", "Rp. 250,000");
        // Tasks are held only from here on; the type above was loaded inline.
        List<Runnable> queued = hold();
        click(c, R.id.btnMealAllowance);
        receipt(c, 3);
        fill(c, R.id.etClaimAmountReimbursement, "150000", R.id.etRemarksReimbursement, "Makan malam lembur rilis");
        photo(c, 1, false);
        send(c);
        // Three tasks are waiting when send returns, and the submission is among them.
        assertEquals(3, queued.size());
        // Running them back to back lets each one's request and response fields be overwritten by
        // the next before the screen reads its results; the stored claim must still be the meal
        // claim as typed.
        release(queued, queued.size());
        waitFor("the ticket", () -> dialogText().startsWith("Klaim berhasil, tiket mu adalah  RB-"));
        assertEquals("Uang Makan|150000|", claim(ticket(), "reimbursement_type", "amount"));
    }

    @Test
    public void claimFamilyToggleBeforeThePlafonTablesAndCameraWithoutItsFolder() throws Exception {
        List<Runnable> queued = hold();
        Activity c = tap(menu("budi"), R.id.btn4);
        // The allowance and dependents arrive; the types and plafon tables are still on their way.
        release(queued, 2);
        waitFor("the dependents", () -> ((Spinner) c.findViewById(R.id.spDependentName)).getAdapter() != null);
        click(c, R.id.rbFamily);
        // The family choice was made before the remaining tables arrived; they must not undo it,
        // and switching back to the employee shows the employee's allowance.
        release(queued, queued.size());
        waitFor("the form's lists", () -> ((Spinner) c.findViewById(R.id.spMedicalType)).getAdapter() != null);
        click(c, R.id.rbEmployee);
        assertEquals("Rp. 15,000,000", text(c, R.id.txt_plafon));

        // Storage refused: the picture folder's name leads nowhere, so it cannot be made. What was started so far (this
        // screen, its request for storage) is passed by.
        while (shadowOf(c).getNextStartedActivityForResult() != null);
        // A link to a missing target makes the app's picture folder impossible to create, which is
        // the case this part checks.
        java.nio.file.Files.createSymbolicLink(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toPath().resolve("MyApplication"), java.nio.file.Paths.get("/nonexistent/MyApplication"));
        slot(c, 1).performClick();
        press(R.id.btn_positive);
        assertEquals("Foto tidak dapat disimpan", ShadowToast.getTextOfLatestToast());
        // When the folder cannot be made, the camera must not be started.
        assertNull(shadowOf(c).getNextStartedActivityForResult());
    }

    @Test
    public void detailCancelsItsClaimWhileThePlafonLoadersWait() throws Exception {
        Activity list = tap(menu("budi"), R.id.btn7);
        row(list, "#RB-1006");
        List<Runnable> queued = hold();
        Activity mine = open(list, "#RB-1006");
        release(queued, queued.size());
        // The detail starts its plafon loaders only after the claim is shown, so at least two new
        // tasks must be held before cancelling.
        waitFor("the claim, then its plafon loaders", () -> text(mine, R.id.etRemarksReimbursement).equals("Lembur rilis aplikasi")
                && queued.size() >= 2);
        click(mine, R.id.btnSubmitReimbursement);
        press(R.id.btn_positive);
        // Releases the plafon loaders together with the cancel; the cancel's answer must still
        // decide the toast and the stored status.
        release(queued, queued.size());
        waitFor("the cancel", mine::isFinishing);
        assertEquals("Cancel success|CANCELLED|", ShadowToast.getTextOfLatestToast() + "|" + claim("RB-1006", "reimbursement_status"));
    }

    @Test
    public void detailNewClaimTakesItsPhotoFromTheAlbum() throws Exception {
        signIn("budi", "budi123");
        // This page type opens the detail as an empty new request.
        Activity d = open(ReimbursementDetail.class, new Intent().putExtra("PageType", "NewRequestReimbursement"));
        waitFor("the types", () -> ((Spinner) d.findViewById(R.id.spTypeReimbursement)).getAdapter() != null);
        ((Spinner) d.findViewById(R.id.spTypeReimbursement)).setSelection(2);
        receipt(d, 2);
        fill(d, R.id.etClaimAmountReimbursement, "180000", R.id.etRemarksReimbursement, "Makan siang rapat klien");
        // Here the slot starts the album directly, with no camera or album chooser, unlike photo.
        slot(d, 1).performClick();
        Intent asked = shadowOf(d).getNextStartedActivityForResult().intent;
        File file = new File(d.getCacheDir(), "bon.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(d).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Media.add(file.getPath())));
        // The result is handled as it is delivered, so the next slot is already visible without a
        // wait.
        assertEquals(View.VISIBLE, slot(d, 2).getVisibility());
        send(d);
        waitFor("the ticket", () -> dialogText().startsWith("Claim successfully. Your claim ticket is RB-"));
        assertEquals("Uang Makan|180000|1", claim(ticket(), "reimbursement_type", "amount") + claim(ticket(), "photos").split(",").length);
    }

    @Test
    public void myClaimsFilterOpenTheirDetailsAndCancel() throws Exception {
        Activity list = tap(menu("budi"), R.id.btn7);
        // Waiting for a row makes sure the list has loaded before its filters are used.
        row(list, "#RB-1001");
        click(list, R.id.btn2);
        // The filter leaves a single row, so the expected text ends with the row count, 1.
        assertEquals("[E][Entertainment][10-Dec-2026][#RB-1005][Rp. 750,000][WAITING APPROVED]1", words(rows(list).get(0)) + rows(list).size());
        click(list, R.id.btn1);
        // A PD- ticket opens the business-trip detail, not the reimbursement one.
        assertEquals(DetailBiayaDinasActivity.class, open(list, "#PD-601").getClass());
        Activity medical = open(list, "#RB-1003");
        // What is left is the yearly allowance less what was claimed: 10,000,000 - 450,000 =
        // 9,550,000.
        waitFor("what is left", () -> text(medical, R.id.etPlafonReimbursement).equals("9,550,000")
                && text(medical, R.id.etLastRequestReimbursement).equals("Rp. 450,000"));

        Activity mine = open(list, "#RB-1006");
        // A claim with one photo hides the second slot entirely (GONE), rather than showing an
        // empty slot.
        waitFor("its one photo", () -> mine.findViewById(R.id.ivAttachment2R).getVisibility() == View.GONE);
        assertEquals("12-Dec-2026", text(mine, R.id.etClaimDateReimbursement));
        // On the requester's own pending claim, this button asks to cancel.
        click(mine, R.id.btnSubmitReimbursement);
        assertEquals(mine.getString(R.string.AskCancel), dialogText());
        press(R.id.btn_positive);
        waitFor("the cancel", mine::isFinishing);
        assertEquals("Cancel success|CANCELLED|", ShadowToast.getTextOfLatestToast() + "|" + claim("RB-1006", "reimbursement_status"));
    }

    @Test
    public void superiorRejectsWithRemarksAndOpensTheRequester() throws Exception {
        Activity list = tap(menu("sari"), R.id.btn8);
        row(list, "#RB-1006").findViewById(R.id.btn_view_profile).performClick();
        Activity profile = follow(list);
        waitFor("budi's profile", () -> profile instanceof ActivityUserRequest && words(profile.getWindow().getDecorView()).contains("[Budi Santoso]"));

        Activity detail = open(list, "#RB-1006");
        waitFor("the claim", () -> text(detail, R.id.etRemarksReimbursement).equals("Lembur rilis aplikasi"));
        click(detail, R.id.btnRejectReimbursement);
        press(R.id.btn_positive);
        // Rejecting without approval remarks is refused before anything is sent.
        assertEquals("Remarks Approval cannot be empty!", dialogText());
        fill(detail, R.id.etRemarksApprovalReimbursement, "Bon tidak terbaca");
        click(detail, R.id.btnRejectReimbursement);
        press(R.id.btn_positive);
        waitFor("the rejection", detail::isFinishing);
        assertEquals("Reject success", ShadowToast.getTextOfLatestToast());
        // The requester's own list must then show the claim as rejected.
        assertTrue(words(row(tap(menu("budi"), R.id.btn7), "#RB-1006")).endsWith("[REJECTED]"));
    }

    @Test
    public void approvalHistoryOpensDecidedClaimsWithoutADecision() throws Exception {
        // budi settles his Surabaya trip (the settlement screen's call): it waits for sari again.
        RESTClient settle = new RESTClient(Data.BASE_URL + "insert?method=insertclaimperjalanandinas");
        // JSONObject.quote escapes the inner quotes, and the pattern strips only the outer pair,
        // so the service gets the JSON text with its quotes escaped.
        settle.AddParam("Value", JSONObject.quote("{\"RefSeqNo\":\"601\",\"UserID\":\"budi\",\"BusinessTripClaimDetail\":"
                + "[{\"TripDate\":\"2026-12-08\",\"Total\":900000}]}").replaceAll("^\"|\"$", ""));
        settle.Execute(RESTClient.RequestMethod.POST);

        Activity history = tap(menu("sari"), R.id.btn9);
        Activity claim = open(history, "RB-1005");
        waitFor("the claim", () -> text(claim, R.id.etRemarksReimbursement).equals("Makan malam dengan tim klien"));
        // A claim opened from the history shows neither the update nor the submit buttons, so no
        // decision can be made there.
        assertEquals(View.GONE, claim.findViewById(R.id.rlReimbursementButtonUpdate).getVisibility());
        assertEquals(View.GONE, claim.findViewById(R.id.rlReimbursementButtonSubmit).getVisibility());
        assertTrue(words(row(history, "PD-601")).endsWith("[SETTLEMENT_REQUEST]"));
        Activity trip = open(history, "PD-601");
        waitFor("the trip", () -> text(trip, R.id.txtCustomerName).equals("PT Maju Jaya"));
        // The trip detail reached from the history hides its actions too.
        assertEquals(View.GONE, trip.findViewById(R.id.llAction).getVisibility());
    }

    @Test
    public void claimChecksAndReceiptLimitsAndServiceAnswers() throws Exception {
        Activity c = claimForm();
        // The count is taken first, so the last line can show that no refused attempt stored
        // anything.
        int claims = stored().length();
        String refused15 = c.getString(R.string.requestDenied15) + " (cleared)";
        // Both tomorrow (-1) and 15 days ago are refused and cleared for the first type, while 14
        // days ago is accepted further down.
        assertEquals(refused15 + refused15, receipt(c, -1) + receipt(c, 15));
        send(c);
        assertEquals("Unggah setidaknya 1 foto untuk dilampirkan", dialogText());
        place(c, R.id.ivDestinationLocation, "Kantor Cabang Thamrin", null);
        // The destination is refused while there is no starting place.
        assertEquals("Anda harus memasukan lokasi awal terlebih dahulu!", dialogText());
        photo(c, 1, true);
        send(c);
        assertEquals("Silahkan pilih lokasi awal atau lokasi tujuan terlebih dahulu", dialogText());
        place(c, R.id.ivInitialLocation, "Kantor Cabang Thamrin", null);
        place(c, R.id.ivDestinationLocation, "Kantor Pusat Jakarta - Sudirman", null);
        send(c);
        // With both places set, the empty receipt date and customer name are marked on their
        // fields, not in a dialog.
        assertEquals("Tanggal bon tidak boleh kososng|Nama Nasabah tidak boleh kosong",
                ((EditText) c.findViewById(R.id.etReceiptDateReimbursement)).getError() + "|"
                        + ((EditText) c.findViewById(R.id.etCustomerName)).getError());
        assertEquals("", receipt(c, 14));
        fill(c, R.id.etClaimAmountReimbursement, "250000", R.id.etRemarksReimbursement, "Lembur",
                R.id.etCustomerName, "PT Nusantara Logistik", R.id.etProjectName, "Fleet Tracking");
        send(c);
        // "Lembur" has 6 characters, fewer than the 10 the remarks need.
        assertEquals("Catatan harus lebih dari 10 karakter", dialogText());

        type(c, 2, "Rp. 500,000", "Rp. 250,000");
        // For this type, a 31-day-old receipt only gives a warning and keeps the date; the service
        // then refuses the claim.
        assertEquals(c.getString(R.string.requestNotBePaid), receipt(c, 31));
        send(c);
        waitFor("the expired answer", () -> dialogText().equals("Klaim gagal, tanggal bon tidak boleh lebih dari 30 hari dari tanggal klaim"));
        // Sets the receipt to the fixed day of the seeded claim by its distance in days from
        // today, so the service reports a duplicate.
        receipt(c, LocalDate.now().toEpochDay() - LocalDate.of(2026, 12, 11).toEpochDay());
        send(c);
        waitFor("the duplicate answer", () -> dialogText().equals("You've already submitted this reimbursement on 12-Dec-2026 (tiket #RB-1006)"));

        click(c, R.id.btnMedical);
        waitFor("this year's medical", () -> text(c, R.id.nameTotalClaim).equals("TAHUN INI"));
        // Medical takes receipts up to 29 days old; 30 days is refused and cleared.
        assertEquals(c.getString(R.string.requestDenied30) + " (cleared)", receipt(c, 30));
        assertEquals("", receipt(c, 29));
        click(c, R.id.rbFamily);
        send(c);
        // Lets the toast and the dialog appear before both are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Nama tanggungan harus diisi|Yakin untuk melanjutkan ?", ShadowToast.getTextOfLatestToast() + "|" + dialogText());
        assertEquals(claims, stored().length());
    }

    /** Opens a list screen as the menu does and waits until it shows it has nothing to list. */
    static Activity nothingListed(Class<? extends Activity> screen) throws Exception {
        // Opens the list screen directly with an empty intent, as the menu does.
        Activity list = open(screen, new Intent());
        waitFor("the no-data view", () -> list.findViewById(R.id.loading).getVisibility() == View.GONE
                && list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void listsShowNoDataWhenTheServiceRefusesOrAnswersNothing() throws Exception {
        // A user the service no longer knows: it answers each list with Status false.
        Data.save(org.robolectric.RuntimeEnvironment.getApplication(), Data.userId, "tono");
        Activity mine = nothingListed(ActivityReimbursementRequestList.class);
        click(mine, R.id.btn2); // a filter, after the failed load
        click(mine, R.id.btn1);
        // Filters applied after a failed load must still list nothing.
        assertEquals(0, rows(mine).size());
        nothingListed(ActivityReimbursementApprovalList.class);
        nothingListed(ActivityReimbursementApprovalHistory.class);

        // A service answering with an empty body.
        answering("", () -> {
            nothingListed(ActivityReimbursementApprovalList.class);
            nothingListed(ActivityReimbursementRequestList.class);
            return nothingListed(ActivityReimbursementApprovalHistory.class);
        });
    }

    @Test
    public void listsKeepOneRequestQueueUntilClosed() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(ActivityReimbursementRequestList.class,
                ActivityReimbursementApprovalHistory.class)) {
            long before = volleyThreads();
            org.robolectric.android.controller.ActivityController<? extends Activity> list =
                    org.robolectric.Robolectric.buildActivity(screen).setup();
            // Three pull-to-refresh gestures must reuse the screen's request queue rather than
            // start a new one each time.
            for (int i = 0; i < 3; i++) pull(list.get().findViewById(R.id.swipeRefresh));
            assertEquals(5, volleyThreads() - before); // one queue: its cache and four network dispatchers
            list.pause().stop().destroy();
            // Destroying the screen must stop the queue's threads.
            waitFor("the queue to stop", () -> volleyThreads() == before);
        }
    }

    @Test
    public void menuBannerRestsWhileTheMenuIsAway() throws Exception {
        org.robolectric.android.controller.ActivityController<ActivityReimbursement> menu =
                org.robolectric.Robolectric.buildActivity(ActivityReimbursement.class).setup();
        ViewPager banner = menu.get().findViewById(R.id.banner_slider);
        // While the menu is stopped, the banner must not move.
        menu.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, banner.getCurrentItem());
        menu.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, banner.getCurrentItem());
        menu.pause().stop().destroy();
        // After the menu is destroyed, the banner stays on page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, banner.getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void claimTriesAnAlbumFileThatIsNoPictureOnceMoreAndLeavesIt() throws Exception {
        Activity c = claimForm();
        pickNoPicture(c, slot(c, 1));
        // A file the app cannot read as a picture must not fill the slot.
        assertNotEquals(View.VISIBLE, slot(c, 2).getVisibility());
    }
}
