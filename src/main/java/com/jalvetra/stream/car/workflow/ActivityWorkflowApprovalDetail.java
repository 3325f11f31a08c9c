/*
 * Shows one leave or permit request to an approver and sends back an approve or reject decision.
 * On creation it reads the permit ID and leave type from the Intent, then queues two Volley GET
 * lookups on one shared RequestQueue: one fills the detail text fields, the other decodes up to
 * five Base64 photo attachments. Each lookup encrypts its query value with INTIKOMCRYYPT, unwraps
 * the same quoted JSON envelope, decrypts its Data field, and toggles the shared loading and
 * no_data overlays. Confirming approve or reject builds a pipe-separated payload, stores it with
 * the decision type in fields, and runs LoadApproveDataPermit, which PUTs it and closes the screen
 * on success.
 */
package com.jalvetra.stream.car.workflow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching Intent to carry the string extras PermitID and LeaveType, and optionally
 * EmpID. LeaveType is upper-cased both when the detail arrives and when a decision is sent, so it
 * must be present. The layout adapts to LeaveType: cuti shows the leave section, izin the
 * permission reasons, and any other value a reduced form with only TipeCuti as its reason.
 */
public class ActivityWorkflowApprovalDetail extends AppCompatActivity {
    /**
     * Full-screen overlays shared by every request: loading covers the screen while a call is in
     * flight, and no_data is shown when a lookup or the decision fails. Each callback sets them on
     * its own, without knowing about the other requests.
     */
    RelativeLayout loading, no_data;
    /**
     * getPermitData hides layout_ijin for cuti requests and layout_cuti for every other type, so
     * layout_ijin stays for izin and unknown types alike.
     */
    LinearLayout layout_ijin, layout_cuti;

    TextView txt_name, txt_id, txt_type_detail, txt_type, txt_cuti_date, txt_cuti_time, txt_cuti_count,
    txt_ijin1, txt_ijin2, txt_last_permit, txt_leave_balance, txt_ganti_off, txt_note, txt_customer, txt_attachment_label,
    txt_total_ijin;
    /**
     * Approver's remark. It is prefilled from ApprvRemarks and sent as the fourth pipe-separated
     * field of the decision, and reject refuses to send while it is empty.
     */
    EditText txt_approval_note;
    /**
     * Five fixed attachment slots, filled in order from strphoto1 to strphoto5 by getAttachment.
     */
    ImageView ivAttachment1, ivAttachment2, ivAttachment3, ivAttachment4, ivAttachment5;

    /**
     * PermitID and LeaveType come from the Intent. EmpID starts from the Intent and is replaced by
     * the server value in getPermitData. The strPhoto fields keep each attachment's Base64 text so
     * the tap handlers can open the full image later.
     */
    String PermitID, LeaveType, EmpID, TipeCuti, strEmployeeID, strPhoto1, strPhoto2, strPhoto3, strPhoto4, strPhoto5;
    /**
     * Raw body of the decision PUT. doInBackground writes it on the background thread and
     * onPostExecute reads it on the main thread; if the request throws, it keeps its previous
     * value, which is null on first use.
     */
    private String response;

    /**
     * Bitmaps decoded from the attachment strings. BitmapFactory returns null for bytes it cannot
     * decode, and that null is still set on a slot that is made visible.
     */
    Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;

