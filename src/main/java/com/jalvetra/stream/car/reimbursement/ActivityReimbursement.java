/*
 * The activity is a reimbursement menu screen: it rotates a banner pager every 60 seconds, asks
 * for storage, location and accounts permissions, and sends nine image buttons to other screens or
 * to service calls. Two buttons call the service: one looks up the user's pending transport claim
 * and offers to cancel it with a PUT of an encrypted pipe-joined string, and the other builds a
 * transport "done" record as escaped JSON and PUTs it. The background tasks and dialogs share
 * state through fields: seqno is set by the pending lookup and read by both the cancel and done
 * payloads, and valueEncrypt is filled just before each task starts. Each service reply is
 * unescaped and stripped of its first and last characters before it is parsed as JSON.
 */
package com.jalvetra.stream.car.reimbursement;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.gson.Gson;
import com.jalvetra.stream.car.PopUpNotification;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.ViewDialog3;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.workflow.ActivitySettlementRequest;
import com.jalvetra.stream.car.workflow.BannerPagerAdapter;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReimbursement extends AppCompatActivity {
    /**
     * seqno holds the seq_no of the first pending claim found by getPendingTransport, and both
     * later payloads read it; amount is joined into the cancel string as it stands; res keeps the
     * last payload built by SerializeData.
     */
    String empid,seqno,amount,UserID, URLService,res;
    private String valueEncrypt;
    /**
     * Both response fields are written in doInBackground and read in onPostExecute, which
     * AsyncTask runs after the background step, so each task reads what its own request stored.
     */
    String responseUpdate = "";
    String response = "";
    FusedLocationProviderClient mFusedLocationClient;
    Location mLastLocation;
    /**
     * Start at 0.0 and go into the done payload as DoneLatitude and DoneLongitude.
     */
    Double mLatitude = 0.0;
    Double mLongitude = 0.0;
    private ViewPager viewPager;
    /**
     * currentPage is the banner index the auto-scroll advances; the handler is built with the
     * activity on the main thread, so its posts run on the UI looper.
     */
    private int currentPage = 0;private Handler handler = new Handler();
    /**
     * Auto-scroll task, built in onCreate; onResume and onPause remove it and post it again so at
     * most one copy is pending.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement);
        // Reads the logged-in user id from the private "MyPref" store; if it is absent the id is
        // an empty string, and that is what the queries below carry.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Base address that every request below appends its method path to.
        URLService = Data.BASE_URL;
        UserID = pref.getString("userId","");
        View v = getWindow().getDecorView().getRootView();
        // Title bar and bottom navigation are set up against the decor root view, with this
        // screen's navigation key.
        Contents.initTitleBar(this,v,"REIMBURSEMENT",true);
        Contents.initNavigation(this,v,Data.reimbursement);
        // Init ViewPager
        ViewPager viewPager = findViewById(R.id.banner_slider);

        // Prepare banner URLs
        List<String> bannerUrls = Arrays.asList(
                "https://media.example/banner_image/1.jpg",
                "https://media.example/banner_image/2.jpg",
                "https://media.example/banner_image/3.jpg"
        );

        // Set adapter
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(this, bannerUrls);
        // The adapter loads the three banner images above, one per page.
        viewPager.setAdapter(bannerPagerAdapter);

        // Auto scroll
        runnable = new Runnable() {
            @Override
            public void run() {
                // With no adapter the task neither scrolls nor posts itself again, so the loop
                // stops.
                if (viewPager.getAdapter() != null) {
                    // Wraps around the page count: with three banners the index goes 0, 1, 2, 0
                    // and so on.
                    currentPage = (currentPage + 1) % viewPager.getAdapter().getCount();
                    viewPager.setCurrentItem(currentPage, true);
                    // Posting itself again keeps the loop going until a removeCallbacks call drops
                    // it.
                    handler.postDelayed(this, 60000); // 60 seconds
                }
            }
        };
        // First advance comes a minute after creation; onResume, which follows straight after,
        // drops this post and posts again, leaving a single pending run.
        handler.postDelayed(runnable, 60000);
        // All three permissions are requested together as soon as any one of them is missing,
        // under request code 1.
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.GET_ACCOUNTS
        };

        if (!hasPermissions(this, PERMISSIONS))
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);

        // Nine menu buttons from the layout; each gets one click listener below.
        ImageView btn1 = findViewById(R.id.btn1);
        ImageView btn2 = findViewById(R.id.btn2);
        ImageView btn3 = findViewById(R.id.btn3);
        ImageView btn4 = findViewById(R.id.btn4);
        ImageView btn5 = findViewById(R.id.btn5);
        ImageView btn6 = findViewById(R.id.btn6);
        ImageView btn7 = findViewById(R.id.btn7);
        ImageView btn8 = findViewById(R.id.btn8);
        ImageView btn9 = findViewById(R.id.btn9);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityReimbursement.this, ActivitySettlementRequest.class);
                startActivity(i);
                // Passing 0 for both animations switches screens with no transition; every
                // navigating button here does the same.
                overridePendingTransition(0, 0);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A transport claim screen opens only after the service confirms there is no
                // pending transport claim.
                getPendingTransport();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the pending transport as done using the fields filled by the lookup.
                doneTransport();
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityReimbursement.this, ActivityReimbursementClaim.class);
                // The claim screen receives the claim type through the "TypeReimb" extra.
                i.putExtra("TypeReimb","Medical");
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the summary screen with no extras.
                Intent i = new Intent(ActivityReimbursement.this, ReimbursementSummary.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the list of the user's own requests.
                Intent i = new Intent(ActivityReimbursement.this, ActivityReimbursementRequestList.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the approval list.
                Intent i = new Intent(ActivityReimbursement.this, ActivityReimbursementApprovalList.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the approval history.
                Intent i = new Intent(ActivityReimbursement.this, ActivityReimbursementApprovalHistory.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back does not close the screen by itself, because super is not called; the activity
        // finishes only from the dialog's positive button.
        ViewDialog2 alert2 = new ViewDialog2();
        alert2.showDialog(this, "Are you sure you want to close ?");
        alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert2.dialog.dismiss();
                finish();
            }
        });
    }
    private void getPendingTransport(){
        // Asks the service off the UI thread and handles its answer when it comes.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // The user id is appended to the query string without encoding.
                    RESTClient client = new RESTClient(URLService +
                            "get?method=getpendingtransport&value=" +
                            UserID );
                    client.Execute(RESTClient.RequestMethod.GET);
                    return client.getResponse();
                } catch (Exception e) {
                    // A failed call gives null, which ends in the offline toast below.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    // The reply comes as a quoted string with escaped quotes: the raw text
                    // "{\"Status\":true}", wrapped in quotes, becomes {"Status":true} once the
                    // escapes are undone and the outer characters are cut. A null reply throws
                    // here and falls into the catch.
                    response = response.replace("\\\"","\"");
                    response = response.substring(1, response.length() - 1);
                    JSONObject jsonObject = new JSONObject(response);
                    // Status is compared as text, so a boolean true and the string "true" both
                    // pass; any other status shows nothing.
                    if(jsonObject.get("Status").toString().equals("true")){
                        // DataList is read as a string and parsed a second time as an array.
                        String Data = jsonObject.getString("DataList");
                        Contents.Log("dataku",Data);
                        JSONArray jsonArray = new JSONArray(Data);
                        if(jsonArray.length()>0){
                            // Only the first pending entry is used; its seq_no is what a cancel or
                            // done request will send.
                            JSONObject jsonObjectData = (JSONObject) jsonArray.get(0);
                            seqno =  jsonObjectData.get("seq_no").toString();
                            // Exit leads to a cancel confirmation whose positive button sends the
                            // cancel and whose negative button brings this popup back; Done only
                            // closes it.
                            final PopUpNotification popup = new PopUpNotification();
                            popup.showDialog(ActivityReimbursement.this, getString(R.string.Undone));
                            popup.btnExit.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    popup.dialog.dismiss();
                                    final ViewDialog2 alert2 = new ViewDialog2();
                                    alert2.showDialog(ActivityReimbursement.this, getString(R.string.AskApprove));
                                    // Listen for Cancel
                                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            alert2.dialog.dismiss();
                                            CancelRequest();
                                        }
                                    });

                                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            alert2.dialog.dismiss();
                                            popup.dialog.show();
                                        }
                                    });
                                }
                            });
                            popup.btnDone.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    popup.dialog.dismiss();
                                }
                            });
                        }
                        else{
                            // An empty list means nothing is pending, so the claim screen opens
                            // directly, here without a TypeReimb extra.
                            Intent i = new Intent(ActivityReimbursement.this, ActivityReimbursementClaim.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.toOffline), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void doneTransport(){
        try{
            // The payload is built on the UI thread and stored before the task starts, so the
            // background step reads a finished value; this path sends it without the encryption
            // the cancel path applies.
            valueEncrypt = SerializeData();
            new updateStatusTransport().execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scans every running service the system reports and matches on the fully qualified class
     * name; returns false when none match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Only logs a status: GPS off, permission denied when either fine or coarse location is not
     * granted, or ok; it returns nothing and changes no field.
     */
    private void checkLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(isGpsProviderEnabled){

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.i("Location"," Permission Denied");
            }else {
                Log.i("Location"," Ok");
            }
        }else{
            Log.i("Location"," GPS Off");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, including right after onCreate.
        checkLocation();
        // Removing before posting means repeated resumes never stack several auto-scroll loops.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 60000);
    }

    @Override
    protected void onPause() {
        // The banner rests while the menu is away; onResume posts it again.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    private void CancelRequest(){
        try{
            // Pipe-joined cancel record, for example user "u1", amount "50" and seqno "7" give
            // "u1|50|7|Cancel|", with a trailing pipe.
            valueEncrypt = UserID+"|"+amount+"|"+seqno+"|Cancel|";
            new LoadCancelData().execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the cancel record encrypted as the Value parameter of a PUT and reports the outcome
     * with a toast or a dialog.
     */
    private class LoadCancelData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String encc = "";
                try {
                    // The record is encrypted with INTIKOMCRYYPT under the key in Data.ENCRY
                    // before it is sent.
                    encc = INTIKOMCRYYPT.encrypt(
                            Data.ENCRY, valueEncrypt);
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL +
                        "update?method=updatereimbursementclaim");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", encc);
                client.Execute(RESTClient.RequestMethod.PUT);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                // Same unwrapping as the pending lookup; any failure while parsing is only logged,
                // with no message to the user.
                response = response.replace("\\\"","\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status =  jsonObject.get("Status").toString();
                String Message =  jsonObject.get("Message").toString();

                // On success a short fixed toast appears; otherwise the service's Message is shown
                // in a ViewDialog.
                if(Status.equalsIgnoreCase("true")){
                    Toast.makeText(getApplicationContext(), "Berhasil membatalkan", Toast.LENGTH_SHORT).show();
                }
                else{
                    final ViewDialog alert = new ViewDialog();
                    alert.showDialog(ActivityReimbursement.this, Message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the done payload built by SerializeData and shows the ticket number, the service's
     * message or the offline toast, depending on the reply.
     */
    private class updateStatusTransport extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                RESTClient client = new RESTClient(URLService +
                        "update?method=updatereimbursementtransport");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", valueEncrypt);
                client.Execute(RESTClient.RequestMethod.PUT);
                responseUpdate = client.getResponse();

            } catch (Exception e) {
                // A failed request leaves no answer, so an earlier one is not read again.
                responseUpdate = "";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Starts as an empty object, so when parsing fails the Status lookup below throws and
            // Status stays null.
            JSONObject jsonObject = new JSONObject();
            try {
                // An empty or unreadable answer leaves Status null below.
                responseUpdate = responseUpdate.replace("\\\"","\"");
                // An empty reply reaches substring(1, -1), which throws
                // StringIndexOutOfBoundsException; the multi-catch below takes that case as well
                // as malformed JSON.
                responseUpdate = responseUpdate.substring(1, responseUpdate.length() - 1);
                jsonObject = new JSONObject(responseUpdate);
            } catch (JSONException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            String Status = null;
            String message="";
            try {
                // Status is assigned before Message is read, so a reply with Status but no Message
                // keeps Status and leaves message as "".
                Status = jsonObject.get("Status").toString();
                message = jsonObject.get("Message").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(Status == null){
                // No answer the app can read: the connection message, as for the other requests.
                Toast.makeText(getApplicationContext(), getString(R.string.toOffline), Toast.LENGTH_SHORT).show();
            }
            else if(Status.equals("true")){
                String Detail = "";
                try {
                    // Detail is the ticket number appended to the dialog text; if it is missing
                    // the text ends with an empty number.
                    Detail = jsonObject.get("Detail").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final ViewDialog3 alert = new ViewDialog3();
                alert.showDialog(ActivityReimbursement.this, "Nomor tiket anda #"+Detail);

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The button starts a fresh copy of this menu and finishes the current
                        // one, which reloads the screen.
                        Intent i = new Intent(ActivityReimbursement.this, ActivityReimbursement.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
            }
            else{
                // A refused request shows the service's message in a plain dialog whose OK button
                // only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityReimbursement.this);
                builder.setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create();
                builder.show();
            }
        }
    }

    /**
     * Builds the done record: nearly every field is an empty string or zero, and only employee_id,
     * seq_no, the Transport type, the IDR currency and the done coordinates carry values.
     */
    private String SerializeData(){
        ArrayList<ActivityReimbursementClaim.Reimbursement_CP> ReimbursementTransport = new ArrayList<>();

        // One placeholder transport line with zeroed amounts, so the array below has exactly one
        // element.
        ActivityReimbursementClaim.Reimbursement_CP rm = new ActivityReimbursementClaim.Reimbursement_CP();
        rm.LineNumber = 0;
        rm.seq_no = 0;
        rm.TicketNumber = "";
        rm.customerName = "";
        rm.projectName = "";
        rm.placeName = "";
        rm.rangeDestination = "";
        rm.amountParkir = 0.0;
        rm.amountDestination = 0.0;
        ReimbursementTransport.add(rm);

        ArrayList<ActivityReimbursementClaim.Photo> Photo = new ArrayList<>();
        // One photo entry with an empty photo string, for the same reason.
        ActivityReimbursementClaim.Photo ph = new ActivityReimbursementClaim.Photo();
        ph.photo = "";
        Photo.add(ph);
        JSONObject json = new JSONObject();
        try {
            json.put("reimbursement_status", "");
            json.put("employee_id", UserID);
            json.put("direct_superior_id", "");
            json.put("claim_date", "");
            json.put("seq_no",seqno);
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

            //ReimbursementTransport
            Gson gson = new Gson();
            // Gson turns each list into a JSON array string, which JSONObject then stores as a
            // quoted string value and not as an array.
            String jsonTrans = gson.toJson(ReimbursementTransport);
            json.put("ReimbursementTransport", jsonTrans);

            //Photo
            String jsonPhoto = gson.toJson(Photo);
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

        // Unquote the embedded JSON arrays, then escape all quotes for the service
        res = json.toString();
        // Traced for Photo: "Photo":"[{\"photo\":\"\"}]" loses its outer quotes in the first two
        // steps and becomes "Photo":[{\"photo\":\"\"}]; step three turns each quote into \" and
        // the inner ones into \\", and step four folds those back to \", giving
        // \"Photo\":[{\"photo\":\"\"}]. The patterns need [{ and }], so an empty list serialized
        // as [] would stay a quoted string.
        res = res.replace("\"[{\\","[{\\");
        res = res.replace("}]\"","}]");
        res = res.replace("\"","\\\"");
        res = res.replace("\\\\\"","\\\"");
        return res;
    }

    /**
     * Returns false at the first permission not granted; a null context, a null array or an empty
     * array all give true.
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
}
