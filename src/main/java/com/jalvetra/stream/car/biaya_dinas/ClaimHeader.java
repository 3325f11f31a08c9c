/*
 * Plain field holder for a claim's header values, with a list of ClaimDetail lines, a numeric
 * total and an update flag; it carries no logic of its own.
 */
package com.jalvetra.stream.car.biaya_dinas;

import java.util.ArrayList;

class ClaimHeader {
    String UserID;
    String  	Purpose;
    String  	StartDate;
    String  	EndDate;
    String  	Destination;
    String  	ProjectName;
    String  	CustomerName;
    String  	Description;
    String  	Assessment;
    String 	Difference;
    String  	TotalDays;
    Double  	TotalClaim;
    String  	RefSeqNo;
    ArrayList<ClaimDetail> 	BusinessTripClaimDetail;
    Boolean  	FlagUpdate;

    }
