package com.jalvetra.stream.car.reimbursement;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvetra.stream.car.Google_Place;
import com.jalvetra.stream.car.Google_Place2;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.ViewDialog3;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Views, loaded lists and claim state are plain instance fields. The listeners, onActivityResult
 * and the inner AsyncTask classes all share them, and the doInBackground methods of the loaders
 * write the request and response fields from a worker thread.
 */
public class ActivityReimbursementClaim extends AppCompatActivity {

    /**
     * loading is the progress overlay. Every loader shows it in onPreExecute and hides it in
     * onPostExecute. onPreExecute runs inside execute(), so all queued loaders show it at once and
     * the first one to finish hides it, even while others are still waiting.
     */
    RelativeLayout loading, no_data;
    EditText etReceiptDate, etClaimAmount, etRemarks;
    AutoCompleteTextView etCustomerName, etProjectName;
    Spinner spMedicalType, spClaimCurrency, spDependentName, typeReimbursement;
    /**
     * The ten attachment views map one to one onto photoArray[0] to photoArray[9]. Behavior leaves
     * only the first one visible. Each photo stored by createBitmap reveals the next view, so the
     * user fills the slots in order.
     */
    ImageView ivAttachment1, ivAttachment2, ivAttachment3, ivAttachment4, ivAttachment5, ivAttachment6,
            ivAttachment7, ivAttachment8, ivAttachment9, ivAttachment10, ivInitialLocation, ivDestinationLocation;
    Button btnSubmit, btnMedical, btnTransport, btnEntertainment, btnPulsa, btnOther, btnMealAllowance;
    LinearLayout llTransportOnline, llMedicalType, lldependent;
    TextView tvInitialLocationName, tvDestinationLocationName, nameTotalClaim, txt_plafon, txt_total_claim, title;
    RelativeLayout rlDependents;
    RadioGroup rgClaimFor;
    RadioButton rbEmployee, rbFamily;
    LinearLayout rlCustomerpROJECT;

    /**
     * Each loader rebuilds one of these lists from its response and passes it straight to a new
     * ArrayAdapter. A failed load leaves the previous list and adapter in place.
     */
    List<String> tipeCurrencyList;
    List<String> tipeReimbursementList;
    List<String> customerList;
    List<String> projectList;
    List<String> tipeMedicalList;
    List<String> dependentsList;

    /**
     * The Location objects carry a place name in their provider string, which Google_Place
     * returns. SerializeData reads that name back with getProvider, so the provider is never a
     * real location provider here.
     */
    Location startPoint, endPoint;
    /**
     * coordinate holds the start point at index 0 and the destination at index 1. onActivityResult
     * never lets it grow past two, and a Transport Online submit is refused until both are
     * present.
     */
    ArrayList<Location> coordinate;
    /**
     * lokasi_tujuan holds the chosen destination. It is cleared before each new destination is
     * added, so it holds zero or one entry, and SerializeData makes one transport row per entry.
     */
    ArrayList<Location> lokasi_tujuan;
    String startPlaceName, destinationPlaceName, resTo;

    ArrayList<Reimbursement_CP> transportList;
    ArrayList<Photo> photoEntries;
    /**
     * photoTemp names the slot, "photo1" to "photo10", that the pending camera or gallery result
     * will fill. The attachment listeners set it when they start the picker, and createBitmap
     * reads it when the decoded bitmap arrives.
     */
    String park, photoTemp;

    /**
     * DirectSuperiorID and the other stored values are read from Data in onCreate and go into the
     * request payloads. ClaimFor is set only by SubmitData, from whichever radio button is
     * checked.
     */
    String DirectSuperiorID, DirectSuperiorName, ClaimFor, CompanyCode, Fullname;

    File myFile = null;
    String photoFromDetail = "", photoNo = "", msgError = "";

    String UserID, response, responseCurrency, responseCustomer, responseDependents,
            responseUserData;

    /**
     * RESULT_LOAD_IMAGE is the gallery request code, and the camera uses 0. onActivityResult does
     * not check these codes for photos: a result counts as a photo when its resultCode falls
     * outside the ignored set and the code is not 100.
     */
    final int RESULT_LOAD_IMAGE = 1;
    /**
     * selectedImage is the file Uri handed to the camera in EXTRA_OUTPUT, or, once a gallery
     * result arrives, the content Uri the gallery returned. A camera result that carries no data
     * is read back from this field.
     */
    Uri selectedImage = null;

    /**
     * responseTypeMedical stays "" until LoadMedicalType stores a response. The medical button
     * reads that to skip a second load once a response has arrived.
     */
    String responseTypeMedical = "";

    /**
     * calendar holds the last date picked, or the moment onCreate ran if no date has been picked
     * yet. DatePickerDialog opens on it, so reopening the picker shows the previous choice.
     */
    Calendar calendar;
    DatePickerDialog.OnDateSetListener date;
    TimePickerDialog.OnTimeSetListener time;
    /**
     * strTglFrom is the picked receipt date as dd-MM-yyyy and stays null until a date is picked.
     * strTglTo is today in the same form, set by InitializeData. strReceiptDate is the yyyy-MM-dd
     * form that gets sent. strClaimAmount comes from the amount watcher. valueEncrypt is rebuilt
     * by each request before use. Plafon holds the last plafon text that was shown.
     */
    String strTglFrom, strTglTo, strReceiptDate, strClaimAmount = "", valueEncrypt, tipeReimburse = "",
            responseTipeClaim,
            TypeReimb = "TypeReimb",

    Plafon = "0";
    String responsePlafon, responsePlafonMedical, dependentTemp;
    /**
     * Days from the receipt date to today, counting both ends; set by countReceiptDays.
     */
    long dateDiff;

    String claimamount;
    /**
     * These plafon tables are parsed by LoadTipeReimbursement and stay null until it succeeds.
     * Every lookup loop tests for null first, so a lookup made before loading leaves the plafon
     * label as it was.
     */
    JSONArray resultBiayaCheckup, resultBiayaKacamata, resultBiayaPulsa, resultBiayaRawatGigi, resultBiayaRawatInap,
            resultBiayaRawatJalan;

    /**
     * After any of the six type buttons runs, exactly one of these flags is true. The screen
     * starts as Transport Online. The receipt-date rules read these flags, and the
     * typeReimbursement spinner does not change them.
     */
    Boolean isMedical= false, isEntertain = false, isTransport = true;

    /**
     * Each slot holds "" for an empty, hidden slot, "+" for the next free slot shown with the
     * camera icon, or a Base64 JPEG string. Submit requires slot 0 to hold a real photo, and
     * SubmitData sends all ten slots as they stand.
     */
    String[] photoArray = new String[10];

