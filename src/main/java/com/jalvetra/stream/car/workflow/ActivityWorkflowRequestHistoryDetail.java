/*
 * Shows the stored details of one leave or permit request, picked by the PermitID extra, and lets
 * the owner cancel it while its status is "new". Each read builds a GET URL from an encrypted
 * value, sends it on one shared Volley queue, unwraps the quoted reply, decrypts its "Data" field
 * and fills the views from the JSON inside. The LeaveType extra chooses one of three layouts
 * ("cuti", "izin", or any other type) and also the type code sent when cancelling. Attachments
 * come from a second request as up to five Base64 photos. Cancelling runs a PUT through RESTClient
 * in an AsyncTask and closes the screen when the server reports success.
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
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and request values are kept in fields because the Volley callbacks and the AsyncTask run
 * after onCreate has returned and still need them.
 */
public class ActivityWorkflowRequestHistoryDetail extends AppCompatActivity {

    /**
     * Each request method shows loading when it starts and hides it on its success path; no_data
     * is shown when a reply fails, cannot be parsed, or has a Status other than "true".
     */
    RelativeLayout loading,no_data;
    /**
     * Filled by the permit reply; txt_attachment_label starts hidden and is shown only when the
     * first photo slot has data.
     */
    TextView txt_id,txt_name,txt_type,txt_type_detail,txt_cuti_date,
            txt_cuti_time,txt_cuti_count,txt_ijin1,txt_ijin2,
            txt_last_permit,txt_leave_balance,txt_note,txt_approval_note,
            txt_ganti_off,txt_customer,txt_attachment_label;
    /**
     * PermitID, status, LeaveType and EmpID come from the intent extras; EmpID, strEmployeeID and
     * TipeCuti are then overwritten from the permit reply. ValueEncryt is set by CancelRequest and
     * read by LoadCancelDataPermit, and response carries the raw PUT reply from the background
     * step to onPostExecute.
     */
    String userID, PermitID, status, LeaveType, EmpID, strEmployeeID, TipeCuti,ValueEncryt, response;
    /**
     * layout_ijin is hidden for "cuti" requests, and layout_cuti for every other type.
     */
    LinearLayout layout_ijin,layout_cuti;
    Button btn_cancel;

    /**
     * Each bitmapN is decoded from strPhotoN; the strings are kept in fields so the click
     * listeners can pass them to the full-image viewer later.
     */
    Bitmap bitmap1,bitmap2,bitmap3,bitmap4,bitmap5;
    ImageView ivAttachment1,ivAttachment2,ivAttachment3,ivAttachment4,ivAttachment5;
    String strPhoto1,strPhoto2,strPhoto3,strPhoto4,strPhoto5;
    /**
     * Created by whichever request method runs first, reused by the others, and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_request_history_detail);
        // The root view is handed to the title-bar helper, which sets up the title "DETAIL".
        final View rv = this.getWindow().getDecorView().getRootView();
        Contents.initTitleBar(ActivityWorkflowRequestHistoryDetail.this,rv,"DETAIL",false);

        loading = (RelativeLayout) findViewById(R.id.loading);
        // The overlay covers the screen from the start, so nothing half-filled shows before the
        // permit reply arrives.
        loading.setVisibility(View.VISIBLE);
        no_data = ((RelativeLayout) findViewById(R.id.no_data));
        TextView txt_date = (TextView) findViewById(R.id.txt_date);
        txt_date.setText(Data.getCurentDate());
        layout_ijin = (LinearLayout) findViewById(R.id.layout_ijin);
        layout_cuti = (LinearLayout) findViewById(R.id.layout_cuti);
        txt_attachment_label = (TextView) findViewById(R.id.txt_attachment_label);
        // Stays hidden unless getAttachment finds data in the first photo slot.
        txt_attachment_label.setVisibility(View.GONE);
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

        // Loaded from local storage; used as the last field of the cancel payload.
        userID = Data.load(getApplicationContext(), Data.userId);
        Intent data = getIntent();
        // The extras supply the id that both requests send and the type that drives both the
        // layout choice and the cancel code.
        if(data != null){
            status = data.getStringExtra("status");
            PermitID = data.getStringExtra("PermitID");
            LeaveType = data.getStringExtra("LeaveType");
            EmpID = data.getStringExtra("EmpID");
        }
        // Only queues the request; Volley delivers the reply on the main thread, which cannot
        // happen until onCreate has returned, so the views bound below are ready by then.
        getPermitData();

        ivAttachment1 = (ImageView) findViewById(R.id.ivAttachment1);
        ivAttachment2 = (ImageView) findViewById(R.id.ivAttachment2);
        ivAttachment3 = (ImageView) findViewById(R.id.ivAttachment3);
        ivAttachment4 = (ImageView) findViewById(R.id.ivAttachment4);
        ivAttachment5 = (ImageView) findViewById(R.id.ivAttachment5);
        // Runs on the same queue as the permit request, and the two replies may arrive in either
        // order.
        getAttachment();

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // Cancelling needs a confirmation: only the dialog's positive button is given a listener
        // here.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("run","btn_cancel");

                final ViewDialog2 alert2 = new ViewDialog2();

                alert2.showDialog(ActivityWorkflowRequestHistoryDetail.this, getString(R.string.AskCancel));
                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert2.dialog.dismiss();
                        // Builds the pipe-separated payload for this request's type and starts the
                        // background PUT.
                        CancelRequest();
                        // The button is hidden as soon as the user confirms, before the server
                        // replies. If the service cannot be reached it comes back to try again.
                        btn_cancel.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Sets the first visibility from the intent's status; the permit reply later sets it again
        // from the server's PermitStatus, so an intent status "new" with a server status
        // "Approved" shows the button and then hides it.
        if(status.equalsIgnoreCase("new")){
            btn_cancel.setVisibility(View.VISIBLE);
        }else{
            btn_cancel.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the full request record: PermitID is encrypted and sent as the value of the
     * getpermitallbypermitid method, and the decrypted reply fills every text field and chooses
     * the layout.
     */
    private void getPermitData(){
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        String valueEncrypt = PermitID;
        // Keeps this empty value if encrypt throws.
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            // The value goes into the query string as is, where a literal "+" would be read as a
            // space, so it is sent as %2B.
            encc = encc.replace("+","%2B");
        } catch (GeneralSecurityException e) {
        }

