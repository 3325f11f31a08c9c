/*
 * Plain field holder for one claim line, with no logic or validation of its own.
 */
package com.jalvetra.stream.car.biaya_dinas;

class ClaimDetail {
    String TripDate	;
    String DetailType;
    String Currency;
    Double ExchangeRate;
    Double Amount;
    Double Total;
    String strPhoto;
    String CostCode;

}
