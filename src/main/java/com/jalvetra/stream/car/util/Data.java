/*
 * Static holder of the service address, the shared key text, the tab numbers and the preference
 * keys, with helpers over a private preferences file named "Data" and two formatters. save and
 * load must use the same key constant, and load gives "" for a key never saved. The formatters
 * never throw: bad input falls back to "0" or to the input itself.
 */
package com.jalvetra.stream.car.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The service settings, the keys of the values kept in its own preferences file, and shared formatting. */
public class Data {

    /**
     * Callers append the endpoint directly, as in "update?method=updateuser", so the address must
     * keep its trailing slash.
     */
    public static final String BASE_URL = "http://hrservice.jalvetra.example/api/";
    /**
     * The text that INTIKOMCRYYPT turns into the AES key; it must match the service's, or neither
     * side can read the other's payloads.
     */
    public static final String ENCRY = "J4lv3tr4-Str34m-C4r";
    public static final String ERROR_CONNECTION = "Internet connection appears to be offline";
    public static final int rowsPerPage = 100;

    // Tabs of the bottom navigation.
    public static final int workflow = 0;
    /**
     * These numbers are indexes into the arrays of Contents.initNavigation and are passed there as
     * current, so their order must follow those arrays.
     */
    public static final int reimbursement = 1;
    public static final int absence = 2;
    public static final int checkin = 3;
    public static final int more = 4;

    // Keys of the stored values. Sign-in also writes userId and the profile into "MyPref" (read there
    // directly; log-out clears it).
    public static final String responseProfile = "responseProfile";
    public static final String userId = "userId";
    public static final String FullName = "FullName";
    public static final String Division = "Division";
    public static final String DirectSuperiorID = "DirectSuperiorID";
    public static final String DirectSuperiorName = "DirectSuperiorName";
    public static final String superiorDeviceID = "superiorDeviceID";
    public static final String superiorEmail = "superiorEmail";
    public static final String Password = "Password";
    public static final String strPhoto = "strPhoto";
    public static final String EmployeeID = "EmployeeID";
    public static final String CompanyCode = "CompanyCode";
    public static final String join_date = "join_date";
    public static final String Phone = "Phone";
    public static final String Address = "Address";
    public static final String Email = "Email";
    public static final String Rank_Code = "Rank_Code";
    public static final String Posision_Code = "Posision_Code";
    public static final String Imei = "Imei";
    public static final String hari = "hari";
    public static final String bulan = "bulan";
    public static final String tahun = "tahun";

    private static SharedPreferences preferences(Context context) {
        // Every call reaches the same private file through the application context, so any Context
        // can be passed.
        return context.getApplicationContext().getSharedPreferences("Data", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        // apply writes to disk in the background, but load sees the new value at once.
        preferences(context).edit().putString(key, value).apply();
    }

    /** The stored value, or "" when there is none. */
    public static String load(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    /** Whole-number amount with thousands separators: "1250000.0" gives "1,250,000". */
    public static String formatAmount(String amount) {
        try {
            // Locale.US fixes ',' as the grouping sign whatever the device language; with no
            // fraction digits DecimalFormat rounds half-even, so "2.5" gives "2" and "3.5" gives
            // "4".
            return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(Double.parseDouble(amount.trim()));
        } catch (RuntimeException e) {
            // Null, blank and non-numeric text all end here and show as "0".
            return "0";
        }
    }

    /** A service date (yyyy-MM-dd, time optional) as dd-MMM-yyyy; anything else comes back as it is. */
    public static String formatDate(String date) {
        try {
            // Only the first ten characters are parsed, which drops any time part; shorter text
            // throws and comes back unchanged, and null comes back as null.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.substring(0, 10));
            // With Locale.US, MMM is an English three-letter month whatever the device language.
            return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }

    public static String getCurentDate() {
        // Same pattern and locale as the output of formatDate.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
    }
}
