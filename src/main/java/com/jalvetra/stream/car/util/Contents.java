/*
 * Static helpers that screens call from onCreate with their root view. initTitleBar and
 * initNavigation look up the shared title bar and bottom bar by id and skip any part a layout
 * lacks. Navigation keeps three parallel arrays indexed by the tab numbers from Data, records the
 * target's title in PageHelper and replaces the current screen with the new one. The other helpers
 * toggle password masking, open ShowFullImage2 and write debug logs.
 */
package com.jalvetra.stream.car.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.absensi.absensi;
import com.jalvetra.stream.car.checkin.ActivityCheckin;
import com.jalvetra.stream.car.more.ActivityMore;
import com.jalvetra.stream.car.reimbursement.ActivityReimbursement;
import com.jalvetra.stream.car.workflow.ActivityWorkflow;

/** Screen parts that every screen shares: the title bar, the bottom navigation and the image viewer. */
public class Contents {

    public static void Log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        android.util.Log.d(tag, String.valueOf(msg));
    }

    /** Fills the included title bar; a screen that is not a tab gets a back arrow that closes it. */
    public static void initTitleBar(final Activity activity, View root, String title, boolean isTab) {
        TextView text = (TextView) root.findViewById(R.id.title_bar_text);
        // A layout without the included title bar is left unchanged instead of failing.
        if (text != null) {
            text.setText(title);
        }
        ImageView back = (ImageView) root.findViewById(R.id.title_bar_back);
        if (back != null) {
            // Tabs hide the arrow, but the click listener is attached either way.
            back.setVisibility(isTab ? View.GONE : View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        }
    }

    /** Sets up the bottom navigation: the current tab is marked, the others open their screen. */
    public static void initNavigation(final Activity activity, View root, final int current) {
        // ids, screens and titles are parallel: index i is one tab and must equal the Data tab
        // constant passed as current, so a new tab means extending all three arrays in the same
        // order.
        int[] ids = {R.id.nav_workflow, R.id.nav_reimbursement, R.id.nav_absence, R.id.nav_checkin, R.id.nav_more};
        final Class<?>[] screens = {ActivityWorkflow.class, ActivityReimbursement.class, absensi.class,
                ActivityCheckin.class, ActivityMore.class};
        final String[] titles = {"workflow", "reimbursement", "absence", "checkin", "more"};
        for (int i = 0; i < ids.length; i++) {
            TextView tab = (TextView) root.findViewById(ids[i]);
            if (tab == null) {
                continue;
            }
            final int index = i;
            // Only the tab whose index equals current is marked; a current outside 0 to 4 marks
            // none.
            tab.setSelected(i == current);
            tab.setTextColor(ContextCompat.getColor(activity, i == current ? R.color.colorPrimary : R.color.gray));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tab already shown does nothing, so the screen is not restarted.
                    if (index == current) {
                        return;
                    }
                    // Set before the new screen starts; for example, index 3 stores "checkin" and
                    // opens ActivityCheckin.
                    PageHelper.pageTitle = titles[index];
                    Intent intent = new Intent(activity, screens[index]);
                    // When the target is already in the task, CLEAR_TOP removes the screens above
                    // it; finishing this screen afterwards keeps tab switches from piling up on
                    // the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                    activity.finish();
                }
            });
        }
    }

    /** Shows or hides the password typed so far. */
    public static void setVisibility(Activity activity, ImageView toggle, EditText password) {
        // The toggle's selected flag holds the state: unselected means masked, so the first tap
        // reveals the text.
        boolean show = !toggle.isSelected();
        toggle.setSelected(show);
        password.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor back after the last character once the transformation has changed.
        password.setSelection(password.getText().length());
    }

    /** Opens a Base64 picture full screen. */
    public static void showFullImage(Activity activity, String base64) {
        Intent intent = new Intent(activity, ShowFullImage2.class);
        // ShowFullImage2 reads the picture from this same extra key.
        intent.putExtra("strPhoto1", base64);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
