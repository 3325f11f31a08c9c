/*
 * Home tab. It sets up the shared title bar without a back arrow and the bottom navigation with
 * workflow marked. It then gives each workflow button a listener that starts its screen, taking
 * ids and target classes from two parallel arrays so that a button and its screen share an index.
 */
package com.jalvetra.stream.car.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.biaya_dinas.BiayaDinasActivity;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;

/** The home screen: the workflow tab, with a button for each workflow screen. */
public class ActivityWorkflow extends AppCompatActivity {

    /**
     * Entry i of BUTTONS opens entry i of SCREENS, and the loop runs over BUTTONS.length, so both
     * arrays must grow together in the same order. Every id must exist in activity_workflow, or
     * findViewById returns null and setOnClickListener throws.
     */
    private static final int[] BUTTONS = {R.id.btnCuti, R.id.btnIjin, R.id.btnOvertime, R.id.btnBiayaDinas,
            R.id.btnApproval, R.id.btnRequestHistory, R.id.btnApprovalHistory, R.id.btnSummary, R.id.btnLeaveLog};
    private static final Class<?>[] SCREENS = {ActivityWorkflowCuti.class, ActivityWorkflowIjin.class,
            OverTimeActivity.class, BiayaDinasActivity.class, ActivityWorkflowApproval.class,
            ActivityWorkflowRequestHistory.class, ActivityWorkflowApprovalHistory.class,
            ActivityWorkflowSummary.class, ActivityLeaveBalanceLog.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow);
        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "WORKFLOW", true);
        Contents.initNavigation(this, view, Data.workflow);

        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied into a final local so each listener keeps its own target class.
            final Class<?> screen = SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started without finishing this screen, so back returns here.
                    startActivity(new Intent(ActivityWorkflow.this, screen));
                }
            });
        }
    }
}