    /**
     * txt_date receives today's date from InitializeData but stays invisible.
     */
    TextView txt_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement_claim);

        final View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "REIMBURSEMENT", false);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        rlCustomerpROJECT = (LinearLayout) findViewById(R.id.rlCustomerpROJECT);
        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        loading.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);

        lldependent = (LinearLayout) findViewById(R.id.lldependent);
        lldependent.setVisibility(View.GONE);
        spDependentName = (Spinner) findViewById(R.id.spDependentName);
        typeReimbursement = (Spinner) findViewById(R.id.typeReimbursement);
        rbEmployee = (RadioButton) findViewById(R.id.rbEmployee);
        rlDependents = (RelativeLayout) findViewById(R.id.rlDependents);
        rlDependents.setVisibility(View.GONE);
        nameTotalClaim = (TextView) findViewById(R.id.nameTotalClaim);

        rbFamily = (RadioButton) findViewById(R.id.rbFamily);
        rgClaimFor = (RadioGroup) findViewById(R.id.rgClaimFor);
        btnEntertainment = (Button) findViewById(R.id.btnEntertainment);
        btnMealAllowance = (Button) findViewById(R.id.btnMealAllowance);
        btnMedical = (Button) findViewById(R.id.btnMedical);
        btnOther = (Button) findViewById(R.id.btnOther);
        btnPulsa = (Button) findViewById(R.id.btnPhone);
        btnTransport = (Button) findViewById(R.id.btnTransportOnline);
        llMedicalType = (LinearLayout) findViewById(R.id.llMedicalType);
        llMedicalType.setVisibility(View.GONE);
        coordinate = new ArrayList<>();
        lokasi_tujuan = new ArrayList<>();
        title = (TextView) findViewById(R.id.title);
        title.setText("Transport Online");

        // The screen opens on Transport Online to match isTransport's initial true. tipeReimburse
        // must be set before LoadPlafonReimburs is queued, because its doInBackground builds the
        // request from tipeReimburse.
        tipeReimburse = "Transport Online";
        new LoadPlafonReimburs().execute();

        // Every slot starts as "" so that the equals checks in the attachment listeners,
        // deleteImage and updateImageList never meet null.
        for (int i = 0; i < photoArray.length; i++) {
            photoArray[i] = "";
        }

        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_date.setVisibility(View.INVISIBLE);
        etRemarks = (EditText) findViewById(R.id.etRemarksReimbursement);
        etReceiptDate = (EditText) findViewById(R.id.etReceiptDateReimbursement);
        etClaimAmount = (EditText) findViewById(R.id.etClaimAmountReimbursement);
        txt_plafon = (TextView) findViewById(R.id.txt_plafon);
        etCustomerName = (AutoCompleteTextView) findViewById(R.id.etCustomerName);
        etProjectName = (AutoCompleteTextView) findViewById(R.id.etProjectName);
        spClaimCurrency = (Spinner) findViewById(R.id.spClaimCurrencyReimbursement);
        spMedicalType = (Spinner) findViewById(R.id.spMedicalType);
        ivAttachment1 = (ImageView) findViewById(R.id.ivAttachment1R);
        ivAttachment2 = (ImageView) findViewById(R.id.ivAttachment2R);
        ivAttachment3 = (ImageView) findViewById(R.id.ivAttachment3R);
        ivAttachment4 = (ImageView) findViewById(R.id.ivAttachment4R);
        ivAttachment5 = (ImageView) findViewById(R.id.ivAttachment5R);
        ivAttachment6 = (ImageView) findViewById(R.id.ivAttachment6R);
        ivAttachment7 = (ImageView) findViewById(R.id.ivAttachment7R);
        ivAttachment8 = (ImageView) findViewById(R.id.ivAttachment8R);
        ivAttachment9 = (ImageView) findViewById(R.id.ivAttachment9R);
        ivAttachment10 = (ImageView) findViewById(R.id.ivAttachment10R);
        llTransportOnline = (LinearLayout) findViewById(R.id.llTransportOnline);
        llTransportOnline.setVisibility(View.VISIBLE);
        rlCustomerpROJECT.setVisibility(View.VISIBLE);
        lldependent.setVisibility(View.GONE);
        ivInitialLocation = (ImageView) findViewById(R.id.ivInitialLocation);
        ivDestinationLocation = (ImageView) findViewById(R.id.ivDestinationLocation);
        tvInitialLocationName = (TextView) findViewById(R.id.tvInitialLocationName);
        tvDestinationLocationName = (TextView) findViewById(R.id.tvDestinationLocationName);
        btnSubmit = (Button) findViewById(R.id.btnSubmitReimbursement);
        txt_total_claim = (TextView) findViewById(R.id.txt_total_claim);
        // Placeholder plafon text that stays until a plafon load or lookup replaces it.
        txt_plafon.setText("Tidak Tersedia");

        // These values are read once from the stored Data keys. UserID goes into nearly every
        // request, and CompanyCode only into the dependents request.
        DirectSuperiorID = Data.load(getApplicationContext(), Data.DirectSuperiorID);
        DirectSuperiorName = Data.load(getApplicationContext(), Data.DirectSuperiorName);
        UserID = Data.load(getApplicationContext(), Data.userId);
        CompanyCode = Data.load(getApplicationContext(), Data.CompanyCode);
        Fullname = Data.load(getApplicationContext(), Data.FullName);

        calendar = Calendar.getInstance();

        // The currency spinner is disabled, so whatever LoadCurrency puts in first position is
        // what SubmitData sends as the currency.
        spClaimCurrency.setEnabled(false);
        // These three calls turn off typing, so the receipt date can only be set through the
        // DatePickerDialog that a tap opens. The date watcher therefore only ever sees dd-MMM-yyyy
        // text or "".
        etReceiptDate.setInputType(InputType.TYPE_NULL);
        etReceiptDate.setKeyListener(null);
        etReceiptDate.setFocusable(false);

        // Storage permissions are requested only when at least one of them is missing. They cover
        // reading gallery files by path and writing camera files under the public Pictures folder.
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // LoadDependentsName blocks touches on the whole window until it finishes, so the family
        // option and the dependent spinner are settled before the user can reach them.
        new LoadDependentsName().execute();

        // Recomputes the inpatient plafon label when the employee radio button changes.
        rbEmployee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Runs on every switch between employee and family. rgClaimFor unchecks the
                    // other button, so this fires with isChecked false while rbFamily's listener
                    // fires with true. Both pick the same claimFor, so the label is computed
                    // twice. The label is updated whatever claim type is selected.
                    // Until LoadTipeReimbursement has loaded resultBiayaRawatInap the label is
                    // left as it is.
                    int rank = Integer.valueOf(Data.load(getApplicationContext(), Data.Rank_Code));
                    String claimFor;
                    if(isChecked){
                        claimFor = "CLAIM_FOR_E";
                    }
                    else {
                        claimFor = "CLAIM_FOR_F";
                    }
                    // Outer loop over the Claim_For groups of the inpatient table. The break below
                    // leaves only the inner loop, so the loop still visits any further group with
                    // the same Claim_For.
                    for(int x = 0; resultBiayaRawatInap != null && x < resultBiayaRawatInap.length(); x++){
                        JSONObject index = (JSONObject) resultBiayaRawatInap.get(x);
                        if(index.getString("Claim_For").equalsIgnoreCase(claimFor)){
                            String jsonString = index.getString("plafonlist");

                            JSONArray jsonArray = new JSONArray(jsonString);

                            for(int y = 0; y < jsonArray.length(); y++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(y);

                                int minlevel = Integer.valueOf(jsonObject.get("minlevel").toString());
                                int maxlevel = Integer.valueOf(jsonObject.get("maxlevel").toString());

                                // Both bounds are inclusive, and the first row that covers the
                                // rank wins. With rank 5 and rows 1–3 then 4–6, the first row sets
                                // "Rp. 0" and the second sets the real amount. If no row matches,
                                // the label ends at "Rp. 0" while the Plafon field keeps its old
                                // value.
                                if (rank >= minlevel && rank <= maxlevel) {
                                    Plafon = jsonObject.getString("plafon");
                                    Double amount = Double.parseDouble(Plafon);
                                    // "#,###" drops decimals and groups thousands with the default
                                    // locale's separator. 1500000 shows as 1,500,000 in an English
                                    // locale. DatePickerDialog switches the default to English, so
                                    // separators can change after the first date pick.
                                    DecimalFormat formatter = new DecimalFormat("#,###");
                                    String AmountFormatted = formatter.format(amount);
                                    if (AmountFormatted.equals(".00") || AmountFormatted.equals(",00")) {
                                        AmountFormatted = "0.00";
                                    }
                                    txt_plafon.setText("Rp. " + AmountFormatted);
                                    break;
                                } else {
                                    txt_plafon.setText("Rp. 0");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same inpatient lookup as the employee listener, with the mapping flipped: checked here
        // means CLAIM_FOR_F, and unchecked falls back to CLAIM_FOR_E.
        rbFamily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    int rank = Integer.valueOf(Data.load(getApplicationContext(), Data.Rank_Code));
                    String claimFor;
                    if(isChecked){
                        claimFor = "CLAIM_FOR_F";
                    }
                    else {
                        claimFor = "CLAIM_FOR_E";
                    }
                    for(int x = 0; resultBiayaRawatInap != null && x < resultBiayaRawatInap.length(); x++){
                        JSONObject index = (JSONObject) resultBiayaRawatInap.get(x);
                        if(index.getString("Claim_For").equalsIgnoreCase(claimFor)){
                            String jsonString = index.getString("plafonlist");

                            JSONArray jsonArray = new JSONArray(jsonString);

                            for(int y = 0; y < jsonArray.length(); y++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(y);

                                int minlevel = Integer.valueOf(jsonObject.get("minlevel").toString());
                                int maxlevel = Integer.valueOf(jsonObject.get("maxlevel").toString());

                                if (rank >= minlevel && rank <= maxlevel) {
                                    Plafon = jsonObject.getString("plafon");
                                    Double amount = Double.parseDouble(Plafon);
                                    DecimalFormat formatter = new DecimalFormat("#,###");
                                    String AmountFormatted = formatter.format(amount);
                                    if (AmountFormatted.equals(".00") || AmountFormatted.equals(",00")) {
                                        AmountFormatted = "0.00";
                                    }
                                    txt_plafon.setText("Rp. " + AmountFormatted);
                                    break;
                                } else {
                                    txt_plafon.setText("Rp. 0");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        spMedicalType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rank_Code must hold a whole number. A plafon table that LoadTipeReimbursement
                // has not loaded leaves the label as it is.
                int rank = Integer.valueOf(Data.load(getApplicationContext(), Data.Rank_Code));
                // Subtypes are matched by substring in a fixed order, so a label containing both
                // "Jalan" and "Inap" takes the outpatient table. Labels come from LoadMedicalType.
                // Any label matching none of the five words sets the plafon to 0.
                if(spMedicalType.getSelectedItem().toString().contains("Jalan")) {
                    try {
                        for (int i = 0; resultBiayaRawatJalan != null && i < resultBiayaRawatJalan.length(); i++) {
                            JSONObject index = (JSONObject) resultBiayaRawatJalan.get(i);

                            int minlevel = Integer.valueOf(index.get("minlevel").toString());
                            int maxlevel = Integer.valueOf(index.get("maxlevel").toString());

                            if (rank >= minlevel && rank <= maxlevel) {
                                Plafon = index.getString("plafon");
                                Double amount = Double.parseDouble(Plafon);
                                DecimalFormat formatter = new DecimalFormat("#,###");
                                String AmountFormatted = formatter.format(amount);
                                if (AmountFormatted.equals(".00") || AmountFormatted.equals(",00")) {
                                    AmountFormatted = "0.00";
                                }
                                txt_plafon.setText("Rp. " + AmountFormatted);
                                break;
                            } else {
                                txt_plafon.setText("Rp. 0");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if(spMedicalType.getSelectedItem().toString().contains("Inap")) {
                    try {
                        String claimFor;
                        // Inpatient plafon depends on who the claim is for as well as on rank, so
                        // the radio buttons decide which Claim_For group to search.
                        if(rbEmployee.isChecked()){
                            claimFor = "CLAIM_FOR_E";
                        }
                        else {
                            claimFor = "CLAIM_FOR_F";
                        }
                        for(int x = 0; resultBiayaRawatInap != null && x < resultBiayaRawatInap.length(); x++){
                            JSONObject index = (JSONObject) resultBiayaRawatInap.get(x);
                            if(index.getString("Claim_For").equalsIgnoreCase(claimFor)){
                                String jsonString = index.getString("plafonlist");

                                JSONArray jsonArray = new JSONArray(jsonString);

                                for(int y = 0; y < jsonArray.length(); y++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(y);

                                    int minlevel = Integer.valueOf(jsonObject.get("minlevel").toString());
                                    int maxlevel = Integer.valueOf(jsonObject.get("maxlevel").toString());

                                    if (rank >= minlevel && rank <= maxlevel) {
                                        Plafon = jsonObject.getString("plafon");
                                        Double amount = Double.parseDouble(Plafon);
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        String AmountFormatted = formatter.format(amount);
                                        if (AmountFormatted.equals(".00") || AmountFormatted.equals(",00")) {
                                            AmountFormatted = "0.00";
                                        }
                                        txt_plafon.setText("Rp. " + AmountFormatted);
                                        break;
                                    } else {
                                        txt_plafon.setText("Rp. 0");
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if(spMedicalType.getSelectedItem().toString().contains("Kacamata")) {
                    try {
                        // The glasses table has no rank bounds. Every row overwrites Plafon and
                        // the label, so the last row decides, and an empty table leaves both as
                        // they were.
                        for (int i = 0; resultBiayaKacamata != null && i < resultBiayaKacamata.length(); i++) {
                            JSONObject index = (JSONObject) resultBiayaKacamata.get(i);

                            Plafon = index.getString("plafon");
                            Double amount = Double.parseDouble(Plafon);
                            DecimalFormat formatter = new DecimalFormat("#,###");
                            String AmountFormatted = formatter.format(amount);
                            if (AmountFormatted.equals(".00") || AmountFormatted.equals(",00")) {
                                AmountFormatted = "0.00";
                            }
                            txt_plafon.setText("Rp. " + AmountFormatted);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if(spMedicalType.getSelectedItem().toString().contains("Gigi")) {
                    try {
                        for (int i = 0; resultBiayaRawatGigi != null && i < resultBiayaRawatGigi.length(); i++) {
                            JSONObject index = (JSONObject) resultBiayaRawatGigi.get(i);

                            int minlevel = Integer.valueOf(index.get("minlevel").toString());
                            int maxlevel = Integer.valueOf(index.get("maxlevel").toString());

                            if (rank >= minlevel && rank <= maxlevel) {
                                Plafon = index.getString("plafon");
                                Double amount = Double.parseDouble(Plafon);
                                DecimalFormat formatter = new DecimalFormat("#,###");
                                String AmountFormatted = formatter.format(amount);
                                if (AmountFormatted.equals(".00") || AmountFormatted.equals(",00")) {
                                    AmountFormatted = "0.00";
                                }
                                txt_plafon.setText("Rp. " + AmountFormatted);
                                break;
                            } else {
                                txt_plafon.setText("Rp. 0");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if(spMedicalType.getSelectedItem().toString().contains("CheckUp")) {
                    try {
                        for (int i = 0; resultBiayaCheckup != null && i < resultBiayaCheckup.length(); i++) {
                            JSONObject index = (JSONObject) resultBiayaCheckup.get(i);

                            int minlevel = Integer.valueOf(index.get("minlevel").toString());
                            int maxlevel = Integer.valueOf(index.get("maxlevel").toString());

                            if (rank >= minlevel && rank <= maxlevel) {
                                Plafon = index.getString("plafon");
                                Double amount = Double.parseDouble(Plafon);
                                DecimalFormat formatter = new DecimalFormat("#,###");
                                String AmountFormatted = formatter.format(amount);
                                if (AmountFormatted.equals(".00") || AmountFormatted.equals(",00")) {
                                    AmountFormatted = "0.00";
                                }
                                txt_plafon.setText("Rp. " + AmountFormatted);
                                break;
                            } else {
                                txt_plafon.setText("Rp. 0");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Plafon = "0";
                    txt_plafon.setText("Rp. 0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Entertainment, Uang Makan, Lainnya and Pulsa all share the isEntertain flag. Switching
        // between two of them therefore takes the else branch, which updates the title,
        // backgrounds and tipeReimburse but leaves the flags alone, since they are already right.
        btnEntertainment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spMedicalType.setVisibility(View.GONE);

                if (!isEntertain) {

                    isMedical = false;
                    isTransport = false;
                    isEntertain = true;

                    title.setText("Entertainment");
                    tipeReimburse = "Entertainment";
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment_blue);
                    btnOther.setBackgroundResource(R.drawable.other);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance);

                } else {
                    title.setText("Entertainment");
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment_blue);
                    btnOther.setBackgroundResource(R.drawable.other);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance);
                    tipeReimburse = "Entertainment";
                }

                // Both loaders read tipeReimburse in doInBackground, so it has to be assigned
                // above before they are queued. They refresh the plafon and this month's running
                // total for the new type.
                new LoadPlafonReimburs().execute();
                new LoadLastRequest().execute();
                llTransportOnline.setVisibility(View.GONE);
                rlCustomerpROJECT.setVisibility(View.VISIBLE);
                lldependent.setVisibility(View.GONE);
                llMedicalType.setVisibility(View.GONE);
                nameTotalClaim.setText("BULAN INI ");

                // Re-checks an already chosen receipt date against the limit of the new type.
                // countReceiptDays recomputes dateDiff. Resetting it to 0 after a dialog keeps an
                // old value from firing again if the next computation throws.
                if(!etReceiptDate.getText().toString().equals("")){
                    countReceiptDays();
                    // isMedical and isTransport were both just cleared, so only the not-paid
                    // warning can fire here. A date older than 15 days is kept, and dateDiff goes
                    // back to 0.
                    if ((dateDiff > 15) && !isMedical) {
                        if (isTransport){
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));
                            dateDiff=0;
                            etReceiptDate.setText("");
                        } else {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestNotBePaid));
                            dateDiff=0;
                        }
                    } else if ((dateDiff > 30) && isMedical) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied30));
                        dateDiff=0;
                        etReceiptDate.setText("");
                    }
                }

            }
        });

        // Same flow as the Entertainment button for Uang Makan. Only the backgrounds differ, so
        // that the meal-allowance icon is the highlighted one.
        btnMealAllowance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spMedicalType.setVisibility(View.GONE);
                if (!isEntertain) {
                    isMedical = false;
                    isTransport = false;
                    isEntertain = true;

                    title.setText("Uang Makan");
                    tipeReimburse = "Uang Makan";
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment);
                    btnOther.setBackgroundResource(R.drawable.other);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance_blue);

                } else {
                    title.setText("Uang Makan");
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment);
                    btnOther.setBackgroundResource(R.drawable.other);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance_blue);
                    tipeReimburse = "Uang Makan";
                }
                new LoadPlafonReimburs().execute();
                new LoadLastRequest().execute();
                llTransportOnline.setVisibility(View.GONE);
                rlCustomerpROJECT.setVisibility(View.VISIBLE);
                lldependent.setVisibility(View.GONE);
                llMedicalType.setVisibility(View.GONE);
                nameTotalClaim.setText("BULAN INI ");

                if(!etReceiptDate.getText().toString().equals("")){
                    countReceiptDays();
                    if ((dateDiff > 15) && !isMedical) {
                        if (isTransport){
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));
                            dateDiff=0;
                            etReceiptDate.setText("");
                        } else {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestNotBePaid));
                            dateDiff=0;
                        }
                    } else if ((dateDiff > 30) && isMedical) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied30));
                        dateDiff=0;
                        etReceiptDate.setText("");
                    }
                }
            }
        });

        // Acts only when Medical is not already chosen, so a second tap does nothing. Plafon is
        // not loaded from the server here: the medical subtype spinner works it out from the
        // tables of LoadTipeReimbursement.
        btnMedical.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spMedicalType.setVisibility(View.VISIBLE);
                llMedicalType.setVisibility(View.VISIBLE);

                if (!isMedical) {
                    isMedical = true;
                    isTransport = false;
                    isEntertain = false;

                    title.setText("Medical");
                    tipeReimburse = "Medical";
                    TypeReimb = "Medical";
                    btnMedical.setBackgroundResource(R.drawable.medical_blue);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa);
                    btnOther.setBackgroundResource(R.drawable.other);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance);

                    // Medical hides the customer and project fields and shows the dependent row,
                    // and its running total is per year instead of per month.
                    rlCustomerpROJECT.setVisibility(View.GONE);
                    lldependent.setVisibility(View.VISIBLE);
                    nameTotalClaim.setText("TAHUN INI ");
                    llTransportOnline.setVisibility(View.GONE);

                    new LoadLastRequest().execute();
                    // Resets the subtype to the first entry so the subtype listener can recompute
                    // the plafon. The spinner is empty until LoadMedicalType has filled it.
                    spMedicalType.setSelection(0);
                    if (responseTypeMedical.equals(""))
                        new LoadMedicalType().execute();

                    if(!etReceiptDate.getText().toString().equals("")){
                        countReceiptDays();
                        // isMedical was set just above, so only the 30-day branch can fire here: a
                        // receipt older than 30 days is refused and the date field is cleared.
                        if ((dateDiff > 15) && !isMedical) {
                            if (isTransport){
                                ViewDialog alert = new ViewDialog();
                                alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));
                                dateDiff=0;
                                etReceiptDate.setText("");
                            } else {
                                ViewDialog alert = new ViewDialog();
                                alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestNotBePaid));
                                dateDiff=0;
                            }
                        } else if ((dateDiff > 30) && isMedical) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied30));
                            dateDiff=0;
                            etReceiptDate.setText("");
                        }
                    }
                }
            }
        });

        // Lainnya works like the other isEntertain types. The subtype spinner and its row are
        // hidden after the branch, so this also holds when coming from Medical.
        btnOther.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isEntertain) {
                    isMedical = false;
                    isTransport = false;
                    isEntertain = true;

                    title.setText("Lainnya");
                    tipeReimburse = "Lainnya";
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa);
                    btnOther.setBackgroundResource(R.drawable.other_blue);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance);

                } else {
                    title.setText("Lainnya");
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment);
                    btnOther.setBackgroundResource(R.drawable.other_blue);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance);
                    tipeReimburse = "Lainnya";
                }
                spMedicalType.setVisibility(View.GONE);
                llMedicalType.setVisibility(View.GONE);
                tipeReimburse = "Lainnya";

                new LoadPlafonReimburs().execute();
                new LoadLastRequest().execute();
                llTransportOnline.setVisibility(View.GONE);
                rlCustomerpROJECT.setVisibility(View.VISIBLE);
                lldependent.setVisibility(View.GONE);
                nameTotalClaim.setText("BULAN INI ");

                if(!etReceiptDate.getText().toString().equals("")){
                    countReceiptDays();
                    if ((dateDiff > 15) && !isMedical) {
                        if (isTransport){
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));
                            dateDiff=0;
                            etReceiptDate.setText("");
                        } else {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestNotBePaid));
                            dateDiff=0;
                        }
                    } else if ((dateDiff > 30) && isMedical) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied30));
                        dateDiff=0;
                        etReceiptDate.setText("");
                    }
                }
            }
        });

        // Pulsa is the only non-medical type that hides the customer and project row, so the
        // customer and project stay empty in a Pulsa claim unless they were typed before
        // switching.
        btnPulsa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spMedicalType.setVisibility(View.GONE);
                if (!isEntertain) {
                    isMedical = false;
                    isTransport = false;
                    isEntertain = true;

                    title.setText("Pulsa");
                    tipeReimburse = "Pulsa";
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment);
                    rlCustomerpROJECT.setVisibility(View.GONE);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa_blue);
                    btnOther.setBackgroundResource(R.drawable.other);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance);

                } else {
                    title.setText("Pulsa");
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnTransport.setBackgroundResource(R.drawable.online_transport);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa_blue);
                    rlCustomerpROJECT.setVisibility(View.GONE);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment);
                    btnOther.setBackgroundResource(R.drawable.other);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance);
                    tipeReimburse = "Pulsa";
                }
                tipeReimburse = "Pulsa";
                llMedicalType.setVisibility(View.GONE);

                new LoadPlafonReimburs().execute();
                new LoadLastRequest().execute();
                llTransportOnline.setVisibility(View.GONE);
                rlCustomerpROJECT.setVisibility(View.GONE);
                lldependent.setVisibility(View.GONE);
                nameTotalClaim.setText("BULAN INI ");

                if(!etReceiptDate.getText().toString().equals("")){
                    countReceiptDays();
                    if ((dateDiff > 15) && !isMedical) {
                        if (isTransport){
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));
                            dateDiff=0;
                            etReceiptDate.setText("");
                        } else {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestNotBePaid));
                            dateDiff=0;
                        }
                    } else if ((dateDiff > 30) && isMedical) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied30));
                        dateDiff=0;
                        etReceiptDate.setText("");
                    }
                }
            }
        });

        // Acts only when Transport Online is not already active. It brings back the place row and
        // sets TypeReimb, which the other isEntertain types never touch.
        btnTransport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spMedicalType.setVisibility(View.GONE);
                llMedicalType.setVisibility(View.GONE);

                if (!isTransport) {
                    title.setText("Transport Online");
                    isTransport = true;
                    isMedical = false;
                    isEntertain = false;

                    btnTransport.setBackgroundResource(R.drawable.online_transport_blue);
                    btnMedical.setBackgroundResource(R.drawable.medical);
                    btnEntertainment.setBackgroundResource(R.drawable.entertainment);
                    btnPulsa.setBackgroundResource(R.drawable.pulsa);
                    btnOther.setBackgroundResource(R.drawable.other);
                    btnMealAllowance.setBackgroundResource(R.drawable.meal_allowance);

                    llTransportOnline.setVisibility(View.VISIBLE);
                    rlCustomerpROJECT.setVisibility(View.VISIBLE);
                    lldependent.setVisibility(View.GONE);
                    nameTotalClaim.setText("BULAN INI ");
                    tipeReimburse = "Transport Online";
                    TypeReimb = "Transport Online";
                    new LoadPlafonReimburs().execute();
                    new LoadLastRequest().execute();

                    if(!etReceiptDate.getText().toString().equals("")){
                        countReceiptDays();
                        // isTransport is true here, so a receipt older than 15 days gets the
                        // denial dialog and the date is cleared. It is not merely warned about, as
                        // it is for the other types.
                        if ((dateDiff > 15) && !isMedical) {
                            if (isTransport){
                                ViewDialog alert = new ViewDialog();
                                alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));
                                dateDiff=0;
                                etReceiptDate.setText("");
                            } else {
                                ViewDialog alert = new ViewDialog();
                                alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestNotBePaid));
                                dateDiff=0;
                            }
                        } else if ((dateDiff > 30) && isMedical) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied30));
                            dateDiff=0;
                            etReceiptDate.setText("");
                        }
                    }

                }
            }
        });

        // Sets the type from the spinner text instead of the buttons. A Spinner also reports its
        // first selection once an adapter is set, so this runs for position 0 after
        // LoadTipeReimbursement fills it, replacing the starting type.
        typeReimbursement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tipeReimburse = typeReimbursement.getItemAtPosition(position).toString();
                title.setText(tipeReimburse);
                TypeReimb = tipeReimburse;
                // Matching ignores case. "Medical" and "Transport Online" get their own layouts,
                // and every other label gets the monthly layout with the customer and project row.
                if(tipeReimburse.equalsIgnoreCase("medical")){
                    rlCustomerpROJECT.setVisibility(View.GONE);
                    lldependent.setVisibility(View.VISIBLE);
                    nameTotalClaim.setText("TAHUN INI");
                    llTransportOnline.setVisibility(View.GONE);
                }
                else if(tipeReimburse.equalsIgnoreCase("transport online")){
                    llTransportOnline.setVisibility(View.VISIBLE);
                    rlCustomerpROJECT.setVisibility(View.VISIBLE);
                    lldependent.setVisibility(View.GONE);
                    nameTotalClaim.setText("BULAN INI ");
                }
                else {
                    llTransportOnline.setVisibility(View.GONE);
                    rlCustomerpROJECT.setVisibility(View.VISIBLE);
                    lldependent.setVisibility(View.GONE);
                    nameTotalClaim.setText("BULAN INI ");
                }

                new LoadPlafonReimburs().execute();
                new LoadLastRequest().execute();

                if(!etReceiptDate.getText().toString().equals("")){
                    countReceiptDays();
                    // The 15 and 30-day rules read the flags last set by a button, not the label
                    // just chosen in the spinner.
                    if ((dateDiff > 15) && !isMedical) {
                        if (isTransport){
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));
                            dateDiff=0;
                            etReceiptDate.setText("");
                        } else {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestNotBePaid));
                            dateDiff=0;
                        }
                    } else if ((dateDiff > 30) && isMedical) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied30));
                        dateDiff=0;
                        etReceiptDate.setText("");
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the start-place picker with request code 99. onActivityResult reads the chosen
        // name and coordinates from the extras when the picker finishes with result code 0.
        ivInitialLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ActivityReimbursementClaim.this, Google_Place.class);
                startActivityForResult(i, 99);
            }
        });

        // Opens the destination picker with request code 66. Its result is only taken after a
        // start place exists, so that coordinate keeps the start at index 0.
        ivDestinationLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ActivityReimbursementClaim.this, Google_Place2.class);
                startActivityForResult(i, 66);
            }
        });

        // Keeps the two radio buttons exclusive and shows the dependent row only for family
        // claims. Unchecking the other button here also fires that button's own plafon listener.
        rgClaimFor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rbEmployee:
                        rlDependents.setVisibility(View.GONE);
                        rbFamily.setChecked(false);
                        break;
                    case R.id.rbFamily:
                        rlDependents.setVisibility(View.VISIBLE);
                        rbEmployee.setChecked(false);
                        break;
                }
            }
        });

        // Reformats the amount as it is typed. current holds the last text this watcher wrote, so
        // when the listener is re-added and called for its own text, it skips it instead of
        // reformatting in a loop.
        etClaimAmount.addTextChangedListener(new TextWatcher() {
            String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(current)) {
                    // The watcher removes itself before setText, because setText would call
                    // afterTextChanged again while this call is still running.
                    etClaimAmount.removeTextChangedListener(this);

                    // Builds a character class of the default locale's currency symbol, comma, dot
                    // and whitespace, then deletes those characters. Typing "1.500" gives
                    // cleanString "1500" and parsed 1500.0, and anything that still fails to parse
                    // counts as 0.
                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = s.toString().replaceAll(replaceable, "");

                    double parsed = 0;
                    try {
                        parsed = Double.parseDouble(cleanString);
                    } catch(NumberFormatException e) {
                        parsed = 0.00;
                    }
                    String formatted = Data.formatAmount(String.valueOf(parsed));

                    current = formatted;
                    etClaimAmount.setText(formatted);
                    // Moves the cursor to the end, since setText would otherwise put it at the
                    // start and the next digit would land in front.
                    etClaimAmount.setSelection(formatted.length());
                    etClaimAmount.addTextChangedListener(this);
                    // strClaimAmount ends up as the formatted text with dots removed. SubmitData
                    // and SubmitDataTO strip dots and commas again before they send it.
                    strClaimAmount = formatted.replace(",", "");
                    strClaimAmount = formatted.replace(".", "");
                }
            }
        });

        // Every submit first asks for confirmation. All checks run only after the positive button
        // is tapped.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog(ActivityReimbursementClaim.this, "Yakin untuk melanjutkan ?");
                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first slot must hold a real photo. Slots fill in order and
                        // deleteImage compacts them forward, so an empty slot 0 means no photo at
                        // all.
                        if (!photoArray[0].equals("") && !photoArray[0].equals("+")) {
                            if (tipeReimburse.equalsIgnoreCase("transport online")) {
                                // A transport claim needs both places. coordinate reaches size 2
                                // only after the start and then the destination picker return.
                                if (coordinate.size() < 2) {
                                    alert2.dialog.dismiss();
                                    ViewDialog alert = new ViewDialog();
                                    alert.showDialog(ActivityReimbursementClaim.this, "Silahkan pilih lokasi awal atau lokasi tujuan terlebih dahulu");

                                } else {
                                    // All five fields must be non-empty. If any is empty, all five
                                    // get error texts, including the ones that are filled.
                                    if (!etReceiptDate.getText().toString().equals("") && !etClaimAmount.getText().toString().equals("") && !etRemarks.getText().toString().equals("") &&
                                            !etProjectName.getText().toString().equals("") && !etCustomerName.getText().toString().equals("")) {

                                        // Exactly ten characters passes. Nine shows the dialog
                                        // while the confirmation dialog stays open, so the user
                                        // can tap again after editing.
                                        if (etRemarks.getText().length() < 10) {
                                            ViewDialog alert = new ViewDialog();
                                            alert.showDialog(ActivityReimbursementClaim.this, "Catatan harus lebih dari 10 karakter");
                                        } else {
                                            alert2.dialog.dismiss();
                                            SubmitDataTO();
                                        }
                                    } else {
                                        alert2.dialog.dismiss();
                                        etReceiptDate.setError("Tanggal bon tidak boleh kososng");
                                        etClaimAmount.setError("Total klaim tidak boleh kosong");
                                        etRemarks.setError("Catatan tidak boleh kosong");
                                        etProjectName.setError("Nama Proyek tidak boleh kososng");
                                        etCustomerName.setError("Nama Nasabah tidak boleh kosong");
                                    }
                                }
                            } else {
                                // Every type other than Transport Online goes to SubmitData, which
                                // runs its own empty-field checks.
                                alert2.dialog.dismiss();
                                SubmitData();
                            }
                        }
                        else {
                            alert2.dialog.dismiss();
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityReimbursementClaim.this, "Unggah setidaknya 1 foto untuk dilampirkan");
                        }
                    }
                });
            }
        });

        // Copies the picked year, month and day into calendar, keeping its time of day, and
        // UpdateDateEditText then writes both date strings from it.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                UpdateDateEditText();
            }
        };

        etReceiptDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog();
            }
        });

        // Checks each new receipt date. It runs in onTextChanged, so setText("") inside it also
        // changes the text, which is why the listener removes itself first.
        etReceiptDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                etReceiptDate.removeTextChangedListener(this);

                // strTglTo is today, and ValidationDateFrom is false only for a date after today.
                // A future date is therefore refused with the 15-day message and cleared.
                if (!strTglTo.equals("")) {
                    if (!ValidationDateFrom(strTglFrom, strTglTo)) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));

                        etReceiptDate.setError(msgError);
                        etReceiptDate.setText("");
                    } else
                        etReceiptDate.setError(null);
                }

                // Recomputes dateDiff only for a non-empty date. After a clear, the checks below
                // see the previous dateDiff.
                if(!etReceiptDate.getText().toString().equals("")){
                    countReceiptDays();
                }

                if ((dateDiff > 15) && !isMedical) {
                    // Here the 15-day rule picks its dialog from the spinner's label, where the
                    // button handlers use isTransport. The spinner must have an adapter with a
                    // selection when this runs.
                    if (typeReimbursement.getSelectedItem().toString().toUpperCase().equals("TRANSPORT ONLINE")){
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied15));
                        dateDiff=0;
                        etReceiptDate.setText("");
                    } else {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestNotBePaid));
                        dateDiff=0;
                    }
                } else if ((dateDiff > 30) && isMedical) {
                    ViewDialog alert = new ViewDialog();
                    alert.showDialog(ActivityReimbursementClaim.this, getString(R.string.requestDenied30));
                    dateDiff=0;
                    etReceiptDate.setText("");
                }
                // Re-adds itself only after every setText above, so those changes never reach it.
                etReceiptDate.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A slot holding a photo opens the full-size viewer with a delete button. A "" or "+" slot
        // instead offers camera or gallery, and the result later fills slot 0 through photoTemp
        // "photo1".
        ivAttachment1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[0].equals("") && !photoArray[0].equals("+"))
                {
                    showDialog(0, photoArray[0]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            // The camera writes straight into the file given in EXTRA_OUTPUT. The
                            // Uri is kept in selectedImage because the result may carry no data,
                            // and onActivityResult then reads the path from it. Without a file
                            // (the picture folder cannot be made) the camera is not started.
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo1";
                        }
                    });
                    // The gallery returns a content Uri, which onActivityResult turns into a file
                    // path through MediaStore's DATA column before Picasso loads it.
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            // photoTemp is set after the picker starts, but the result arrives
                            // later on the main thread, so the value is in place by the time
                            // createBitmap reads it.
                            photoTemp = "photo1";
                        }
                    });
                }
            }
        });

        // Same flow as slot 1 for photoArray[1] with "photo2". This view becomes visible only
        // after slot 1 has stored a photo.
        ivAttachment2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[1].equals("") && !photoArray[1].equals("+"))
                {
                    showDialog(1, photoArray[1]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo2";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo2";
                        }
                    });
                }
            }
        });

        // Same flow for photoArray[2]. After a deletion, compaction in deleteImage may move the
        // next slot's photo here.
        ivAttachment3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[2].equals("") && !photoArray[2].equals("+"))
                {
                    showDialog(2, photoArray[2]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo3";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo3";
                        }
                    });
                }
            }
        });

        // Same flow for photoArray[3]. Dismissing the chooser without picking leaves selectedImage
        // and photoTemp as they were.
        ivAttachment4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[3].equals("") && !photoArray[3].equals("+"))
                {
                    showDialog(3, photoArray[3]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo4";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo4";
                        }
                    });
                }
            }
        });

        // Same flow for photoArray[4]. The camera file gets a new timestamped name from
        // getOutputPhotoFile each time.
        ivAttachment5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[4].equals("") && !photoArray[4].equals("+"))
                {
                    showDialog(4, photoArray[4]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo5";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo5";
                        }
                    });
                }
            }
        });

        // Same flow for photoArray[5] with "photo6".
        ivAttachment6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[5].equals("") && !photoArray[5].equals("+"))
                {
                    showDialog(5, photoArray[5]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo6";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo6";
                        }
                    });
                }
            }
        });

        // Same flow for photoArray[6] with "photo7".
        ivAttachment7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[6].equals("") && !photoArray[6].equals("+"))
                {
                    showDialog(6, photoArray[6]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo7";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo7";
                        }
                    });
                }
            }
        });

        // Same flow for photoArray[7] with "photo8".
        ivAttachment8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[7].equals("") && !photoArray[7].equals("+"))
                {
                    showDialog(7, photoArray[7]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo8";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo8";
                        }
                    });
                }
            }
        });

        // Same flow for photoArray[8]. Storing a photo here reveals the last slot.
        ivAttachment9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[8].equals("") && !photoArray[8].equals("+"))
                {
                    showDialog(8, photoArray[8]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo9";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo9";
                        }
                    });
                }
            }
        });

        // Same flow for the last slot, photoArray[9]. createBitmap reveals nothing after it, so
        // ten photos is the limit.
        ivAttachment10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!photoArray[9].equals("") && !photoArray[9].equals("+"))
                {
                    showDialog(9, photoArray[9]);
                }
                else
                {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityReimbursementClaim.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getOutputPhotoFile(1);
                            if (file == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo10";
                        }
                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo10";
                        }
                    });
                }
            }
        });

        // InitializeData must run before any date is checked, since it sets strTglTo, which the
        // date watcher and countReceiptDays read. Behavior then hides slots 2 to 10 and queues the
        // remaining loaders.
        InitializeData();
        Behavior();

    }

    /**
     * Shows one stored attachment full screen with pinch zoom. pos is the photoArray index to
     * delete when the user taps delete.
     */
    private void showDialog(final int pos, String image){
        final Dialog dialog = new Dialog(ActivityReimbursementClaim.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_full_image);
        dialog.setCancelable(true);

        // Turns the stored Base64 text back into a bitmap. Only real photos reach here, because
        // the caller screens out "" and "+".
        byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
        imageView.setImageBitmap(bitmap);

        // PhotoViewAttacher adds zoom and pan to the plain ImageView in the dialog layout.
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.update();

        Button btn_delete = (Button)dialog.findViewById(R.id.btn_delete);
        // Delete compacts the remaining photos and refreshes every slot view before the dialog
        // closes.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImage(pos);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Returns false at the first permission not granted. A null context or a null permission list
     * returns true, and so does an empty list.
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


    /**
     * Removes one photo and shifts the rest forward. With slots A, B, C, "+" and deleting 1, the
     * loop keeps A and C, writes them to 0 and 1, puts "+" in slot 2 and leaves the rest "".
     */
    private void deleteImage(int pos)
    {
        photoArray[pos] = "";
        ArrayList<String> photoList = new ArrayList<>();
        for (int i = 0; i < photoArray.length; i++)
        {
            if (photoArray[i].equals("") || photoArray[i].equals("+"))
            {
                Log.d("run", "do nothing");
            }
            else
            {
                photoList.add(photoArray[i]);
            }
            // Every slot is cleared during the scan, so slots past the rewritten ones end as "".
            photoArray[i] = "";
        }
        Log.d("photoArray1", photoArray[0]);
        Log.d("photoArray2", photoArray[1]);
        Log.d("photoArray3", photoArray[2]);
        Log.d("photoArray4", photoArray[3]);
        Log.d("photoArray5", photoArray[4]);
        Log.d("photoList.size()", photoList.size()+"");
        for (int i = 0; i < photoList.size(); i++) {
            photoArray[i] = photoList.get(i);
        }
        // At least one slot was just cleared, so photoList holds at most nine entries and index
        // photoList.size() stays within the ten-slot array.
        photoArray[photoList.size()] = "+";

        Log.d("photoArray1", photoArray[0]);
        Log.d("photoArray2", photoArray[1]);
        Log.d("photoArray3", photoArray[2]);
        Log.d("photoArray4", photoArray[3]);
        Log.d("photoArray5", photoArray[4]);

        updateImageList();
    }

    /**
     * Redraws all ten slots from photoArray. Empty slots become INVISIBLE rather than GONE, so
     * they keep their place in the layout, unlike the GONE state Behavior uses at start.
     */
    public void updateImageList(){
        if (photoArray[0].equals(""))
        {
            ivAttachment1.setVisibility(View.INVISIBLE);
        } else if (photoArray[0].equals("+")) {
            ivAttachment1.setImageResource(R.drawable.ic_camera);
            ivAttachment1.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[0], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment1.setImageBitmap(bitmap);
            ivAttachment1.setVisibility(View.VISIBLE);
        }

        if (photoArray[1].equals(""))
        {
            ivAttachment2.setVisibility(View.INVISIBLE);
        } else if (photoArray[1].equals("+"))
        {
            ivAttachment2.setImageResource(R.drawable.ic_camera);
            ivAttachment2.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment2.setImageBitmap(bitmap);
            ivAttachment2.setVisibility(View.VISIBLE);
        }

        if (photoArray[2].equals(""))
        {
            ivAttachment3.setVisibility(View.INVISIBLE);
        } else if(photoArray[2].equals("+")) {
            ivAttachment3.setImageResource(R.drawable.ic_camera);
            ivAttachment3.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[2], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment3.setImageBitmap(bitmap);
            ivAttachment3.setVisibility(View.VISIBLE);
        }


        if (photoArray[3].equals(""))
        {
            ivAttachment4.setVisibility(View.INVISIBLE);
        } else if (photoArray[3].equals("+")) {
            ivAttachment4.setImageResource(R.drawable.ic_camera);
            ivAttachment4.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[3], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment4.setImageBitmap(bitmap);
            ivAttachment4.setVisibility(View.VISIBLE);
        }

        if (photoArray[4].equals(""))
        {
            ivAttachment5.setVisibility(View.INVISIBLE);
        } else if(photoArray[4].equals("+")) {
            ivAttachment5.setImageResource(R.drawable.ic_camera);
            ivAttachment5.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[4], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment5.setImageBitmap(bitmap);
            ivAttachment5.setVisibility(View.VISIBLE);
        }

        if (photoArray[5].equals(""))
        {
            ivAttachment6.setVisibility(View.INVISIBLE);
        } else if(photoArray[5].equals("+")) {
            ivAttachment6.setImageResource(R.drawable.ic_camera);
            ivAttachment6.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[5], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment6.setImageBitmap(bitmap);
            ivAttachment6.setVisibility(View.VISIBLE);
        }

        if (photoArray[6].equals(""))
        {
            ivAttachment7.setVisibility(View.INVISIBLE);
        } else if(photoArray[6].equals("+")) {
            ivAttachment7.setImageResource(R.drawable.ic_camera);
            ivAttachment7.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[6], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment7.setImageBitmap(bitmap);
            ivAttachment7.setVisibility(View.VISIBLE);
        }

        if (photoArray[7].equals(""))
        {
            ivAttachment8.setVisibility(View.INVISIBLE);
        } else if(photoArray[7].equals("+")) {
            ivAttachment8.setImageResource(R.drawable.ic_camera);
            ivAttachment8.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[7], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment8.setImageBitmap(bitmap);
            ivAttachment8.setVisibility(View.VISIBLE);
        }

        if (photoArray[8].equals(""))
        {
            ivAttachment9.setVisibility(View.INVISIBLE);
        } else if(photoArray[8].equals("+")) {
            ivAttachment9.setImageResource(R.drawable.ic_camera);
            ivAttachment9.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[8], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment9.setImageBitmap(bitmap);
            ivAttachment9.setVisibility(View.VISIBLE);
        }

        if (photoArray[9].equals(""))
        {
            ivAttachment10.setVisibility(View.INVISIBLE);
        } else if(photoArray[9].equals("+")) {
            ivAttachment10.setImageResource(R.drawable.ic_camera);
            ivAttachment10.setVisibility(View.VISIBLE);
        }
        else {
            byte[] decodedString = Base64.decode(photoArray[9], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment10.setImageBitmap(bitmap);
            ivAttachment10.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new, not yet created, timestamped file in Pictures/MyApplication. It returns null
     * when the folder cannot be made (the user is told) or code is not 1. Names have one-second
     * resolution, so two captures within the same second get the same file.
     */
    private File getOutputPhotoFile(int code) {
        // Uses the shared public Pictures folder, which is why onCreate asks for the storage
        // permissions.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyApplication");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Foto tidak dapat disimpan", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (code == 1) {
            File mediaFile;
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            return mediaFile;
        } else {
            return null;
        }
    }

    /**
     * Routes three kinds of results by code: the one marked by request code 100, camera and
     * gallery photos, and the two place pickers. The place results are checked separately
     * afterwards, so they can also pass through the earlier branches first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 carries a photo number in its extras and resets that slot to the camera
        // icon, hiding the view after it.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            photoFromDetail = extras.getString("photo");
            photoNo = extras.getString("photoNo");
            if (photoNo.equals("photo1"))
            {
                photoArray[0] = "";
                ivAttachment1.setImageResource(R.drawable.ic_camera);
                ivAttachment2.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo2"))
            {
                photoArray[1] = "";
                ivAttachment2.setImageResource(R.drawable.ic_camera);
                ivAttachment3.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo3"))
            {
                photoArray[2] = "";
                ivAttachment3.setImageResource(R.drawable.ic_camera);
                ivAttachment4.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo4"))
            {
                photoArray[3] = "";
                ivAttachment4.setImageResource(R.drawable.ic_camera);
                ivAttachment5.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo5"))
            {
                photoArray[4] = "";
                ivAttachment5.setImageResource(R.drawable.ic_camera);
                ivAttachment6.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo6"))
            {
                photoArray[5] = "";
                ivAttachment6.setImageResource(R.drawable.ic_camera);
                ivAttachment7.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo7"))
            {
                photoArray[6] = "";
                ivAttachment7.setImageResource(R.drawable.ic_camera);
                ivAttachment8.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo8"))
            {
                photoArray[7] = "";
                ivAttachment8.setImageResource(R.drawable.ic_camera);
                ivAttachment9.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo9"))
            {
                photoArray[8] = "";
                ivAttachment9.setImageResource(R.drawable.ic_camera);
                ivAttachment10.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo10"))
            {
                photoArray[9] = "";
                ivAttachment10.setImageResource(R.drawable.ic_camera);
            }
        } else if(resultCode == 100 || resultCode == 0 || resultCode == -78 || resultCode == 99) {
        } else {
            // Reached for a photo result: RESULT_OK is -1, which is not in the ignored set. A
            // cancelled camera or gallery returns 0 and stops above, and so do the place pickers,
            // which finish with 0.
            String picturePath = null;
            // A camera that wrote to EXTRA_OUTPUT may return no intent, so the path comes from the
            // Uri saved before the camera started.
            if (data == null)
            {
                picturePath = selectedImage.getPath();
            }
            else if (data.getData() != null)
            {
                // A gallery pick returns a content Uri. Querying the DATA column gives the file
                // path that Picasso and File need.
                selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } else {
                picturePath = selectedImage.getPath();
            }

            // Only a file that exists on disk is decoded. A missing path leaves the slot
            // unchanged.
            myFile = new File(picturePath);

            if(myFile.exists()){
                Log.e("myFile", "ok");
                parsingFile(myFile, picturePath);
            }
        }
        if (requestCode == 99) {
            if (resultCode == 0) {
                // The start picker returns its name in "valuePlace" and its coordinates in
                // "valueLtd" and "valueLong". Missing coordinates default to 0.0.
                startPlaceName = data.getStringExtra("valuePlace");
                Log.d(startPlaceName, "");
                tvInitialLocationName.setText(startPlaceName);
                tvInitialLocationName.setVisibility(View.VISIBLE);

                Double latitude = data.getDoubleExtra("valueLtd", 0.00);
                Double longitude = data.getDoubleExtra("valueLong", 0.00);

                startPoint = new Location(startPlaceName);
                startPoint.setLatitude(latitude);
                startPoint.setLongitude(longitude);

                // The start point is always at index 0. Choosing it again replaces it and keeps
                // any destination at index 1.
                if (coordinate.size() == 0) {
                    coordinate.add(startPoint);

                } else {
                    coordinate.set(0, startPoint);
                }
            }
        }

        if (requestCode == 66) {

            if (resultCode == 0) {

                // A destination without a start is refused, so index 1 can never be filled before
                // index 0.
                if (coordinate.size() == 0) {
                    ViewDialog alert = new ViewDialog();
                    alert.showDialog(ActivityReimbursementClaim.this, "Anda harus memasukan lokasi awal terlebih dahulu!");
                } else {
                    // Clearing before the add keeps lokasi_tujuan at one entry, so a repeated
                    // choice replaces the destination rather than adding a second one.
                    if (lokasi_tujuan.size() == 1) {
                        lokasi_tujuan.clear();
                    }

                    destinationPlaceName = data.getStringExtra("valuePlace1");
                    Log.d(destinationPlaceName, "");
                    tvDestinationLocationName.setText(destinationPlaceName);
                    tvDestinationLocationName.setVisibility(View.VISIBLE);

                    Double latitude1 = data.getDoubleExtra("valueLtd1", 0.00);
                    Double longitude1 = data.getDoubleExtra("valueLong1", 0.00);

                    endPoint = new Location(destinationPlaceName);
                    endPoint.setLatitude(latitude1);
                    endPoint.setLongitude(longitude1);

                    // Whether coordinate holds one point or two, it ends with exactly two: start,
                    // then the newest destination.
                    if (coordinate.size() == 1) {
                        coordinate.add(endPoint);
                        lokasi_tujuan.add(endPoint);
                    } else {
                        coordinate.remove(1);
                        coordinate.add(endPoint);
                        lokasi_tujuan.add(endPoint);
                    }
                }
            }
        }
    }

    /**
     * Resets the retry flag for each new file and starts an async Picasso load. The result arrives
     * in createBitmap's callbacks, not here.
     */
    private void parsingFile(File myFile, String picturePath) {
        resizeTried = false;
        Picasso.with(this).load(myFile).into(createBitmap);
    }

    /** Whether the file being loaded has already been retried with a resize. */
    boolean resizeTried = false;

    /**
     * Kept in a field so it stays reachable during the load, which the Picasso target callbacks
     * need. It turns each loaded bitmap into a stored attachment.
     */
    Target createBitmap = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.e("sizeOf Picasso", (sizeOf(bitmap)/1024) + " kb");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Always scales to exactly 768 by 1024 without keeping the aspect ratio, so a 4000 by
            // 3000 landscape picture is squeezed into portrait shape.
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 768, 1024, false);
            // JPEG quality 35 keeps the Base64 text small, since all ten slots travel inside one
            // request body.
            b.compress(Bitmap.CompressFormat.JPEG, 35, baos);
            byte[] byteArray = baos.toByteArray();
            // The slot comes from photoTemp, not from the file. If photoTemp matches no case, the
            // bitmap is dropped.
            switch (photoTemp)
            {
                case "photo1":
                    photoArray[0] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment1.setImageBitmap(b);
                    // Revealing the next view is what lets the user add the following photo. Slots
                    // are filled strictly in order.
                    ivAttachment2.setVisibility(View.VISIBLE);
                    break;
                case "photo2":
                    photoArray[1] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment2.setImageBitmap(b);
                    ivAttachment3.setVisibility(View.VISIBLE);
                    break;
                case "photo3":
                    photoArray[2] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment3.setImageBitmap(b);
                    ivAttachment4.setVisibility(View.VISIBLE);
                    break;
                case "photo4":
                    photoArray[3] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment4.setImageBitmap(b);
                    ivAttachment5.setVisibility(View.VISIBLE);
                    break;
                case "photo5":
                    photoArray[4] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment5.setImageBitmap(b);
                    ivAttachment6.setVisibility(View.VISIBLE);
                    break;
                case "photo6":
                    photoArray[5] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment6.setImageBitmap(b);
                    ivAttachment7.setVisibility(View.VISIBLE);
                    break;
                case "photo7":
                    photoArray[6] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment7.setImageBitmap(b);
                    ivAttachment8.setVisibility(View.VISIBLE);
                    break;
                case "photo8":
                    photoArray[7] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment8.setImageBitmap(b);
                    ivAttachment9.setVisibility(View.VISIBLE);
                    break;
                case "photo9":
                    photoArray[8] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment9.setImageBitmap(b);
                    ivAttachment10.setVisibility(View.VISIBLE);
                    break;
                case "photo10":
                    photoArray[9] = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    ivAttachment10.setImageBitmap(b);
                    break;
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {
            Log.e("sizeOf Picasso", "onBitmapFailed");
            // Retries the load once with Picasso resizing to 768x1024 while decoding, which needs
            // less memory than decoding the full image. A file that fails that too is left unloaded.
            if (!resizeTried) {
                resizeTried = true;
                Picasso.with(ActivityReimbursementClaim.this).load(myFile).resize(768, 1024).into(createBitmap);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e("sizeOf Picasso", "onPrepareLoad");
        }
    };

    /**
     * Reports a bitmap's memory size in bytes using the most precise call the running API level
     * offers. It is used only for the log line in createBitmap.
     */
    public static int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return data.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getByteCount();
        }

        return data.getRowBytes() * data.getHeight();
    }

    /**
     * Opens the date picker on the date held in calendar. The picked date returns through the date
     * listener set up in onCreate.
     */
    private void DatePickerDialog() {
        // Sets the process-wide default locale to English. UpdateDateEditText then writes English
        // month abbreviations, which FormatClaimDate's default-locale parser of dd-MMM-yyyy reads
        // back.
        Locale.setDefault(Locale.ENGLISH);
        DatePickerDialog dialog = new DatePickerDialog(ActivityReimbursementClaim.this, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Relabels both buttons but keeps the dialog itself as their listener, so the positive
        // button still delivers the date to the date listener.
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "OKE", dialog);
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL", dialog);
        dialog.show();
    }

    /**
     * Writes two forms of the picked date: dd-MM-yyyy for the date checks and dd-MMM-yyyy for
     * display.
     */
    private void UpdateDateEditText() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        String myFormats = "dd-MM-yyyy";
        SimpleDateFormat sdfs = new SimpleDateFormat(myFormats, Locale.getDefault());
        // strTglFrom must be set before setText, because setText runs the receipt-date watcher,
        // which validates strTglFrom at once.
        strTglFrom = sdfs.format(calendar.getTime());
        etReceiptDate.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Leaves only the first attachment slot visible, then queues the running-total,
     * medical-subtype and user-data loads behind those InitializeData queued.
     */
    private void Behavior() {

        ivAttachment1.setVisibility(View.VISIBLE);
        ivAttachment2.setVisibility(View.GONE);
        ivAttachment3.setVisibility(View.GONE);
        ivAttachment4.setVisibility(View.GONE);
        ivAttachment5.setVisibility(View.GONE);
        ivAttachment6.setVisibility(View.GONE);
        ivAttachment7.setVisibility(View.GONE);
        ivAttachment8.setVisibility(View.GONE);
        ivAttachment9.setVisibility(View.GONE);
        ivAttachment10.setVisibility(View.GONE);
        new LoadLastRequest().execute();
        new LoadMedicalType().execute();
        new LoadUserData().execute();
    }

    /**
     * Records today's date for the date rules, then queues the type and currency loads.
     */
    private void InitializeData() {
        final Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

        df.format(c.getTime());

        SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
        // strTglTo is fixed when the screen opens, so the day count uses that day even if the
        // screen stays open past midnight.
        strTglTo = format2.format(Calendar.getInstance().getTime());
        txt_date.setText(Data.getCurentDate());

        InitializeAsyncData();
    }

    /**
     * Converts the displayed dd-MMM-yyyy date to yyyy-MM-dd. A parse failure is caught and leaves
     * strReceiptDate as countReceiptDays last set it.
     */
    private void FormatClaimDate() {
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            if (!etReceiptDate.getText().equals("")) {
                String ReceiptDate = etReceiptDate.getText().toString();
                Date DateReceiptDate = format1.parse(ReceiptDate);
                strReceiptDate = format2.format(DateReceiptDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when either string is empty or the picked date is not after today, and false
     * for a future date or a parse error. tglTo only decides whether the check runs: the
     * comparison uses today's date, rebuilt from the clock at midnight.
     */
    public boolean ValidationDateFrom(String tglFrom, String tglTo) {
        try {
            if (!tglFrom.equals("")) {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                Date _tglFrom = format.parse(tglFrom);
                SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
                String s = format2.format(_tglFrom);
                if (!tglTo.equals("")) {
                    final Calendar c = Calendar.getInstance();
                    SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
                    String date = format1.format(c.getTime());
                    Date _tglTo = format1.parse(date);
                    SimpleDateFormat format21 = new SimpleDateFormat("yyyyMMdd");
                    String s1 = format21.format(_tglTo);
                    // With today as the comparison date, picking today or any earlier day gives
                    // true and picking tomorrow gives false.
                    if (s.equals("") || s1.equals("") || !_tglFrom.after(_tglTo))
                        return true;
                    else
                        return false;
                }
            }
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * LoadTipeReimbursement also fills the plafon tables that the medical subtype and radio
     * listeners read.
     */
    private void InitializeAsyncData() {
        new LoadTipeReimbursement().execute();
        new LoadCurrency().execute();
    }

    /**
     * Checks the fields, resolves who the claim is for, and builds the pipe-joined payload for
     * LoadSubmitData.
     */
    private void SubmitData() {
        // Removes any dots and commas the amount watcher left, so the amount goes out as plain
        // digits.
        strClaimAmount = strClaimAmount.replace(".", "");
        strClaimAmount = strClaimAmount.replace(",", "");
        Log.d("strClaimAmount", strClaimAmount);

        // With all three fields empty, each gets an error. With only some empty, the branch below
        // marks just the first empty one.
        if (etReceiptDate.getText().toString().equals("") && etClaimAmount.getText().toString().equals("") && etRemarks.getText().toString().equals("")) {
            etReceiptDate.setError("Tanggal bon tidak boleh kosong");
            etClaimAmount.setError("Total klaim tidak boleh kosong");
            etRemarks.setError("Catatan tidak boleh kosong");
        } else {
            if (etReceiptDate.getText().toString().equals("") || etClaimAmount.getText().toString().equals("") || etRemarks.getText().toString().equals("")){
                if (etReceiptDate.getText().toString().equals("")) {
                    etReceiptDate.setError("Tanggal bol tidak boleh kososng");
                } else if (etClaimAmount.getText().toString().equals("")) {
                    etClaimAmount.setError("Total klaim tidak boleh kosong");
                } else if (etRemarks.getText().toString().equals("")) {
                    etRemarks.setError("Catatan tidak boleh kosong");
                }
            } else {
                // A family claim needs a real dependent. Position 0 is the "--Tanggungan--"
                // placeholder that LoadDependentsName puts first.
                if(rbFamily.isChecked()){
                    ClaimFor = "CLAIM_FOR_F";
                    if (spDependentName.getSelectedItemPosition() == 0) {
                        Toast.makeText(getApplicationContext(), "Nama tanggungan harus diisi", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        dependentTemp = spDependentName.getSelectedItem().toString();
                    }
                } else if(rbEmployee.isChecked()) {
                    ClaimFor = "CLAIM_FOR_E";
                    dependentTemp = "";
                }

                try {
                    // FormatClaimDate converts the displayed date to yyyy-MM-dd. countReceiptDays
                    // has already filled strReceiptDate in that form, so a parse failure keeps
                    // that value.
                    FormatClaimDate();
                    // For Medical the subtype label is sent in place of the type. tipeReimburse
                    // stays overwritten, so later comparisons with "medical" no longer match until
                    // a type is picked again.
                    if(tipeReimburse.toUpperCase().equals("MEDICAL")){
                        tipeReimburse = spMedicalType.getSelectedItem().toString();
                    }
                    // The receiver gets 21 fields in fixed positions: user, superior, receipt
                    // date, type, currency, amount, project, customer, remarks, ten photo slots,
                    // claim-for and dependent. Base64 has no "|", so photos cannot break the
                    // splitting.
                    valueEncrypt = UserID + "|" + DirectSuperiorID + "|" + strReceiptDate + "|" + tipeReimburse
                            + "|" + spClaimCurrency.getSelectedItem().toString() + "|" + strClaimAmount + "|" + etProjectName.getText().toString() + "|"
                            + etCustomerName.getText().toString() + "|" + etRemarks.getText().toString() +
                            "|" + photoArray[0] + "|" + photoArray[1] + "|" + photoArray[2] + "|" + photoArray[3] + "|" + photoArray[4] + "|" + photoArray[5] + "|" + photoArray[6]
                            + "|" + photoArray[7] + "|" + photoArray[8] + "|" + photoArray[9] + "|" + ClaimFor + "|" + dependentTemp;
                    Contents.Log("valueEncrypt", valueEncrypt);
                    // The overlay is shown before the task starts. LoadSubmitData copies
                    // valueEncrypt when it is created, so later loaders cannot change the payload
                    // it sends.
                    loading.setVisibility(View.VISIBLE);
                    new LoadSubmitData().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts the days between the picked date and today and stores the picked date as yyyy-MM-dd.
     * A receipt 14 days old gives 14 days of milliseconds, so dateDiff is 15 and passes the 15-day
     * rule, while 15 days old gives 16 and fails it.
     */
    private void countReceiptDays() {
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            String IjinFrom = strTglFrom;
            Date DateIjinFrom = format1.parse(IjinFrom);
            String IjinTo = strTglTo;
            Date DateIjinTo = format1.parse(IjinTo);
            // The absolute value makes future dates count too. The date watcher refuses those
            // earlier through ValidationDateFrom.
            long bedahari = Math.abs(DateIjinTo.getTime() - DateIjinFrom.getTime());
            dateDiff = TimeUnit.MILLISECONDS.toDays(bedahari) + 1;

            strReceiptDate = format2.format(DateIjinFrom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Closes the screen without a transition animation. Any unsent claim data is dropped.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Marks empty fields but goes on regardless. The confirmation listener has already checked the
     * five fields before calling this.
     */
    private void SubmitDataTO() {
        if (etReceiptDate.getText().toString().equals("") || etClaimAmount.getText().toString().equals("") || etRemarks.getText().toString().equals("")) {
            etReceiptDate.setError("Tanggal bon tidak boleh kosong");
            etClaimAmount.setError("Total klaim tidak boleh kosong");
            etRemarks.setError("Catatan tidak boleh kosong");
        }
        strClaimAmount = strClaimAmount.replace(".", "");
        strClaimAmount = strClaimAmount.replace(",", "");
        Log.d("strClaimAmount", strClaimAmount);
        try {
            FormatClaimDate();
            // SerializeData reads strClaimAmount and strReceiptDate, so both must be cleaned and
            // formatted before it runs, as done above.
            valueEncrypt = SerializeData();
            Contents.Log("valueEncrypt", valueEncrypt);
            // LoadSubmitDataTO copies valueEncrypt when it is created, so the JSON string it posts
            // is the one built here.
            new LoadSubmitDataTO().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Transport Online claim as a JSON object. Nested transport and photo lists are
     * embedded as raw arrays, and every quote is escaped so the whole body reads as the inside of
     * a JSON string.
     */
    private String SerializeData() {

        String customerName = null;
        String projectName = null;

        transportList = new ArrayList<Reimbursement_CP>();
        // One transport row per destination. Each row carries the full claim amount, a parking
        // amount of 0 and the destination name kept in the Location provider.
        for (int i = 0; i < lokasi_tujuan.size(); i++) {
            customerName = etCustomerName.getText().toString();
            projectName = etProjectName.getText().toString();
            Reimbursement_CP bind = new Reimbursement_CP();
            bind.LineNumber = 0;
            bind.seq_no = 0;
            bind.TicketNumber = "";
            bind.customerName = customerName;
            bind.projectName = projectName;
            bind.placeName = String.valueOf(lokasi_tujuan.get(i).getProvider());
            bind.rangeDestination = "";
            park = "0";
            bind.amountParkir = Integer.valueOf(park);
            // Double.valueOf needs strClaimAmount to be plain digits, which SubmitDataTO ensures.
            // An empty amount would throw here before any JSON is built.
            bind.amountDestination = Double.valueOf(strClaimAmount);
            transportList.add(bind);
        }

        photoEntries = new ArrayList<Photo>();
        // All ten slots are sent, including "" and "+", so the receiver sees exactly ten photo
        // entries in slot order.
        for (int i = 0; i < photoArray.length; i++)
        {
            Photo photo = new Photo();
            photo.photo = photoArray[i];
            photoEntries.add(photo);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("reimbursement_status", "NEW");
            json.put("employee_id", UserID);
            json.put("direct_superior_id", DirectSuperiorID);
            json.put("claim_date", "");
            json.put("seq_no", 0);
            json.put("SeqNoString", "");
            json.put("receipt_date", strReceiptDate);
            // Type and currency are fixed here instead of being read from tipeReimburse and the
            // currency spinner. The customer and project names go only inside the transport rows.
            json.put("reimbursement_type", "Transport Online");
            json.put("currency_code", "IDR");
            json.put("amount", strClaimAmount);
            json.put("paidAmount", 0);
            json.put("proccessDate", "");
            json.put("remarks", etRemarks.getText().toString());
            json.put("customerName", "");
            json.put("projectName", "");
            json.put("approval_remarks", "");
            json.put("MinimumSeqNo", 0);
            json.put("Fullname", Data.load(getApplicationContext(), Data.FullName));

            json.put("strReceiptDate", "");
            json.put("strClaimDate", strReceiptDate);
            json.put("strChangeDate", "");
            json.put("SuperiorEmail", "");
            json.put("EmployeeEmail", "");
            json.put("ApprovedBy", "");

            json.put("BiayaDinas", 0);
            json.put("UangMakan", 0);
            json.put("Other", 0);
            json.put("Transport", 0);
            json.put("TotalByUsername", 0);
            json.put("TotalPerMonthPerType", 0);
            json.put("TotalPerYearPerType", 0);
            json.put("EmployeeNIK", "");
            json.put("SubmitLatitude", 0);
            json.put("SubmitLongitude",0);
            json.put("DoneLatitude",0);
            json.put("DoneLongitude",0);
            // Gson turns each list into a JSON array string. json.put then stores it as a quoted
            // string, which the replacements below unquote.
            Gson gsonTrans = new Gson();
            String jsonTrans = gsonTrans.toJson(transportList);
            json.put("ReimbursementTransport", jsonTrans);
            gsonTrans = new Gson();
            jsonTrans = gsonTrans.toJson(photoEntries);
            json.put("Photo", jsonTrans);
            json.put("Division", "");
            json.put("paid_remarks", "");
            json.put("claim_for", "");
            json.put("dependent_name", "");
            json.put("TicketNumber", "");
            // The start place name is read back from the provider field of coordinate's first
            // Location. This needs coordinate to be non-empty, which the submit check ensures.
            json.put("InitialLocation", String.valueOf(coordinate.get(0).getProvider()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Worked trace: "Photo":"[{\"photo\":\"x\"}]" loses the quote before "[{\" and the one
        // after "}]", then every quote becomes \" and the doubled \\\" collapses back, giving
        // \"Photo\":[{\"photo\":\"x\"}]. An empty list gives "[]", which matches neither pattern
        // and stays quoted.
        resTo = json.toString();
        resTo = resTo.replace("\"[{\\", "[{\\");
        resTo = resTo.replace("}]\"", "}]");
        resTo = resTo.replace("\"", "\\\"");
        resTo = resTo.replace("\\\\\"", "\\\"");
        return resTo;
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes the key the
     * receiver sees.
     */
    public static class Reimbursement_CP {
        public int LineNumber;
        public int seq_no;
        public String customerName;
        public String rangeDestination;
        public String projectName;
        public String TicketNumber;
        public double amountDestination;
        public double amountParkir;
        public String placeName;
    }

    /**
     * One photo entry. Gson writes it as {"photo":...} with the slot's Base64 text or marker.
     */
    public static class Photo {
        public String photo;
    }

    /**
     * Posts the prepared Transport Online JSON and shows the returned ticket, or the reason the
     * claim was refused.
     */
    private class LoadSubmitDataTO extends AsyncTask<Void, Void, Void> {
        // This task's own payload, taken when it is made, and its own answer: the loaders queued
        // before it write the shared fields of the same names.
        final String valueEncrypt = ActivityReimbursementClaim.this.valueEncrypt;
        String response;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The body goes as the Value parameter exactly as SerializeData built it, without
                // the INTIKOMCRYYPT.encrypt step that LoadSubmitData applies.
                RESTClient client = new RESTClient(Data.BASE_URL + "insert?method=insertreimbursementtransport");
                client.AddHeader("Content-Type", "application/json");
                client.AddParam("Value", valueEncrypt);
                client.Execute(RESTClient.RequestMethod.POST);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The reply is a JSON object wrapped as a string literal. For
                // "{\"Status\":\"true\"}" the unescape gives "{"Status":"true"}" and the substring
                // drops the outer quotes. A null reply throws here, and the catch still hides the
                // overlay.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();
                // On success the screen closes only when the user taps the dialog button, so the
                // ticket stays visible until then.
                if (Status.equalsIgnoreCase("true")) {
                    final String Detail = jsonObject.get("Detail").toString();
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();

                    final ViewDialog3 alert = new ViewDialog3();
                    alert.showDialog(ActivityReimbursementClaim.this, "Claim successfully. Your claim ticket is " + Detail);
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    final String Detail = jsonObject.get("Detail").toString();
                    // "expired" takes Detail as the day limit to show. Any other refusal shows
                    // Message, described as the date of an earlier submission.
                    if(Message.equals("expired")){
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, "Klaim gagal, tanggal bon tidak boleh lebih dari " + Detail + "hari dari tanggal klaim");
                    } else {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, "You've already submit this reimbursement on " + Message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * valueEncrypt and response are shared fields that several tasks write in doInBackground.
     * Tasks started with execute() run one at a time on API 11 and later, so their background
     * parts never overlap; the submit tasks keep their own copies.
     */
    private class LoadPlafonReimburs extends AsyncTask<Void, Void, Void> {
        /**
         * Fetches the plafon balance for UserID and the current tipeReimburse and shows it in
         * txt_plafon.
         */
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                valueEncrypt = UserID + "|" + tipeReimburse;

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    // "+" in a query string is read as a space, so it is sent as %2B to reach the
                    // server intact.
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getreimbursementplafon&value=" + encc);

                client.Execute(RESTClient.RequestMethod.GET);
                responsePlafon = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responsePlafon = responsePlafon.replace("\\\"", "\"");
                responsePlafon = responsePlafon.substring(1, responsePlafon.length() - 1);
                JSONObject jsonObject = new JSONObject(responsePlafon);
                if (jsonObject.get("Status").toString().equalsIgnoreCase("true")) {
                    // Data holds an encrypted JSON object. It goes through INTIKOMCRYYPT.decrypt
                    // and is then parsed for PlafonReimbursementBalance.
                    String dataku = jsonObject.get("Data").toString();

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch(GeneralSecurityException e) {}

                    jsonObject = new JSONObject(dataku);
                    Plafon = jsonObject.get("PlafonReimbursementBalance").toString()==null?"":jsonObject.get("PlafonReimbursementBalance").toString();
                    // The balance is compared as text, so only the exact string "-1.0" shows
                    // "Tidak Tersedia". Any other value must parse as a number and is shown as a
                    // rounded rupiah amount.
                    if(Plafon.equals("-1.0")) {
                        Plafon = "Tidak Tersedia";
                        txt_plafon.setText(Plafon);
                    } else {
                        Double amount = Double.parseDouble(Plafon);
                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String AmountFormatted = formatter.format(amount);
                        if(AmountFormatted.equals(".00") || AmountFormatted.equals(",00")) AmountFormatted = "0.00";
                        txt_plafon.setText("Rp. " + AmountFormatted);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes only DirectSuperiorName from the server. The superior ID stays as read from Data
     * in onCreate.
     */
    private class LoadUserData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Writes the shared valueEncrypt from the worker thread. It is read straight back
                // into encc within this same task.
                valueEncrypt = UserID;

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getuserwithoutphoto&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseUserData = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseUserData = responseUserData.replace("\\\"", "\"");
                responseUserData = responseUserData.substring(1, responseUserData.length() - 1);
                JSONObject jsonObject = new JSONObject(responseUserData);
                if (jsonObject.get("Status").toString().equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("Data").toString();

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch(GeneralSecurityException e) {}

                    jsonObject = new JSONObject(dataku);
                    DirectSuperiorName = jsonObject.get("DirectSuperiorName") == null?"":jsonObject.get("DirectSuperiorName").toString();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads customer names for both autocomplete fields. The project list is built from
     * DataListExtract, which is read without the decrypt step and also uses the customerName key.
     */
    private class LoadCustomer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getallcustomer0&value=");
                client.Execute(RESTClient.RequestMethod.GET);
                responseCustomer = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseCustomer = responseCustomer.replace("\\\"", "\"");
                responseCustomer = responseCustomer.substring(1, responseCustomer.length() - 1);
                JSONObject jsonObject = new JSONObject(responseCustomer);
                if (jsonObject.get("Status").toString().equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("DataList").toString();

                    String dataExtra = jsonObject.get("DataListExtract").toString();

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch(GeneralSecurityException e) {}

                    JSONArray structure = new JSONArray(dataku);
                    JSONArray structure2 = new JSONArray(dataExtra);

                    customerList = new ArrayList<String>();
                    // "--Choose--" is put first in both lists, so it also shows among the
                    // suggestions.
                    customerList.add("--Choose--");
                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject customerlist = (JSONObject) structure.get(i);
                        customerList.add(customerlist.get("customerName").toString());
                    }

                    projectList = new ArrayList<String>();
                    projectList.add("--Choose--");
                    for (int i = 0; i < structure2.length(); i++) {
                        JSONObject projectlist = (JSONObject) structure2.get(i);
                        projectList.add(projectlist.get("customerName").toString());
                    }

                    etCustomerName.setSelection(0);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityReimbursementClaim.this, android.R.layout.simple_list_item_1, customerList);
                    // A threshold of 1 shows suggestions after the first typed character.
                    etCustomerName.setThreshold(1);
                    etCustomerName.setAdapter(adapter);

                    etProjectName.setSelection(0);
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(ActivityReimbursementClaim.this, android.R.layout.simple_list_item_1, projectList);
                    etProjectName.setThreshold(1);
                    etProjectName.setAdapter(adapter1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the medical subtype labels into spMedicalType. Its selection listener matches these
     * labels by substring to choose a plafon table.
     */
    private class LoadMedicalType extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                valueEncrypt = "TIPE_MEDICAL";

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getgenvariablestartswith&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseTypeMedical = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseTypeMedical = responseTypeMedical.replace("\\\"", "\"");
                responseTypeMedical = responseTypeMedical.substring(1, responseTypeMedical.length() - 1);
                JSONObject jsonObject = new JSONObject(responseTypeMedical);
                if (jsonObject.get("Status").toString().equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("DataList").toString();

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch(GeneralSecurityException e) {}

                    JSONArray structure = new JSONArray(dataku);

                    tipeMedicalList = new ArrayList<String>();

                    // The first DataList entry's Value is itself a JSON object whose
                    // "tipe_medical" array holds objects with a "value" label. This nesting must
                    // hold, or the catch leaves the spinner as it was.
                    String tipeMedical = ((JSONObject)structure.get(0)).get("Value").toString();
                    jsonObject = new JSONObject(tipeMedical);
                    tipeMedical = jsonObject.get("tipe_medical").toString();
                    structure = new JSONArray(tipeMedical);

                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject obj = (JSONObject) structure.get(i);
                        tipeMedicalList.add(obj.get("value").toString());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityReimbursementClaim.this, R.layout.spinner_item, tipeMedicalList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spMedicalType.setAdapter(dataAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Encrypts the pipe-joined payload from SubmitData and posts it. The result shows the ticket
     * or the server's message.
     */
    private class LoadSubmitData extends AsyncTask<Void, Void, Void> {
        // This task's own payload, taken when it is made, and its own answer: the loaders queued
        // before it write the shared fields of the same names.
        final String valueEncrypt = ActivityReimbursementClaim.this.valueEncrypt;
        String response;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String encc = "";
                try {
                    // The encrypted text goes as a POST parameter, so it skips the "+" to %2B step
                    // the GET loaders use.
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "insert?method=insertreimbursementclaim");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", encc);
                client.Execute(RESTClient.RequestMethod.POST);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();
                if (Status.equalsIgnoreCase("true")) {
                    final String Detail = jsonObject.get("Detail").toString();
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();

                    final ViewDialog3 alert = new ViewDialog3();
                    alert.showDialog(ActivityReimbursementClaim.this, "Klaim berhasil, tiket mu adalah  " + Detail);
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    final String Detail = jsonObject.get("Detail").toString();
                    if(Message.equals("expired")){
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, "Klaim gagal, tanggal bon tidak boleh lebih dari " + Detail + " hari dari tanggal klaim");
                    } else {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityReimbursementClaim.this, Message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the user's running total for the current type: per month for most types, per year for
     * Medical. Rows come from one list, whose form depends on the type.
     */
    private class LoadLastRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                valueEncrypt = UserID;

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getDetailtotalreimbursementclaimemployeeIDNew&value=" + encc);


                client.Execute(RESTClient.RequestMethod.GET);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                if (Status.equalsIgnoreCase("true")) {
                    String dataku;
                    // For Medical the unencrypted DataListExtract list is read. Every other type
                    // reads DataList, which first goes through decrypt.
                    if(tipeReimburse.equalsIgnoreCase("medical")){
                        dataku = jsonObject.get("DataListExtract").toString();
                    } else {
                        dataku = jsonObject.get("DataList").toString();

                        try {
                            dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                        } catch(GeneralSecurityException e) {}
                    }
                    JSONArray structure = new JSONArray(dataku);

                    tipeReimbursementList = new ArrayList<String>();

                    double amount = 0;

                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject data = (JSONObject) structure.get(i);

                        String tipe = data.get("reimbursement_type").toString();
                        Contents.Log("tipe", tipe);
                        if (tipeReimburse.equalsIgnoreCase("medical")) {
                            claimamount = data.get("TotalPerYearPerType").toString();
                            nameTotalClaim.setText("TAHUN INI");
                        }
                        // For Medical a row counts only if its reimbursement_type occurs inside the
                        // selected medical-type label; for any other type it must be that type. The
                        // first such row wins, and rows skipped before it keep amount at 0.
                        if (tipeReimburse.equalsIgnoreCase("medical") ? !spMedicalType.getSelectedItem().toString().contains(tipe) : !tipe.equalsIgnoreCase(tipeReimburse)){
                            amount = 0;
                            continue;
                        }
                        if (tipeReimburse.equalsIgnoreCase("medical")) {
                            claimamount = data.get("TotalPerYearPerType").toString();
                            nameTotalClaim.setText("TAHUN INI");
                        } else {
                            claimamount = data.get("TotalPerMonthPerType").toString();
                        }
                        amount = Double.parseDouble(claimamount);
                        break;
                    }
                    // A zero total shows a bare "0" without the "Rp. " prefix. A non-zero one is
                    // grouped, so 250000 shows as "Rp. 250,000" in an English locale.
                    if(amount == 0) {
                        if (tipeReimburse.equalsIgnoreCase("medical")) {
                            nameTotalClaim.setText("TAHUN INI");
                        }
                        txt_total_claim.setText("0");
                    }
                    else {
                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String AmountFormatted = formatter.format(amount);
                        txt_total_claim.setText("Rp. " + AmountFormatted);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Makes two requests in one worker pass: claim type labels for typeReimbursement, and the
     * "BIAYA" plafon tables the medical and radio listeners use.
     */
    private class LoadTipeReimbursement extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                valueEncrypt = "REIMBURSEMENT_TYPE";

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getgenvariablestartswith&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseTipeClaim = client.getResponse();


                // The second request reuses encc and runs after the first in the same try, so if
                // the first throws, neither response gets parsed later.
                valueEncrypt = "BIAYA";

                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }

                RESTClient client1 = new RESTClient(Data.BASE_URL + "get?method=getgenvariablestartswith&value=" + encc);
                client1.Execute(RESTClient.RequestMethod.GET);
                responsePlafonMedical = client1.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Both responses are parsed in one try. A failure in the type list skips the
                // plafon tables and leaves them null.
                responseTipeClaim = responseTipeClaim.replace("\\\"", "\"");
                responseTipeClaim = responseTipeClaim.substring(1, responseTipeClaim.length() - 1);
                JSONObject jsonObject = new JSONObject(responseTipeClaim);
                String Status = jsonObject.get("Status").toString();
                if (Status.equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("DataList").toString();

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    JSONArray structure = new JSONArray(dataku);

                    tipeReimbursementList = new ArrayList<String>();
                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject tipe = (JSONObject) structure.get(i);
                        tipeReimbursementList.add(tipe.get("Value").toString());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityReimbursementClaim.this, R.layout.spinner_item, tipeReimbursementList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    typeReimbursement.setAdapter(dataAdapter);
                }

                responsePlafonMedical = responsePlafonMedical.replace("\\\"", "\"");
                responsePlafonMedical = responsePlafonMedical.substring(1, responsePlafonMedical.length() - 1);
                jsonObject = new JSONObject(responsePlafonMedical);
                Status = jsonObject.get("Status").toString();
                if (Status.equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("DataList").toString();

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    JSONArray structure;
                    JSONObject objList;
                    String obj;

                    structure = new JSONArray(dataku);

                    // Plafon tables are taken by position in the BIAYA list (0, 2, 5, 6, 7, 8),
                    // not by name. A list with fewer than nine entries throws partway, and only
                    // the tables assigned before that point are set.
                    objList = (JSONObject) structure.get(0);
                    obj = objList.get("Value").toString();

                    resultBiayaCheckup = new JSONArray(obj);

                    structure = new JSONArray(dataku);

                    objList = (JSONObject) structure.get(2);
                    obj = objList.get("Value").toString();

                    resultBiayaKacamata = new JSONArray(obj);

                    structure = new JSONArray(dataku);

                    objList = (JSONObject) structure.get(5);
                    obj = objList.get("Value").toString();

                    resultBiayaPulsa = new JSONArray(obj);

                    objList = (JSONObject) structure.get(6);
                    obj = objList.get("Value").toString();

                    resultBiayaRawatGigi = new JSONArray(obj);

                    objList = (JSONObject) structure.get(7);
                    obj = objList.get("Value").toString();

                    resultBiayaRawatInap = new JSONArray(obj);

                    objList = (JSONObject) structure.get(8);
                    obj = objList.get("Value").toString();

                    resultBiayaRawatJalan = new JSONArray(obj);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads currency codes into the disabled currency spinner. Its first entry becomes the
     * currency SubmitData sends.
     */
    private class LoadCurrency extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                valueEncrypt = "CURRENCY";

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getgenvariablestartswith&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseCurrency = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseCurrency = responseCurrency.replace("\\\"", "\"");
                responseCurrency = responseCurrency.substring(1, responseCurrency.length() - 1);
                JSONObject jsonObject = new JSONObject(responseCurrency);
                if (jsonObject.get("Status").toString().equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("DataList").toString();

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    JSONArray structure = new JSONArray(dataku);

                    tipeCurrencyList = new ArrayList<String>();
                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject currency = (JSONObject) structure.get(i);
                        tipeCurrencyList.add(currency.get("Value").toString());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityReimbursementClaim.this, R.layout.spinner_item, tipeCurrencyList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spClaimCurrency.setAdapter(dataAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the user's dependents for family claims and blocks touch input on the window while it
     * runs.
     */
    private class LoadDependentsName extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // FLAG_NOT_TOUCHABLE makes the window ignore touches, so no family claim can be
            // started before the dependent list exists.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                valueEncrypt = UserID + "|" + CompanyCode;

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getdependentsname&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseDependents = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseDependents = responseDependents.replace("\\\"", "\"");
                responseDependents = responseDependents.substring(1, responseDependents.length() - 1);

                JSONObject jsonObject = new JSONObject(responseDependents);

                if (jsonObject.get("Status").toString().equals("true")) {
                    String dataku = jsonObject.get("DataList").toString();

                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    JSONArray structure = new JSONArray(dataku);
                    dependentsList = new ArrayList<String>();
                    dependentsList.add("--Tanggungan--");
                    // With no dependents the family option is hidden, so the employee option is
                    // the only one left.
                    if (structure.length() == 0) {
                        rbFamily.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject dependentslist = (JSONObject) structure.get(i);
                        dependentsList.add(dependentslist.get("dependent_name").toString());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityReimbursementClaim.this, R.layout.spinner_item, dependentsList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spDependentName.setAdapter(dataAdapter);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Touches come back outside the try, so a failed or unreadable reply never leaves the
            // window locked.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loading.setVisibility(View.GONE);
        }
    }


}
