/*
 * Builds a modal dialog with no title from the layout that layout() names, puts msg into its
 * text_dialog view and wires its btn_dialog button to dismiss it. Subclasses change only the
 * layout, which must hold both ids, or the null lookups make showDialog throw.
 */
package com.jalvetra.stream.car;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * One-button message dialog. dialogButton only dismisses unless the caller sets its own listener.
 */
public class ViewDialog {

    /**
     * Assigned again on every showDialog call, so it belongs to the last dialog shown; a caller
     * can replace its listener only after showDialog returns.
     */
    public Button dialogButton;

    public void showDialog(Activity activity, String msg){

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout());
        // Back and outside taps cannot close it, so the button is the only way out.
        dialog.setCancelable(false);

        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected int layout() {
        return R.layout.alert;
    }
}
