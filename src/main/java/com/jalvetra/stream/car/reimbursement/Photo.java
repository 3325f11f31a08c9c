/*
 * A single photo value held as a string, an element of the transport header's photo array.
 */
package com.jalvetra.stream.car.reimbursement;

public class Photo {
    public String photo;
}
