/*
 * Runs the attendance, monthly summary, check-in list and colleague profile screens under
 * Robolectric against an HR service whose classes are reached through the system class loader.
 * Small helpers set up the device first: a GPS fix that is mocked or not, and storage permission.
 * Other helpers seed or change the service's data: extra colleagues through reflection, and new
 * profile photos through the same encrypted PUT the app uses. Results are read back from the
 * service's own tables. The position has to be set before the absence tab opens, because the
 * screen checks the fix as it opens; the fake GPS test relies on that.
 */
package com.jalvetra.stream.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvetra.stream.car.absensi.ListAbsenceActivity;
import com.jalvetra.stream.car.absensi.absensi;
import com.jalvetra.stream.car.checkin.ActivityCheckin;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.util.ShowFullImage2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

public class AttendanceCheckinTest extends AppTest {

    /** The device's position, from a mock provider or not. */
    private static void position(boolean mock) {
        // Each call replaces the GPS provider's last known fix with the same fixed coordinates, so
        // a later call can switch a test between a real fix and a mocked one.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2088);
        fix.setLongitude(106.8456);
        fix.setTime(System.currentTimeMillis());
        // This flag alone separates the fake GPS test from the others, since the coordinates are
        // always the same.
        fix.setMock(mock);
        // The provider is enabled as well as given a fix, so the screen gets the position from it
        // rather than finding GPS switched off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static void grantStorage() {
        // Both read and write are granted together; the permission test leaves them out on purpose
        // so the tap asks for them instead of opening the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Presses a tap button and answers the camera with a selfie (or a cancel). */
    private static void tap(absensi screen, int button, boolean take) throws Exception {
        // A null intent means the camera result carries no data, so the screen has to use the file
        // it asked the camera to write.
        tap(screen, button, take, null);
    }

    /** The same, the camera handing back this intent. */
    private static void tap(absensi screen, int button, boolean take, Intent data) throws Exception {
        TextView clock = screen.findViewById(R.id.txtJam);
        String shown = clock.getText().toString();
        // The press waits for the shown time to change once, so it only happens after the screen's
        // clock has started updating.
        waitFor("the clock to tick", () -> !clock.getText().toString().equals(shown));
        screen.findViewById(button).performClick();
        // Taking the next result-started activity uses it up, so each tap must start exactly one
        // camera intent for the assertions that follow.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A green JPEG is written at the output path taken from the camera intent, as a real
        // camera would do before it answers.
        try (FileOutputStream out = new FileOutputStream(Media.output(camera))) {
            picture(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A cancel sends RESULT_CANCELED; the permission test expects that to leave no record for
        // today.
        shadowOf(screen).receiveResult(camera, take ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Staff i's photo, a colour of its own; the first 60 and the even ones have one. */
    private static Integer staffPhoto(int i) {
        // For example, i = 61 is odd and above 60 and gets null, while i = 62 gets rgb(0, 62,
        // 255). Red 0 with blue 255 marks a staff photo, and i up to 150 fits in the green
        // channel.
        return i <= 60 || i % 2 == 0 ? Color.rgb(0, i, 255) : null;
    }

    /** More colleagues in the service: Staff 1 to count. */
    private static void colleagues(int count) throws Exception {
        // The service's classes come from the system class loader, so the field read here is the
        // service's own user list.
        ClassLoader service = ClassLoader.getSystemClassLoader();
        Field users = service.loadClass("hrservice.Accounts").getDeclaredField("users");
        users.setAccessible(true);
        Object list = users.get(null);
        // Each record is rebuilt from its string with the loader's JSONObject, so put receives the
        // class the service itself uses and not the test's org.json type.
        Constructor<?> record = service.loadClass("org.json.JSONObject").getConstructor(String.class);
        for (int i = 1; i <= count; i++) {
            Integer photo = staffPhoto(i);
            // A colleague without a photo gets an explicit JSON null in strPhoto; one with a photo
            // gets a PNG in Base64 with no line breaks.
            JSONObject user = new JSONObject().put("userId", "staff" + i).put("Fullname", "Staff " + i)
                    .put("strPhoto", photo == null ? JSONObject.NULL : Base64.encodeToString(png(photo), Base64.NO_WRAP));
            // The reflective put(Object) call appends to the list, so new staff come after the
            // accounts already there.
            list.getClass().getMethod("put", Object.class).invoke(list, record.newInstance(user.toString()));
        }
    }

    private static absensi absenceTab(boolean signIn) throws Exception {
        Activity from;
        // With signIn the login screen is used; without it, only the stored userId in MyPref is
        // set and the workflow screen opens directly.
        if (signIn) {
            from = signIn("budi", "budi123");
        } else {
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putString("userId", "budi").apply();
            from = open(com.jalvetra.stream.car.workflow.ActivityWorkflow.class, new Intent());
        }
        absensi screen = (absensi) tap(from, R.id.nav_absence);
        // The canvas becomes visible only once today's taps have loaded, so callers get a screen
        // whose tap-in and tap-out fields are final.
        waitFor("today's taps", () -> screen.findViewById(R.id.rlCanvas).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Budi's record of today in the service, or null. */
    private static JSONObject today() throws Exception {
        // The table goes through its string form into a test-side JSONArray, so it does not matter
        // which loader's classes the service used.
        JSONArray all = new JSONArray(table("absences").toString());
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            // Dates are matched as LocalDate.now() prints them, yyyy-MM-dd, so this finds only
            // today's record for that user and returns null until the first accepted tap.
            if (a.getString("UserID").equals("budi") && a.getString("date").equals(LocalDate.now().toString())) {
                return a;
            }
        }
        return null;
    }

    private static int pixel(ImageView v) {
        Bitmap b = bitmap(v);
        // The centre pixel stands for the whole image, since every seeded photo is one solid
        // colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The user's new profile photo, sent as the profile photo screen sends it. */
    private static void profilePhoto(String user, int color) throws Exception {
        RESTClient client = new RESTClient(Data.BASE_URL + "update?method=updateuser");
        // The value encrypted here joins the user id, e-mail, phone, three null fields and the
        // Base64 photo with pipes. The response has to contain true or the seeding fails at once.
        client.AddParam("Value", INTIKOMCRYYPT.encrypt(Data.ENCRY,
                user + "|" + user + "@jalvetra.example|0812000000|null|null|null|" + Base64.encodeToString(png(color), Base64.NO_WRAP)));
        client.Execute(RESTClient.RequestMethod.PUT);
        assertTrue(client.getResponse().contains("true"));
    }

    @Test
    public void tapInAndOutRecordSelfieAndPositionAndMapShowsIt() throws Exception {
        position(false);
        grantStorage();
        absensi screen = absenceTab(true);
        // Before any tap the day shows the ISO date, the clock shows HH:mm:ss, and both tap fields
        // show a dash.
        assertEquals(LocalDate.now().toString(), text(screen, R.id.txtHari));
        assertTrue(text(screen, R.id.txtJam).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("-", text(screen, R.id.txtTapin));
        assertEquals("-", text(screen, R.id.txtTapout));

        tap(screen, R.id.btnTapIn, true);
        waitFor("the tap-in time", () -> !text(screen, R.id.txtTapin).equals("-"));
        // An accepted tap-in disables its button, so the same day cannot be tapped in twice from
        // this screen.
        assertFalse(screen.findViewById(R.id.btnTapIn).isEnabled());
        JSONObject record = today();
        assertEquals(-6.2088, record.getDouble("Latitude"), 1e-9);
        assertEquals(106.8456, record.getDouble("Longitude"), 1e-9);
        // Only the first five characters, hours and minutes, are compared between the screen and
        // the stored time.
        assertEquals(text(screen, R.id.txtTapin).substring(0, 5), record.getString("in").substring(0, 5));
        byte[] selfie = Base64.decode(record.getString("PhotoIn"), Base64.DEFAULT);
        // The stored selfie has to decode as an image 1000 pixels wide.
        assertEquals(1000, BitmapFactory.decodeByteArray(selfie, 0, selfie.length).getWidth());

        tap(screen, R.id.btnTapOut, true);
        waitFor("the tap-out time", () -> !text(screen, R.id.txtTapout).equals("-"));
        assertFalse(today().getString("out").isEmpty());

        screen.findViewById(R.id.btnOpenMap).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        // The map intent names the Maps app's package and carries the fix as a loc: query, the
        // same coordinates set by position.
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        assertTrue(map.getDataString().contains("loc:-6.2088,106.8456"));
    }

    @Test
    public void tapChecksPermissionCancelAndRefusal() throws Exception {
        position(false);
        // Storage is not granted here, which is what makes the first click request permissions.
        absensi screen = absenceTab(false);
        // No storage permission: it is asked for instead of the camera.
        screen.findViewById(R.id.btnTapIn).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        grantStorage();
        tap(screen, R.id.btnTapIn, false);
        // A cancelled camera sends nothing, so the service still has no record for today.
        assertNull(today());

        // Tap Out before Tap In: the service refuses, the message shows and the button stays.
        tap(screen, R.id.btnTapOut, true);
        waitFor("the refusal", () -> "Anda belum tap in hari ini".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-", text(screen, R.id.txtTapout));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fakeGpsShowsItsWholeMessageAndStopsTheTap() throws Exception {
        position(true);
        absensi faked = absenceTab(false);
        // The message is waited for because it appears while the tab opens, and not after a click.
        waitFor("the Fake GPS message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Fake GPS terdeteksi!!", dialogText());
        assertDialogShowsAllText();
        // The dialog cannot be cancelled, so the user cannot dismiss it and tap anyway.
        assertFalse(shadowOf(dialog).isCancelable());
        faked.findViewById(R.id.btnOpenMap).performClick();
        // With a mocked fix the map opens at 0.0,0.0 rather than at the mocked coordinates.
        assertTrue(shadowOf(faked).getNextStartedActivity().getDataString().contains("loc:0.0,0.0"));
    }

    @Test
    public void monthlyAttendanceShowsThreeMonthsDayByDayAndSaysWhenTheServiceFails() throws Exception {
        position(false);
        absensi screen = absenceTab(false);
        ListAbsenceActivity list = (ListAbsenceActivity) tap(screen, R.id.btnSummary);
        Spinner months = list.findViewById(R.id.spMonth);
        RecyclerView rows = list.findViewById(R.id.recycler);
        Calendar month = Calendar.getInstance();
        // Starting from the first of the month means that going back by months never skips one,
        // and it gives the day-by-day check below a start on day 1.
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 3; i++) {
            // The spinner lists month names in the Indonesian locale, newest first: this month,
            // last month and the month before.
            assertEquals(new SimpleDateFormat("MMMM", new Locale("id")).format(month.getTime()), months.getItemAtPosition(i));
            month.add(Calendar.MONTH, -1);
        }
        waitFor("this month", () -> rows.getAdapter() != null && list.findViewById(R.id.loading).getVisibility() == View.GONE);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The current month has one row per day up to today, so on the 5th there are 5 rows.
        assertEquals(today, rows.getAdapter().getItemCount());

        RecyclerView.Adapter first = rows.getAdapter();
        months.setSelection(2);
        waitFor("two months back", () -> rows.getAdapter() != first);
        // The loop above left the calendar three months back; one month forward gives the month at
        // position 2, which the selection just loaded.
        month.add(Calendar.MONTH, 1);
        // A past month shows every day, for example 30 rows for a 30-day month.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), rows.getAdapter().getItemCount());
        row(rows, 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View v = rows.findViewHolderForAdapterPosition(i).itemView;
            int weekday = month.get(Calendar.DAY_OF_WEEK);
            boolean weekend = text(v, R.id.txtIsiTimeDesc).equals("WEEKEND");
            // A row says WEEKEND exactly when the calendar's weekday is Saturday or Sunday.
            assertEquals(weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY, weekend);
            // The date is drawn in red_text on those same days and on no others.
            assertEquals(weekend, ((TextView) v.findViewById(R.id.txtIsiDate)).getCurrentTextColor()
                    == list.getResources().getColor(R.color.red_text));
            month.add(Calendar.DAY_OF_MONTH, 1);
        }

        // More picks load through the same request queue.
        View loading = list.findViewById(R.id.loading);
        // The thread count is taken as a baseline so the next two loads can be checked for not
        // adding request threads.
        long threads = volleyThreads();
        for (int pick : new int[]{1, 0}) {
            RecyclerView.Adapter shown = rows.getAdapter();
            // As a pick from the list does (the one-argument form also calls the listener at once).
            months.setSelection(pick, false);
            waitFor("month " + pick, () -> rows.getAdapter() != shown && loading.getVisibility() == View.GONE);
        }
        assertEquals(threads, volleyThreads());

        // Nothing answers, then a page that is not the service's answers: each time the list says so
        // and is usable again.
        String[] pages = {null, "<html><body>Silakan masuk ke jaringan</body></html>"};
        for (int i = 0; i < pages.length; i++) {
            // Picks go 1 and then 2 after the loop left 0 selected, so each selection changes and
            // the spinner calls its listener.
            int pick = i + 1;
            answering(pages[i], () -> {
                ShadowToast.reset();
                months.setSelection(pick, false);
                waitFor("the connection message", () -> Data.ERROR_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
                return null;
            });
            // After each failure the loading view is hidden again, so the spinner can be used for
            // another pick.
            assertEquals(View.GONE, loading.getVisibility());
        }

        // The absence tab, opened again and closed, stops the request queue it loaded today's taps on.
        long idle = volleyThreads();
        ActivityController<absensi> again = Robolectric.buildActivity(absensi.class, screen.getIntent()).setup();
        waitFor("today's taps again", () -> again.get().findViewById(R.id.rlCanvas).getVisibility() == View.VISIBLE);
        // Destroying the second screen has to bring the thread count back to the baseline.
        again.pause().stop().destroy();
        waitFor("the tab's threads to stop", () -> volleyThreads() <= idle);
    }

    @Test
    public void checkinListShowsEveryoneRefreshesAndAsksBeforeClosing() throws Exception {
        // The photo is changed before sign-in so the first load of the list already has it.
        profilePhoto("sari", Color.RED);
        Activity home = signIn("budi", "budi123");
        ActivityCheckin screen = (ActivityCheckin) tap(home, R.id.nav_checkin);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Three rows are expected, one for each account in the seeded service.
        waitFor("the colleagues", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        View sari = row(list, 1);
        assertEquals("Sari Wulandari", text(sari, R.id.item_name));
        assertEquals(Color.RED, pixel(sari.findViewById(R.id.item_circle)));
        assertFalse(text(sari, R.id.item_status).isEmpty());
        assertFalse(text(sari, R.id.item_lastupdate).isEmpty());

        // Andi changes his photo; a pull on the list shows it on his row, and only there.
        profilePhoto("andi", Color.BLUE);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        // Refreshing is set by hand before the pull, so the wait below only ends once the screen
        // clears it after reloading.
        swipe.setRefreshing(true);
        pull(swipe);
        // The adapter is taken after the pull, while it is still the old one; the reload replaces
        // it later.
        RecyclerView.Adapter before = list.getAdapter();
        waitFor("the refresh", () -> list.getAdapter() != before && !swipe.isRefreshing());
        assertEquals("Andi Pratama", text(row(list, 2), R.id.item_name));
        assertEquals(Color.BLUE, pixel(row(list, 2).findViewById(R.id.item_circle)));
        // The other row keeps red, so a new photo reaches only the row whose user changed it.
        assertEquals(Color.RED, pixel(row(list, 1).findViewById(R.id.item_circle)));

        screen.onBackPressed();
        assertEquals("Are you sure you want to close ?", dialogText());
        // The negative button only closes the dialog, and the screen stays open.
        press(R.id.btn_negative);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The positive button finishes the screen.
        press(R.id.btn_positive);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tapWithoutPictureFolderOrReturnedPictureOrService() throws Exception {
        position(false);
        grantStorage();
        absensi screen = absenceTab(false);
        // Pictures on a read-only place, where the app's folder can't be made: the user is told and
        // the camera does not start.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Deleting the folder works only while it is empty; the symlink to /proc then puts
        // Pictures where no folder can be made.
        assertTrue(pictures.delete());
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        for (int button : new int[]{R.id.btnTapIn, R.id.btnTapOut}) {
            ShadowToast.reset();
            screen.findViewById(button).performClick();
            assertEquals("Gagal menyimpan foto", ShadowToast.getTextOfLatestToast());
            ShadowActivity.IntentForResult next;
            // Every activity started for a result is drained and none may be the camera; only the
            // failure toast may follow the click.
            while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());
            }
        }
        // Removing the link lets the next tap create the pictures folder again.
        assertTrue(pictures.delete());

        // The camera hands back an intent without the picture: the file it wrote is sent.
        tap(screen, R.id.btnTapIn, true, new Intent());
        waitFor("the tap-in time", () -> !text(screen, R.id.txtTapin).equals("-"));
        assertNotNull(today().optString("PhotoIn", null));

        // Out of the service's reach the tap out says so, and the screen comes back for another try.
        answering(null, () -> {
            tap(screen, R.id.btnTapOut, true);
            waitFor("the connection hint", () -> "Mohon gunakan koneksi kantor".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // After the failed tap-out the loading view is gone and the canvas, button and dash are
        // back, so the user can try again.
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlCanvas).getVisibility());
        assertTrue(screen.findViewById(R.id.btnTapOut).isEnabled());
        assertEquals("-", text(screen, R.id.txtTapout));
        // The service stored no tap-out time for today.
        assertTrue(today().getString("out").isEmpty());
    }

    @Test
    public void checkinRowsKeepTheirOwnPhotosAndAPageThatIsNotTheServiceEndsTheLoading() throws Exception {
        // The 150 added staff plus the three seeded accounts give 153 rows.
        colleagues(150);
        // Only the stored userId is set, so the list opens without a sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putString("userId", "budi").apply();
        ActivityCheckin screen = open(ActivityCheckin.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitFor("the colleagues", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 153
                && list.getChildCount() > 0);
        // Down the whole list, row by row: rows are made again for others once far enough down.
        int checked = 0;
        while (true) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View v = list.getChildAt(c);
                String name = text(v, R.id.item_name);
                Drawable shown = ((ImageView) v.findViewById(R.id.item_circle)).getDrawable();
                Bitmap b = ((BitmapDrawable) shown).getBitmap();
                int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
                // For a name such as Staff 12, substring(6) gives 12; any other name counts as
                // having no photo.
                Integer photo = name.startsWith("Staff ") ? staffPhoto(Integer.parseInt(name.substring(6))) : null;
                if (photo == null) {
                    // the avatar, no one's photo
                    assertFalse(name, Color.red(pixel) == 0 && Color.blue(pixel) == 255);
                } else {
                    assertEquals(name, (int) photo, pixel);
                }
                checked++;
            }
            if (!list.canScrollVertically(1)) {
                break;
            }
            // Scrolling by one row's height and draining the main looper makes recycled rows bind
            // to new colleagues before they are checked.
            list.scrollBy(0, list.getChildAt(0).getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Staff 150", text(list.getChildAt(list.getChildCount() - 1), R.id.item_name));
        // Rows still on screen after a scroll are checked again, so the count passes 153 only if
        // the walk went down the whole list.
        assertTrue(checked > 153);

        // A pull answered by a page that is not the service's: the list stays and the screen is usable.
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        answering("<html><body>Silakan masuk ke jaringan</body></html>", () -> {
            swipe.setRefreshing(true);
            pull(swipe);
            waitFor("the refresh", () -> !swipe.isRefreshing());
            return null;
        });
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        // The page that is not the service's ends the refresh and hides the loading view, and the
        // 153 rows already shown stay.
        assertEquals(153, list.getAdapter().getItemCount());
    }

    /** A colleague's profile once its fields are filled from the service. */
    private static ActivityUserRequest colleague(Intent intent) throws Exception {
        ActivityUserRequest profile = open(ActivityUserRequest.class, intent);
        // The profile counts as loaded once the name field is no longer empty.
        waitFor("the profile", () -> !text(profile, R.id.txt_name).isEmpty());
        return profile;
    }

    @Test
    public void colleagueProfileIsShownReadOnlyWithFullSizePhoto() throws Exception {
        profilePhoto("sari", Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserRequest.class);
        intent.putExtra("EmpID", "sari");
        // As on a device, which refuses network on the main thread.
        ActivityUserRequest profile = onDevice(() -> colleague(intent));
        assertEquals("Sari Wulandari", text(profile, R.id.txt_name));
        assertEquals("sari@jalvetra.example", text(profile, R.id.txt_mail));
        assertEquals("Andi Pratama", text(profile, R.id.txt_leader));
        // The save and edit buttons are hidden, so a colleague's profile cannot be changed.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(Color.RED, pixel(profile.findViewById(R.id.ic_image)));

        // Tapping the photo opens ShowFullImage2, whose image is 40 pixels wide.
        Activity full = tap(profile, R.id.ic_image);
        assertEquals(ShowFullImage2.class, full.getClass());
        assertEquals(40, bitmap(full.findViewById(R.id.imageView)).getWidth());

        // Without a photo the default avatar stays.
        intent.putExtra("EmpID", "budi");
        ActivityUserRequest noPhoto = colleague(intent);
        assertEquals("Budi Santoso", text(noPhoto, R.id.txt_name));
        // A user with no photo still gets a bitmap in the image view, the default avatar.
        assertNotNull(bitmap(noPhoto.findViewById(R.id.ic_image)));
    }

    @Test
    public void colleagueProfileWithoutSomeFieldsIsShown() throws Exception {
        // The service leaves out the fields it has no value for.
        Object sari = ClassLoader.getSystemClassLoader().loadClass("hrservice.Accounts").getMethod("user", String.class).invoke(null, "sari");
        sari.getClass().getMethod("remove", String.class).invoke(sari, "work_native_name");
        sari.getClass().getMethod("remove", String.class).invoke(sari, "Address");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserRequest.class);
        intent.putExtra("EmpID", "sari");
        ActivityUserRequest profile = colleague(intent);
        assertEquals("Sari Wulandari", text(profile, R.id.txt_name));
        assertEquals("Andi Pratama", text(profile, R.id.txt_leader));
        // The missing fields leave the role empty, while the name and leader still show.
        assertEquals("", text(profile, R.id.txt_role));
    }
}