        Contents.Log("encc",encc);
        // The full URL is Data.BASE_URL, then this method string, then the encrypted value.
        String API = "get?method=getpermitallbypermitid&value=";
        Contents.Log("API",API);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Data.BASE_URL + API + encc, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Contents.Log("response",response);

                try {
                    // the server returns the JSON object as an escaped, quoted string
                    response = response.replace("\\\"","\"");
                    // Drops the outer quotes; for example the raw text "{\"Status\":\"true\"}"
                    // with its quotes becomes {"Status":"true"} after the replace and this
                    // substring.
                    response = response.substring(1,response.length()-1);
                    JSONObject json = new JSONObject(response);
                    // Only the exact string "true" counts as success; any other value falls to the
                    // no_data branch.
                    String Status = json.getString("Status");
                    if(Status.equals("true"))
                    {
                        // The record arrives encrypted inside "Data" and is decrypted with the
                        // same key used for the request value.
                        final String dataku = json.getString("Data");
                        Contents.Log("dataku",dataku);

                        // If decryption throws, dataEn keeps the raw encrypted text; parsing that
                        // as JSON then fails, and the catch below shows no_data and the connection
                        // toast.
                        String dataEn = dataku;
                        try {
                            dataEn = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                            Contents.Log("dataku decrypt",dataEn);
                        } catch (GeneralSecurityException e) {}

                        JSONObject dataALL = new JSONObject(dataEn);
                        // getString turns a JSON null into the text "null", which these checks map
                        // to an empty string; a key that is absent throws JSONException instead.
                        txt_id.setText(dataALL.getString("strEmployeeID").equals("null") ? "" : dataALL.getString("strEmployeeID"));
                        txt_name.setText(dataALL.getString("EmpIDName").equals("null") ? "" : dataALL.getString("EmpIDName"));
                        strEmployeeID = dataALL.getString("strEmployeeID") == null ? "" : dataALL.getString("strEmployeeID");
                        // The server's EmpID replaces the intent value; getDataLastCuti builds its
                        // request from this field together with TipeCuti.
                        EmpID = dataALL.getString("EmpID").equals("null") ? "" : dataALL.getString("EmpID");

                        // Both dates go through Data.formatDate and are joined with " s/d " into
                        // one line.
                        String leave_from = Data.formatDate(dataALL.getString("strLeaveDateFrom"));
                        String leave_to = Data.formatDate(dataALL.getString("strLeaveDateTo"));
                        txt_cuti_date.setText(leave_from +" s/d "+ leave_to);

                        txt_note.setText(dataALL.getString("Remarks").equals("null") ? "" : dataALL.getString("Remarks"));
                        txt_approval_note.setText(dataALL.getString("ApprvRemarks").equals("null") ? "" : dataALL.getString("ApprvRemarks"));

                        // sts decides both the cancel button and which leave balance is shown
                        // below.
                        String sts = dataALL.getString("PermitStatus").equals("null") ? "" : dataALL.getString("PermitStatus");
                        String cur_leave_bal = dataALL.getString("CurrentLeaveBalance").equals("null") ? "" : dataALL.getString("CurrentLeaveBalance");
                        String aft_leave_bal = dataALL.getString("LeaveBalanceAfter").equals("null") ? "" : dataALL.getString("LeaveBalanceAfter");
                        String last_permit = dataALL.getString("strLastPermit").equals("null") ? "" : dataALL.getString("strLastPermit");

                        // Overrides the visibility chosen in onCreate, so the button follows the
                        // server's status rather than the intent's.
                        if(sts.equalsIgnoreCase("new")){
                            btn_cancel.setVisibility(View.VISIBLE);
                        }else{
                            btn_cancel.setVisibility(View.GONE);
                        }

                        // The heading comes from the LeaveType extra, not from the reply.
                        txt_type.setText(LeaveType.toUpperCase());

                        // Three layouts: "cuti", "izin", and everything else; case does not
                        // matter, so "Cuti" takes the first branch.
                        if(LeaveType.toUpperCase().equalsIgnoreCase("cuti")) {
                            txt_last_permit.setText(last_permit);
                            // Any status containing "approve" after lower-casing shows
                            // LeaveBalanceAfter, any other shows CurrentLeaveBalance: "Approved"
                            // gives the after value, "New" the current one. The number is followed
                            // by " Hari".
                            if (!sts.toLowerCase().contains("approve")){
                                txt_leave_balance.setText(cur_leave_bal + " Hari");
                            }else {
                                txt_leave_balance.setText(aft_leave_bal + " Hari");
                            }
                            // A "cuti" request shows a date range and a count, so the time line
                            // and the izin block are hidden.
                            txt_cuti_time.setVisibility(View.GONE);
                            layout_ijin.setVisibility(View.GONE);

                            String jumlah_cuti = dataALL.getString("WaktuCuti").equals("null") ? "" : dataALL.getString("WaktuCuti");
                            txt_cuti_count.setText(jumlah_cuti);

                            // Kept in the field as well as shown, since the TipeCuti field is also
                            // part of the getDataLastCuti request value.
                            TipeCuti = dataALL.getString("TipeCuti").equals("null") ? "" : dataALL.getString("TipeCuti");
                            txt_type_detail.setText(TipeCuti);

                        }else if(LeaveType.toUpperCase().equalsIgnoreCase("izin")) {
                            // An "izin" request shows a time range and flag labels instead of the
                            // type detail, count and cuti block.
                            txt_type_detail.setVisibility(View.GONE);
                            txt_cuti_count.setVisibility(View.GONE);
                            layout_cuti.setVisibility(View.GONE);

                            TipeCuti = dataALL.getString("TipeCuti").equals("null") ? "" : dataALL.getString("TipeCuti");

                            // Both start hidden; only some flag branches below show them again.
                            txt_customer.setVisibility(View.GONE);
                            txt_ganti_off.setVisibility(View.GONE);

                            String time_from = dataALL.getString("strLeaveTimeFrom").equals("null") ? "" : dataALL.getString("strLeaveTimeFrom");
                            String time_to = dataALL.getString("strLeaveTimeTo").equals("null") ? "" : dataALL.getString("strLeaveTimeTo");
                            txt_cuti_time.setText(time_from + " s/d " + time_to);

                            // These flags skip the "null" mapping and are compared with "true", so
                            // a JSON null reads as "null" and counts as false.
                            String sts_absenmasuk = dataALL.getString("TidakMelakukanAbsenMasuk");
                            String sts_customer = dataALL.getString("CustomerName");
                            String sts_absenkeluar = dataALL.getString("TidakMelakukanAbsenKeluar");
                            String sts_datangterlambat = dataALL.getString("DatangTerlambat");
                            String sts_pulanglebihdahulu = dataALL.getString("PulangLebihDahulu");
                            String sts_tidakhadir = dataALL.getString("TidakHadir");
                            String sts_ijinkeluarkantor = dataALL.getString("IjinKeluarKantor");
                            String sts_ganti_off = dataALL.getString("GantiOff");
                            // An empty date stays empty instead of being passed to
                            // Data.formatDate.
                            String sts_ganti_off_date = dataALL.getString("strTanggalGantiOff").equals("null") ? "" : dataALL.getString("strTanggalGantiOff");
                            sts_ganti_off_date = sts_ganti_off_date.equals("") ? "" : Data.formatDate(sts_ganti_off_date);

                            // The first true flag in the order absen masuk, absen keluar, datang
                            // terlambat, pulang lebih dahulu, ijin keluar kantor, tidak hadir,
                            // ganti off gives txt_ijin1; txt_ijin2 gets the first true flag after
                            // it (this branch checks datang terlambat before absen keluar). At
                            // most two labels show: with absen masuk, pulang lebih dahulu and
                            // tidak hadir all true, the second label is "Pulang Lebih Dahulu" and
                            // tidak hadir is not shown.
                            if(sts_absenmasuk.equals("true"))
                            {
                                // The customer name is shown only when one of the two
                                // attendance-scan flags leads.
                                txt_customer.setVisibility(View.VISIBLE);
                                txt_customer.setText(sts_customer);

                                txt_ijin1.setText("Tidak Melakukan Absen Masuk");
                                if(sts_datangterlambat.equals("true")){
                                    txt_ijin2.setText("Datang Terlambat");
                                }else if(sts_absenkeluar.equals("true")){
                                    txt_ijin2.setText("Tidak Melakukan Absen Keluar");
                                }else if(sts_pulanglebihdahulu.equals("true")){
                                    txt_ijin2.setText("Pulang Lebih Dahulu");
                                }else if(sts_ijinkeluarkantor.equals("true")){
                                    txt_ijin2.setText("Dinas Dalam Kota");
                                }else if(sts_tidakhadir.equals("true")){
                                    // TipeCuti chooses the label: "TSD" gives one, "WFH" or an
                                    // empty value gives "Work From Home", any other value,
                                    // including a JSON null read as "null", gives the third.
                                    if(dataALL.getString("TipeCuti").equals("TSD")){
                                        txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                    }else if(dataALL.getString("TipeCuti").equals("WFH") || dataALL.getString("TipeCuti").equals("")){
                                        txt_ijin2.setText("Work From Home");
                                    }else{
                                        txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                    }
                                }else if(sts_ganti_off.equals("true")){
                                    txt_ijin2.setText("Izin Khusus HRD");

                                    txt_ganti_off.setVisibility(View.VISIBLE);
                                    txt_ganti_off.setText(sts_ganti_off_date);
                                    txt_cuti_time.setVisibility(View.GONE);
                                }else{
                                    // No further flag is true, so the second label line is
                                    // removed.
                                    txt_ijin2.setVisibility(View.GONE);
                                }

                            }else if(sts_absenkeluar.equals("true")){
                                txt_customer.setVisibility(View.VISIBLE);
                                txt_customer.setText(sts_customer);

                                txt_ijin1.setText("Tidak Melakukan Absen Keluar");
                                if(sts_datangterlambat.equals("true")){
                                    txt_ijin2.setText("Datang Terlambat");
                                }else if(sts_pulanglebihdahulu.equals("true")){
                                    txt_ijin2.setText("Pulang Lebih Dahulu");
                                }else if(sts_ijinkeluarkantor.equals("true")){
                                    txt_ijin2.setText("Dinas Dalam Kota");
                                }else if(sts_tidakhadir.equals("true")){
                                    if(dataALL.getString("TipeCuti").equals("TSD")){
                                        txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                    }else if(dataALL.getString("TipeCuti").equals("WFH") || dataALL.getString("TipeCuti").equals("")){
                                        txt_ijin2.setText("Work From Home");
                                    }else{
                                        txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                    }
                                }else if(sts_ganti_off.equals("true")){
                                    txt_ijin2.setText("Izin Khusus HRD");

                                    txt_ganti_off.setVisibility(View.VISIBLE);
                                    txt_ganti_off.setText(sts_ganti_off_date);
                                    txt_cuti_time.setVisibility(View.GONE);
                                }else{
                                    txt_ijin2.setVisibility(View.GONE);
                                }
                            }else if(sts_datangterlambat.equals("true")){
                                // With both scan flags false, datang terlambat leads and the later
                                // flags fill the second line.
                                txt_ijin1.setText("Datang Terlambat");
                                if(sts_pulanglebihdahulu.equals("true")){
                                    txt_ijin2.setText("Pulang Lebih Dahulu");
                                }else if(sts_ijinkeluarkantor.equals("true")){
                                    txt_ijin2.setText("Dinas Dalam Kota");
                                }else if(sts_tidakhadir.equals("true")){
                                    if(dataALL.getString("TipeCuti").equals("TSD")){
                                        txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                    }else if(dataALL.getString("TipeCuti").equals("WFH") || dataALL.getString("TipeCuti").equals("")){
                                        txt_ijin2.setText("Work From Home");
                                    }else{
                                        txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                    }
                                }else if(sts_ganti_off.equals("true")){
                                    txt_ijin2.setText("Izin Khusus HRD");

                                    txt_ganti_off.setVisibility(View.VISIBLE);
                                    txt_ganti_off.setText(sts_ganti_off_date);
                                    txt_cuti_time.setVisibility(View.GONE);
                                }else{
                                    txt_ijin2.setVisibility(View.GONE);
                                }
                            }else if(sts_pulanglebihdahulu.equals("true")){
                                // Only the flags after pulang lebih dahulu in the order are
                                // candidates for the second line here.
                                txt_ijin1.setText("Pulang Lebih Dahulu");
                                if(sts_ijinkeluarkantor.equals("true")){
                                    txt_ijin2.setText("Dinas Dalam Kota");
                                }else if(sts_tidakhadir.equals("true")){
                                    if(dataALL.getString("TipeCuti").equals("TSD")){
                                        txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                    }else if(dataALL.getString("TipeCuti").equals("WFH") || dataALL.getString("TipeCuti").equals("")){
                                        txt_ijin2.setText("Work From Home");
                                    }else{
                                        txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                    }
                                }else if(sts_ganti_off.equals("true")){
                                    txt_ijin2.setText("Izin Khusus HRD");

                                    txt_ganti_off.setVisibility(View.VISIBLE);
                                    txt_ganti_off.setText(sts_ganti_off_date);
                                    txt_cuti_time.setVisibility(View.GONE);
                                }else{
                                    txt_ijin2.setVisibility(View.GONE);
                                }
                            }else if(sts_ijinkeluarkantor.equals("true")){
                                // Only tidak hadir and ganti off can follow here.
                                txt_ijin1.setText("Dinas Dalam Kota");
                                if(sts_tidakhadir.equals("true")){
                                    if(dataALL.getString("TipeCuti").equals("TSD")){
                                        txt_ijin2.setText("Sakit Tanpa Surat Dokter");
                                    }else if(dataALL.getString("TipeCuti").equals("WFH") || dataALL.getString("TipeCuti").equals("")){
                                        txt_ijin2.setText("Work From Home");
                                    }else{
                                        txt_ijin2.setText("Sakit Dengan Surat Dokter");
                                    }
                                }else if(sts_ganti_off.equals("true")){
                                    txt_ijin2.setText("Izin Khusus HRD");

                                    txt_ganti_off.setVisibility(View.VISIBLE);
                                    txt_ganti_off.setText(sts_ganti_off_date);
                                    txt_cuti_time.setVisibility(View.GONE);
                                }else{
                                    txt_ijin2.setVisibility(View.GONE);
                                }
                            }else if(sts_tidakhadir.equals("true")){
                                // When tidak hadir leads, TipeCuti picks the first label and only
                                // ganti off can fill the second.
                                if(dataALL.getString("TipeCuti").equals("TSD")){
                                    txt_ijin1.setText("Sakit Tanpa Surat Dokter");
                                }else if(dataALL.getString("TipeCuti").equals("WFH") || dataALL.getString("TipeCuti").equals("")){
                                    txt_ijin1.setText("Work From Home");
                                    // Shows the time range for the work-from-home case; a true
                                    // ganti off just below hides it again, so with TipeCuti "WFH"
                                    // and ganti off true only the ganti off date remains.
                                    txt_cuti_time.setVisibility(View.VISIBLE);
                                }else{
                                    txt_ijin1.setText("Sakit Dengan Surat Dokter");
                                }
                                if(sts_ganti_off.equals("true")){
                                    txt_ijin2.setText("Izin Khusus HRD");

                                    txt_ganti_off.setVisibility(View.VISIBLE);
                                    txt_ganti_off.setText(sts_ganti_off_date);
                                    txt_cuti_time.setVisibility(View.GONE);
                                }else{
                                    txt_ijin2.setVisibility(View.GONE);
                                }
                            }else if(sts_ganti_off.equals("true")){
                                // Ganti off alone: one label plus its date, with no second line
                                // and no time range.
                                txt_ijin1.setText("Izin Khusus HRD");
                                txt_ijin2.setVisibility(View.GONE);

                                txt_ganti_off.setVisibility(View.VISIBLE);
                                txt_ganti_off.setText(sts_ganti_off_date);
                                txt_cuti_time.setVisibility(View.GONE);
                            }else{
                                // No flag is true, so this fixed label is the only one set;
                                // txt_ijin2 keeps its layout visibility.
                                txt_ijin1.setText("Perjalanan Dinas");
                            }

                        }else {
                            // Any other type hides the cuti and izin detail lines and shows only
                            // its TipeCuti in txt_ijin1.
                            txt_type_detail.setVisibility(View.GONE);
                            txt_cuti_count.setVisibility(View.GONE);
                            layout_cuti.setVisibility(View.GONE);
                            TipeCuti = dataALL.getString("TipeCuti").equals("null") ? "" : dataALL.getString("TipeCuti");

                            txt_customer.setVisibility(View.GONE);
                            txt_ganti_off.setVisibility(View.GONE);
                            txt_ijin1.setText(TipeCuti);
                            txt_cuti_time.setVisibility(View.GONE);
                            txt_ijin2.setVisibility(View.GONE);
                        }

                        // Runs after all three branches, so txt_ijin1 is made visible whichever
                        // layout was chosen.
                        txt_ijin1.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }
                    else
                    {
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();

                    loading.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called by Volley when the request fails, such as no connection or an HTTP error
                // status.
                Log.e("run", "Error! Please Try Again");

                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        })
        {
        };

