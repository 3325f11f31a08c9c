/*
 * The header of a transport reimbursement claim, with its claim, employee, supervisor, currency
 * and amount fields plus its photos and transport detail lines; the fields have package access.
 */
package com.jalvetra.stream.car.reimbursement;

import java.util.List;

public class ReimbursementHeaderTransport {
    String claim_date;
    String employee_id;
    String employeeNIK;
    String direct_supenor_id;
    String reimbursement_type;
    String customerName;
    String projectName;
    String currency_code;
    String paidAmount;
    String amount;
    String receipt_date;
    String remarks;
    Integer seq_no;
    Photo[] Photo;
    List<ReimbursementDetailTransport> ReimbursementTransport;
}
