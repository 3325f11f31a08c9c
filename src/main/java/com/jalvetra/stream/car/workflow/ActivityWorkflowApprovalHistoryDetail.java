/*
 * Shows the detail of one permit request, named by the PermitID, LeaveType and EmpID intent
 * extras, together with up to five photo attachments. onCreate binds the views and starts two GET
 * requests on one shared Volley queue: getPermitData fills the employee, date, note and
 * type-specific fields, and getAttachment decodes the photos into image slots. Each request puts a
 * value passed through INTIKOMCRYYPT.encrypt into the URL. Each expects a quoted JSON wrapper
 * whose Status must be "true" and whose Data field is decrypted and parsed a second time. The
 * LeaveType extra picks one of three layouts: cuti, izin, or a fallback that shows only TipeCuti.
 * getDataLastCuti sends EmpID and TipeCuti, both of which getPermitData sets from its response.
 */
package com.jalvetra.stream.car.workflow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWorkflowApprovalHistoryDetail extends AppCompatActivity {
    /**
     * Shared by every request method. Each call shows loading and hides no_data before queuing,
     * and each callback hides loading again, so the last answer to arrive decides what stays on
     * screen.
     */
    RelativeLayout loading, no_data;
    /**
     * Filled from the permit response. Which of these stay visible depends on the LeaveType branch
     * taken in getPermitData and on the izin flags.
     */
    TextView txt_name, txt_id, txt_type, txt_type_detail, txt_cuti_date, txt_cuti_time, txt_cuti_count, txt_customer, txt_ijin1, txt_ijin2, txt_ganti_off, txt_last_permit, txt_leave_balance, txt_note, txt_approval_note, txt_attachment_label;
    ImageView ivAttachment1, ivAttachment2, ivAttachment3, ivAttachment4, ivAttachment5;
    /**
     * PermitID and LeaveType come only from the intent. EmpID starts from the intent and is
     * overwritten by the response in getPermitData. TipeCuti stays null until the cuti or fallback
     * branch of getPermitData sets it, and getDataLastCuti reads it.
     */
    String PermitID, LeaveType, EmpID, TipeCuti, strEmployeeID;
    LinearLayout layout_ijin, layout_cuti;

    /**
     * Base64 text of each attachment as received, kept so a tap can pass the whole string to
     * Contents.showFullImage. An empty string marks a slot with no photo.
     */
    String strPhoto1, strPhoto2, strPhoto3, strPhoto4, strPhoto5;
    /**
     * Decoded images for the five slots. BitmapFactory.decodeByteArray returns null when the bytes
     * are not an image, and the slot then shows nothing.
     */
    Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;
    /**
     * Created by the first request method that runs, then reused by the others, so one queue and
     * one cache serve the screen. It is stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_approval_history_detail);
        View v = getWindow().getDecorView().getRootView();
        // Sets up the title bar from the window's root view with the title "DETAIL".
        Contents.initTitleBar(this, v, "DETAIL", false);

        loading = (RelativeLayout) findViewById(R.id.loading);
        // Shown before either request is queued, so the screen stays covered until a callback
        // hides it.
        loading.setVisibility(View.VISIBLE);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        txt_attachment_label = (TextView) findViewById(R.id.txt_attachment_label);
        // Stays hidden until getAttachment finds a photo in the first slot.
        txt_attachment_label.setVisibility(View.GONE);
        TextView txt_date = (TextView) findViewById(R.id.txt_date);
        // The date row shows the text returned by Data.getCurentDate, not a value from the
        // response.
        txt_date.setText(Data.getCurentDate());
        layout_ijin = (LinearLayout) findViewById(R.id.layout_ijin);
        layout_cuti = (LinearLayout) findViewById(R.id.layout_cuti);

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_id = (TextView) findViewById(R.id.txt_id);
        txt_type = (TextView) findViewById(R.id.txt_type);
        txt_type_detail = (TextView) findViewById(R.id.txt_type_detail);
        txt_cuti_date = (TextView) findViewById(R.id.txt_cuti_date);
        txt_cuti_time = (TextView) findViewById(R.id.txt_cuti_time);
        txt_cuti_count = (TextView) findViewById(R.id.txt_cuti_count);
        txt_customer = (TextView) findViewById(R.id.txt_customer);
        txt_ijin1 = (TextView) findViewById(R.id.txt_ijin1);
        txt_ijin2 = (TextView) findViewById(R.id.txt_ijin2);
        txt_ganti_off = (TextView) findViewById(R.id.txt_ganti_off);
        txt_last_permit = (TextView) findViewById(R.id.txt_last_permit);
        txt_leave_balance = (TextView) findViewById(R.id.txt_leave_balance);
        txt_note = (TextView) findViewById(R.id.txt_note);
        txt_approval_note = (TextView) findViewById(R.id.txt_approval_note);
        Intent i = getIntent();
        // If the intent is missing, the three fields stay null and the requests below are built
        // from null values.
        if (i != null) {
            PermitID = i.getStringExtra("PermitID");
            LeaveType = i.getStringExtra("LeaveType");
            EmpID = i.getStringExtra("EmpID");
        }

        // The detail request and the attachment request run at the same time and share the loading
        // and no_data views. Either answer hides loading, and a failure in either one shows
        // no_data and the toast, whichever finishes last.
        getPermitData();

        // The five slots keep the visibility the layout gives them until getAttachment's callback
        // sets each one.
        ivAttachment1 = (ImageView) findViewById(R.id.ivAttachment1);
        ivAttachment2 = (ImageView) findViewById(R.id.ivAttachment2);
        ivAttachment3 = (ImageView) findViewById(R.id.ivAttachment3);
        ivAttachment4 = (ImageView) findViewById(R.id.ivAttachment4);
        ivAttachment5 = (ImageView) findViewById(R.id.ivAttachment5);
        getAttachment();

    }

    /**
     * Loads the permit record for PermitID and fills the text views. Control goes encrypt, then
     * GET, then unwrap, decrypt, parse, then a branch on LeaveType, all on the main thread inside
     * the Volley callback.
     */
    private void getPermitData() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        // If encrypt throws GeneralSecurityException, encc stays "" and the request is still sent
        // with an empty value.
        String encc = "";
        String value = PermitID;
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, value);
            // In a query string a '+' is read as a space, so each '+' in the encrypted text is
            // sent as %2B; for example "ab+c=" becomes "ab%2Bc=". Other characters are sent
            // unchanged.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {
        }
        Contents.Log("encc", encc);

        String API = "get?method=getpermitallbypermitid&value=";
        Contents.Log("API", API);

        // The full URL is Data.BASE_URL, then the method query, then the encrypted PermitID as the
        // value parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // The body arrives as a JSON string literal. Removing the escapes and
                            // then the first and last characters turns "{\"Status\":\"true\"}"
                            // (with its outer quotes) into {"Status":"true"}, which JSONObject can
                            // parse.
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("Status");

                            // Only the exact text "true" proceeds. Any other status skips every
                            // field update and shows the no_data view.
                            if (status.equals("true")) {
                                // Data holds encrypted text that must be decrypted before it can
                                // be parsed as JSON.
                                String dataku = jsonObj.getString("Data");
                                Contents.Log("dataku", dataku);
                                try {
                                    // If decrypt throws, dataku keeps the raw Data text. When that
                                    // text is not JSON, the JSONObject constructor below throws
                                    // and the outer catch shows no_data with the toast.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);

                                } catch (GeneralSecurityException e) {
                                }
                                JSONObject data = new JSONObject(dataku);
                                // Android's getString returns the text "null" for a JSON null, so
                                // each field is compared against "null" and shown as "" instead. A
                                // missing key throws JSONException, which skips every later line
                                // of this block.
                                txt_id.setText(data.getString("strEmployeeID").equals("null") ? "" : data.getString("strEmployeeID"));
                                txt_name.setText(data.getString("EmpIDName").equals("null") ? "" : data.getString("EmpIDName"));
                                strEmployeeID = data.getString("strEmployeeID") == null ? "" : data.getString("strEmployeeID");
                                EmpID = data.getString("EmpID").equals("null") ? "" : data.getString("EmpID");

                                // The raw date text goes to Data.formatDate without a "null"
                                // check.
                                String strLeaveDateFrom = Data.formatDate(data.getString("strLeaveDateFrom"));
                                String strLeaveDateTo = Data.formatDate(data.getString("strLeaveDateTo"));
                                // Shows the range as "from s/d to", for example "a s/d b".
                                txt_cuti_date.setText(strLeaveDateFrom + " s/d " + strLeaveDateTo);
                                txt_note.setText(data.getString("Remarks").equals("null") ? "" : data.getString("Remarks"));
                                txt_approval_note.setText(data.getString("ApprvRemarks").equals("null") ? "" : data.getString("ApprvRemarks"));
                                String PermitStatus = data.getString("PermitStatus").equals("null") ? "" : data.getString("PermitStatus");
                                // The two balances fall back to "-" rather than "", so the balance
                                // row is never blank for a JSON null.
                                String LeaveBalance = data.getString("CurrentLeaveBalance").equals("null") ? "-" : data.getString("CurrentLeaveBalance");
                                String LeaveBalanceAfter = data.getString("LeaveBalanceAfter").equals("null") ? "-" : data.getString("LeaveBalanceAfter");
                                String LastCuti = data.getString("strLastPermit").equals("null") ? "" : data.getString("strLastPermit");
                                // Needs the LeaveType extra. A null value throws
                                // NullPointerException, which the catch below does not cover.
                                txt_type.setText(LeaveType.toUpperCase());
                                // The cuti layout shows dates, count, type detail, last permit and
                                // balance, and hides the time row and the izin rows.
                                if (LeaveType.toUpperCase().equalsIgnoreCase("cuti")) {
                                    txt_last_permit.setText(LastCuti);
                                    // The status is lowercased before the test. "Approved" becomes
                                    // "approved", which contains "approve", so the balance after
                                    // the leave is shown; any status without that text shows the
                                    // current balance.
                                    if (!PermitStatus.toLowerCase().contains("approve"))
                                        txt_leave_balance.setText(LeaveBalance);
                                    else
                                        txt_leave_balance.setText(LeaveBalanceAfter);
                                    txt_cuti_time.setVisibility(View.GONE);
                                    layout_ijin.setVisibility(View.GONE);
                                    String count = data.getString("WaktuCuti").equals("null") ? "" : data.getString("WaktuCuti");
                                    txt_cuti_count.setText(count);
                                    // Stored in the field as well as shown, because
                                    // getDataLastCuti builds its value from TipeCuti.
                                    TipeCuti = data.getString("TipeCuti").equals("null") ? "" : data.getString("TipeCuti");
                                    txt_type_detail.setText(TipeCuti);



                                } else if (LeaveType.toUpperCase().equalsIgnoreCase("izin")) {
                                    txt_type_detail.setVisibility(View.GONE);
                                    txt_cuti_count.setVisibility(View.GONE);
                                    layout_cuti.setVisibility(View.GONE);
                                    txt_customer.setVisibility(View.GONE);
                                    txt_ganti_off.setVisibility(View.GONE);
                                    // The time range uses "" for a JSON null, so a missing end
                                    // shows as "from s/d ".
                                    String timeFrom = data.getString("strLeaveTimeFrom").equals("null") ? "" : data.getString("strLeaveTimeFrom");
                                    String timeTo = data.getString("strLeaveTimeTo").equals("null") ? "" : data.getString("strLeaveTimeTo");
                                    txt_cuti_time.setText(timeFrom + " s/d " + timeTo);

                                    // The flags are read as raw text and compared with "true". A
                                    // JSON true reads as "true"; false, null or any other text
                                    // counts as not set. A missing key throws JSONException.
                                    String absen_masuk = data.getString("TidakMelakukanAbsenMasuk");
                                    String customer = data.getString("CustomerName");
                                    String absen_keluar = data.getString("TidakMelakukanAbsenKeluar");
                                    String datang_terlambat = data.getString("DatangTerlambat");
                                    String pulang_duluan = data.getString("PulangLebihDahulu");
                                    String tidak_hadir = data.getString("TidakHadir");
                                    String keluar_kantor = data.getString("IjinKeluarKantor");
                                    String ganti_off = data.getString("GantiOff");
                                    // The date goes to Data.formatDate only when it is not empty,
                                    // so formatDate never receives "".
                                    String tanggal_ganti_off = data.getString("strTanggalGantiOff").equals("null") ? "" : data.getString("strTanggalGantiOff");
                                    if (!tanggal_ganti_off.equals(""))
                                        tanggal_ganti_off = Data.formatDate(tanggal_ganti_off);


                                    // Two label slots are filled: txt_ijin1 gets the first set
                                    // flag and txt_ijin2 gets the next one checked. Further set
                                    // flags are not shown. For example, with absen_masuk,
                                    // absen_keluar and datang_terlambat all "true", the slots read
                                    // "Tidak Melakukan Absen Masuk" and "Datang Terlambat", and
                                    // the absen keluar flag is not shown.
                                    if (absen_masuk.equals("true")) {
                                        // The customer row is shown only in the two attendance
                                        // branches, absen masuk and absen keluar.
                                        txt_customer.setVisibility(View.VISIBLE);
                                        txt_customer.setText(customer);
                                        txt_ijin1.setText("Tidak Melakukan Absen Masuk");
                                        // Under absen_masuk the second slot tests datang_terlambat
                                        // before absen_keluar, so datang_terlambat wins when both
                                        // are set.
                                        if (datang_terlambat.equals("true")) {
                                            txt_ijin2.setText("Datang Terlambat");
                                        } else if (absen_keluar.equals("true")) {
                                            txt_ijin2.setText("Tidak Melakukan Absen Keluar");
                                        } else if (pulang_duluan.equals("true")) {
                                            txt_ijin2.setText("Pulang Lebih Dahulu");
                                        } else if (keluar_kantor.equals("true")) {
                                            txt_ijin2.setText("Dinas Dalam Kota");
                                        } else if (tidak_hadir.equals("true")) {
                                            // TipeCuti picks the label. "TSD" gives one label,
                                            // "WFH" or "" gives "Work From Home", and any other
                                            // text, including "null" from a JSON null, gives
                                            // "Sakit Dengan Surat Dokter".
                                            if (data.getString("TipeCuti").equals("TSD"))
                                                txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                            else if (data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals(""))
                                                txt_ijin2.setText("Work From Home");
                                            else
                                                txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                        } else if (ganti_off.equals("true")) {
                                            // The ganti off choice shows its formatted date and
                                            // hides the time row, in every branch where it
                                            // appears.
                                            txt_ijin2.setText("Izin Khusus HRD");
                                            txt_ganti_off.setVisibility(View.VISIBLE);
                                            txt_ganti_off.setText(tanggal_ganti_off);
                                            txt_cuti_time.setVisibility(View.GONE);
                                        } else {
                                            // No further flag is set, so the second slot is hidden
                                            // rather than left with its layout text.
                                            txt_ijin2.setVisibility(View.GONE);
                                        }
                                    } else if (absen_keluar.equals("true")) {
                                        // Same pattern as absen masuk, but absen_keluar cannot be
                                        // the second slot here because it already fills the first.
                                        txt_customer.setVisibility(View.VISIBLE);
                                        txt_customer.setText(customer);
                                        txt_ijin1.setText("Tidak Melakukan Absen Keluar");
                                        if (datang_terlambat.equals("true")) {
                                            txt_ijin2.setText("Datang Terlambat");
                                        } else if (pulang_duluan.equals("true")) {
                                            txt_ijin2.setText("Pulang Lebih Dahulu");
                                        } else if (keluar_kantor.equals("true")) {
                                            txt_ijin2.setText("Dinas Dalam Kota");
                                        } else if (tidak_hadir.equals("true")) {
                                            if (data.getString("TipeCuti").equals("TSD"))
                                                txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                            else if (data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals(""))
                                                txt_ijin2.setText("Work From Home");
                                            else
                                                txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                        } else if (ganti_off.equals("true")) {
                                            txt_ijin2.setText("Izin Khusus HRD");
                                            txt_ganti_off.setVisibility(View.VISIBLE);
                                            txt_ganti_off.setText(tanggal_ganti_off);
                                            txt_cuti_time.setVisibility(View.GONE);
                                        } else {
                                            txt_ijin2.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Neither attendance flag is set, so the customer row
                                        // stays hidden. The first slot takes the first set flag in
                                        // the order datang_terlambat, pulang_duluan,
                                        // keluar_kantor, tidak_hadir, ganti_off.
                                        if (datang_terlambat.equals("true")) {
                                            txt_ijin1.setText("Datang Terlambat");
                                            if (pulang_duluan.equals("true")) {
                                                txt_ijin2.setText("Pulang Lebih Dahulu");
                                            } else if (keluar_kantor.equals("true")) {
                                                txt_ijin2.setText("Dinas Dalam Kota");
                                            } else if (tidak_hadir.equals("true")) {
                                                if (data.getString("TipeCuti").equals("TSD"))
                                                    txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                                else if (data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals(""))
                                                    txt_ijin2.setText("Work From Home");
                                                else
                                                    txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                            } else if (ganti_off.equals("true")) {
                                                txt_ijin2.setText("Izin Khusus HRD");
                                                txt_ganti_off.setVisibility(View.VISIBLE);
                                                txt_ganti_off.setText(tanggal_ganti_off);
                                                txt_cuti_time.setVisibility(View.GONE);
                                            } else {
                                                txt_ijin2.setVisibility(View.GONE);
                                            }
                                        } else if (pulang_duluan.equals("true")) {
                                            txt_ijin1.setText("Pulang Lebih Dahulu");
                                            if (keluar_kantor.equals("true")) {
                                                txt_ijin2.setText("Dinas Dalam Kota");
                                            } else if (tidak_hadir.equals("true")) {
                                                if (data.getString("TipeCuti").equals("TSD"))
                                                    txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                                else if (data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals(""))
                                                    txt_ijin2.setText("Work From Home");
                                                else
                                                    txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                            } else if (ganti_off.equals("true")) {
                                                txt_ijin2.setText("Izin Khusus HRD");
                                                txt_ganti_off.setVisibility(View.VISIBLE);
                                                txt_ganti_off.setText(tanggal_ganti_off);
                                                txt_cuti_time.setVisibility(View.GONE);
                                            } else {
                                                txt_ijin2.setVisibility(View.GONE);
                                            }
                                        } else if (keluar_kantor.equals("true")) {
                                            txt_ijin1.setText("Dinas Dalam Kota");
                                            if (tidak_hadir.equals("true")) {
                                                if (data.getString("TipeCuti").equals("TSD"))
                                                    txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                                else if (data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals(""))
                                                    txt_ijin2.setText("Work From Home");
                                                else
                                                    txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                            } else if (ganti_off.equals("true")) {
                                                txt_ijin2.setText("Izin Khusus HRD");
                                                txt_ganti_off.setVisibility(View.VISIBLE);
                                                txt_ganti_off.setText(tanggal_ganti_off);
                                                txt_cuti_time.setVisibility(View.GONE);
                                            } else {
                                                txt_ijin2.setVisibility(View.GONE);
                                            }
                                        } else if (tidak_hadir.equals("true")) {
                                            // Same TipeCuti mapping as above, here written into
                                            // the first slot.
                                            if (data.getString("TipeCuti").equals("TSD"))
                                                txt_ijin1.setText("Sakit Tanpa Surat Dokter");
                                            else if (data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals(""))
                                                txt_ijin1.setText("Work From Home");
                                            else
                                                txt_ijin1.setText("Sakit Dengan Surat Dokter");
                                            // The time row is hidden whenever tidak_hadir fills
                                            // the first slot.
                                            txt_cuti_time.setVisibility(View.GONE);

                                            if (ganti_off.equals("true")) {
                                                txt_ijin2.setText("Izin Khusus HRD");
                                                txt_ganti_off.setVisibility(View.VISIBLE);
                                                txt_ganti_off.setText(tanggal_ganti_off);
                                                txt_cuti_time.setVisibility(View.GONE);
                                            } else {
                                                txt_ijin2.setVisibility(View.GONE);
                                            }
                                        } else if (ganti_off.equals("true")) {
                                            // Only the ganti off flag is set, so it fills the
                                            // first slot and the second slot is hidden.
                                            txt_ijin1.setText("Izin Khusus HRD");
                                            txt_ijin2.setVisibility(View.GONE);
                                            txt_ganti_off.setVisibility(View.VISIBLE);
                                            txt_ganti_off.setText(tanggal_ganti_off);
                                            txt_cuti_time.setVisibility(View.GONE);
                                        } else {
                                            // Shown when none of the seven flags reads "true".
                                            txt_ijin1.setText("Travel Expense");
                                        }
                                    }
                                } else {
                                    // Any other LeaveType hides the cuti and izin extras and shows
                                    // only TipeCuti in the first slot.
                                    txt_type_detail.setVisibility(View.GONE);
                                    txt_cuti_count.setVisibility(View.GONE);
                                    layout_cuti.setVisibility(View.GONE);
                                    txt_customer.setVisibility(View.GONE);
                                    txt_ganti_off.setVisibility(View.GONE);
                                    TipeCuti = data.getString("TipeCuti").equals("null") ? "" : data.getString("TipeCuti");
                                    txt_ijin1.setText(TipeCuti);
                                    txt_cuti_time.setVisibility(View.GONE);
                                    txt_ijin2.setVisibility(View.GONE);
                                }

                                // Loading is hidden only after every field is set. If an exception
                                // stops the block midway, the catch hides it instead, and the
                                // views filled so far keep their new text.
                                loading.setVisibility(View.GONE);

                            } else {
                                // A non-"true" status shows no_data without a toast, unlike the
                                // catch and error paths.
                                loading.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            // JSONException covers bad JSON or a missing key.
                            // StringIndexOutOfBoundsException comes from substring when the body
                            // is shorter than two characters: a one-character body gives
                            // substring(1, 0). A two-character body gives "", which fails as JSON
                            // instead.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley reports network and HTTP failures here, and no response text is
                        // parsed.
                        Log.e("run", "Error! Please Try Again");
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }) {

        };

        // Every call of this screen goes through one request queue. Volley may answer a GET from a
        // cached reply keyed by URL, so the cache is cleared right after queuing to keep a later
        // visit from reusing a stored reply.
        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Fetches the last request and the leave balance for EmpID and TipeCuti. It needs
     * getPermitData to have run first to set both. With EmpID "E1" and TipeCuti "X" the plain
     * value is "E1|X"; a TipeCuti still null gives "E1|null".
     */
    private void getDataLastCuti() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String encc = "";
        String value = EmpID + "|" + TipeCuti;
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, value);
            // Same '+' escaping as in getPermitData.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {
        }
        Contents.Log("encc", encc);

        // Same URL layout as getPermitData, with a different method name.
        String API = "get?method=getdetailpermitlastrequest&value=";
        Contents.Log("API", API);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {

                            // Same unwrapping of the quoted JSON body as in getPermitData.
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("Status");

                            if (status.equals("true")) {
                                String dataku = jsonObj.getString("Data");
                                Contents.Log("dataku", dataku);
                                try {
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);

                                } catch (GeneralSecurityException e) {
                                }
                                JSONObject data = new JSONObject(dataku);
                                // LeaveBalance falls back to "", so a JSON null shows as " Hari".
                                String LeaveBalance = data.getString("LeaveBalance").equals("null") ? "" : data.getString("LeaveBalance");
                                String LastCuti = data.getString("strLeaveDateFrom").equals("null") ? "" : data.getString("strLeaveDateFrom");
                                // Overwrites the last-permit and balance text that the cuti branch
                                // of getPermitData sets, whichever answer arrives later.
                                txt_last_permit.setText(LastCuti);
                                txt_leave_balance.setText(LeaveBalance + " Hari");
                                loading.setVisibility(View.GONE);

                            } else {
                                // A non-"true" status only hides loading. no_data is not shown on
                                // this path.
                                loading.setVisibility(View.GONE);
                            }

                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            // Same failure handling as getPermitData: loading is hidden, no_data
                            // is shown and the connection toast appears.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("run", "Error! Please Try Again");
                        // The network error path also shows no_data and the toast.
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }) {

        };

        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Loads up to five Base64 photos for PermitID into the five slots. A tap on a filled slot
     * opens the full image.
     */
    private void getAttachment() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String encc = "";
        String value = PermitID;
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, value);
            // Same '+' escaping as the other requests.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {
        }
        Contents.Log("encc", encc);

        String API = "get?method=getphotodetailworkflowbypermitid&value=";
        Contents.Log("API", API);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // Same quoted-body unwrapping as the other requests.
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("Status");

                            if (status.equals("true")) {
                                String dataku = jsonObj.getString("Data");
                                Contents.Log("dataku", dataku);
                                try {
                                    // If decrypt fails, the raw Data text is parsed as JSON and
                                    // the outer catch handles a failure.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);

                                } catch (GeneralSecurityException e) {
                                }
                                JSONObject data = new JSONObject(dataku);
                                // isNull is true for both a missing key and a JSON null, so either
                                // becomes "". get().toString() also accepts a value that is not a
                                // string.
                                strPhoto1 = data.isNull("strphoto1") ? "" : data.get("strphoto1").toString();
                                strPhoto2 = data.isNull("strphoto2") ? "" : data.get("strphoto2").toString();
                                strPhoto3 = data.isNull("strphoto3") ? "" : data.get("strphoto3").toString();
                                strPhoto4 = data.isNull("strphoto4") ? "" : data.get("strphoto4").toString();
                                strPhoto5 = data.isNull("strphoto5") ? "" : data.get("strphoto5").toString();

                                if (!strPhoto1.equals("")) {
                                    // The attachment label is shown only when the first slot has a
                                    // photo.
                                    txt_attachment_label.setVisibility(View.VISIBLE);
                                    // Base64.DEFAULT decoding, then a bitmap decode of the
                                    // resulting bytes. The slot shows the bitmap, or nothing if
                                    // the bytes do not form an image.
                                    byte[] decodedString = Base64.decode(strPhoto1, Base64.DEFAULT);
                                    bitmap1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    ivAttachment1.setImageBitmap(bitmap1);
                                    ivAttachment1.setVisibility(View.VISIBLE);
                                    ivAttachment1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The listener reads the strPhoto1 field when tapped,
                                            // so it passes the string stored by the latest
                                            // response.
                                            Contents.showFullImage(ActivityWorkflowApprovalHistoryDetail.this, strPhoto1);
                                        }
                                    });
                                } else {
                                    // INVISIBLE keeps the empty slot's space, so the filled slots
                                    // keep their positions. With photos only in slots 1 and 3,
                                    // slot 2 stays as a blank gap.
                                    ivAttachment1.setVisibility(View.INVISIBLE);
                                }

                                if (!strPhoto2.equals("")) {
                                    byte[] decodedString = Base64.decode(strPhoto2, Base64.DEFAULT);
                                    bitmap2 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    ivAttachment2.setImageBitmap(bitmap2);
                                    ivAttachment2.setVisibility(View.VISIBLE);
                                    ivAttachment2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Contents.showFullImage(ActivityWorkflowApprovalHistoryDetail.this, strPhoto2);
                                        }
                                    });
                                } else {
                                    ivAttachment2.setVisibility(View.INVISIBLE);
                                }

                                if (!strPhoto3.equals("")) {
                                    byte[] decodedString = Base64.decode(strPhoto3, Base64.DEFAULT);
                                    bitmap3 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    ivAttachment3.setImageBitmap(bitmap3);
                                    ivAttachment3.setVisibility(View.VISIBLE);
                                    ivAttachment3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Contents.showFullImage(ActivityWorkflowApprovalHistoryDetail.this, strPhoto3);
                                        }
                                    });
                                } else {
                                    ivAttachment3.setVisibility(View.INVISIBLE);
                                }

                                if (!strPhoto4.equals("")) {
                                    byte[] decodedString = Base64.decode(strPhoto4, Base64.DEFAULT);
                                    bitmap4 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    ivAttachment4.setImageBitmap(bitmap4);
                                    ivAttachment4.setVisibility(View.VISIBLE);
                                    ivAttachment4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Contents.showFullImage(ActivityWorkflowApprovalHistoryDetail.this, strPhoto4);
                                        }
                                    });
                                } else {
                                    ivAttachment4.setVisibility(View.INVISIBLE);
                                }

                                if (!strPhoto5.equals("")) {
                                    byte[] decodedString = Base64.decode(strPhoto5, Base64.DEFAULT);
                                    bitmap5 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    ivAttachment5.setImageBitmap(bitmap5);
                                    ivAttachment5.setVisibility(View.VISIBLE);
                                    ivAttachment5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Contents.showFullImage(ActivityWorkflowApprovalHistoryDetail.this, strPhoto5);
                                        }
                                    });
                                } else {
                                    ivAttachment5.setVisibility(View.INVISIBLE);
                                }

                                // When all five slots are empty they are collapsed with GONE, so
                                // no blank row of slots remains.
                                if (strPhoto1.equals("") && strPhoto2.equals("") && strPhoto3.equals("") && strPhoto4.equals("") && strPhoto5.equals("")) {
                                    ivAttachment1.setVisibility(View.GONE);
                                    ivAttachment2.setVisibility(View.GONE);
                                    ivAttachment3.setVisibility(View.GONE);
                                    ivAttachment4.setVisibility(View.GONE);
                                    ivAttachment5.setVisibility(View.GONE);
                                }

                                // Hides loading even if the getPermitData answer has not arrived
                                // yet. That request's own callback hides it again when it lands.
                                loading.setVisibility(View.GONE);
                            } else {
                                // With a non-"true" status no attachment slot is shown.
                                ivAttachment1.setVisibility(View.GONE);
                                ivAttachment2.setVisibility(View.GONE);
                                ivAttachment3.setVisibility(View.GONE);
                                ivAttachment4.setVisibility(View.GONE);
                                ivAttachment5.setVisibility(View.GONE);
                                loading.setVisibility(View.GONE);
                            }

                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            // A parse failure here also shows no_data and the toast, even if
                            // getPermitData has already filled the detail.
                            loading.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("run", "Error! Please Try Again");
                        // A network failure of the attachment request shows no_data over the
                        // screen like the other requests do.
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }) {

        };

        // Called from onCreate after getPermitData, so the queue already exists here and both
        // requests share it.
        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's cache and network dispatchers so pending requests stop being processed
        // after the screen closes. The null check covers a queue that was never created.
        if (requestQueue != null) { requestQueue.stop(); }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without returning a result.
        finish();
        // Called right after finish so the closing activity plays no exit animation.
        overridePendingTransition(0,0);
    }
}
