/*
 * Sets up the medical screen: inflates activity_medical, then hands the window's root view, the
 * title "MEDICAL" and the flag true to Contents.initTitleBar.
 */
package com.jalvetra.stream.car.medical;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.util.Contents;

public class ActivityMedical extends AppCompatActivity {

    @Override

        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical);

        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this,view,"MEDICAL", true);
    }
    }
