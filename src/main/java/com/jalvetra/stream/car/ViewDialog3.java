package com.jalvetra.stream.car;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * One-button result dialog (ticket numbers) with the alert3 layout. Callers replace the
 * dialogButton listener to leave the screen; by default it only dismisses.
 */
public class ViewDialog3 {

    public Button dialogButton;

    public void showDialog(Activity activity, String msg){

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert3);
        // Only the button closes it, so the caller's listener always runs.
        dialog.setCancelable(false);

        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
