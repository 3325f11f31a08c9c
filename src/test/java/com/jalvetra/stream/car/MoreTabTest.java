/*
 * Robolectric tests sign a test user in through the splash and sign-in screens, then drive the
 * More tab and every screen reached from it: the pay slip behind a password dialog, company rules
 * drawn from a PDF, news, profile editing, photo changes and log-out. The two more helpers form
 * the shared entry path, and the other helpers wait for a screen's loading to end before its views
 * are read. Values kept in Data, such as the day, month and year the splash stores, decide which
 * month a slip screen shows, so a test that changes them must open the slip again. Some tests also
 * alter the service's replies or records to reach empty, refused or partial answers.
 */
package com.jalvetra.stream.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvetra.stream.car.eslip.ESlipActivity;
import com.jalvetra.stream.car.medical.ActivityMedical;
import com.jalvetra.stream.car.more.ActivityMore;
import com.jalvetra.stream.car.more.PDFView;
import com.jalvetra.stream.car.more.WebViewActivity;
import com.jalvetra.stream.car.util.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MoreTabTest extends AppTest {

    /** Starts the app at its splash (which stores the date), signs budi in and opens the More tab. */
    private static ActivityMore more() throws Exception {
        // The splash leads to the sign-in screen, which the one-argument overload fills in.
        // Waiting for a non-empty year afterwards makes sure the date is stored before any test
        // reads a slip period.
        ActivityMore more = more(follow(open(ActivitySplash.class, new Intent())));
        waitFor("the date", () -> !Data.load(more, Data.tahun).isEmpty());
        return more;
    }

    /** Signs budi in on this sign-in screen and opens the More tab. */
    private static ActivityMore more(Activity login) throws Exception {
        ((EditText) login.findViewById(R.id.enterUsername)).setText("budi");
        ((EditText) login.findViewById(R.id.enterPassword)).setText("budi123");
        // Signing in leads to the main screen, and tapping nav_more there yields the More tab,
        // hence the cast.
        return (ActivityMore) tap(tap(login, R.id.btnLogin), R.id.nav_more);
    }

    /** "LABEL=amount;" for every row of the e-slip list. */
    private static String rows(Activity slip, int id) {
        RecyclerView list = slip.findViewById(id);
        StringBuilder all = new StringBuilder();
        // The row count comes from the adapter, so an empty list yields an empty string. A
        // take-home-pay list, for example, gives TAKE HOME PAY=10,133,000;.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View r = row(list, i);
            all.append(text(r, R.id.txtComponenName)).append('=').append(text(r, R.id.txtValue)).append(';');
        }
        return all.toString();
    }

    private static Activity openSlip() throws Exception {
        // Each call opens a fresh slip screen, so it reads whatever date Data holds at that
        // moment.
        Activity slip = open(ESlipActivity.class, new Intent());
        waitFor("the slip", () -> slip.findViewById(R.id.loading).getVisibility() == View.GONE);
        return slip;
    }

    /** The photo goes through JPEG, so colours come back close, not exact. */
    private static void assertNear(int color, int pixel) {
        // The mask keeps the top two bits of each colour channel and drops alpha. 0xFFFF0000 and a
        // decoded 0xFFFE0302 both become c00000 and pass, while a channel that drifts below 0xC0
        // fails.
        assertEquals(Integer.toHexString(color & 0xC0C0C0), Integer.toHexString(pixel & 0xC0C0C0));
    }

    /** The profile screen once its form is filled from the service. */
    private static Activity profile(Activity profile) throws Exception {
        // Both conditions are needed: a non-empty name shows the form was filled, and a hidden
        // loading view shows the request has finished.
        waitFor("the profile", () -> !text(profile, R.id.txt_name).isEmpty()
                && profile.findViewById(R.id.loading).getVisibility() == View.GONE);
        return profile;
    }

    /** Opens the photo screen from the profile and picks Kamera (true) or Album (false). */
    private static Activity pickPhoto(Activity profile, boolean camera) throws Exception {
        Activity photo = tap(profile, R.id.ic_image);
        photo.findViewById(R.id.btnChange).performClick();
        // The change button shows a chooser, whose positive button means Kamera and whose negative
        // button means Album.
        press(camera ? R.id.btn_positive : R.id.btn_negative);
        return photo;
    }

    @Test
    public void moreShowsStoredNameAndPhoneAndAsksBeforeClosing() throws Exception {
        ActivityMore more = more();
        assertEquals("Budi Santoso", text(more, R.id.txt_name));
        assertEquals("081234567890", text(more, R.id.txt_phone));
        assertNotNull(bitmap(more.findViewById(R.id.item_circle)));

        // Back does not close the screen at once: the dialog's negative button keeps it open, and
        // only the positive one finishes it.
        more.onBackPressed();
        assertEquals("Are you sure you want to close ?", dialogText());
        press(R.id.btn_negative);
        assertFalse(more.isFinishing());
        more.onBackPressed();
        press(R.id.btn_positive);
        assertTrue(more.isFinishing());
    }

    @Test
    public void eslipAfterSigningInAgainAsksPasswordAndShowsLastMonthsSlip() throws Exception {
        // Signed out and in again on the sign-in screen the log-out opens: no new start stores the date.
        ActivityMore more = more(tap(more(), R.id.txt_logout));
        more.findViewById(R.id.llPayslip).performClick();
        waitFor("the password dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.userInputDialog);
        waitFor("its buttons", () -> true);
        // An empty field is refused first, then a wrong password. The dialog stays open through
        // both, so the same EditText can be used for every try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Password Tidak Bisa Kosong!", String.valueOf(password.getError()));
        password.setText("budi12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Password Salah!", String.valueOf(password.getError()));
        assertTrue(dialog.isShowing());
        password.setText("budi123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The slip screen is reached from More after the right password, not opened directly.
        Activity slip = follow(more);
        waitFor("the slip", () -> slip.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Today is 15 December 2026: before the 25th, so November's slip.
        assertEquals("NOVEMBER - 2026", text(slip, R.id.txtValuePeriod));
        assertEquals("IT Developer", text(slip, R.id.txtValueJabatan));
        // The income rows add up: 9,500,000 + 500,000 + 420,000 + 90,000 + 750,000 = 11,260,000.
        // The deductions make 612,000 + 190,000 + 50,000 + 95,000 + 95,000 + 85,000 = 1,127,000,
        // and 11,260,000 - 1,127,000 = 10,133,000 to take home.
        assertEquals("GAJI GROSS=9,500,000;TUNJANGAN JABATAN=500,000;LEMBUR=420,000;UANG MAKAN LEMBUR=90,000;"
                + "TRANSPORT=750,000;TOTAL PEMASUKAN=11,260,000;",
                rows(slip, R.id.recyclerPemasukan) + rows(slip, R.id.recyclerTotalPemasukan));
        assertEquals("PAJAK GAJI=612,000;JAMSOSTEK=190,000;IURAN KOPERASI=50,000;BPJS KESEHATAN 1%=95,000;"
                + "BPJS DPLK 1%=95,000;TERM INSURANCE=85,000;TOTAL PEMOTONGAN=1,127,000;",
                rows(slip, R.id.recyclerPengeluaran) + rows(slip, R.id.recyclerTotalPengeluaran));
        assertEquals("TAKE HOME PAY=10,133,000;", rows(slip, R.id.recyclerThp));
    }

    @Test
    public void slipPeriodFollowsTheStoredDateAndAMonthWithoutSlipSaysSo() throws Exception {
        // This is needed only for the signed-in state and the stored date; the slip screens below
        // are opened directly.
        more();
        Context app = RuntimeEnvironment.getApplication();
        // From the 25th on, the month itself.
        Data.save(app, Data.hari, "25");
        Activity slip = openSlip();
        assertEquals("DECEMBER - 2026", text(slip, R.id.txtValuePeriod));
        assertEquals("TAKE HOME PAY=10,482,000;", rows(slip, R.id.recyclerThp));
        // January before the 25th goes back to December of the year before.
        Data.save(app, Data.hari, "05");
        Data.save(app, Data.bulan, "01");
        Data.save(app, Data.tahun, "2027");
        assertEquals("DECEMBER - 2026", text(openSlip(), R.id.txtValuePeriod));
        // October 2026 has no slip.
        Data.save(app, Data.bulan, "11");
        Data.save(app, Data.tahun, "2026");
        // The day still reads 05 from the earlier save, so month 11 falls back to October. The
        // missing slip shows rlNoData and hides the scroll view.
        slip = openSlip();
        assertEquals(View.VISIBLE, slip.findViewById(R.id.rlNoData).getVisibility());
        assertEquals(View.GONE, slip.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void companyRulesShowEveryPdfPageAndCloseThroughBack() throws Exception {
        ActivityMore more = more();
        // Open the rules twice, each time leaving through back as a user does (the screen then closes its PDF).
        for (int visit = 0; visit < 2; visit++) {
            more.findViewById(R.id.llRules).performClick();
            ActivityController<WebViewActivity> rules =
                    Robolectric.buildActivity(WebViewActivity.class, shadowOf(more).getNextStartedActivity()).setup();
            ViewGroup pdf = rules.get().findViewById(R.id.pdfView);
            assertEquals(2, pdf.getChildCount());
            for (int i = 0; i < pdf.getChildCount(); i++) {
                Bitmap page = bitmap((ImageView) pdf.getChildAt(i));
                int ink = 0;
                int paper = 0;
                // Every third pixel in both directions is sampled, about one in nine: a 300×400
                // page gives 100×134 = 13,400 samples. A sample counts as ink when its red channel
                // is under 128 and as paper only when exactly white. A page passes with over 100
                // ink samples and more than ten white samples for each ink sample.
                for (int y = 0; y < page.getHeight(); y += 3) {
                    for (int x = 0; x < page.getWidth(); x += 3) {
                        int pixel = page.getPixel(x, y);
                        ink += Color.red(pixel) < 128 ? 1 : 0;
                        paper += pixel == Color.WHITE ? 1 : 0;
                    }
                }
                assertTrue("page " + i + " has dark text on white: " + ink + " dark, " + paper + " white",
                        ink > 100 && paper > 10 * ink);
            }
            rules.get().onBackPressed();
            assertTrue(rules.get().isFinishing());
            // Destroying the screen after back lets the second pass open the rules anew, and More
            // must still be running below it.
            rules.pause().stop().destroy();
            assertFalse(more.isFinishing());
        }
    }

    @Test
    public void newsListsShortenedItemsWithPicturesAndOpensOne() throws Exception {
        ActivityMore more = more();
        Activity news = tap(more, R.id.newsTxt);
        RecyclerView list = news.findViewById(R.id.lvTimeline);
        // The adapter being set marks the loaded list.
        waitFor("the news", () -> list.getAdapter() != null);
        View first = row(list, 0);
        assertEquals("Jadwal Cuti Bersama Akhir Tahun", text(first, R.id.tvTitle));
        assertEquals("Cuti bersama Natal jatuh pada 24 Desember 2026 dan memotong ... read", text(first, R.id.tvPost));
        assertNotNull(bitmap(first.findViewById(R.id.imageView)));
        // The third row's post is short enough to stay whole, so it gets no ... read ending,
        // unlike the first.
        assertEquals("Donor Darah", text(row(list, 2), R.id.tvTitle));
        assertFalse(text(row(list, 2), R.id.tvPost).endsWith("... read"));

        first.findViewById(R.id.rlList).performClick();
        // Tapping a row's rlList opens the detail screen, which shows the full post text rather
        // than the shortened one.
        Activity detail = follow(news);
        assertEquals("Jadwal Cuti Bersama Akhir Tahun", text(detail, R.id.tvTitle));
        assertTrue(text(detail, R.id.tvPost).endsWith("Kantor kembali beroperasi normal pada 28 Desember 2026."));
        assertNotNull(bitmap(detail.findViewById(R.id.imageView)));

        // A refresh the service answers with an empty body, or with a Status other than true, ends in the no-data view.
        for (String body : new String[]{"", "\"{\\\"Status\\\":false,\\\"Message\\\":\\\"\\\"}\""}) {
            // The second body is a JSON string that itself holds an object with Status false. An
            // empty reply and a refused one thus go through the same refresh-and-wait steps.
            answering(body, () -> {
                pull(news.findViewById(R.id.swipeRefresh));
                waitFor("the no-data view", () -> news.findViewById(R.id.no_data).getVisibility() == View.VISIBLE
                        && news.findViewById(R.id.loading).getVisibility() == View.GONE);
                return null;
            });
        }
    }

    @Test
    public void changedMailAndPhoneAreSavedAndShownAgain() throws Exception {
        ActivityMore more = more();
        Activity profile = profile(tap(more, R.id.btn_edit));
        assertEquals("budi@jalvetra.example", text(profile, R.id.txt_mail));
        assertEquals("081234567890", text(profile, R.id.txt_phone));
        assertEquals("Sari Wulandari", text(profile, R.id.txt_leader));

        ((EditText) profile.findViewById(R.id.txt_mail)).setText("budi.santoso@jalvetra.example");
        ((EditText) profile.findViewById(R.id.txt_phone)).setText("081399990000");
        // After the success toast, a reopened profile and a newly opened More tab both read the
        // new phone, so the change outlives the screen that made it.
        profile.findViewById(R.id.btn_save).performClick();
        waitFor("the save", () -> "Update Successfully".equals(ShadowToast.getTextOfLatestToast()));

        Activity again = profile(open(profile.getClass(), new Intent()));
        assertEquals("budi.santoso@jalvetra.example", text(again, R.id.txt_mail));
        assertEquals("081399990000", text(again, R.id.txt_phone));
        assertEquals("081399990000", text(open(ActivityMore.class, new Intent()), R.id.txt_phone));
    }

    @Test
    public void newCameraPhotoIsSavedAndShowsOnMoreAndProfile() throws Exception {
        ActivityMore more = more();
        Activity profile = profile(tap(more, R.id.btn_edit));
        Activity photo = pickPhoto(profile, true);
        // The camera Intent is never run: the test writes the file in its place and returns
        // RESULT_OK with no data. The photo screen must therefore read profile.jpg from the
        // pictures folder, not the result Intent.
        Intent camera = shadowOf(photo).getNextStartedActivity();
        File file = new File(photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.RED));
        }
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the save", photo::isFinishing);
        assertEquals("Update Successfully", ShadowToast.getTextOfLatestToast());

        Activity again = profile(open(profile.getClass(), new Intent()));
        assertNear(Color.RED, bitmap(again.findViewById(R.id.ic_image)).getPixel(5, 5));
        // More shows it (round, squared), and it opens full size.
        ActivityMore moreAgain = open(ActivityMore.class, new Intent());
        Activity full = tap(moreAgain, R.id.item_circle);
        Bitmap big = bitmap(full.findViewById(R.id.imageView));
        // The full-size view holds a bitmap 40 pixels wide, and the pixel at (35, 5), near its
        // right edge, must still be red.
        assertEquals(40, big.getWidth());
        assertNear(Color.RED, big.getPixel(35, 5));
    }

    @Test
    public void albumPhotoIsSavedAndARefusedProfileIsNot() throws Exception {
        ActivityMore more = more();
        Activity profile = profile(tap(more, R.id.btn_edit));

        Activity photo = pickPhoto(profile, false);
        Intent album = shadowOf(photo).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is backed by a registered stream of blue image bytes, and the
        // result Intent carries that URI as its data.
        shadowOf(photo.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(Color.BLUE)));
        shadowOf(photo).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor("the save", photo::isFinishing);
        Activity again = profile(open(profile.getClass(), new Intent()));
        assertNear(Color.BLUE, bitmap(again.findViewById(R.id.ic_image)).getPixel(5, 5));

        // The service refuses a mail without a domain: nothing is stored.
        ((EditText) profile.findViewById(R.id.txt_mail)).setText("budi");
        profile.findViewById(R.id.btn_save).performClick();
        waitFor("the refusal", () -> "Update Failed".equals(ShadowToast.getTextOfLatestToast()));
        again = profile(open(profile.getClass(), new Intent()));
        assertEquals("budi@jalvetra.example", text(again, R.id.txt_mail));
    }

    @Test
    public void profileLoadsOffTheUiThreadAndAFieldLeftOutLeavesTheRestFilled() throws Exception {
        ActivityMore more = more();
        // budi has no address on file: the service leaves it out of his profile.
        Object budi = ClassLoader.getSystemClassLoader().loadClass("hrservice.Accounts")
                .getMethod("user", String.class).invoke(null, "budi");
        budi.getClass().getMethod("remove", String.class).invoke(budi, "Address");
        // onDevice wraps the whole open-and-wait step, and every other field must still arrive
        // filled.
        Activity profile = onDevice(() -> profile(tap(more, R.id.btn_edit)));
        assertEquals("budi@jalvetra.example", text(profile, R.id.txt_mail));
        assertEquals("081234567890", text(profile, R.id.txt_phone));
        assertEquals("Sari Wulandari", text(profile, R.id.txt_leader));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedPhotoThatIsNoPictureLeavesNewsAndLogOutWorking() throws Exception {
        more();
        Context app = RuntimeEnvironment.getApplication();
        // A file name where the picture belongs, then Base64 of bytes that are no picture.
        String noPicture = Base64.encodeToString("bukan gambar".getBytes(), Base64.NO_WRAP);
        // Each stored value is passed as the assertion message, so a failure names the value that
        // broke More.
        for (String photo : new String[]{"budi.jpg", noPicture}) {
            Data.save(app, Data.strPhoto, photo);
            ActivityMore more = open(ActivityMore.class, new Intent());
            assertEquals(photo, View.GONE, more.findViewById(R.id.no_data).getVisibility());
            assertEquals(photo, News.class, tap(more, R.id.newsTxt).getClass());
            assertEquals(photo, ActivityLogin.class, tap(more, R.id.txt_logout).getClass());
        }
    }

    @Test
    public void rulesLoadedAgainShowEachPageOnce() throws Exception {
        // Opening the rules screen leaves the PDF in the cache directory. The test opens that file
        // read-only and loads it into the same view a second time.
        Activity rules = tap(more(), R.id.llRules);
        PDFView pdf = rules.findViewById(R.id.pdfView);
        File file = new File(rules.getCacheDir(), "peraturan_perusahaan.pdf");
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        pdf.loadPdf(pdf.getPdfiumCore().newDocument(fd));
        // Two children after the second load mean its pages replaced the first load's instead of
        // being added after them, and each page must still hold a drawable.
        assertEquals(2, pdf.getChildCount());
        for (int i = 0; i < pdf.getChildCount(); i++) {
            assertNotNull("page " + i, ((ImageView) pdf.getChildAt(i)).getDrawable());
        }
    }

    @Test
    public void logOutForgetsTheUserAndANewStartSignsIn() throws Exception {
        ActivityMore more = more();
        assertEquals(ActivityLogin.class, tap(more, R.id.txt_logout).getClass());
        assertTrue(more.isFinishing());
        // MyPref must hold no entries at all after log-out. A new splash start therefore goes to
        // sign-in rather than to the main screen.
        assertTrue(more.getSharedPreferences("MyPref", 0).getAll().isEmpty());
        assertEquals(ActivityLogin.class, follow(open(ActivitySplash.class, new Intent())).getClass());
    }

    @Test
    public void medicalOpensWithItsTitle() {
        // The screen is opened on its own with an empty Intent, without signing in.
        Activity medical = open(ActivityMedical.class, new Intent());
        assertEquals("MEDICAL", text(medical, R.id.title_bar_text));
    }
}