        // Every call of this screen goes through one request queue. Clearing the cache right after
        // adding the request means a later call never reuses a cached reply.
        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        // The request is sent on the shared queue; its reply comes back through the listeners
        // above on the main thread.
        requestQueue.add(strReq);
        requestQueue.getCache().clear();
    }

    /**
     * Fetches the most recent earlier request and the leave balance for one employee and type,
     * then writes them into the same two views that the "cuti" layout fills, so whichever reply
     * lands later is what shows.
     */
    private void getDataLastCuti(){
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        // Two fields joined with "|": EmpID 57 and TipeCuti "TSD" give "57|TSD" before encryption.
        String valueEncrypt = EmpID + "|" + TipeCuti;
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            encc = encc.replace("+","%2B");
        } catch (GeneralSecurityException e) {
        }

        Contents.Log("encc",encc);
        String API = "get?method=getdetailpermitlastrequest&value=";
        Contents.Log("API",API);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Data.BASE_URL + API + encc, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Contents.Log("response",response);

                try {
                    response = response.replace("\\\"","\"");
                    response = response.substring(1,response.length()-1);
                    JSONObject json = new JSONObject(response);
                    String Status = json.getString("Status");
                    if(Status.equals("true"))
                    {
                        final String dataku = json.getString("Data");
                        Contents.Log("dataku",dataku);

                        String dataEn = dataku;
                        try {
                            dataEn = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                            Contents.Log("dataku decrypt",dataEn);
                        } catch (GeneralSecurityException e) {}

                        JSONObject dataALL = new JSONObject(dataEn);

                        String leaveBalance = dataALL.getString("LeaveBalance").equals("null") ? "" : dataALL.getString("LeaveBalance");

                        // The date is shown as the server sends it, without Data.formatDate.
                        String last_leave_from = dataALL.getString("strLeaveDateFrom").equals("null") ? "" : dataALL.getString("strLeaveDateFrom");

                        txt_last_permit.setText(last_leave_from);
                        // The balance text gets the same " Hari" suffix as in the permit layout.
                        txt_leave_balance.setText(leaveBalance + " Hari");

                        loading.setVisibility(View.GONE);
                    }
                    else
                    {
                        loading.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();

                    loading.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("run", "Error! Please Try Again");

                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        })
        {
        };

        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(strReq);
        requestQueue.getCache().clear();
    }

    /**
     * Fetches the request's photo attachments by PermitID and fills up to five image slots, each
     * of which can open its image full size.
     */
    private void getAttachment(){
        loading.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        String valueEncrypt = PermitID;
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            encc = encc.replace("+","%2B");
        } catch (GeneralSecurityException e) {
        }

        Contents.Log("encc",encc);
        String API = "get?method=getphotodetailworkflowbypermitid&value=";
        Contents.Log("API",API);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Data.BASE_URL + API + encc, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Contents.Log("response",response);

                try {
                    response = response.replace("\\\"","\"");
                    response = response.substring(1,response.length()-1);
                    JSONObject json = new JSONObject(response);
                    String Status = json.getString("Status");
                    if(Status.equals("true"))
                    {
                        final String dataku = json.getString("Data");
                        Contents.Log("dataku",dataku);

                        String dataEn = dataku;
                        try {
                            dataEn = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                            Contents.Log("dataku decrypt",dataEn);
                        } catch (GeneralSecurityException e) {}

                        JSONObject dataALL = new JSONObject(dataEn);

                        // Each slot holds a Base64 string; an empty string means that slot has no
                        // photo.
                        strPhoto1 = dataALL.get("strphoto1") == null ? "" : dataALL.get("strphoto1").toString();
                        strPhoto2 = dataALL.get("strphoto2") == null ? "" : dataALL.get("strphoto2").toString();
                        strPhoto3 = dataALL.get("strphoto3") == null ? "" : dataALL.get("strphoto3").toString();
                        strPhoto4 = dataALL.get("strphoto4") == null ? "" : dataALL.get("strphoto4").toString();
                        strPhoto5 = dataALL.get("strphoto5") == null ? "" : dataALL.get("strphoto5").toString();

                        // Only the first slot turns the attachment label on.
                        if (!strPhoto1.equals("")) {
                            txt_attachment_label.setVisibility(View.VISIBLE);
                            byte[] decodedString = Base64.decode(strPhoto1, Base64.DEFAULT);
                            // The Base64 text becomes raw image bytes, which BitmapFactory decodes
                            // into the bitmap shown in the slot.
                            bitmap1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            ivAttachment1.setImageBitmap(bitmap1);
                            ivAttachment1.setVisibility(View.VISIBLE);
                            // The click passes the Base64 string, not the decoded bitmap, to the
                            // full-image viewer.
                            ivAttachment1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Contents.showFullImage(ActivityWorkflowRequestHistoryDetail.this,strPhoto1);
                                }
                            });
                        } else {
                            // INVISIBLE keeps the slot's space, so with photos only in slots 1 and
                            // 3 the row keeps a gap where slot 2 would be.
                            ivAttachment1.setVisibility(View.INVISIBLE);
                        }

                        if (!strPhoto2.equals("")) {
                            byte[] decodedString = Base64.decode(strPhoto2, Base64.DEFAULT);
                            bitmap2 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            ivAttachment2.setImageBitmap(bitmap2);
                            ivAttachment2.setVisibility(View.VISIBLE);
                            ivAttachment2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Contents.showFullImage(ActivityWorkflowRequestHistoryDetail.this,strPhoto2);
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
                                public void onClick(View v) {
                                    Contents.showFullImage(ActivityWorkflowRequestHistoryDetail.this,strPhoto3);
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
                                public void onClick(View v) {
                                    Contents.showFullImage(ActivityWorkflowRequestHistoryDetail.this,strPhoto4);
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
                                public void onClick(View v) {
                                    Contents.showFullImage(ActivityWorkflowRequestHistoryDetail.this,strPhoto5);
                                }
                            });
                        } else {
                            ivAttachment5.setVisibility(View.INVISIBLE);
                        }

                        // With no photo at all, GONE collapses every slot so the empty row takes
                        // no space.
                        if (strPhoto1.equals("") && strPhoto2.equals("") && strPhoto3.equals("") && strPhoto4.equals("") && strPhoto5.equals("")) {
                            ivAttachment1.setVisibility(View.GONE);
                            ivAttachment2.setVisibility(View.GONE);
                            ivAttachment3.setVisibility(View.GONE);
                            ivAttachment4.setVisibility(View.GONE);
                            ivAttachment5.setVisibility(View.GONE);
                        }

                        loading.setVisibility(View.GONE);
                    }
                    else
                    {
                        // A reply whose Status is not "true" removes all five slots.
                        ivAttachment1.setVisibility(View.GONE);
                        ivAttachment2.setVisibility(View.GONE);
                        ivAttachment3.setVisibility(View.GONE);
                        ivAttachment4.setVisibility(View.GONE);
                        ivAttachment5.setVisibility(View.GONE);
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();

                    loading.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("run", "Error! Please Try Again");

                loading.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        })
        {
        };

        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(strReq);
        requestQueue.getCache().clear();
    }

    /**
     * Sends the cancel off the main thread, where Android does not allow network calls, then
     * reports the result on the main thread and closes the screen on success.
     */
    private class LoadCancelDataPermit extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background step, so the overlay appears at once.
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String dataEn = "";
                try {
                    // ValueEncryt must already hold the payload from CancelRequest; the encrypted
                    // result is sent as the "Value" parameter.
                    dataEn = INTIKOMCRYYPT.encrypt(Data.ENCRY, ValueEncryt);
                } catch (GeneralSecurityException e) { }

                // A PUT to the updatepermitall method with a JSON content type, run synchronously
                // inside this background step.
                RESTClient cltPermit = new RESTClient(Data.BASE_URL + "update?method=updatepermitall");
                cltPermit.AddHeader("Content-Type", "application/json; charset=utf-8");
                cltPermit.AddParam("Value",dataEn);
                cltPermit.Execute(RESTClient.RequestMethod.PUT);
                // Stored in the field because onPostExecute, which reads it, receives no value
                // from this step.
                response = cltPermit.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // Any failure here, including a null response after a failed request, is caught
                // below, which says the connection failed and shows the cancel button again.
                response = response.replace("\\\"","\"");
                // Same unwrapping as the GET replies: unescape the quotes, then drop the first and
                // last character.
                response = response.substring(1,response.length()-1);

                JSONObject objekResponse = new JSONObject(response);
                String Status = objekResponse.get("Status").toString();
                String Message = objekResponse.get("Message").toString();

                // Status "true" finishes the screen; otherwise a Message of "DataUpdated" gets its
                // own text and any other reply a general one, and in both failure cases the cancel
                // button stays hidden.
                if (Status.equals("true")) {
                    Toast.makeText(getApplicationContext(), "Cancel success", Toast.LENGTH_SHORT).show();
                    finish();
                } else if(Message.equals("DataUpdated")){
                    Toast.makeText(getApplicationContext(), "Failed to cancel request! Permit status has been changed previously", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to cancel request", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                btn_cancel.setVisibility(View.VISIBLE);
            }
            // Placed after the try and catch so the overlay is hidden on every path.
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the cancel payload PermitID|code|Cancel|(empty)|userID, with code "C" for CUTI, "I"
     * for IZIN and "IK" for any other type; PermitID "P1", type "izin" and userID "u9" give
     * "P1|I|Cancel||u9".
     */
    private void CancelRequest(){
        if(LeaveType.toUpperCase().equals("CUTI")) {
            try {
                ValueEncryt = PermitID + "|" + "C" + "|" +
                        "Cancel" + "|" + "" + "|" +
                        userID;
                // The field is set before execute because the background step reads ValueEncryt
                // rather than taking a parameter.
                new LoadCancelDataPermit().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(LeaveType.toUpperCase().equals("IZIN")) {
            try {
                ValueEncryt = PermitID + "|" + "I" + "|" +
                        "Cancel" + "|" + "" + "|" +
                        userID;
                new LoadCancelDataPermit().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                ValueEncryt = PermitID + "|" + "IK" + "|" +
                        "Cancel" + "|" + "" + "|" +
                        userID;
                new LoadCancelDataPermit().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a request method has run; stopping it halts its dispatchers so
        // queued requests are not sent once the screen is gone.
        if (requestQueue != null) { requestQueue.stop(); }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen and passes 0 for both animations so it leaves without a transition.
        finish();
        overridePendingTransition(0,0);
    }
}
