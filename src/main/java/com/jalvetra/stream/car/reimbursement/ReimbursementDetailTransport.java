/*
 * One transport detail line: a destination range, customer and project name lists that start
 * empty, and destination and parking amounts that may be null.
 */
package com.jalvetra.stream.car.reimbursement;

import java.util.ArrayList;

public class ReimbursementDetailTransport {
    public String rangeDestination;
    public ArrayList<String> customerName = new ArrayList<>();
    public ArrayList<String> projectName = new ArrayList<>();
    public Integer amountDestination;
    public Integer amountParkir;
}
