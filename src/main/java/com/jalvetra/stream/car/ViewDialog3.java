package com.jalvetra.stream.car;

/**
 * One-button result dialog (ticket numbers). Callers replace the dialogButton listener to leave the
 * screen; by default it only dismisses.
 */
public class ViewDialog3 extends ViewDialog {
}