    /**
     * Logged-in user's ID, loaded from Data in onCreate and appended as the last field of every
     * decision payload.
     */
    String userID;
    /**
     * Set by the confirm handlers just before LoadApproveDataPermit runs. type is Approve or
     * Reject and picks the messages in onPostExecute, while valueEncrypt is the plain payload the
     * task encrypts; both must stay unchanged until the task finishes.
     */
    private String type, valueEncrypt;
    /**
     * Created by the first lookup, reused by every later one, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_approval_detail);

        View v = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, v, "DETAIL", false);

        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        TextView txt_date = (TextView) findViewById(R.id.txt_date);
        // The header date comes from Data.getCurentDate and is set before any lookup, so it does
        // not depend on the permit response.
        txt_date.setText(Data.getCurentDate());

        layout_ijin     = (LinearLayout) findViewById(R.id.layout_ijin);
        layout_cuti     = (LinearLayout) findViewById(R.id.layout_cuti);

        txt_attachment_label    = (TextView) findViewById(R.id.txt_attachment_label);
        txt_name            = (TextView) findViewById(R.id.txt_name);
        txt_id              = (TextView) findViewById(R.id.txt_id);
        txt_type            = (TextView) findViewById(R.id.txt_type);
        txt_total_ijin      = (TextView) findViewById(R.id.totalRequestIjin);
        txt_type_detail     = (TextView) findViewById(R.id.txt_type_detail);
        txt_cuti_date       = (TextView) findViewById(R.id.txt_cuti_date);
        txt_cuti_time       = (TextView) findViewById(R.id.txt_cuti_time);
        txt_cuti_count      = (TextView) findViewById(R.id.txt_cuti_count);
        txt_customer        = (TextView) findViewById(R.id.txt_customer);
        txt_ijin1           = (TextView) findViewById(R.id.txt_ijin1);
        txt_ijin2           = (TextView) findViewById(R.id.txt_ijin2);
        txt_ganti_off       = (TextView) findViewById(R.id.txt_ganti_off);
        txt_last_permit     = (TextView) findViewById(R.id.txt_last_permit);
        txt_leave_balance   = (TextView) findViewById(R.id.txt_leave_balance);
        txt_note            = (TextView) findViewById(R.id.txt_note);
        txt_approval_note   = (EditText) findViewById(R.id.txt_approval_note);

        // The attachment label stays hidden until getAttachment finds a first photo. Photos in
        // slots two to five alone never make it visible.
        txt_attachment_label.setVisibility(View.GONE);

        Intent iin = getIntent();
        // getStringExtra returns null for any extra that was not put on the Intent, so absent
        // extras leave these fields null.
        if(iin != null) {
            PermitID    = iin.getStringExtra("PermitID");
            LeaveType   = iin.getStringExtra("LeaveType");
            EmpID       = iin.getStringExtra("EmpID");
        }
        userID = Data.load(getApplicationContext(), Data.userId);

        // The permit and attachment lookups run at the same time and share the loading overlay.
        // Whichever answers first hides it. Both callbacks arrive on the main thread after onCreate
        // returns, so the views found below are ready by then.
        getPermitData();

        ivAttachment1   = (ImageView) findViewById(R.id.ivAttachment1);
        ivAttachment2   = (ImageView) findViewById(R.id.ivAttachment2);
        ivAttachment3   = (ImageView) findViewById(R.id.ivAttachment3);
        ivAttachment4   = (ImageView) findViewById(R.id.ivAttachment4);
        ivAttachment5   = (ImageView) findViewById(R.id.ivAttachment5);

        // Reuses the RequestQueue that getPermitData has just created, so both lookups run through
        // one queue and one cache.
        getAttachment();

        Button btn_approve = (Button) findViewById(R.id.btn_approve);
        // Approve first asks for confirmation, and only the dialog's positive button sends
        // anything. Unlike reject, it accepts an empty approval note.
        btn_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog(ActivityWorkflowApprovalDetail.this, getString(R.string.qApprove));
                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert2.dialog.dismiss();
                        // The overlay is raised here and again in the task's onPreExecute, so it
                        // covers the screen from the tap until onPostExecute hides it.
                        loading.setVisibility(View.VISIBLE);
                        type = "Approve";

                        if (LeaveType.toUpperCase().equalsIgnoreCase("cuti")) {
                            valueEncrypt = PermitID+"|C|"+type+"|"+txt_approval_note.getText()+"|"+userID;
                        } else if (LeaveType.toUpperCase().equalsIgnoreCase("izin")) {
                            valueEncrypt = PermitID+"|I|"+type+"|"+txt_approval_note.getText()+"|"+userID;
                        } else {
                            valueEncrypt = PermitID+"|IK|"+type+"|"+txt_approval_note.getText()+"|"+userID;
                        }
                        // A new task instance is created for each decision, because an AsyncTask
                        // can be executed only once.
                        new LoadApproveDataPermit().execute();
                    }
                });
            }
        });

        Button btn_reject = (Button) findViewById(R.id.btn_reject);
        // Reject goes through the same confirmation dialog as approve but adds a check on the note
        // before anything is sent.
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog(ActivityWorkflowApprovalDetail.this, getString(R.string.qReject));
                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert2.dialog.dismiss();
                        // Rejection needs a remark. With an empty note it shows the
                        // remarksAppEmpty message and sends nothing, and the overlay is never
                        // raised.
                        if(txt_approval_note.getText().toString().equals("")) {
                            final ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityWorkflowApprovalDetail.this, getString(R.string.remarksAppEmpty));
                        }
                        else{
                            loading.setVisibility(View.VISIBLE);
                            type = "Reject";

                            // Same payload layout as approve with Reject as the third field, e.g.
                            // 123|I|Reject|late|u7 for an izin request.
                            if (LeaveType.toUpperCase().equalsIgnoreCase("cuti")) {
                                valueEncrypt = PermitID+"|C|"+type+"|"+txt_approval_note.getText()+"|"+userID;
                            } else if (LeaveType.toUpperCase().equalsIgnoreCase("izin")) {
                                valueEncrypt = PermitID+"|I|"+type+"|"+txt_approval_note.getText()+"|"+userID;
                            } else {
                                valueEncrypt = PermitID+"|IK|"+type+"|"+txt_approval_note.getText()+"|"+userID;
                            }

                            new LoadApproveDataPermit().execute();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the permit with getpermitallbypermitid and fills every detail view from it. The
     * envelope's Status must be the text true, and its Data field holds the encrypted detail
     * object. A missing key, a malformed envelope or a failed decryption ends in the catch, which
     * shows no_data and a connection toast.
     */
    private void getPermitData() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String valueEncrypt = PermitID;
        String encc = "";
        try {
            // If encryption throws, encc stays empty and the request still goes out with an empty
            // value.
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            // A literal plus sign in a query string is commonly read as a space by the server, so
            // it is sent as %2B to keep the encrypted text as produced.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) { }
        Contents.Log("encc", encc);

        // The method name travels in the query string, and the encrypted PermitID is appended as
        // its value parameter.
        String API = "get?method=getpermitallbypermitid&value=";
        Contents.Log("API", API);

        // The trailing braces make an anonymous StringRequest subclass that overrides nothing, so
        // it behaves as a plain GET.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            // The body is a JSON string literal wrapping the real object. For
                            // "{\"Status\":\"true\"}" the replace gives "{"Status":"true"}", and
                            // the substring drops the outer quotes to leave {"Status":"true"}. A
                            // body shorter than two characters makes substring throw
                            // StringIndexOutOfBoundsException, which the catch below handles.
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length()-1);

