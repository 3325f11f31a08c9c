package com.jalvetra.stream.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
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
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.*;
import java.util.*;

@Config(shadows = ReimbursementTest.Places.class)
public class ReimbursementTest extends AppTest {

    /** The device's geocoder, knowing the places a test names. */
    @Implements(Geocoder.class)
    public static class Places {
        static final Map<String, Address> known = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return known.containsKey(name) ? Collections.singletonList(known.get(name)) : new ArrayList<>();
        }
    }

    /** The device's media store: scans the camera's file, gives the album picture's path. */
    public static class Media extends ContentProvider {
        static final Map<Uri, String> files = new HashMap<>();

        static Uri add(String path) {
            Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
            files.put(uri, path);
            return uri;
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{files.get(uri)});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void device() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The screens' loaders share their request and response fields: on a device each one is
        // done long before the next is sent; here they run in turn as they are started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Activity menu(String user) throws Exception {
        return tap(signIn(user, user + "123"), R.id.nav_reimbursement);
    }

    static Activity tap(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return follow(from);
    }

    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** The message of the dialog on top ("" for one without). */
    static String message() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
        return t == null ? "" : String.valueOf(t.getText());
    }

    static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static String words(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(words(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static List<String> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 9000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rows.add(words(rv.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    /** Waits for the row showing this text, and returns it. */
    static View row(Activity a, String shown) throws Exception {
        waitFor(shown, () -> rows(a).toString().contains(shown));
        int i = 0;
        while (!rows(a).get(i).contains(shown)) i++;
        return ((RecyclerView) a.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(i).itemView;
    }

    static Activity open(Activity list, String shown) throws Exception {
        row(list, shown).findViewById(R.id.item).performClick();
        return follow(list);
    }

    /** The claims the service holds, the newest last. */
    static JSONArray stored() throws Exception {
        Class<?> service = ClassLoader.getSystemClassLoader().loadClass("hrservice.HrService");
        return new JSONArray(String.valueOf(service.getMethod("table", String.class).invoke(null, "reimbursements")));
    }

    static JSONObject claim(String ticket) throws Exception {
        JSONArray all = stored();
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("TicketNumber").equals(ticket)) return all.getJSONObject(i);
        }
    }

    static Activity claimForm() throws Exception {
        Activity c = tap(menu("budi"), R.id.btn4);
        waitFor("the form's lists", () -> ((Spinner) c.findViewById(R.id.spMedicalType)).getAdapter() != null
                && ((Spinner) c.findViewById(R.id.spClaimCurrencyReimbursement)).getAdapter() != null);
        return c;
    }

    static void type(Activity c, int position, String left, String claimed) throws Exception {
        ((Spinner) c.findViewById(R.id.typeReimbursement)).setSelection(position);
        waitFor(left + " " + claimed, () -> text(c, R.id.txt_plafon).equals(left) && text(c, R.id.txt_total_claim).equals(claimed));
    }

    static void receipt(Activity c, long daysAgo) {
        c.findViewById(R.id.etReceiptDateReimbursement).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Takes a receipt into the slot with the camera, or picks one from the album. */
    static void photo(Activity c, int slot, int next, boolean camera) throws Exception {
        c.findViewById(slot).performClick();
        press(camera ? R.id.btn_positive : R.id.btn_negative);
        Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
        File file = camera ? new File(Media.files.get((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
                : new File(c.getCacheDir(), "bon" + Media.files.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(c).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Media.add(file.getPath())));
        waitFor("the photo", () -> c.findViewById(next).getVisibility() == View.VISIBLE);
    }

    /** Picks the office from the picker's list, or (office null) types the place in its search. */
    static void place(Activity c, int button, String office, String typed) throws Exception {
        c.findViewById(button).performClick();
        Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Activity picker = open((Class<Activity>) Class.forName(asked.getComponent().getClassName()), asked);
        if (office != null) {
            row(picker, office).findViewById(R.id.item).performClick();
        } else {
            EditText search = (EditText) ((FragmentActivity) picker).getSupportFragmentManager()
                    .findFragmentById(R.id.place_autocomplete_fragment).getView();
            search.setText(typed);
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        assertTrue(picker.isFinishing());
        shadowOf(c).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void fill(Activity c, String... idValues) {
        for (int i = 0; i < idValues.length; i += 2) {
            ((EditText) c.findViewById(c.getResources().getIdentifier(idValues[i], "id", c.getPackageName()))).setText(idValues[i + 1]);
        }
    }

    static void send(Activity c) {
        c.findViewById(R.id.btnSubmitReimbursement).performClick();
        press(R.id.btn_positive);
    }

    static String fields(JSONObject o, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(o.opt(k)).append('|');
        return b.toString();
    }

    @Test
    public void menuPagesItsBannerOpensItsScreensAndAsksBeforeClosing() throws Exception {
        Activity menu = menu("budi");
        ViewPager banner = menu.findViewById(R.id.banner_slider);
        assertEquals(3, banner.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, banner.getCurrentItem());
        int[] buttons = {R.id.btn1, R.id.btn4, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        Class<?>[] screens = {ActivitySettlementRequest.class, ActivityReimbursementClaim.class, ReimbursementSummary.class,
                ActivityReimbursementRequestList.class, ActivityReimbursementApprovalList.class,
                ActivityReimbursementApprovalHistory.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], tap(menu, buttons[i]).getClass());
        }
        menu.onBackPressed();
        assertEquals("Are you sure you want to close ?", message());
        press(R.id.btn_negative);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        press(R.id.btn_positive);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void claimShowsEachTypesAllowanceAndSendsAFamilyMedicalClaim() throws Exception {
        Activity c = claimForm();
        String[][] totals = {{"Rp. 1,315,000", "Rp. 185,000"}, {"Rp. 1,250,000", "Rp. 750,000"}, {"Rp. 500,000", "Rp. 250,000"},
                {"Rp. 10,000,000", "Rp. 450,000"}, {"Rp. 200,000", "0"}, {"Tidak Tersedia", "0"}};
        for (int i = 0; i < totals.length; i++) type(c, i, totals[i][0], totals[i][1]);

        c.findViewById(R.id.btnMedical).performClick();
        waitFor("the outpatient allowance", () -> text(c, R.id.txt_plafon).equals("Rp. 3,000,000")
                && text(c, R.id.nameTotalClaim).equals("TAHUN INI") && text(c, R.id.txt_total_claim).equals("Rp. 450,000"));
        c.findViewById(R.id.rbFamily).performClick();
        ((Spinner) c.findViewById(R.id.spDependentName)).setSelection(1);
        receipt(c, 3);
        fill(c, "etClaimAmountReimbursement", "1250000", "etRemarksReimbursement", "Kontrol dokter anak");
        assertEquals("1,250,000", text(c, R.id.etClaimAmountReimbursement));
        photo(c, R.id.ivAttachment1R, R.id.ivAttachment2R, false);
        photo(c, R.id.ivAttachment2R, R.id.ivAttachment3R, true);
        c.findViewById(R.id.ivAttachment1R).performClick();
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView)).getDrawable());
        press(R.id.btn_delete);
        assertEquals(View.INVISIBLE, c.findViewById(R.id.ivAttachment3R).getVisibility());

        send(c);
        waitFor("the ticket", () -> message().startsWith("Klaim berhasil, tiket mu adalah  RB-"));
        JSONObject sent = claim(message().substring(message().lastIndexOf(' ') + 1));
        assertEquals("Rawat Jalan|1250000|CLAIM_FOR_F|Rina Santoso|1",
                fields(sent, "reimbursement_type", "amount", "claim_for", "dependent_name") + sent.getJSONArray("photos").length());
    }

    @Test
    public void transportClaimTakesAnOfficeAndATypedPlaceAndReachesTheSuperior() throws Exception {
        Address airport = new Address(Locale.US);
        airport.setLatitude(-6.1256);
        airport.setLongitude(106.6559);
        Places.known.put("Bandara Soekarno-Hatta", airport);
        Activity c = claimForm();
        place(c, R.id.ivInitialLocation, "Kantor Cabang Thamrin", null);
        place(c, R.id.ivDestinationLocation, null, "Bandara Soekarno-Hatta");
        assertEquals("Bandara Soekarno-Hatta", text(c, R.id.tvDestinationLocationName));
        receipt(c, 1);
        fill(c, "etClaimAmountReimbursement", "175000", "etRemarksReimbursement", "Taksi ke bandara, demo klien",
                "etCustomerName", "PT Sinar Abadi", "etProjectName", "ERP Upgrade 2026");
        photo(c, R.id.ivAttachment1R, R.id.ivAttachment2R, true);
        send(c);
        waitFor("the ticket", () -> message().startsWith("Claim successfully. Your claim ticket is RB-"));
        String ticket = message().substring(message().lastIndexOf(' ') + 1);
        assertEquals("Transport Online|175000|Kantor Cabang Thamrin|Bandara Soekarno-Hatta|PT Sinar Abadi|",
                fields(claim(ticket), "reimbursement_type", "amount", "InitialLocation", "placeName", "customerName"));
        send(c);
        waitFor("the duplicate", () -> message().startsWith("You've already submit this reimbursement on "
                + Data.getCurentDate() + " (tiket #" + ticket + ")"));

        Activity list = tap(menu("sari"), R.id.btn8);
        assertTrue(words(row(list, "#" + ticket)).startsWith("[TO][Transport Online][Budi Santoso]"));
        Activity detail = open(list, "#" + ticket);
        waitFor("the claim", () -> text(detail, R.id.etRemarksReimbursement).equals("Taksi ke bandara, demo klien"));
        detail.findViewById(R.id.btnApproveReimbursement).performClick();
        press(R.id.btn_positive);
        waitFor("the approval", detail::isFinishing);
        assertEquals("PARTIAL_APPROVED|andi|", fields(claim(ticket), "reimbursement_status", "approver"));
    }

    @Test
    public void summaryShowsEachTypesMonthAndYearForTheStatus() throws Exception {
        Activity summary = tap(menu("budi"), R.id.btn6);
        ListView list = summary.findViewById(R.id.lvPlafon);
        waitFor("the paid medical", () -> list.getAdapter() != null
                && words(list.getAdapter().getView(2, null, list)).equals("[Medical][Bulan ini][IDR .00][Tahun ini][IDR 450,000.00]"));
        ((Spinner) summary.findViewById(R.id.spStatus)).setSelection(1);
        waitFor("the approved transport", () -> words(list.getAdapter().getView(0, null, list))
                .equals("[Transport Online][Bulan ini][IDR 185,000.00][Tahun ini][IDR 185,000.00]"));
    }

    @Test
    public void myClaimsFilterOpenTheirDetailsAndCancelAnOpenOne() throws Exception {
        Activity list = tap(menu("budi"), R.id.btn7);
        row(list, "#RB-1001");
        assertEquals(8, rows(list).size());
        list.findViewById(R.id.btn2).performClick();
        assertEquals("[[E][Entertainment][10-Dec-2026][#RB-1005][Rp. 750,000][WAITING APPROVED]]", rows(list).toString());
        list.findViewById(R.id.btn1).performClick();
        assertEquals(DetailBiayaDinasActivity.class, open(list, "#PD-601").getClass());
        Activity medical = open(list, "#RB-1003");
        waitFor("what is left", () -> text(medical, R.id.etPlafonReimbursement).equals("9,550,000")
                && text(medical, R.id.etLastRequestReimbursement).equals("Rp. 450,000"));

        Activity mine = open(list, "#RB-1006");
        waitFor("its one photo", () -> mine.findViewById(R.id.ivAttachment2R).getVisibility() == View.GONE);
        assertEquals("12-Dec-2026", text(mine, R.id.etClaimDateReimbursement));
        mine.findViewById(R.id.btnSubmitReimbursement).performClick();
        assertEquals(mine.getString(R.string.AskCancel), message());
        press(R.id.btn_positive);
        waitFor("the cancel", mine::isFinishing);
        assertEquals("Cancel success|CANCELLED", ShadowToast.getTextOfLatestToast() + "|" + claim("RB-1006").get("reimbursement_status"));
    }

    @Test
    public void superiorRejectsWithRemarksOpensTheRequesterAndTheEmployeeSeesIt() throws Exception {
        Activity list = tap(menu("sari"), R.id.btn8);
        row(list, "#RB-1006").findViewById(R.id.btn_view_profile).performClick();
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityUserRequest.class.getName() + "|budi", profile.getComponent().getClassName() + "|" + profile.getStringExtra("EmpID"));

        Activity detail = open(list, "#RB-1006");
        waitFor("the claim", () -> text(detail, R.id.etRemarksReimbursement).equals("Lembur rilis aplikasi"));
        detail.findViewById(R.id.btnRejectReimbursement).performClick();
        press(R.id.btn_positive);
        assertEquals("Remarks Approval cannot be empty!", message());
        press(R.id.btn_dialog);
        fill(detail, "etRemarksApprovalReimbursement", "Bon tidak terbaca");
        detail.findViewById(R.id.btnRejectReimbursement).performClick();
        press(R.id.btn_positive);
        waitFor("the rejection", detail::isFinishing);
        assertEquals("Reject success", ShadowToast.getTextOfLatestToast());
        assertTrue(words(row(tap(menu("budi"), R.id.btn7), "#RB-1006")).endsWith("[REJECTED]"));
    }

    @Test
    public void approvalHistoryOpensDecidedClaimsAndTripsWithoutADecision() throws Exception {
        // budi settles his Surabaya trip (the settlement screen's call): it waits for sari again.
        RESTClient settle = new RESTClient(Data.BASE_URL + "insert?method=insertclaimperjalanandinas");
        settle.AddParam("Value", JSONObject.quote("{\"RefSeqNo\":\"601\",\"UserID\":\"budi\",\"BusinessTripClaimDetail\":"
                + "[{\"TripDate\":\"2026-12-08\",\"DetailType\":\"HOTEL\",\"Currency\":\"IDR\",\"Total\":900000}]}").replaceAll("^\"|\"$", ""));
        settle.Execute(RESTClient.RequestMethod.POST);

        Activity history = tap(menu("sari"), R.id.btn9);
        Activity claim = open(history, "RB-1005");
        waitFor("the claim", () -> text(claim, R.id.etRemarksReimbursement).equals("Makan malam dengan tim klien"));
        assertEquals(View.GONE, claim.findViewById(R.id.rlReimbursementButtonUpdate).getVisibility());
        assertEquals(View.GONE, claim.findViewById(R.id.rlReimbursementButtonSubmit).getVisibility());
        assertTrue(words(row(history, "PD-601")).endsWith("[SETTLEMENT_REQUEST]"));
        Activity trip = open(history, "PD-601");
        waitFor("the trip", () -> text(trip, R.id.txtCustomerName).equals("PT Maju Jaya"));
        assertEquals(View.GONE, trip.findViewById(R.id.llAction).getVisibility());
    }

    @Test
    public void receiptDateLimitsFollowTheType() throws Exception {
        Activity c = claimForm();
        for (int daysAgo : new int[]{-1, 15}) {
            receipt(c, daysAgo);
            assertEquals(c.getString(R.string.requestDenied15) + "|", message() + "|" + text(c, R.id.etReceiptDateReimbursement));
        }
        receipt(c, 14);
        assertEquals("", message());
        type(c, 2, "Rp. 500,000", "Rp. 250,000");
        receipt(c, 15);
        assertEquals(c.getString(R.string.requestNotBePaid), message());
        c.findViewById(R.id.btnMedical).performClick();
        receipt(c, 30);
        assertEquals(c.getString(R.string.requestDenied30) + "|", message() + "|" + text(c, R.id.etReceiptDateReimbursement));
        receipt(c, 29);
        assertEquals("", message());
        assertFalse(text(c, R.id.etReceiptDateReimbursement).isEmpty());
    }

    @Test
    public void claimChecksStopTheSendingAndTheServiceAnswersShow() throws Exception {
        Activity c = claimForm();
        int claims = stored().length();
        send(c);
        assertEquals("Unggah setidaknya 1 foto untuk dilampirkan", message());
        place(c, R.id.ivDestinationLocation, "Kantor Cabang Thamrin", null);
        assertEquals("Anda harus memasukan lokasi awal terlebih dahulu!", message());
        photo(c, R.id.ivAttachment1R, R.id.ivAttachment2R, true);
        send(c);
        assertEquals("Silahkan pilih lokasi awal atau lokasi tujuan terlebih dahulu", message());
        place(c, R.id.ivInitialLocation, "Kantor Cabang Thamrin", null);
        place(c, R.id.ivDestinationLocation, "Kantor Pusat Jakarta - Sudirman", null);
        send(c);
        assertEquals("Tanggal bon tidak boleh kososng|Nama Nasabah tidak boleh kosong",
                ((EditText) c.findViewById(R.id.etReceiptDateReimbursement)).getError() + "|"
                        + ((EditText) c.findViewById(R.id.etCustomerName)).getError());
        receipt(c, 2);
        fill(c, "etClaimAmountReimbursement", "250000", "etRemarksReimbursement", "Lembur",
                "etCustomerName", "PT Nusantara Logistik", "etProjectName", "Fleet Tracking");
        send(c);
        assertEquals("Catatan harus lebih dari 10 karakter", message());

        type(c, 2, "Rp. 500,000", "Rp. 250,000");
        receipt(c, 31);
        assertEquals(c.getString(R.string.requestNotBePaid), message());
        send(c);
        waitFor("the expired answer", () -> message().equals("Klaim gagal, tanggal bon tidak boleh lebih dari 30 hari dari tanggal klaim"));
        receipt(c, Period.between(LocalDate.of(2026, 12, 11), LocalDate.now()).getDays());
        send(c);
        waitFor("the duplicate answer", () -> message().equals("You've already submitted this reimbursement on 12-Dec-2026 (tiket #RB-1006)"));

        c.findViewById(R.id.btnMedical).performClick();
        waitFor("this year's medical", () -> text(c, R.id.nameTotalClaim).equals("TAHUN INI"));
        c.findViewById(R.id.rbFamily).performClick();
        send(c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Nama tanggungan harus diisi|Yakin untuk melanjutkan ?", ShadowToast.getTextOfLatestToast() + "|" + message());
        assertEquals(claims, stored().length());
    }
}
