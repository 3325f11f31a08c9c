/*
 * Shows a modal two-button message built from the alert2 layout, with no title bar and no closing
 * by the back key or outside touches. Each showDialog call creates a new Dialog and overwrites the
 * public fields, so callers can reach the latest dialog and its buttons afterwards.
 */
package com.jalvetra.stream.car;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ViewDialog2 {

    public Dialog dialog;
    public Button dialogNegative;
    public Button dialogPositive;

    public void showDialog(Activity activity, String msg){

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert2);
        dialog.setCancelable(false);

        // set the custom dialog components - text and buttons
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        // Both buttons only dismiss the dialog here; a caller can attach other actions through
        // dialogNegative and dialogPositive once showDialog has returned.
        dialogNegative = (Button) dialog.findViewById(R.id.btn_negative);
        dialogPositive = (Button) dialog.findViewById(R.id.btn_positive);
        // if button is clicked, close the custom dialog
        dialogNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