                            JSONObject obj = new JSONObject(response);
                            String Status   = obj.getString("Status");

                            // Status is compared as text, so only the exact string true counts;
                            // any other value shows no_data without a toast.
                            if(Status.equals("true")) {
                                String dataku   = obj.getString("Data");

                                Contents.Log("dataku", dataku);
                                try {
                                    // If decryption throws, dataku keeps the encrypted text, the
                                    // JSONObject below fails to parse, and control ends in the
                                    // catch.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) { }
                                JSONObject data = new JSONObject(dataku);

                                // Android's org.json getString returns the text null for a JSON
                                // null, so each field maps "null" to an empty string. A missing
                                // key throws JSONException instead.
                                txt_id.setText(data.getString("strEmployeeID").equals("null") ? "" : data.getString("strEmployeeID"));
                                txt_name.setText(data.getString("EmpIDName").equals("null") ? "" : data.getString("EmpIDName"));

                                strEmployeeID = data.getString("strEmployeeID") == null ? "" : data.getString("strEmployeeID");
                                // The EmpID taken from the Intent is overwritten here by the
                                // server's value.
                                EmpID       = data.getString("EmpID").equals("null") ? "" : data.getString("EmpID");

                                // Both dates go through Data.formatDate as received, and dateFrom
                                // is reused later to derive the month for the izin total.
                                String dateFrom     = Data.formatDate(data.getString("strLeaveDateFrom"));
                                String dateTo       = Data.formatDate(data.getString("strLeaveDateTo"));
                                txt_cuti_date.setText(dateFrom+" s/d "+dateTo);

                                txt_note.setText(data.getString("Remarks").equals("null") ? "" : data.getString("Remarks"));
                                // Any earlier approver remark is prefilled, so it is sent again
                                // with the decision unless the approver edits it.
                                txt_approval_note.setText(data.getString("ApprvRemarks").equals("null") ? "" : data.getString("ApprvRemarks"));

                                // These four values fall back to an empty string for null, and
                                // only the cuti branch reads them.
                                String status   = data.getString("PermitStatus").equals("null") ? "" : data.getString("PermitStatus");
                                String remainingLeave   = data.getString("CurrentLeaveBalance").equals("null") ? "" : data.getString("CurrentLeaveBalance");
                                String balanceAfter   = data.getString("LeaveBalanceAfter").equals("null") ? "" : data.getString("LeaveBalanceAfter");
                                String lastRequest   = data.getString("strLastPermit").equals("null") ? "" : data.getString("strLastPermit");

                                // The type label shows LeaveType in upper case, while the branches
                                // compare case-insensitively, so cuti, Cuti and CUTI all take the
                                // same path.
                                txt_type.setText(LeaveType.toUpperCase());
                                if (LeaveType.toUpperCase().equalsIgnoreCase("cuti")) {
                                    txt_last_permit.setText(lastRequest);
                                    // An approved request shows the balance after the request, and
                                    // any other status shows the current balance. For example,
                                    // PermitStatus Approved lowercases to approved, contains
                                    // approve, and shows LeaveBalanceAfter with Hari appended.
                                    if (status.toLowerCase().contains("approve")) {
                                        txt_leave_balance.setText(balanceAfter+" Hari");
                                    } else {
                                        txt_leave_balance.setText(remainingLeave+" Hari");
                                    }

                                    // A cuti request shows no time range and no permission
                                    // reasons, so both are hidden; its count and sub-type come
                                    // from WaktuCuti and TipeCuti.
                                    txt_cuti_time.setVisibility(View.GONE);
                                    layout_ijin.setVisibility(View.GONE);

                                    String cutiCount = data.getString("WaktuCuti").equals("null") ? "" : data.getString("WaktuCuti");
                                    txt_cuti_count.setText(cutiCount);

                                    TipeCuti = data.getString("TipeCuti").equals("null") ? "" : data.getString("TipeCuti");
                                    txt_type_detail.setText(TipeCuti);
                                } else if (LeaveType.toUpperCase().equalsIgnoreCase("izin")) {
                                    // For izin the leave-only views are hidden. txt_customer and
                                    // txt_ganti_off are shown again below only when a reason needs
                                    // them.
                                    txt_type_detail.setVisibility(View.GONE);
                                    txt_cuti_count.setVisibility(View.GONE);
                                    layout_cuti.setVisibility(View.GONE);
                                    txt_customer.setVisibility(View.GONE);
                                    txt_ganti_off.setVisibility(View.GONE);

                                    // The time range is shown unless a reason below hides it.
                                    // GantiOff in either slot hides it, and so does TidakHadir
                                    // when it is the first reason.
                                    String cutiTime  = data.getString("strLeaveTimeFrom").equals("null") ? "" : data.getString("strLeaveTimeFrom");
                                    String cutiTime2 = data.getString("strLeaveTimeTo").equals("null") ? "" : data.getString("strLeaveTimeTo");
                                    txt_cuti_time.setText(cutiTime+" s/d "+cutiTime2);

                                    // Each flag is read as text: getString turns a JSON boolean
                                    // true into the string true, which the checks below compare
                                    // against. A JSON null reads as null and counts as false,
                                    // while a missing key throws JSONException.
                                    String countData            = data.getString("CountData");
                                    String absenmasuk           = data.getString("TidakMelakukanAbsenMasuk");
                                    String customer             = data.getString("CustomerName");
                                    String absenkeluar          = data.getString("TidakMelakukanAbsenKeluar");
                                    String terlambat            = data.getString("DatangTerlambat");
                                    String pulangduluan         = data.getString("PulangLebihDahulu");
                                    String tidakhadir           = data.getString("TidakHadir");
                                    String keluarkantor         = data.getString("IjinKeluarKantor");
                                    String gantioff             = data.getString("GantiOff");
                                    String tglgantioff          = data.getString("strTanggalGantiOff").equals("null") ? "" : data.getString("strTanggalGantiOff");
                                    // Data.formatDate is only called with a real date, so an
                                    // absent GantiOff date stays empty.
                                    if (!tglgantioff.equals("")) {
                                        tglgantioff = Data.formatDate(tglgantioff);
                                    }

                                    // Two reason slots are filled from the flags in priority
                                    // order. The first true flag among absenmasuk, absenkeluar,
                                    // terlambat, pulangduluan, keluarkantor, tidakhadir and
                                    // gantioff goes to txt_ijin1, and the first true flag its
                                    // branch checks next goes to txt_ijin2, which is hidden when
                                    // there is none. Example: absenmasuk false, absenkeluar false,
                                    // terlambat true and tidakhadir true with TipeCuti TSD give
                                    // Datang Terlambat and Sakit Tanpa Surat Dokter.
                                    if(absenmasuk.equals("true")) {
                                        // The customer name appears only in the
                                        // TidakMelakukanAbsenMasuk and TidakMelakukanAbsenKeluar
                                        // branches.
                                        txt_customer.setVisibility(View.VISIBLE);
                                        txt_customer.setText(customer);
                                        txt_ijin1.setText("Tidak Melakukan Absen Masuk");
                                        // In this branch terlambat is tested before absenkeluar,
                                        // so when both are true the second slot shows Datang
                                        // Terlambat.
                                        if(terlambat.equals("true")){
                                            txt_ijin2.setText("Datang Terlambat");
                                        } else if(absenkeluar.equals("true")){
                                            txt_ijin2.setText("Tidak Melakukan Absen Keluar");
                                        } else if(pulangduluan.equals("true")){
                                            txt_ijin2.setText("Pulang Lebih Dahulu");
                                        } else if(keluarkantor.equals("true")){
                                            txt_ijin2.setText("Dinas Dalam Kota");
                                        } else if(tidakhadir.equals("true")){
                                            // The absence label depends on TipeCuti. TSD and WFH
                                            // each have their own text, and an empty value is
                                            // treated like WFH. Any other value, including a JSON
                                            // null read as null, falls to the last label.
                                            if(data.getString("TipeCuti").equals("TSD")){
                                                txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                            } else if(data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals("")){
                                                txt_ijin2.setText("Work From Home");
                                            } else {
                                                txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                            }
                                        } else if(gantioff.equals("true")){
                                            // GantiOff also shows its formatted date and hides the
                                            // time range.
                                            txt_ijin2.setText("Izin Khusus HRD");
                                            txt_ganti_off.setVisibility(View.VISIBLE);
                                            txt_ganti_off.setText(tglgantioff);
                                            txt_cuti_time.setVisibility(View.GONE);
                                        } else {
                                            // With no second reason, the slot is hidden rather
                                            // than left showing its layout text.
                                            txt_ijin2.setVisibility(View.GONE);
                                        }
                                    } else if(absenkeluar.equals("true")){
                                        txt_customer.setVisibility(View.VISIBLE);
                                        txt_customer.setText(customer);
                                        txt_ijin1.setText("Tidak Melakukan Absen Keluar");
                                        if(terlambat.equals("true")){
                                            txt_ijin2.setText("Datang Terlambat");
                                        } else if(pulangduluan.equals("true")){
                                            txt_ijin2.setText("Pulang Lebih Dahulu");
                                        } else if(keluarkantor.equals("true")){
                                            txt_ijin2.setText("Dinas Dalam Kota");
                                        } else if(tidakhadir.equals("true")){
                                            if(data.getString("TipeCuti").equals("TSD")){
                                                txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                            } else if(data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals("")){
                                                txt_ijin2.setText("Work From Home");
                                            } else {
                                                txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                            }
                                        } else if(gantioff.equals("true")){
                                            txt_ijin2.setText("Izin Khusus HRD");
                                            txt_ganti_off.setVisibility(View.VISIBLE);
                                            txt_ganti_off.setText(tglgantioff);
                                            txt_cuti_time.setVisibility(View.GONE);
                                        } else {
                                            txt_ijin2.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Neither absence-of-record flag is set, so the customer
                                        // line stays hidden and the remaining flags fill both
                                        // slots in order.
                                        if(terlambat.equals("true")){
                                            txt_ijin1.setText("Datang Terlambat");
                                            if(pulangduluan.equals("true")){
                                                txt_ijin2.setText("Pulang Lebih Dahulu");
                                            } else if(keluarkantor.equals("true")){
                                                txt_ijin2.setText("Dinas Dalam Kota");
                                            } else if(tidakhadir.equals("true")){
                                                if(data.getString("TipeCuti").equals("TSD")){
                                                    txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                                } else if(data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals("")){
                                                    txt_ijin2.setText("Work From Home");
                                                } else {
                                                    txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                                }
                                            } else if(gantioff.equals("true")){
                                                txt_ijin2.setText("Izin Khusus HRD");
                                                txt_ganti_off.setVisibility(View.VISIBLE);
                                                txt_ganti_off.setText(tglgantioff);
                                                txt_cuti_time.setVisibility(View.GONE);
                                            } else {
                                                txt_ijin2.setVisibility(View.GONE);
                                            }
                                        } else if(pulangduluan.equals("true")){
                                            txt_ijin1.setText("Pulang Lebih Dahulu");
                                            if(keluarkantor.equals("true")){
                                                txt_ijin2.setText("Dinas Dalam Kota");
                                            } else if(tidakhadir.equals("true")){
                                                if(data.getString("TipeCuti").equals("TSD")){
                                                    txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                                } else if(data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals("")){
                                                    txt_ijin2.setText("Work From Home");
                                                } else {
                                                    txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                                }
                                            } else if(gantioff.equals("true")){
                                                txt_ijin2.setText("Izin Khusus HRD");
                                                txt_ganti_off.setVisibility(View.VISIBLE);
                                                txt_ganti_off.setText(tglgantioff);
                                                txt_cuti_time.setVisibility(View.GONE);
                                            } else {
                                                txt_ijin2.setVisibility(View.GONE);
                                            }
                                        } else if(keluarkantor.equals("true")){
                                            txt_ijin1.setText("Dinas Dalam Kota");
                                            if(tidakhadir.equals("true")){
                                                if(data.getString("TipeCuti").equals("TSD")){
                                                    txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                                } else if(data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals("")){
                                                    txt_ijin2.setText("Work From Home");
                                                } else {
                                                    txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                                }
                                            } else if(gantioff.equals("true")){
                                                txt_ijin2.setText("Izin Khusus HRD");
                                                txt_ganti_off.setVisibility(View.VISIBLE);
                                                txt_ganti_off.setText(tglgantioff);
                                                txt_cuti_time.setVisibility(View.GONE);
                                            } else {
                                                txt_ijin2.setVisibility(View.GONE);
                                            }
                                        } else if(tidakhadir.equals("true")){
                                            if(data.getString("TipeCuti").equals("TSD")){
                                                txt_ijin1.setText("Sakit Tanpa Surat Dokter");
                                            } else if(data.getString("TipeCuti").equals("WFH") || data.getString("TipeCuti").equals("")){
                                                txt_ijin1.setText("Work From Home");
                                            } else {
                                                txt_ijin1.setText("Sakit Dengan Surat Dokter");
                                            }

                                            // When absence is the first reason, the time range is
                                            // hidden whether or not GantiOff follows.
                                            txt_cuti_time.setVisibility(View.GONE);
                                            if(gantioff.equals("true")){
                                                txt_ijin2.setText("Izin Khusus HRD");
                                                txt_ganti_off.setVisibility(View.VISIBLE);
                                                txt_ganti_off.setText(tglgantioff);
                                                txt_cuti_time.setVisibility(View.GONE);
                                            } else {
                                                txt_ijin2.setVisibility(View.GONE);
                                            }
                                        } else if(gantioff.equals("true")){
                                            txt_ijin1.setText("Izin Khusus HRD");
                                            txt_ijin2.setVisibility(View.GONE);
                                            txt_ganti_off.setVisibility(View.VISIBLE);
                                            txt_ganti_off.setText(tglgantioff);
                                            txt_cuti_time.setVisibility(View.GONE);
                                        } else {
                                            // With no flag true, txt_ijin1 falls back to
                                            // Perjalanan Dinas, and txt_ijin2 keeps its layout
                                            // state because nothing on this path sets or hides it.
                                            txt_ijin1.setText("Perjalanan Dinas");
                                        }
                                    }

                                    // The monthly count line follows the TidakHadir flag,
                                    // whichever slot showed it.
                                    if(tidakhadir.equals("true")){
                                        // The month is taken from the characters at indexes 3, 4
                                        // and 5 of the formatted start date. A formatted date
                                        // shorter than six characters throws
                                        // StringIndexOutOfBoundsException and lands in the catch.
                                        String month = dateFrom.substring(3, 6);
                                        txt_total_ijin.setText("Total Pengajuan di "+month+" : "+countData);

                                        // Only txt_ijin1 is checked, so the count is made visible
                                        // unless the first reason reads Work From Home in any
                                        // letter case. In that case its visibility is left as it
                                        // was.
                                        if (!txt_ijin1.getText().toString().toLowerCase().equals("work from home")) {
                                            txt_total_ijin.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        txt_total_ijin.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Any type other than cuti or izin shows only TipeCuti as the
                                    // single reason, with the time range and second slot hidden;
                                    // txt_total_ijin is not touched on this path.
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

                                // This lookup hides the shared overlay even if the attachment
                                // lookup is still running.
                                loading.setVisibility(View.GONE);
                            } else {
                                loading.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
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
                        // Network and HTTP errors from Volley end the same way as an unreadable
                        // response.
                        Log.e("run", "Error! Please Try Again");
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }
        ){};

        // Every lookup of this screen goes through one queue, and its cache is cleared right after
        // the request is queued.
        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    private void getDataLastCuti() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String valueEncrypt = EmpID+"|"+TipeCuti;
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) { }
        Contents.Log("encc", encc);

        String API = "get?method=getdetailpermitlastrequest&value=";
        Contents.Log("API", API);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length()-1);

                            JSONObject obj = new JSONObject(response);
                            String Status   = obj.getString("Status");

                            if(Status.equals("true")) {
                                String dataku   = obj.getString("Data");

                                Contents.Log("dataku", dataku);
                                try {
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) { }
                                JSONObject data = new JSONObject(dataku);

                                String balance  = data.getString("LeaveBalance").equals("null") ? "" : data.getString("LeaveBalance");
                                String lastDate  = data.getString("strLeaveDateFrom").equals("null") ? "" : data.getString("strLeaveDateFrom");

                                txt_last_permit.setText(lastDate);
                                txt_leave_balance.setText(balance+" Hari");

                                loading.setVisibility(View.GONE);
                            } else {
                                loading.setVisibility(View.GONE);
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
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
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }
        ){};

        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Fetches up to five photos for the permit with getphotodetailworkflowbypermitid, using the
     * same encrypted query and envelope handling as getPermitData. Each non-empty strphoto value
     * is Base64-decoded into its matching slot, along with a tap handler that opens the full
     * image. A non-true Status just hides the slots, while a parse failure also shows no_data and
     * a toast.
     */
    private void getAttachment() {
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        String valueEncrypt = PermitID;
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) { }
        Contents.Log("encc", encc);

        String API = "get?method=getphotodetailworkflowbypermitid&value=";
        Contents.Log("API", API);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length()-1);

