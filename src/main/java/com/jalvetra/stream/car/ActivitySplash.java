/*
 * Shows a fullscreen splash screen, then opens the workflow screen if a user id is saved under
 * "MyPref", or the login screen if not, after a 3.3 second wait on a worker thread. In parallel,
 * getTime fetches a JSON date and stores its day, month and year through Data.save. A second flow
 * queries the service for the user's pending transport and shows a popup. Done reads the last
 * known location, builds an escaped JSON payload and PUTs it with updateStatusTransport. Exit asks
 * for confirmation, then opens home and PUTs an encrypted cancel string with LoadCancelData. The
 * fields seqno, valueEncrypt, the coordinates and the response strings carry data between the step
 * that sets them and the task that later reads them.
 */
package com.jalvetra.stream.car;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.jalvetra.stream.car.reimbursement.ActivityReimbursementClaim;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.PageHelper;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.workflow.ActivityWorkflow;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity{
    private String Enc_Pass;
    /**
     * seqno is the first pending row's seq_no and goes into both the done payload and the cancel
     * string; res keeps the last payload built by SerializeData.
     */
    String UserID, seqno, res, URLService, empid, amount;
    ProgressDialog progress;
    /**
     * Each response string is written in a task's doInBackground and read in the same task's
     * onPostExecute; the "" start value is what onPostExecute sees if the call threw.
     */
    String response = "", responseTime = "", responseUpdate = "";
    String seqnoID = "";
    /**
     * Set by doneTransport or CancelRequest just before their task is executed, so it must be
     * assigned first; LoadCancelData encrypts it, while updateStatusTransport sends it unchanged.
     */
    private String valueEncrypt;
    // Set by back, so the delayed navigation does not reopen the app the user has left.
    volatile boolean backPressed;

    // Location
    FusedLocationProviderClient mFusedLocationClient;
    Location mLastLocation;
    /**
     * Both start at 0.0 and return to 0.0 when location is off, so a payload built without a fix
     * carries 0.0, 0.0.
     */
    Double mLatitude = 0.0, mLongitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //preference to get user id
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE); // 0 - for private mode
        URLService = Data.BASE_URL;
        // Runs alongside the navigation delay; nothing here waits for it, and its result only goes
        // to Data.
        new getTime().execute();

        // The empty default means "no stored user": a non-empty id goes to the workflow screen,
        // anything else goes to login.
        UserID = pref.getString("userId", "");
        if (!UserID.equals("")) {
            initHome();
        } else {
            initLogin();
        }
    }

    /**
     * Returns true when context or permissions is null, and also for an empty list; otherwise it
     * stops at the first permission that is not granted and returns false, so granted plus denied
     * gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    //update user location
    private void GetUserLocation() {
        // Works in two stages, availability first and then the last location. doneTransport runs
        // only when a non-null location comes back, so with GPS off or no cached fix nothing is
        // sent.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mFusedLocationClient.getLocationAvailability()
                .addOnCompleteListener(new OnCompleteListener<LocationAvailability>() {
                    @Override
                    public void onComplete(Task<LocationAvailability> availabilityTask) {
                        // A failed availability task or a null result does nothing at all, and the
                        // coordinates keep their previous values.
                        if (availabilityTask.isSuccessful() && availabilityTask.getResult() != null) {
                            Log.e("LocationAvailability", availabilityTask.getResult().isLocationAvailable() + "");
                            if (availabilityTask.getResult().isLocationAvailable()) {
                                mFusedLocationClient.getLastLocation()
                                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                                            @Override
                                            public void onComplete(Task<Location> locationTask) {
                                                if (locationTask.isSuccessful() && locationTask.getResult() != null) {
                                                    // These listeners are registered without an
                                                    // executor, so Play services runs them on the main
                                                    // thread, where the later dialog calls are allowed.
                                                    mLastLocation = locationTask.getResult();
                                                    mLatitude = mLastLocation.getLatitude();
                                                    mLongitude = mLastLocation.getLongitude();

                                                    // location known, send the done status
                                                    doneTransport();
                                                    Log.e("mLastLocation", "isSuccessful");
                                                    Log.d("mLatitude", mLatitude + "");
                                                    Log.d("mLongitude", mLongitude + "");
                                                }
                                            }
                                        });
                            } else {
                                Log.e("mLastLocation", "GPS Off");
                                mLatitude = 0.0;
                                mLongitude = 0.0;
                            }
                        }
                    }
                });
    }

    //close splash on back press
    @Override
    public void onBackPressed() {
        // Set before finishing; the field is volatile, so the sleeping navigation thread sees the
        // change when it wakes and returns without starting a screen.
        backPressed = true;
        super.onBackPressed();
        finish();
    }

    //open login activity
    private void initLogin() {
        // Waits 3300 ms off the UI thread before navigating, unless back was pressed meanwhile. An
        // interrupt only cuts the wait short. CLEAR_TOP plus finish keeps the splash out of the
        // back stack.
        Thread splash = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (backPressed) {
                    return;
                }
                Intent open = new Intent(ActivitySplash.this, ActivityLogin.class);
                open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(open);
                finish();
            }
        });
        splash.start();
    }

    //open worflow activity
    private void initHome() {
        // Works like initLogin and also sets the shared page title. Every call starts a new
        // delayed thread, including calls from the cancel confirmation and the ticket dialog.
        Thread splash = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (backPressed) {
                    return;
                }
                Intent open = new Intent(ActivitySplash.this, ActivityWorkflow.class);
                open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A static shared value, assigned just before the workflow screen is started.
                PageHelper.pageTitle = "workflow";
                startActivity(open);
                finish();
            }
        });
        splash.start();
    }

    //get transport waiting done from worker
    private void getPendingTransport() {
        try {
            // The user id is appended raw to the query. The request runs on whatever thread calls
            // this method and blocks it until the response arrives.
            RESTClient client = new RESTClient(URLService + "get?method=getpendingtransport&value=" + UserID);
            client.Execute(RESTClient.RequestMethod.GET);
            String response = client.getResponse();
            // The service returns JSON wrapped as a quoted string. Turning \" into " and cutting
            // the first and last characters unwraps it, for example "{\"Status\":true}" becomes
            // {"Status":true}.
            response = response.replace("\\\"", "\"");
            response = response.substring(1, response.length() - 1);

            JSONObject jsonObject = new JSONObject(response);
            String Status = jsonObject.get("Status").toString();

            // Only the exact text "true" continues; any other status ends here without a dialog or
            // navigation.
            if (Status.equals("true")) {
                String dataku = jsonObject.getString("DataList");
                Contents.Log("dataku", dataku);
                JSONArray structure = new JSONArray(dataku);
                if (structure.length() > 0) {
                    // Only the first pending row is acted on, even if the list holds more than
                    // one.
                    seqno = ((JSONObject) structure.get(0)).get("seq_no").toString();

                    final PopUpNotification popup = new PopUpNotification();
                    popup.showDialog(ActivitySplash.this, getString(R.string.Undone));

                    popup.btnExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dialog.dismiss();

                            // Asks for confirmation. The negative button reopens the first popup,
                            // so the user returns to the Done/Exit choice.
                            final ViewDialog2 alert = new ViewDialog2();
                            alert.showDialog(ActivitySplash.this, getString(R.string.AskCancel));

                            alert.dialogPositive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dialog.dismiss();

                                    // initHome only starts its 3.3 second wait, so the cancel task
                                    // begins first, and on success LoadCancelData finishes this
                                    // activity.
                                    initHome();
                                    CancelRequest();

                                }
                            });

                            alert.dialogNegative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dialog.dismiss();
                                    popup.dialog.show();
                                }
                            });

                        }
                    });

                    popup.btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dialog.dismiss();
                            GetUserLocation();
                        }
                    });
                } else {
                    // An empty pending list goes straight to the workflow screen.
                    initHome();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure in the call, the unwrapping or the parsing ends in this toast.
            Toast.makeText(getApplicationContext(), "Internet connection appears to be offline", Toast.LENGTH_SHORT).show();
        }
    }

    //get trasport is done by worker
    private void doneTransport() {
        try {
            // The payload is built from the current coordinates, which is why this runs only after
            // the location callback has set them.
            valueEncrypt = SerializeData();
            new updateStatusTransport().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //cance request transport
    private void CancelRequest() {
        try {
            // Fields are joined with '|': user id, amount, seqno, the word Cancel and an empty
            // last field. A null amount or seqno is written as the text null, for example
            // "u1|null|7|Cancel|".
            valueEncrypt = UserID + "|" + amount + "|" + seqno + "|Cancel|";
            new ActivitySplash.LoadCancelData().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //build the escaped json payload for the done transport update
    private String SerializeData() {
        // One placeholder transport row and one empty photo are sent; in the object below only the
        // user id, seqno and done coordinates carry real values.
        ArrayList<ActivityReimbursementClaim.Reimbursement_CP> transportList = new ArrayList<>();
        ActivityReimbursementClaim.Reimbursement_CP transport = new ActivityReimbursementClaim.Reimbursement_CP();
        transport.LineNumber = 0;
        transport.seq_no = 0;
        transport.TicketNumber = "";
        transport.customerName = "";
        transport.projectName = "";
        transport.placeName = "";
        transport.rangeDestination = "";
        transport.amountParkir = 0.0;
        transport.amountDestination = 0.0;
        transportList.add(transport);

        ArrayList<ActivityReimbursementClaim.Photo> photoList = new ArrayList<>();
        ActivityReimbursementClaim.Photo photo = new ActivityReimbursementClaim.Photo();
        photo.photo = "";
        photoList.add(photo);

        JSONObject json = new JSONObject();
        try {
            json.put("reimbursement_status", "");
            json.put("employee_id", UserID);
            json.put("direct_superior_id", "");
            json.put("claim_date", "");
            json.put("seq_no", seqno);
            json.put("SeqNoString", "");
            json.put("receipt_date", "");
            json.put("reimbursement_type", "Transport");
            json.put("currency_code", "IDR");
            json.put("amount", 0.0);
            json.put("paidAmount", 0.0);
            json.put("proccessDate", "");
            json.put("remarks", "");
            json.put("customerName", "");
            json.put("projectName", "");
            json.put("approval_remarks", "");
            json.put("MinimumSeqNo", 0);
            json.put("Fullname", "");
            json.put("strReceiptDate", "");
            json.put("strClaimDate", "");
            json.put("strChangeDate", "");
            json.put("SuperiorEmail", "");
            json.put("EmployeeEmail", "");
            json.put("ApprovedBy", "");
            json.put("BiayaDinas", 0.0);
            json.put("UangMakan", 0.0);
            json.put("Other", 0.0);
            json.put("Transport", 0.0);
            json.put("TotalByUsername", 0.0);
            json.put("TotalPerMonthPerType", 0.0);
            json.put("TotalPerYearPerType", 0.0);
            json.put("EmployeeNIK", "");
            json.put("SubmitLatitude", 0.0);
            json.put("SubmitLongitude", 0.0);
            json.put("DoneLatitude", mLatitude);
            json.put("DoneLongitude", mLongitude);

            Gson gson = new Gson();
            // The Gson array is stored as a string value, so JSONObject.toString quotes it and
            // escapes its inner quotes; the replacements below undo that.
            String jsonTransport = gson.toJson(transportList);
            json.put("ReimbursementTransport", jsonTransport);

            String jsonPhoto = gson.toJson(photoList);
            json.put("Photo", jsonPhoto);

            json.put("Division", "");
            json.put("paid_remarks", "");
            json.put("claim_for", "");
            json.put("dependent_name", "");
            json.put("TicketNumber", "");
            json.put("InitialLocation", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // unquote the nested arrays, then escape quotes for the service
        res = json.toString();
        // The first two replacements remove the quotes around each nested array:
        // "[{\"LineNumber\":0}]" becomes [{\"LineNumber\":0}]. They only match arrays whose first
        // element is an object with a quoted key.
        res = res.replace("\"[{\\", "[{\\");
        res = res.replace("}]\"", "}]");
        // Every quote gets a backslash, so the outer " turn into \" and the already escaped \"
        // turn into \\". The next line collapses those back, leaving each quote in the payload as
        // \"; for example {"a":[{\"b\":1}]} ends as {\"a\":[{\"b\":1}]}.
        res = res.replace("\"", "\\\"");
        res = res.replace("\\\\\"", "\\\"");
        return res;
    }

    //cancel request
    private class LoadCancelData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If encryption throws a security exception, encc stays "" and an empty Value is
                // sent.
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "update?method=updatereimbursementclaim");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", encc);
                client.Execute(RESTClient.RequestMethod.PUT);
                // If the call throws, response keeps its earlier value; with "" the substring
                // below throws, and the catch hides it.
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                response  = response.replace("\\\"","\"");
                response  = response.substring(1, response.length() - 1);
                final JSONObject jsonObject = new JSONObject(response);
                final String Status = jsonObject.get("Status").toString();
                final String msg = jsonObject.get("Message").toString();

                // The status check here ignores case, unlike the one in getPendingTransport.
                if(Status.equalsIgnoreCase("true")) {
                    Toast.makeText(getApplicationContext(), "Cancel success", Toast.LENGTH_SHORT).show();

                    // Closes the splash screen after a confirmed cancel.
                    finish();
                }else{
                    ViewDialog alert = new ViewDialog();
                    alert.showDialog(ActivitySplash.this, "Cancel request failed, Please contact administrator ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //update status transport is done
    private class updateStatusTransport extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                //start service update data
                RESTClient client = new RESTClient(URLService + "update?method=updatereimbursementtransport");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                // Sent exactly as SerializeData built it, already quote-escaped.
                client.AddParam("Value", valueEncrypt);
                client.Execute(RESTClient.RequestMethod.PUT);
                responseUpdate = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The same unwrapping as getPendingTransport: unescape the quotes, then drop the
            // wrapping first and last characters.
            responseUpdate = responseUpdate.replace("\\\"", "\"");
            responseUpdate  = responseUpdate.substring(1, responseUpdate.length() - 1);
            // An empty object is the fallback, so unparsable text gives a null Status, which falls
            // to the else branch with an empty message.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = new JSONObject(responseUpdate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String Status = null, message = "";
            try {
                Status = jsonObject.get("Status").toString();
                message = jsonObject.get("Message").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Writing the literal first keeps a null Status from throwing.
            if ("true".equals(Status)) {
                String Detail = "";
                try {
                    // Detail holds the ticket value shown to the user; it stays "" if the key is
                    // missing.
                    Detail = jsonObject.get("Detail").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final ViewDialog3 alert = new ViewDialog3();
                alert.showDialog(ActivitySplash.this, "Your Ticket is #" + Detail);

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ticket dialog's button leads to the workflow screen through the
                        // usual 3.3 second delay.
                        initHome();
                    }
                });
            } else {
                // Shows the server's Message, or an empty one if parsing failed; OK only closes
                // the dialog.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(ActivitySplash.this);
                builder2.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder2.create();
                builder2.show();
            }

        }
    }

    //get date from the exchange-rate server
    private class getTime extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A fixed external endpoint, used only for its "date" field.
                RESTClient client = new RESTClient("http://portal.example/kursdollar/index.php?bank=bca");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.Execute(RESTClient.RequestMethod.GET);
                responseTime = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (responseTime != null) {
                try {
                    // An empty or non-JSON response throws a JSONException here, and nothing is
                    // saved.
                    JSONObject jsonObject = new JSONObject(responseTime);
                    String date = jsonObject.getString("date");
                    // Expects two-digit day and month separated by single characters, as in
                    // DD.MM.YYYY: characters 0–1 are the day, 3–4 the month, and everything from
                    // index 6 on is the year.
                    String day = date.substring(0,2);
                    String month = date.substring(3,5);
                    String year =  date.substring(6);

                    Data.save(getApplication(), Data.hari, day);
                    Data.save(getApplication(), Data.bulan, month);
                    Data.save(getApplication(), Data.tahun, year);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class users{
        public String imei = "12345";
        public Boolean isLogin = true;

        /**
         * Returns a new map each call, with the fixed imei and isLogin values under keys of the
         * same names.
         */
        public Map<String, Object> toMap(){
            HashMap<String, Object> result = new HashMap<>();
            result.put("imei",imei);
            result.put("isLogin",isLogin);
            return result;
        }
    }
}
