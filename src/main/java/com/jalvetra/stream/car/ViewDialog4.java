/*
 * Everything but the layout, including the dismissing button, comes from ViewDialog.showDialog.
 */
package com.jalvetra.stream.car;

/**
 * The login help dialog: the message is its heading, the alert4 layout holds the help text.
 */
public class ViewDialog4 extends ViewDialog {

    @Override
    protected int layout() {
        return R.layout.alert4;
    }
}