                            JSONObject obj = new JSONObject(response);
                            String Status   = obj.getString("Status");

                            if(Status.equals("true")) {
                                String dataku   = obj.getString("Data");

                                Contents.Log("dataku", dataku);
                                try {
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) { }
                                JSONObject data = new JSONObject(dataku);

                                // isNull is true both for a missing key and for a JSON null, so
                                // absent photos become empty strings instead of throwing.
                                strPhoto1   = data.isNull("strphoto1") ? "" : data.get("strphoto1").toString();
                                strPhoto2   = data.isNull("strphoto2") ? "" : data.get("strphoto2").toString();
                                strPhoto3   = data.isNull("strphoto3") ? "" : data.get("strphoto3").toString();
                                strPhoto4   = data.isNull("strphoto4") ? "" : data.get("strphoto4").toString();
                                strPhoto5   = data.isNull("strphoto5") ? "" : data.get("strphoto5").toString();

                                if (!strPhoto1.equals("")) {
                                    // The section label is tied to the first slot only.
                                    txt_attachment_label.setVisibility(View.VISIBLE);
                                    // DECODE FROM BASE64
                                    byte[] decodedString = Base64.decode(strPhoto1, Base64.DEFAULT);
                                    // Base64.DEFAULT accepts encoded text that contains line
                                    // breaks. decodeByteArray returns null for bytes that are not
                                    // an image, which leaves a visible slot empty.
                                    bitmap1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                    ivAttachment1.setImageBitmap(bitmap1);
                                    ivAttachment1.setVisibility(View.VISIBLE);

                                    // The handler passes the Base64 text rather than the bitmap,
                                    // so Contents.showFullImage works from the string. strPhoto1
                                    // is read from the field at tap time.
                                    ivAttachment1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Contents.showFullImage(ActivityWorkflowApprovalDetail.this, strPhoto1);
                                        }
                                    });
                                } else {
                                    // INVISIBLE keeps an empty slot's space so later photos stay
                                    // in their positions; for example, photos one and three leave
                                    // a gap where two would be.
                                    ivAttachment1.setVisibility(View.INVISIBLE);
                                }

                                if (!strPhoto2.equals("")) {
                                    // DECODE FROM BASE64
                                    byte[] decodedString = Base64.decode(strPhoto2, Base64.DEFAULT);
                                    bitmap2 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                    ivAttachment2.setImageBitmap(bitmap2);
                                    ivAttachment2.setVisibility(View.VISIBLE);

                                    ivAttachment2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Contents.showFullImage(ActivityWorkflowApprovalDetail.this, strPhoto2);
                                        }
                                    });
                                } else {
                                    ivAttachment2.setVisibility(View.INVISIBLE);
                                }

                                if (!strPhoto3.equals("")) {
                                    // DECODE FROM BASE64
                                    byte[] decodedString = Base64.decode(strPhoto3, Base64.DEFAULT);
                                    bitmap3 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                    ivAttachment3.setImageBitmap(bitmap3);
                                    ivAttachment3.setVisibility(View.VISIBLE);

                                    ivAttachment3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Contents.showFullImage(ActivityWorkflowApprovalDetail.this, strPhoto3);
                                        }
                                    });
                                } else {
                                    ivAttachment3.setVisibility(View.INVISIBLE);
                                }

                                if (!strPhoto4.equals("")) {
                                    // DECODE FROM BASE64
                                    byte[] decodedString = Base64.decode(strPhoto4, Base64.DEFAULT);
                                    bitmap4 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                    ivAttachment4.setImageBitmap(bitmap4);
                                    ivAttachment4.setVisibility(View.VISIBLE);

                                    ivAttachment4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Contents.showFullImage(ActivityWorkflowApprovalDetail.this, strPhoto4);
                                        }
                                    });
                                } else {
                                    ivAttachment4.setVisibility(View.INVISIBLE);
                                }

                                if (!strPhoto5.equals("")) {
                                    // DECODE FROM BASE64
                                    byte[] decodedString = Base64.decode(strPhoto5, Base64.DEFAULT);
                                    bitmap5 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                    ivAttachment5.setImageBitmap(bitmap5);
                                    ivAttachment5.setVisibility(View.VISIBLE);

                                    ivAttachment5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Contents.showFullImage(ActivityWorkflowApprovalDetail.this, strPhoto5);
                                        }
                                    });
                                } else {
                                    ivAttachment5.setVisibility(View.INVISIBLE);
                                }

                                // When all five are empty, the slots collapse with GONE,
                                // overriding the INVISIBLE set above so the row takes no space.
                                if(strPhoto1.equals("") && strPhoto2.equals("") && strPhoto3.equals("") && strPhoto4.equals("") && strPhoto5.equals("")) {
                                    ivAttachment1.setVisibility(View.GONE);
                                    ivAttachment2.setVisibility(View.GONE);
                                    ivAttachment3.setVisibility(View.GONE);
                                    ivAttachment4.setVisibility(View.GONE);
                                    ivAttachment5.setVisibility(View.GONE);
                                }
                                loading.setVisibility(View.GONE);
                            } else {
                                // A non-true Status hides every slot but, unlike getPermitData,
                                // does not show no_data.
                                ivAttachment1.setVisibility(View.GONE);
                                ivAttachment2.setVisibility(View.GONE);
                                ivAttachment3.setVisibility(View.GONE);
                                ivAttachment4.setVisibility(View.GONE);
                                ivAttachment5.setVisibility(View.GONE);
                                loading.setVisibility(View.GONE);
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            // A parse failure here shows no_data over the whole screen, even if
                            // the permit detail has already loaded.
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
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }
        ){};

        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Sends the approve or reject decision. It relies on valueEncrypt and type having been set by
     * a confirm handler before execute. It writes the server answer into the response field on the
     * background thread and reads it back on the main thread in onPostExecute.
     */
    private class LoadApproveDataPermit extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        }

        /**
         * Any exception from building or running the request is caught, leaving response
         * unchanged, which is null on the first run.
         */
        protected Void doInBackground(Void... arg0) {
            try {
                String encc = "";
                try {
                    // No plus-sign escaping is applied here, because the value is handed to
                    // RESTClient as a parameter rather than appended to the URL as in the lookups.
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                } catch (GeneralSecurityException e) { }
                Log.d("encc", encc);

                Contents.Log("encc", encc);

                String API = "update?method=updatepermitall";
                Contents.Log("API", API);
                // The decision goes out as a PUT to updatepermitall, with a JSON content-type
                // header and the encrypted payload as the Value parameter.
                RESTClient client = new RESTClient(Data.BASE_URL + API);
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", encc);

                client.Execute(RESTClient.RequestMethod.PUT);
                // getResponse gives the raw body, and parsing waits for onPostExecute on the main
                // thread.
                response  = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                // Same envelope unwrapping as the lookups. A null response throws
                // NullPointerException here, which the broad catch below turns into the no_data
                // overlay.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length()-1);
                Contents.Log("response", response);

                JSONObject obj  = new JSONObject(response);

                String Status   = obj.getString("Status");
                // Message is read before Status is checked, so a response without it ends in the
                // catch and no_data, and the screen stays open.
                String Message  = obj.getString("Message");

                // On success the screen closes, and the toast reads Approve success or Reject
                // success from type.
                if(Status.equals("true")) {
                    Toast.makeText(getApplicationContext(),(type+" success"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Known failure codes get fixed English messages, and any other Message is
                    // shown as the server sent it. For reject, only DataUpdated has its own text.
                    if (type.equals("Approve")) {
                        switch (Message) {
                            case "DataUpdated":
                                Toast.makeText(getApplicationContext(),"Failed to approve request! Permit status has been changed previously", Toast.LENGTH_SHORT).show();
                                break;
                            case "cutoff":
                                Toast.makeText(getApplicationContext(),"Approval Date cannot be greater than Cut-Off Date", Toast.LENGTH_SHORT).show();
                                break;
                            case "cuti":
                                Toast.makeText(getApplicationContext(),"Failed to approve request, Requester doesnt have enough Leave Balance", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        if (Message.equals("DataUpdated")) {
                            Toast.makeText(getApplicationContext(),"Failed to reject request! Permit status has been changed previously", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                no_data.setVisibility(View.VISIBLE);
            }
            // The overlay is hidden on every outcome, including after finish has been called.
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting are not processed
        // after the activity is destroyed.
        if (requestQueue != null) { requestQueue.stop(); }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish followed by overridePendingTransition(0,0) closes the screen without the exit
        // animation.
        finish();
        overridePendingTransition(0,0);
    }

}
