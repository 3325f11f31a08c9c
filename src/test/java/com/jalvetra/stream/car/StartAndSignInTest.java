/*
 * Tests start-up and sign-in: the splash screen's choice between sign-in and home, the profile
 * that sign-in stores, profiles with fields left out, offline sign-in, a wrong password, the help
 * text, and home navigation. Stored state is checked through Data and the "MyPref" preferences,
 * and the service's account record is changed through reflection before one sign-in.
 */
package com.jalvetra.stream.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.jalvetra.stream.car.absensi.absensi;
import com.jalvetra.stream.car.biaya_dinas.BiayaDinasActivity;
import com.jalvetra.stream.car.checkin.ActivityCheckin;
import com.jalvetra.stream.car.more.ActivityMore;
import com.jalvetra.stream.car.reimbursement.ActivityReimbursement;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.workflow.ActivityLeaveBalanceLog;
import com.jalvetra.stream.car.workflow.ActivityWorkflow;
import com.jalvetra.stream.car.workflow.ActivityWorkflowApproval;
import com.jalvetra.stream.car.workflow.ActivityWorkflowApprovalHistory;
import com.jalvetra.stream.car.workflow.ActivityWorkflowCuti;
import com.jalvetra.stream.car.workflow.ActivityWorkflowIjin;
import com.jalvetra.stream.car.workflow.ActivityWorkflowRequestHistory;
import com.jalvetra.stream.car.workflow.ActivityWorkflowSummary;
import com.jalvetra.stream.car.workflow.OverTimeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class StartAndSignInTest extends AppTest {

    @Test
    public void splashRoutesToSignInWithoutUserAndHomeWithOne() throws Exception {
        ActivitySplash splash = open(ActivitySplash.class, new Intent());
        // With no stored user id, the splash screen leads to sign-in.
        assertEquals(ActivityLogin.class, follow(splash).getClass());

        // Storing a user id is enough for the splash screen to go straight home; apply updates the
        // in-memory preferences at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putString("userId", "budi").apply();
        splash = open(ActivitySplash.class, new Intent());
        assertEquals(ActivityWorkflow.class, follow(splash).getClass());
    }

    @Test
    public void seededUserSignsInAndProfileIsStored() throws Exception {
        signIn("budi", "budi123");
        assertEquals("Budi Santoso", Data.load(RuntimeEnvironment.getApplication(), Data.FullName));
        assertEquals("sari", Data.load(RuntimeEnvironment.getApplication(), Data.DirectSuperiorID));
        assertEquals("budi", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPref", 0).getString("userId", ""));
        // The password itself is kept nowhere.
        for (String file : new String[]{"MyPref", "Data"}) {
            assertFalse(file, RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getAll().containsValue("budi123"));
        }
    }

    @Test
    public void profileWithoutSomeFieldsStillSignsIn() throws Exception {
        // The service leaves out the fields it has no value for.
        Object budi = ClassLoader.getSystemClassLoader().loadClass("hrservice.Accounts").getMethod("user", String.class).invoke(null, "budi");
        budi.getClass().getMethod("remove", String.class).invoke(budi, "positionCode");
        budi.getClass().getMethod("remove", String.class).invoke(budi, "Address");
        signIn("budi", "budi123");
        assertEquals("Budi Santoso", Data.load(RuntimeEnvironment.getApplication(), Data.FullName));
        // Fields the service leaves out are stored as "".
        assertEquals("", Data.load(RuntimeEnvironment.getApplication(), Data.Posision_Code));
        assertEquals("", Data.load(RuntimeEnvironment.getApplication(), Data.Address));
    }

    @Test
    public void signInWithoutConnectionSaysSoAndCanBeTriedAgain() throws Exception {
        ActivityLogin login = open(ActivityLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.enterUsername)).setText("budi");
        ((EditText) login.findViewById(R.id.enterPassword)).setText("budi123");
        offline(() -> {
            login.findViewById(R.id.btnLogin).performClick();
            // The progress dialog is up while the attempt runs.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor("the message", () -> Data.ERROR_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // After the failure the dialog is closed, so the same screen can sign in again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ActivityWorkflow.class, tap(login, R.id.btnLogin).getClass());
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldsSendNothing() throws Exception {
        ActivityLogin login = open(ActivityLogin.class, new Intent());
        EditText user = login.findViewById(R.id.enterUsername);
        EditText password = login.findViewById(R.id.enterPassword);

        login.findViewById(R.id.btnLogin).performClick();
        // Empty fields are refused before anything is sent; the password error is set on its
        // TextInputLayout, not on the EditText.
        assertEquals(login.getString(R.string.userEmpty), String.valueOf(user.getError()));
        assertEquals(login.getString(R.string.passwordEmpty),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.lPassword)).getError()));

        user.setText("budi");
        password.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the refusal", () -> login.getString(R.string.inCorrect).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused sign-in stores no user id.
        assertEquals("", Data.load(login, Data.userId));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpShowsItsWholeText() throws Exception {
        ActivityLogin login = open(ActivityLogin.class, new Intent());
        login.findViewById(R.id.needHelp).performClick();
        assertEquals("Please Read ", dialogText());
        assertDialogShowsAllText();
    }

    @Test
    public void homeButtonsAndTabsOpenTheirScreens() throws Exception {
        ActivityWorkflow home = signIn("budi", "budi123");
        // Buttons and screens are matched by index.
        int[] buttons = {R.id.btnCuti, R.id.btnIjin, R.id.btnOvertime, R.id.btnBiayaDinas, R.id.btnApproval,
                R.id.btnRequestHistory, R.id.btnApprovalHistory, R.id.btnSummary, R.id.btnLeaveLog};
        Class<?>[] screens = {ActivityWorkflowCuti.class, ActivityWorkflowIjin.class, OverTimeActivity.class,
                BiayaDinasActivity.class, ActivityWorkflowApproval.class, ActivityWorkflowRequestHistory.class,
                ActivityWorkflowApprovalHistory.class, ActivityWorkflowSummary.class, ActivityLeaveBalanceLog.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], tap(home, buttons[i]).getClass());
        }

        int[] tabs = {R.id.nav_reimbursement, R.id.nav_absence, R.id.nav_checkin, R.id.nav_more, R.id.nav_workflow};
        Class<?>[] tabScreens = {ActivityReimbursement.class, absensi.class, ActivityCheckin.class,
                ActivityMore.class, ActivityWorkflow.class};
        Activity current = home;
        for (int i = 0; i < tabs.length; i++) {
            // Each tab is tapped on the screen the previous tab opened, so every screen's tab bar
            // is used, ending back at home.
            Activity next = tap(current, tabs[i]);
            assertEquals(tabScreens[i], next.getClass());
            current = next;
        }
    }
}
