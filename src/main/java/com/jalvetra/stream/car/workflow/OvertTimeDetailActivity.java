/*
 * Shows one overtime record, fetched by the PermitID extra, and lets the viewer act on it
 * depending on the record's status and the PageType extra. onCreate reads the extras and the
 * stored user id, hides the action and remarks rows, wires the cancel, approve and reject buttons,
 * and then calls getOvertimeData. That method's Volley callback fills the text views and decides
 * which row, if any, to reveal. Each button ends in SubmitAction, which stores a pipe-joined
 * string in param and starts a SubmitData task. The task encrypts param, sends it with a PUT
 * through RESTClient, keeps the reply in the response field and parses it on the UI thread; a
 * successful update closes the screen.
 */
package com.jalvetra.stream.car.workflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OvertTimeDetailActivity extends AppCompatActivity {

    TextView tvDate, tvNik, tvEmployeeName, tvStartTime, tvEndTime, tvProjectName, tvCustomerName, tvDescription, tvDateHeader;
    TextView tvLocation , tvRemarksApproval;
    LinearLayout llAction , llRemarksApproval ;
    LinearLayout llCancel;

    Button btnApprove, btnReject ,btnCancel;
    RelativeLayout loading;
    /**
     * Set from the PermitID extra. It keys both the fetch and the first field of the submitted
     * string.
     */
    String permitID = "";
    /**
     * Set from the PageType extra and compared with "request" and "approve" to choose between the
     * cancel row and the approve/reject row.
     */
    String pageType = "";
    /**
     * Written by SubmitAction just before a SubmitData task starts; the task's background step
     * reads it.
     */
    String param = "";
    String userID = "";
    /**
     * Written by SubmitData.doInBackground and read by its onPostExecute. The fetch callback's
     * parameter of the same name shadows it and does not touch it.
     */
    String response = "";
    /**
     * Created on the first fetch and stopped in onDestroy.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overt_time_detail);

        final View decorView = getWindow().getDecorView();
        View view = decorView.getRootView();
        Contents.initTitleBar(this, view, "DETAIL OVERTIME", false);
        tvDate = (TextView) findViewById(R.id.txtDate);
        tvNik = (TextView) findViewById(R.id.etNIK);
        tvLocation = (TextView) findViewById(R.id.txtLocation);
        tvDateHeader = (TextView) findViewById(R.id.txt_date);
        tvStartTime = (TextView) findViewById(R.id.txtStartTime);
        tvEndTime = (TextView) findViewById(R.id.txtEndTime);
        tvEmployeeName = (TextView) findViewById(R.id.etEmployeeNameReimbursement);
        tvDescription = (TextView) findViewById(R.id.txtDescription);
        tvCustomerName = (TextView) findViewById(R.id.txtCustomerName);
        tvRemarksApproval = (TextView) findViewById(R.id.txtRemarksApproval);
        tvProjectName = (TextView) findViewById(R.id.txtProjectName);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnApprove = (Button) findViewById(R.id.btnApprove);
        btnReject = (Button) findViewById(R.id.btnReject);



        loading = (RelativeLayout) findViewById(R.id.loading);
        // Kept hidden until a fetch or submit starts.
        loading.setVisibility(View.GONE);

        llAction = (LinearLayout) findViewById(R.id.llAction);
        llCancel = (LinearLayout) findViewById(R.id.llCancel);

        llRemarksApproval = (LinearLayout) findViewById(R.id.llRemarksApproval); llRemarksApproval.setVisibility(View.GONE);
        llCancel.setVisibility(View.GONE);
        // All three rows start hidden, and only the fetch reply reveals one. No action button can
        // be pressed before the record's status is known.
        llAction.setVisibility(View.GONE);

        // The stored user id becomes the last field of the string built in SubmitAction.
        userID = Data.load(getApplicationContext(), Data.userId);

        Intent intent = getIntent();
        if(intent != null){
            permitID = intent.getStringExtra("PermitID");
            // Both extras are read here. PageType is later compared with equals on the NEW status
            // paths.
            pageType = intent.getStringExtra("PageType");
        }


        // Cancelling asks for confirmation first, then submits "Cancel" with empty remarks.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog(OvertTimeDetailActivity.this, getString(R.string.AskCancel));

                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is dismissed before submitting, so the loading
                        // overlay is not hidden behind it.
                        alert2.dialog.dismiss();
                        SubmitAction("Cancel","");

                    }
                });
            }
        });

        // Approval uses the same confirm-then-submit pattern, with "Approve" and empty remarks.
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog(OvertTimeDetailActivity.this, getString(R.string.AskApprove));

                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert2.dialog.dismiss();
                        SubmitAction("Approve","");

                    }
                });
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inflate the remarks input view
                LayoutInflater li = LayoutInflater.from(c);
                View mView = li.inflate(R.layout.custom_dialog_input, null);

                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(c);

                alertDialogBuilderUserInput.setView(mView);
                final EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.userInputDialog);
                // With cancelable off, back or an outside tap does not close the dialog; only its
                // two buttons do.
                alertDialogBuilderUserInput
                        .setCancelable(false)
                        .setPositiveButton("Reject",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        String Remarks = userInputDialogEditText.getText().toString();

                                        // Empty remarks show a message and nothing is sent. The
                                        // remarks dialog has already closed on the button press,
                                        // so the user must tap Reject again to retry.
                                        if (Remarks.equals("")) {
                                            ViewDialog alert = new ViewDialog();
                                            alert.showDialog(OvertTimeDetailActivity.this, "Remarks Reject Cannot be Empty");
                                        }
                                        else{

                                            SubmitAction("Reject",Remarks);
                                        }

                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    // Does nothing beyond the dialog's own dismissal on button
                                    // press.
                                    public void onClick(DialogInterface dialogBox, int id) {

                                    }
                                });

                // create alert dialog
                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();

                // show it
                alertDialogAndroid.show();


            }
        });

        // The fetch starts only after the listeners are wired.
        getOvertimeData();
    }

    private void getOvertimeData() {

        loading.setVisibility(View.VISIBLE);
        String API = "get?method=getovertimebyid&value=";
        String valueEncrypt = permitID;
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            // '+' is sent as %2B because a raw plus in the query would be decoded as a space. An
            // encryption failure leaves the value empty.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {
        }
        Contents.Log("encc", encc);
        Contents.Log("API", API);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response", response);
                        try {
                            response = response.replace("\\\"", "\"");
                            // Same unwrapping as the summary screen: restore the escaped quotes,
                            // then cut off the first and last characters of the quoted body.
                            response = response.substring(1, response.length() - 1);
                            JSONObject jsonObject = new JSONObject(response);

                            String Status = jsonObject.getString("Status");

                            // Exact "true" only. Otherwise only the overlay is hidden, and the
                            // views keep their layout defaults with no action row shown.
                            if (Status.equals("true")) {
                                String dataku = jsonObject.getString("Data");
                                Contents.Log("dataku", dataku);
                                try {
                                    // If decryption throws, dataku keeps the received text and is
                                    // parsed as it is.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) {
                                }
                                JSONObject object = new JSONObject(dataku);

                                String overtimeStatus = object.getString("OvertimeStatus");
                                        // The status is upper-cased, so "new" and "New" match too.
                                        // The owner of a NEW request gets only the cancel row.
                                        if(overtimeStatus.toUpperCase().equals("NEW")&& pageType.equals("request")){
                                            llCancel.setVisibility(View.VISIBLE);
                                            llAction.setVisibility(View.GONE);


                                            // A NEW record has no decision date yet, so the header
                                            // shows today's date as dd-MMM-yyyy.
                                            Calendar c = Calendar.getInstance();
                                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                            String _now = df.format((c.getTime()));
                                            tvDateHeader.setText(_now);


                                        }else if(overtimeStatus.toUpperCase().equals("NEW")&& pageType.equals("approve")){
                                            // An approver viewing a NEW record gets the
                                            // approve/reject row and the same today's-date header.
                                            Calendar c = Calendar.getInstance();
                                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                            String _now = df.format((c.getTime()));
                                            tvDateHeader.setText(_now);


                                            llCancel.setVisibility(View.GONE);
                                            llAction.setVisibility(View.VISIBLE);

                                        }else {
                                            // Any other status, or NEW with a PageType other than
                                            // those two, shows no buttons. Only REJECTED also
                                            // reveals the approver's remarks.
                                            if(overtimeStatus.toUpperCase().equals("REJECTED")){
                                                llRemarksApproval.setVisibility(View.VISIBLE);
                                                tvRemarksApproval.setText(object.getString("ApproveRemarks"));
                                            }
                                            String strdate = "";
                                            // A cancelled record's header uses strChangeDate.
                                            // Every other status, including NEW in this branch,
                                            // reads ApproveDate and keeps its first 10 characters,
                                            // so a 19-character timestamp shrinks to 10.
                                            if(overtimeStatus.toUpperCase().equals("CANCELLED")){
                                                strdate =object.getString("strChangeDate");
                                            }
                                            else
                                            {
                                                 strdate = object.getString("ApproveDate");
                                                strdate = strdate.substring(0, 10);
                                            }


                                            tvDateHeader.setText(strdate);
                                            llCancel.setVisibility(View.GONE);
                                            llAction.setVisibility(View.GONE);
                                        }

                                // These keys are read after the header is set. If one is missing,
                                // JSONException skips the rest, and the header may already show
                                // while the detail fields stay blank.
                                String EmpFullName = object.getString("EmpFullname");
                                String StartTime = object.getString("strStartTime");
                                String EndTIme = object.getString("strEndTime");
                                String StartDate = object.getString("strStartDate");
                                String CustomName = object.getString("CustomerName");
                                String ProjectName = object.getString("ProjectName");
                                String Description = object.getString("Description");
                                String Place = object.getString("Place");
                                String EmpNIK = object.getString("EmpNIK");
                                tvEmployeeName.setText(EmpFullName);
                                tvStartTime.setText(StartTime);
                                tvEndTime.setText(EndTIme);
                                tvDate.setText(StartDate);
                                tvCustomerName.setText(CustomName);
                                tvProjectName.setText(ProjectName);
                                tvDescription.setText(Description);
                                tvLocation.setText(Place);
                                tvNik.setText(EmpNIK);



                                loading.setVisibility(View.GONE);
                            } else {
                                loading.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body, a missing key or an undecrypted Data value ends
                            // here with a connection toast.
                            loading.setVisibility(View.GONE);

                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures hide the overlay and show the same connection toast,
                // leaving the screen unfilled.
                Log.e("run", "Error! Please Try Again");
                loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        if (requestQueue == null) { requestQueue = Volley.newRequestQueue(this); }
        requestQueue.add(stringRequest);
        // The queue is built once and reused. Clearing Volley's cache right after queuing keeps
        // stored GET replies from being reused.
        requestQueue.getCache().clear();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers as the screen is destroyed.
        if (requestQueue != null) { requestQueue.stop(); }
        super.onDestroy();
    }

    void SubmitAction(String status,String remarks) {
        try {

            // Fields are joined with '|' in a fixed order. For example permit P1, a rejection with
            // remarks "late" and user U7 give "P1|Reject|late|U7", while approve and cancel give
            // "P1|Approve||U7" with an empty third field.
            param = permitID + "|" + status + "|" + remarks + "|" + userID;
            // An AsyncTask instance can run only once, so each submit creates a new one.
            new SubmitData().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SubmitData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step, so the overlay shows while the PUT
            // is in flight.
            loading.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String encc = "";
                try {
                    // No %2B replacement here, unlike the GET, because the value goes as a request
                    // parameter rather than in the URL. An encryption failure sends an empty
                    // Value.
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, param);
                } catch (GeneralSecurityException e) {
                }
                Log.d("LoadApproveData", encc);
                RESTClient client = new RESTClient(Data.BASE_URL + "update?method=updateovertime");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value",encc );
                client.Execute(RESTClient.RequestMethod.PUT);
                // If Execute throws, this line is skipped and response keeps its earlier value.
                response = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            try {

                // An empty or one-character response makes substring throw, and a stale one no
                // longer parses. The catch below then says the connection failed.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                // get().toString() accepts Status as either a string or a boolean, and the
                // comparison ignores case, unlike the fetch.
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                if (Status.equalsIgnoreCase("true")) {

                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    // Closes the detail screen only on success, returning to the screen that
                    // opened it.
                    finish();
                } else {
                    // Detail is read before Message is checked, so every failure reply must carry
                    // it. Without it, the catch shows the connection toast instead of a dialog.
                    String Detail = jsonObject.get("Detail").toString();
                    if(Message.equals("expired")){
                        ViewDialog alert = new ViewDialog();
                        // For an "expired" failure, Detail is put into the message as the number
                        // of allowed days.
                        alert.showDialog(OvertTimeDetailActivity.this, "Approve request failed, you can only approve within " + Detail + " days after claim requested");

                    }else{
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(OvertTimeDetailActivity.this, "Approve request failed,Please contact administrator ");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
            }
            // Placed after the try/catch, so the overlay is hidden on success, failure and
            // exception alike.
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so the
     * reject button's dialog builder always finds this set.
     */
    final Context c = this;





}
