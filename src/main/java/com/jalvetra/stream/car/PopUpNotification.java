/*
 * Shows a modal message built from the pop_up layout, with no title bar and no closing by the back
 * key or outside touches. Each showDialog call makes a new Dialog and overwrites the public
 * fields, so callers can reach the latest dialog and its buttons after the call.
 */
package com.jalvetra.stream.car;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PopUpNotification {


    public Dialog dialog;
    public Button btnExit;
    public Button btnDone;

    public void showDialog(Activity activity, String msg){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up);
        dialog.setCancelable(false);

        // set the custom dialog components - text and buttons
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        // Both buttons only dismiss the dialog here; a caller can give them other actions by
        // setting new listeners on btnExit and btnDone after showDialog returns.
        btnExit = (Button) dialog.findViewById(R.id.btnExit);
        btnDone = (Button) dialog.findViewById(R.id.btnDone);
        // if button is clicked, close the custom dialog
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
