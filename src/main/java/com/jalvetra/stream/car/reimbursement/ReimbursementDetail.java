/*
 * Shows one reimbursement claim and sends it to a REST server, in the mode named by the PageType
 * extra: NewRequestReimbursement, ListRequestReimbursement, MyApprovalReimbursement or
 * ApprovalHistoryReimbursement. onCreate wires views and listeners, then InitializeData fills the
 * claim date and starts the type and currency loaders before Behavior sets visibility and starts
 * the mode's loaders; LoadClaimData depends on that order because it looks values up in the lists
 * those loaders build. Each AsyncTask encrypts a value with INTIKOMCRYYPT under Data.ENCRY, calls
 * one server method through RESTClient, then unwraps the quoted JSON reply on the main thread and
 * reads Status before using the rest. Attachments are held as base64 JPEG text in ten strPhoto
 * fields shown in ten image slots. The submit, approve, reject and cancel paths build a
 * '|'-separated payload in the shared valueEncrypt field and close the screen once the server
 * reports success.
 */
package com.jalvetra.stream.car.reimbursement;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.ViewDialog3;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.GeneralSecurityException;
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
import org.json.JSONObject;

/**
 * All screen state lives in fields of this activity, read and written both by the main thread and
 * by the AsyncTask inner classes below; the tasks reach these fields through the implicit outer
 * reference rather than through parameters or return values, which is why every doInBackground
 * returns null.
 */
public class ReimbursementDetail extends AppCompatActivity {

    EditText etClaimDate, etReceiptDate, etClaimAmount,etPaidClaimAmount,etRemarks,
            etEmployeeName, etNIKReimbursement, etRemarksApproval,etRemarksApprovalHrd, etLastRequest, etPlafonReimbursement;
    /**
     * strPhoto1..strPhoto10 hold base64 JPEG text, and "" marks an empty slot. valueEncrypt is one
     * field shared by every task. Several tasks write it in doInBackground; the submit, approve,
     * reject and cancel tasks take their own copy when they are made, so it must be set just
     * before the task that reads it is started.
     */
    Button btnSubmit;String etType,response,valueEncrypt,strReceiptDate, strPhoto1 = "",  strPhoto2 = "",  strPhoto3 = "",  strPhoto4 = "",
            strPhoto5 = "",  strPhoto6 = "",  strPhoto7 = "",  strPhoto8 = "",  strPhoto9 = "",  strPhoto10 = "",photoTemp,photoFromDetail = "",
            photoNo = "",UserID,DirectSuperiorID,DirectSuperiorName,EmpIDSession,Fullname,responseUserData,strCreateDate,responseTipeClaim, responseCurrency,
            PageType, seqnoID,ClaimStatus,responseDetailPhoto,msgError = "",responseCustomer,employeeID,responsePlafon,responseRequest,strClaimAmount = "";
    TextView tvTypeReimbursement,tvRemarksApproval,tvRemarksApprovalHrd,tvPaidClaimAmountReimbursement,tvPlafonReimbursement,txt_date,tvLastRequest;
    RelativeLayout no_data,loading,rlButtnSubmit;
    List<String> tipeReimbursementList;
    List<String> customerList;
    List<String> projectList;
    List<String> tipeCurrencyList;
    Calendar calendar;
    LinearLayout rlAttachment,rlButtnUpdate,rlCustomerpROJECT,llDependentName,llMedicalFor;
    ImageView ivAttachment1, ivAttachment2, ivAttachment3, ivAttachment4, ivAttachment5, ivAttachment6, ivAttachment7, ivAttachment8, ivAttachment9, ivAttachment10;
    Switch switchAttachment;
    Spinner spTypeReimbursement, spClaimCurrency, spDependentName;
    Button btnApprove, btnReject;
    AutoCompleteTextView etCustomerName,etProjectName;
    RadioGroup rgClaimType;
    EditText txtDependenName;
    EditText txtClaimFor;
    TimePickerDialog.OnTimeSetListener time;
    DatePickerDialog.OnDateSetListener date;
    /**
     * Day count between the receipt date and the claim date, worked out by countReceiptDays and
     * counting both end days.
     */
    long dateDiff;
    /**
     * Request code passed when a slot opens the album picker; onActivityResult reaches its
     * picked-image branch through the result code, not through this value.
     */
    final int RESULT_LOAD_IMAGE = 1;
    /**
     * Uri of the last picked image, kept so that a later result with no Intent can still find a
     * file path through it.
     */
    Uri selectedImage = null;
    /**
     * Employee_ID and ID_BAWAHAN are filled by LoadClaimData from the viewed claim. ID_BAWAHAN is
     * the id the plafon and last-request loaders send in the two approval modes, so those loaders
     * send "" if they run before LoadClaimData has finished. TypeReimb is the type key both
     * loaders use, and Plafon keeps the text form of the balance.
     */
    String Employee_ID = "",ID_BAWAHAN = "",TypeReimb = "",Plafon = "0";
    /**
     * Numeric balance from LoadPlafonReimburs; LoadLastRequest subtracts the year's claimed total
     * from it. It stays 0.00 until a plafon reply succeeds.
     */
    Double PlafonInt = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reimbursement_detail);
        View activityView = this.getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, activityView, "DETAIL", false);
        loading = findViewById(R.id.loading);
        no_data = findViewById(R.id.no_data);
        // Shown at start; every task hides it again in onPostExecute, success or not, because each
        // of those methods ends with setVisibility(GONE) after its catch.
        loading.setVisibility(View.VISIBLE);
        txt_date = (TextView) findViewById(R.id.txt_date);
        // Starts as today's date; in the view modes LoadClaimData replaces it with the claim's
        // ChangeDate.
        txt_date.setText(Data.getCurentDate());
        etType = "";
        etEmployeeName = (EditText) findViewById(R.id.etEmployeeNameReimbursement);
        etClaimDate = (EditText) findViewById(R.id.etClaimDateReimbursement);
        etNIKReimbursement = (EditText) findViewById(R.id.etNIKReimbursement);
        etRemarks = (EditText) findViewById(R.id.etRemarksReimbursement);
        etRemarksApproval = (EditText) findViewById(R.id.etRemarksApprovalReimbursement);
        etRemarksApprovalHrd = (EditText) findViewById(R.id.etRemarksApprovalHrd);
        etReceiptDate = (EditText) findViewById(R.id.etReceiptDateReimbursement);
        etClaimAmount = (EditText) findViewById(R.id.etClaimAmountReimbursement);
        txtDependenName = (EditText)findViewById(R.id.txtDependentName);
        txtClaimFor = (EditText)findViewById(R.id.txtClaimFor);
        etPaidClaimAmount = (EditText) findViewById(R.id.etPaidClaimAmountReimbursement);
        etPlafonReimbursement = (EditText) findViewById(R.id.etPlafonReimbursement);
        tvPaidClaimAmountReimbursement = (TextView) findViewById(R.id.tvPaidClaimAmountReimbursement);
        tvPlafonReimbursement = (TextView) findViewById(R.id.tvPlafonReimbursement);
        etCustomerName = (AutoCompleteTextView) findViewById(R.id.etCustomerName);
        etProjectName  = (AutoCompleteTextView) findViewById(R.id.etProjectName);
        rlAttachment = (LinearLayout) findViewById(R.id.rlAttachmentReimbursement);
        rlCustomerpROJECT = (LinearLayout) findViewById(R.id.rlprojectcustomer);
        llMedicalFor = findViewById(R.id.llMedicalDetail);
        llDependentName = findViewById(R.id.llDependent);
        tvRemarksApproval = (TextView) findViewById(R.id.tvRemarksApprovalmedical);
        tvRemarksApprovalHrd = (TextView) findViewById(R.id.tvRemarksApprovalHrd);
        spTypeReimbursement = (Spinner) findViewById(R.id.spTypeReimbursement);
        spClaimCurrency = (Spinner) findViewById(R.id.spClaimCurrencyReimbursement);
        ivAttachment1 = (ImageView)findViewById(R.id.ivAttachment1R);
        ivAttachment2 = (ImageView)findViewById(R.id.ivAttachment2R);
        ivAttachment3 = (ImageView)findViewById(R.id.ivAttachment3R);
        ivAttachment4 = (ImageView)findViewById(R.id.ivAttachment4R);
        ivAttachment5 = (ImageView)findViewById(R.id.ivAttachment5R);
        ivAttachment6 = (ImageView)findViewById(R.id.ivAttachment6R);
        ivAttachment7 = (ImageView)findViewById(R.id.ivAttachment7R);
        ivAttachment8 = (ImageView)findViewById(R.id.ivAttachment8R);
        ivAttachment9 = (ImageView)findViewById(R.id.ivAttachment9R);
        ivAttachment10 = (ImageView)findViewById(R.id.ivAttachment10R);
        btnApprove = (Button) findViewById(R.id.btnApproveReimbursement);
        btnReject = (Button) findViewById(R.id.btnRejectReimbursement);
        btnSubmit = (Button) findViewById(R.id.btnSubmitReimbursement);
        rlButtnSubmit = (RelativeLayout) findViewById(R.id.rlReimbursementButtonSubmit);
        rlButtnUpdate = (LinearLayout) findViewById(R.id.rlReimbursementButtonUpdate);
        tvLastRequest = (TextView) findViewById(R.id.tvLastRequestReimbursement);
        etLastRequest = (EditText) findViewById(R.id.etLastRequestReimbursement);

        // PageType is compared with equals in many places without a null check, so the caller must
        // always supply it; ClaimStatus is likewise read without a check in
        // ListRequestReimbursement mode.
        Intent intent = getIntent();
        PageType = intent.getStringExtra("PageType");
        seqnoID = intent.getStringExtra("SeqNo");

        employeeID = intent.getStringExtra("EmployeeID");
        ClaimStatus = intent.getStringExtra("ClaimStatus");
        // Strips leading zeros so the server gets a plain number: "00042" parses to 42 and is
        // stored back as "42". Text that is not an integer throws NumberFormatException here, and
        // nothing in onCreate catches it.
        if (seqnoID != null && !seqnoID.equals("")) {
            int seqNoInt = Integer.parseInt(seqnoID);
            seqnoID = String.valueOf(seqNoInt);
        }

        // Placeholder text until LoadPlafonReimburs or LoadLastRequest writes a balance.
        etPlafonReimbursement.setText("Tidak Tersedia");
        DirectSuperiorID = Data.load(getApplicationContext(), Data.DirectSuperiorID);
        DirectSuperiorName = Data.load(getApplicationContext(), Data.DirectSuperiorName);
        UserID = Data.load(getApplicationContext(), Data.userId);
        Fullname = Data.load(getApplicationContext(), Data.FullName);
        EmpIDSession = Data.load(getApplicationContext(), Data.EmployeeID);
        calendar = Calendar.getInstance();

        // The currency spinner stays disabled in every mode; its value is whatever LoadCurrency or
        // LoadClaimData selects.
        spClaimCurrency.setEnabled(false);
        // With no input type, no key listener and no focus, a tap on the receipt date goes
        // straight to its click listener, so the only way to fill it is the date picker and its
        // dd-MMM-yyyy text.
        etReceiptDate.setInputType(InputType.TYPE_NULL);
        etReceiptDate.setKeyListener(null);
        etReceiptDate.setFocusable(false);
        // Balance and last-request fields are output only; the loaders write them and the user
        // cannot edit them.
        etPlafonReimbursement.setInputType(InputType.TYPE_NULL);
        etPlafonReimbursement.setKeyListener(null);
        etPlafonReimbursement.setFocusable(false);
        etPlafonReimbursement.setEnabled(false);
        etLastRequest.setEnabled(false);
        etLastRequest.setInputType(InputType.TYPE_NULL);
        etLastRequest.setKeyListener(null);
        etLastRequest.setFocusable(false);
        // Reformats the claim amount as it is typed, but only in new-request mode; in the view
        // modes LoadClaimData's setText passes through unchanged.
        etClaimAmount.addTextChangedListener(new TextWatcher() {
            // last text written by this watcher, to skip its own change
            String current = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if(s.toString().equals(current))
                    return;
                // The watcher removes itself before setText and adds itself back after, so its own
                // write does not call afterTextChanged again while it is still running.
                if (PageType.equals("NewRequestReimbursement")){
                    etClaimAmount.removeTextChangedListener(this);

                    // Builds a regex character class of the default locale's currency symbol,
                    // comma, dot and whitespace, and removes them all. Typed "1,500" becomes
                    // "1500", which parses to 1500.0 before formatAmount renders it again.
                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = s.toString().replaceAll(replaceable, "");
                    double parsed = 0.00;

                    // Text that still has other characters, or is empty after the user deletes
                    // everything, fails to parse and leaves parsed at 0.0, so the field is
                    // rewritten as the formatted zero.
                    try {
                        parsed = Double.parseDouble(cleanString);
                    } catch (NumberFormatException nfe) {
                    }
                    String formatted = Data.formatAmount(String.valueOf(parsed));
                    current = formatted;
                    etClaimAmount.setText(formatted);
                    // Puts the cursor at the end, since setText would otherwise place it at the
                    // start and scramble the next keystroke.
                    etClaimAmount.setSelection(formatted.length());
                    etClaimAmount.addTextChangedListener(this);
                    // The second assignment replaces the first, so strClaimAmount holds the
                    // formatted text with its dots removed; SubmitData removes both dots and
                    // commas again before sending. Outside new-request mode nothing in this class
                    // writes strClaimAmount, so Approve, Reject and CancelRequest send it as its
                    // initial empty text.
                    strClaimAmount = formatted.replace(",", "") ;
                    strClaimAmount = formatted.replace(".", "") ;

                }
            }
        });

        tvTypeReimbursement = (TextView) findViewById(R.id.tvTypeReimbursement);
        // Runs for each selection, including the first one set when LoadTipeReimbursement attaches
        // its adapter and the one LoadClaimData makes with setSelection, so the balance and
        // last-request figures are reloaded for each type shown.
        spTypeReimbursement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                tvTypeReimbursement.setText(spTypeReimbursement.getSelectedItem().toString().toUpperCase());
                // Plafon is started before last request; AsyncTask.execute runs tasks one at a
                // time in start order, so PlafonInt is already updated when LoadLastRequest's
                // result subtracts from it.
                new LoadPlafonReimburs().execute();
                new LoadLastRequest().execute();
                Log.d("position", spTypeReimbursement.getSelectedItem().toString());
                // The medical-group names are matched ignoring case because LoadTipeReimbursement
                // uppercases every item; those types hide the customer and project row, every
                // other type shows it.
                if (spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("medical") || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("kacamata")
                        || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("rawat inap") || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("rawat jalan")
                        || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("rawat gigi")) {
                    rlCustomerpROJECT.setVisibility(View.GONE);
                } else {
                    rlCustomerpROJECT.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Approve needs no remarks: after the confirm dialog it shows loading and sends the
        // approve payload at once.
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ViewDialog2 alert = new ViewDialog2();
                alert.showDialog(ReimbursementDetail.this, getString(R.string.AskApprove));

                // The listener is set on dialogPositive after showDialog returns, so ViewDialog2
                // must have created that button by then.
                alert.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        loading.setVisibility(View.VISIBLE);
                        Approve();
                    }
                });

            }

        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ViewDialog2 alert = new ViewDialog2();
                alert.showDialog(ReimbursementDetail.this, getString(R.string.AskReject));

                alert.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        // Rejecting requires approval remarks; the check runs only after the user
                        // confirms, and an empty field shows a dialog instead of sending.
                        if (etRemarksApproval.getText().toString().equals("")){
                            final ViewDialog alert = new ViewDialog();
                            alert.showDialog(ReimbursementDetail.this, "Remarks Approval cannot be empty!");
                        } else {
                            loading.setVisibility(View.VISIBLE);
                            Reject();
                        }
                    }
                });

            }

        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In new-request mode the button submits; in the other modes it is only visible in
                // ListRequestReimbursement for claims not yet in a final status, and there it
                // cancels the claim.
                if (PageType.equals("NewRequestReimbursement")){
                    final ViewDialog2 alert = new ViewDialog2();
                    alert.showDialog(ReimbursementDetail.this, getString(R.string.AskApprove));

                    alert.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            // Checking only the first slot is enough, because each slot becomes
                            // visible only after the one before it holds a photo.
                            if (strPhoto1.equals("")){
                                final ViewDialog alert2 = new ViewDialog();
                                alert2.showDialog(ReimbursementDetail.this, "Unggah setidaknya 1 foto untuk dilampirkan");
                            } else {
                                SubmitData();
                            }
                        }
                    });
                } else {
                    final ViewDialog2 alert = new ViewDialog2();
                    alert.showDialog(ReimbursementDetail.this, getString(R.string.AskCancel));

                    alert.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            CancelRequest();
                        }
                    });
                }
            }

        });

        // Writes the chosen day into the shared calendar, so the picker reopens on the last picked
        // date rather than on today.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                UpdateDateEditText();
            }
        };

        etReceiptDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // etType tells UpdateDateEditText which field the picker fills; the receipt date
                // is the only field that sets it.
                etType = "etReceiptDate";
                DatePickerDialog();
            }
        });




        //validasi tanggal antara receipt date dan claim date
        etReceiptDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares receipt date with claim date as the user changes it, and also when
                // LoadClaimData fills both fields in the view modes.
                String tglFrom = etReceiptDate.getText().toString();
                String tglTo = etClaimDate.getText().toString();

                if (!tglFrom.equals("")) {
                    // A receipt date after the claim date is rejected: the error message is set
                    // and the text is cleared. Clearing calls this watcher again with an empty
                    // value, which skips the check.
                    if (!ValidationDateFrom(tglFrom, tglTo)) {
                        etReceiptDate.setError(msgError);
                        etReceiptDate.setText("");
                    } else {
                        etReceiptDate.setError(null);
                    }
                }
                // Recounts the receipt days on every change, the cleared case included; when
                // either date cannot be parsed, countReceiptDays leaves dateDiff as it was.
                countReceiptDays();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // InitializeData must come first: it starts the type and currency loaders, and the claim
        // loader that Behavior starts looks up the spinner positions in the lists they build.
        InitializeData();
        Behavior();

    }
    /**
     * Returns a timestamped IMG_yyyyMMdd_HHmmss.jpg path in a MyApplication folder under the
     * public Pictures directory, and creates the folder when needed. It returns null when the
     * folder cannot be created or when the type is anything but 1.
     */
    private File getOutputPhotoFile(int mediaTypeImage) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyApplication");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;

        if (mediaTypeImage == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        return mediaFile;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 100 with RESULT_OK removes one attachment: the photoNo extra
        // names the slot, which goes back to the camera icon, and the slot after it is hidden
        // again so only one empty slot is shown.
        if ( (requestCode == 100) && (resultCode == RESULT_OK)) {
            Bundle extraData = data.getExtras();

            photoFromDetail = extraData.getString("photo");
            photoNo = extraData.getString("photoNo");
            if (photoNo.equals("photo1")) {
                strPhoto1 = "";
                ivAttachment1.setImageResource(R.drawable.ic_camera);
                ivAttachment2.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo2")) {
                strPhoto2 = "";
                ivAttachment2.setImageResource(R.drawable.ic_camera);
                ivAttachment3.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo3")) {
                strPhoto3 = "";
                ivAttachment3.setImageResource(R.drawable.ic_camera);
                ivAttachment4.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo4")) {
                strPhoto4 = "";
                ivAttachment4.setImageResource(R.drawable.ic_camera);
                ivAttachment5.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo5")) {
                strPhoto5 = "";
                ivAttachment5.setImageResource(R.drawable.ic_camera);
                ivAttachment6.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo6")) {
                strPhoto6 = "";
                ivAttachment6.setImageResource(R.drawable.ic_camera);
                ivAttachment7.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo7")) {
                strPhoto7 = "";
                ivAttachment7.setImageResource(R.drawable.ic_camera);
                ivAttachment8.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo8")) {
                strPhoto8 = "";
                ivAttachment8.setImageResource(R.drawable.ic_camera);
                ivAttachment9.setVisibility(View.GONE);
            }
            if (photoNo.equals("photo9")) {
                strPhoto9 = "";
                ivAttachment9.setImageResource(R.drawable.ic_camera);
                ivAttachment10.setVisibility(View.GONE);
            }
            // Slot ten is the last one, so there is no following slot to hide.
            if (photoNo.equals("photo10")) {
                strPhoto10 = "";
                ivAttachment10.setImageResource(R.drawable.ic_camera);
            }

        }else if (resultCode != 100 && resultCode != RESULT_CANCELED) {
            String picturePath;
            // A result with no Intent falls back to the path of the previous Uri, which still
            // holds null if nothing has been picked before.
            if (data == null) {
                picturePath = selectedImage.getPath();
            }else{
                // Get the Image from data
                selectedImage = data.getData();
                // Asks MediaStore for the DATA column of the picked Uri, which holds the file path
                // that BitmapFactory and ExifInterface need.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }
            Bitmap bm = BitmapFactory.decodeFile(picturePath);
            int value_width = bm.getWidth();
            int value_height = bm.getHeight();
            try{
                // Reads the EXIF orientation so the picture can be turned upright; orientations
                // other than 90, 180 and 270 keep an identity matrix.
                ExifInterface ei = new ExifInterface(picturePath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                Bitmap rotatedBitmap = null;
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                }else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                // Both sides are set to 1000, so every picture is stretched to a 1000 by 1000
                // square before the rotation is applied. If any step here throws, the catch keeps
                // the decoded bitmap at its original size and orientation.
                value_width = 1000;
                value_height = 1000;
                bm = Bitmap.createScaledBitmap(bm, value_width, value_height, false);
                rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                bm = rotatedBitmap;
            }catch (Exception ex){

            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 35 keeps the base64 text small, since up to ten of them go into one
            // request payload.
            bm.compress(Bitmap.CompressFormat.JPEG, 35, baos);
            byte[] b = baos.toByteArray();

            // photoTemp, set by the slot's click listener, picks where the picture goes: its text
            // is stored as base64 with NO_WRAP so it has no line breaks, the preview is shown, and
            // the next slot is revealed; filling photo3 shows ivAttachment4.
            if (photoTemp.equals("photo1")) {
                strPhoto1 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment1.setImageBitmap(bm);
                ivAttachment2.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo2")) {
                strPhoto2 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment2.setImageBitmap(bm);
                ivAttachment3.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo3")) {
                strPhoto3 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment3.setImageBitmap(bm);
                ivAttachment4.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo4")) {
                strPhoto4 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment4.setImageBitmap(bm);
                ivAttachment5.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo5")) {
                strPhoto5 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment5.setImageBitmap(bm);
                ivAttachment6.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo6")) {
                strPhoto6 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment6.setImageBitmap(bm);
                ivAttachment7.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo7")) {
                strPhoto7 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment7.setImageBitmap(bm);
                ivAttachment8.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo8")) {
                strPhoto8 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment8.setImageBitmap(bm);
                ivAttachment9.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo9")) {
                strPhoto9 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment9.setImageBitmap(bm);
                ivAttachment10.setVisibility(View.VISIBLE);
            } else if (photoTemp.equals("photo10")) {
                strPhoto10 = Base64.encodeToString(b, Base64.NO_WRAP);
                ivAttachment10.setImageBitmap(bm);
            }
        }
    }

    /**
     * Opens the picker on the date held in calendar, which is today until the user first picks a
     * day.
     */
    private void DatePickerDialog(){
        new DatePickerDialog(ReimbursementDetail.this,
                date,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Month abbreviations in dd-MMM-yyyy follow the default locale, as do the parsers in
     * ValidationDateFrom, FormatClaimDate and countReceiptDays, so this text parses back in the
     * same locale.
     */
    private void UpdateDateEditText(){
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        if (etType.equals("etReceiptDate")) {
            etReceiptDate.setText(sdf.format(calendar.getTime()));
        }
    }

    /**
     * Sets visibility, editability and buttons for the mode in PageType, then starts that mode's
     * loaders; a PageType outside the four handled values only gets the three fields disabled
     * above.
     */
    private void Behavior(){
        etClaimDate.setEnabled(false);
        etNIKReimbursement.setEnabled(false);
        etEmployeeName.setEnabled(false);

        // A new request shows only the first attachment slot and hides the approval and
        // paid-amount fields, which belong to a claim already sent.
        if(PageType.equals("NewRequestReimbursement")){
            etRemarksApproval.setVisibility(View.GONE);
            tvRemarksApproval.setVisibility(View.GONE);

            etRemarksApprovalHrd.setVisibility(View.GONE);
            tvRemarksApprovalHrd.setVisibility(View.GONE);

            etNIKReimbursement.setText(EmpIDSession);
            etPaidClaimAmount.setVisibility(View.GONE);
            tvPaidClaimAmountReimbursement.setVisibility(View.GONE);
            rlAttachment.setVisibility(View.VISIBLE);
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
            // Tapping a slot picks its photo from the album; photoTemp tells onActivityResult
            // which slot to fill.
            ImageView[] slots = {ivAttachment1, ivAttachment2, ivAttachment3, ivAttachment4, ivAttachment5,
                    ivAttachment6, ivAttachment7, ivAttachment8, ivAttachment9, ivAttachment10};
            for (int i = 0; i < slots.length; i++) {
                final String slot = "photo" + (i + 1);
                slots[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        photoTemp = slot;
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE);
                    }
                });
            }
            rlButtnSubmit.setVisibility(View.VISIBLE);
            rlButtnUpdate.setVisibility(View.GONE);
            // The user data loader refreshes DirectSuperiorName; the customer loader fills the
            // suggestion lists of the customer and project fields.
            new LoadUserData().execute();
            new LoadCustomer().execute();
        } else if (PageType.equals("ListRequestReimbursement")){
            // The claim and photo loaders are started before the fields are disabled; their
            // results arrive later on the main thread and fill fields that are already read-only.
            new LoadClaimData().execute();
            new LoadDetailPhoto().execute();
            DisableField();
            etRemarksApproval.setEnabled(false);

            // Statuses are compared in upper case, so any casing of these five final values hides
            // the button; any other status turns it into a Cancel button.
            if (ClaimStatus.toUpperCase().equals("WAITING APPROVED") || ClaimStatus.toUpperCase().equals("PAID") ||ClaimStatus.toUpperCase().equals("REJECTED") || ClaimStatus.toUpperCase().equals("CANCELLED") || ClaimStatus.toUpperCase().equals("APPROVED")){
                btnSubmit.setVisibility(View.GONE);
            } else {
                btnSubmit.setVisibility(View.VISIBLE);
                btnSubmit.setText(R.string.Cancel);
            }
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            rlButtnSubmit.setVisibility(View.VISIBLE);

            // paid amount and HRD remarks are shown only for paid claims
            if (ClaimStatus.toUpperCase().equals("PAID")){
                etRemarksApprovalHrd.setVisibility(View.VISIBLE);
                tvRemarksApprovalHrd.setVisibility(View.VISIBLE);

                etPaidClaimAmount.setVisibility(View.VISIBLE);
                tvPaidClaimAmountReimbursement.setVisibility(View.VISIBLE);
            } else {
                etPaidClaimAmount.setVisibility(View.GONE);
                tvPaidClaimAmountReimbursement.setVisibility(View.GONE);

                etRemarksApprovalHrd.setVisibility(View.GONE);
                tvRemarksApprovalHrd.setVisibility(View.GONE);
            }
            rlButtnUpdate.setVisibility(View.GONE);
        } else if (PageType.equals("MyApprovalReimbursement")){
            new LoadClaimData().execute();
            new LoadDetailPhoto().execute();
            DisableField();
            etRemarksApproval.setEnabled(true);
            rlButtnSubmit.setVisibility(View.GONE);
            etPaidClaimAmount.setVisibility(View.GONE);
            tvPaidClaimAmountReimbursement.setVisibility(View.GONE);
            rlButtnUpdate.setVisibility(View.VISIBLE);
        } else if (PageType.equals("ApprovalHistoryReimbursement")){
            new LoadClaimData().execute();
            new LoadDetailPhoto().execute();
            DisableField();
            etRemarksApproval.setEnabled(false);
            rlButtnSubmit.setVisibility(View.GONE);
            etPaidClaimAmount.setVisibility(View.GONE);
            tvPaidClaimAmountReimbursement.setVisibility(View.GONE);
            rlButtnUpdate.setVisibility(View.GONE);
        }

    }

    /**
     * Makes every claim field read-only, the approval remarks included; callers that need remarks
     * editable enable them again afterwards.
     */
    private void DisableField(){
        spClaimCurrency.setEnabled(false);
        spTypeReimbursement.setEnabled(false);
        etEmployeeName.setEnabled(false);
        etNIKReimbursement.setEnabled(false);
        etClaimDate.setEnabled(false);
        etClaimAmount.setEnabled(false);
        etPaidClaimAmount.setEnabled(false);
        etReceiptDate.setEnabled(false);
        etRemarks.setEnabled(false);
        etRemarksApproval.setEnabled(false);
        etCustomerName.setEnabled(false);
        etProjectName.setEnabled(false);
        etPlafonReimbursement.setEnabled(false);
    }

    /**
     * Shows the ten attachments from their base64 text. Slot one is always left visible; the
     * others are hidden when their text is "" or "null", the latter being how org.json renders a
     * JSON null through toString. Empty text decodes to no bytes, so the slot gets a null bitmap.
     */
    private void LoadAttachment() {
        byte[] decodedString1 = Base64.decode(strPhoto1, Base64.DEFAULT);
        Bitmap decodedByte1 = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
        ivAttachment1.setImageBitmap(decodedByte1);

        byte[] decodedString2 = Base64.decode(strPhoto2, Base64.DEFAULT);
        Bitmap decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
        ivAttachment2.setImageBitmap(decodedByte2);
        if (strPhoto2.equals("") || strPhoto2.equals("null")) { ivAttachment2.setVisibility(View.GONE); }
        else{
            ivAttachment2.setVisibility(View.VISIBLE);
        }

        byte[] decodedString3 = Base64.decode(strPhoto3, Base64.DEFAULT);
        Bitmap decodedByte3 = BitmapFactory.decodeByteArray(decodedString3, 0, decodedString3.length);
        ivAttachment3.setImageBitmap(decodedByte3);
        if (strPhoto3.equals("") || strPhoto3.equals("null")) { ivAttachment3.setVisibility(View.GONE); }
        else{
            ivAttachment3.setVisibility(View.VISIBLE);
        }

        byte[] decodedString4 = Base64.decode(strPhoto4, Base64.DEFAULT);
        Bitmap decodedByte4 = BitmapFactory.decodeByteArray(decodedString4, 0, decodedString4.length);
        ivAttachment4.setImageBitmap(decodedByte4);
        if (strPhoto4.equals("") || strPhoto4.equals("null")) { ivAttachment4.setVisibility(View.GONE); }
        else{
            ivAttachment4.setVisibility(View.VISIBLE);
        }

        byte[] decodedString5 = Base64.decode(strPhoto5, Base64.DEFAULT);
        Bitmap decodedByte5 = BitmapFactory.decodeByteArray(decodedString5, 0, decodedString5.length);
        ivAttachment5.setImageBitmap(decodedByte5);
        if (strPhoto5.equals("") || strPhoto5.equals("null")) { ivAttachment5.setVisibility(View.GONE); }
        else{
            ivAttachment5.setVisibility(View.VISIBLE);
        }

        byte[] decodedString6 = Base64.decode(strPhoto6, Base64.DEFAULT);
        Bitmap decodedByte6 = BitmapFactory.decodeByteArray(decodedString6, 0, decodedString6.length);
        ivAttachment6.setImageBitmap(decodedByte6);
        if (strPhoto6.equals("") || strPhoto6.equals("null")) { ivAttachment6.setVisibility(View.GONE); }
        else{
            ivAttachment6.setVisibility(View.VISIBLE);
        }

        byte[] decodedString7 = Base64.decode(strPhoto7, Base64.DEFAULT);
        Bitmap decodedByte7 = BitmapFactory.decodeByteArray(decodedString7, 0, decodedString7.length);
        ivAttachment7.setImageBitmap(decodedByte7);
        if (strPhoto7.equals("") || strPhoto7.equals("null")) { ivAttachment7.setVisibility(View.GONE); }
        else{
            ivAttachment7.setVisibility(View.VISIBLE);
        }

        byte[] decodedString8 = Base64.decode(strPhoto8, Base64.DEFAULT);
        Bitmap decodedByte8 = BitmapFactory.decodeByteArray(decodedString8, 0, decodedString8.length);
        ivAttachment8.setImageBitmap(decodedByte8);
        if (strPhoto8.equals("") || strPhoto8.equals("null")) { ivAttachment8.setVisibility(View.GONE); }
        else{
            ivAttachment8.setVisibility(View.VISIBLE);
        }

        byte[] decodedString9 = Base64.decode(strPhoto9, Base64.DEFAULT);
        Bitmap decodedByte9 = BitmapFactory.decodeByteArray(decodedString9, 0, decodedString9.length);
        ivAttachment9.setImageBitmap(decodedByte9);
        if (strPhoto9.equals("") || strPhoto9.equals("null")) { ivAttachment9.setVisibility(View.GONE); }
        else{
            ivAttachment9.setVisibility(View.VISIBLE);
        }

        byte[] decodedString10 = Base64.decode(strPhoto10, Base64.DEFAULT);
        Bitmap decodedByte10 = BitmapFactory.decodeByteArray(decodedString10, 0, decodedString10.length);
        ivAttachment10.setImageBitmap(decodedByte10);
        if (strPhoto10.equals("") || strPhoto10.equals("null")) { ivAttachment10.setVisibility(View.GONE); }
        else{
            ivAttachment10.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Claim date is today. Name and NIK come from the session. LoadClaimData overwrites all three
     * in the view modes.
     */
    private void InitializeData() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String _now = df.format(c.getTime());
        etClaimDate.setText(_now);
        etEmployeeName.setText(Fullname);
        etNIKReimbursement.setText(EmpIDSession);

        InitializeAsyncData();
    }
    /**
     * Turns the receipt date from its dd-MMM-yyyy display form into yyyy-MM-dd in strReceiptDate
     * for the submit payload. A parse failure is only printed, and strReceiptDate keeps its
     * earlier value.
     */
    private void FormatClaimDate(){
        try{
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            String ReceiptDate;

            if (!etReceiptDate.getText().equals("")) {
                ReceiptDate = etReceiptDate.getText().toString();
                Date DateReceiptDate = format1.parse(ReceiptDate);
                strReceiptDate = format2.format(DateReceiptDate);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the receipt date lies after the claim date, and sets msgError for the
     * caller to show; an empty receipt or claim date passes.
     */
    public boolean ValidationDateFrom(String tglFrom, String tglTo) {
        try {

            if (!tglFrom.equals("")){
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                Date _tglFrom = format.parse(tglFrom);
                // Dates become yyyyMMdd text, and as integers these keep calendar order, because
                // year, month and day fill fixed places from most to least significant.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
                String fromKey = format2.format(_tglFrom);
                if(!tglTo.equals("")) {
                    Date _tglTo = format.parse(tglTo);
                    String toKey = format2.format(_tglTo);
                    if (!fromKey.equals("")&&!toKey.equals("")) {
                        if (Integer.valueOf(toKey) < Integer.valueOf(fromKey)) {
                            msgError = "Receipt date cannot be greater than Claim Date";
                            return false;
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Both loaders fill spinners; because AsyncTask runs tasks in start order, their results reach
     * the main thread before any loader Behavior starts afterwards.
     */
    private void InitializeAsyncData() {
        new LoadTipeReimbursement().execute();
        new LoadCurrency().execute();
    }

    private void SubmitData() {
        // Removes both thousands and decimal separators, so the server receives the formatted
        // amount as bare digits.
        strClaimAmount = strClaimAmount.replace(".", "");
        strClaimAmount = strClaimAmount.replace(",", "");

        Log.d("strClaimAmount", strClaimAmount);
        // Three outcomes: all three fields empty marks all three; all three filled sends the
        // claim; otherwise only the first empty field in the order receipt, amount, remarks is
        // marked. With a receipt date but no amount or remarks, only the amount field gets an
        // error.
        if (etReceiptDate.getText().toString().equals("") && etClaimAmount.getText().toString().equals("")
            && etRemarks.getText().toString().equals("")) {
            etReceiptDate.setError("Tanggal Resep Diperlukan");
            etClaimAmount.setError("Jumlah Klaim Diperlukan");
            etRemarks.setError("Catatan Diperlukan!");
        }
        else if(!etReceiptDate.getText().toString().equals("")
                && !etClaimAmount.getText().toString().equals("")
                && !etRemarks.getText().toString().equals("")){
            try{
                // Must run before the payload is joined, since the payload reads strReceiptDate.
                FormatClaimDate();
                // Nineteen '|'-separated fields in a fixed order: user id, superior id, receipt
                // date, type, currency, amount, project, customer, remarks, then photos one to
                // ten, with "" for an empty slot. Texts are joined as typed, with no escaping of
                // '|'.
                valueEncrypt =  UserID +"|"+ DirectSuperiorID +"|"+ strReceiptDate +"|"+ spTypeReimbursement.getSelectedItem().toString() +"|"+
                            spClaimCurrency.getSelectedItem().toString() +"|"+ strClaimAmount +"|"+ etProjectName.getText().toString() +"|"+
                            etCustomerName.getText().toString() +"|"+ etRemarks.getText().toString() +
                        "|"+ strPhoto1 +"|"+ strPhoto2 +"|"+ strPhoto3 +"|"+ strPhoto4 +"|"+ strPhoto5 +"|"+ strPhoto6 +"|"+
                        strPhoto7 +"|"+ strPhoto8 +"|"+ strPhoto9 +"|"+ strPhoto10 ;

                // LoadSubmitData copies valueEncrypt when it is constructed, so the payload must
                // be assigned just before this line.
                new LoadSubmitData().execute();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(etReceiptDate.getText().toString().equals("")){
            etReceiptDate.setError("Tanggal Resep Dibutuhkan");
        }
        else if(etClaimAmount.getText().toString().equals("")){
            etClaimAmount.setError("Jumlah Klaim Dibutuhkan");
        }
        else if(etRemarks.getText().toString().equals("")){
            etRemarks.setError("Catatan Dibutuhkan!");
        }
    }

    /**
     * Payload is user id, amount, sequence number, the word Approve, and the approval remarks,
     * joined with '|'.
     */
    private void Approve() {
        try {
            valueEncrypt = UserID +"|"+ strClaimAmount + "|" + seqnoID +"|Approve|"+ etRemarksApproval.getText();
            new LoadApproveData().execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the remarks go into valueEncrypt here; LoadRejectData adds the user id, amount,
     * sequence number and the word Reject in front when it sends them.
     */
    private void Reject() {
        try {
            valueEncrypt = etRemarksApproval.getText().toString();
            new LoadRejectData().execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the approve payload, with the word Cancel and an empty last field in place of
     * remarks.
     */
    private void CancelRequest() {
        try {
            valueEncrypt = UserID +"|"+ strClaimAmount + "|" + seqnoID +"|Cancel|";
            new LoadCancelData().execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Does LoadDetailPhoto's request and parsing in a single call on the caller's thread, but only
     * sets the ten strPhoto fields, with no image or listener updates. A local valueEncrypt is
     * used, so the shared field is left untouched.
     */
    private void GetDetailPhoto(){
        try {
            String valueEncrypt = seqnoID;
            String encc = "";
            try {
                encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                // A '+' in a URL query is read as a space, so the encrypted text has it escaped as
                // %2B before being appended to the GET URL.
                encc = encc.replace("+","%2B");
            } catch (GeneralSecurityException e) {
            }
            RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getphotodetailreimbursementbyseqno&value=" + encc);
            client.Execute(RESTClient.RequestMethod.GET);
            String response = client.getResponse();
            // The reply is a JSON string wrapping a JSON object: unescaping \" and dropping the
            // first and last characters turns "{\"Status\":\"true\"}" into {"Status":"true"},
            // which JSONObject can parse.
            response = response.replace("\\\"", "\"");
            response = response.substring(1, response.length() - 1);
            JSONObject jsonObject = new JSONObject(response);
            String Status = jsonObject.get("Status").toString();
            if (Status.equalsIgnoreCase("true"))
            {
                String dataku = jsonObject.get("Data").toString();
                try {
                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                } catch (GeneralSecurityException e) {
                }
                JSONObject data = new JSONObject(dataku);
                strPhoto1 = data.get("strphoto1") == null ? "" : data.get("strphoto1").toString();
                strPhoto2 = data.get("strphoto2") == null ? "" : data.get("strphoto2").toString();
                strPhoto3 = data.get("strphoto3") == null ? "" : data.get("strphoto3").toString();
                strPhoto4 = data.get("strphoto4") == null ? "" : data.get("strphoto4").toString();
                strPhoto5 = data.get("strphoto5") == null ? "" : data.get("strphoto5").toString();
                strPhoto6 = data.get("strphoto6") == null ? "" : data.get("strphoto6").toString();
                strPhoto7 = data.get("strphoto7") == null ? "" : data.get("strphoto7").toString();
                strPhoto8 = data.get("strphoto8") == null ? "" : data.get("strphoto8").toString();
                strPhoto9 = data.get("strphoto9") == null ? "" : data.get("strphoto9").toString();
                strPhoto10 = data.get("strphoto10") == null ? "" : data.get("strphoto10").toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the claim types for the type spinner from the general-variable method using the key
     * REIMBURSEMENT_TYPE; other code reads tipeReimbursementList to find a claim's type position.
     */
    private class LoadTipeReimbursement extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseTipeClaim = responseTipeClaim.replace("\\\"", "\"");
                responseTipeClaim = responseTipeClaim.substring(1, responseTipeClaim.length() - 1);
                JSONObject jsonObject = new JSONObject(responseTipeClaim);

                if (jsonObject.get("Status").toString().equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("DataList").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    JSONArray structure = new JSONArray(dataku);
                    tipeReimbursementList = new ArrayList<String>();
                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject tipe = (JSONObject) (structure.get(i));
                        // Items are stored in upper case, which is why the type comparisons
                        // elsewhere ignore case or uppercase before comparing.
                        tipeReimbursementList.add(tipe.get("Value").toString().toUpperCase());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ReimbursementDetail.this, R.layout.spinner_item, tipeReimbursementList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Attaching the adapter makes the spinner select its first item, which starts
                    // the plafon and last-request loaders for that type.
                    spTypeReimbursement.setAdapter(dataAdapter);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the balance for the selected type and shows it in etPlafonReimbursement, and keeps the
     * number in PlafonInt for LoadLastRequest.
     */
    private class LoadPlafonReimburs extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The hospital, dental and glasses types all use the key "medical"; any other type,
            // "MEDICAL" included, is sent as its spinner text. The value is taken on the main
            // thread, before the background step runs.
            TypeReimb = spTypeReimbursement.getSelectedItem().toString().toLowerCase().equals("rawat inap") || spTypeReimbursement.getSelectedItem().toString().toLowerCase().equals("rawat jalan") || spTypeReimbursement.getSelectedItem().toString().toLowerCase().equals("rawat gigi")
                    || spTypeReimbursement.getSelectedItem().toString().toLowerCase().equals("kacamata") || spTypeReimbursement.getSelectedItem().toString().toLowerCase().equals("kaca mata")? "medical" : spTypeReimbursement.getSelectedItem().toString();
            loading.setVisibility(View.VISIBLE);
        }


        @Override
        protected Void doInBackground(Void... param) {
            try {
                // Own-claim modes send the session user id; approval modes send ID_BAWAHAN, the
                // employee of the claim on screen.
                if (PageType.equals("NewRequestReimbursement") || PageType.equals("ListRequestReimbursement")){
                    valueEncrypt = UserID +"|"+ TypeReimb;
                }
                else if (PageType.equals("MyApprovalReimbursement")|| PageType.equals("ApprovalHistoryReimbursement")){
                    valueEncrypt = ID_BAWAHAN +"|"+ TypeReimb;
                }
                Log.e("valueEncrypt", valueEncrypt);
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) { }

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
                    String dataku = jsonObject.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) { }

                    JSONObject data = new JSONObject(dataku);
                    // Plafon keeps the balance as text, and PlafonInt as a number; the cast needs
                    // the JSON value to be a Double, and any other number type throws, so the
                    // catch leaves the field as it was.
                    Plafon = data.get("PlafonReimbursementBalance").toString() == null ? "" : data.get("PlafonReimbursementBalance").toString();
                    PlafonInt = (Double) (data.get("PlafonReimbursementBalance"));
                    // A balance of -1 is shown as "Tidak Tersedia" instead of as an amount.
                    if (Plafon.equals("-1.0")) {
                        Plafon = "Tidak Tersedia";
                        etPlafonReimbursement.setText(Plafon);
                    }
                    else {
                        Double amount = Double.parseDouble(Plafon);
                        String AmountFormatted = Data.formatAmount(String.valueOf(amount));
                        // A bare ".00" from formatAmount gets a leading zero so the field shows
                        // "0.00".
                        if (AmountFormatted.equals(".00")) {
                            AmountFormatted = "0.00";
                        }
                        etPlafonReimbursement.setText("Rp. "+AmountFormatted);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the currency codes for the currency spinner with the key CURRENCY; they are kept as
     * sent, so LoadClaimData looks up currency_code with an exact, case-sensitive match.
     */
    private class LoadCurrency extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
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
                        JSONObject currency = (JSONObject) (structure.get(i));
                        tipeCurrencyList.add(currency.get("Value").toString());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ReimbursementDetail.this, R.layout.spinner_item, tipeCurrencyList);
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
     * Fetches customers with an empty value, so nothing is encrypted on the way out. DataList is
     * decrypted for the customer names; DataListExtract is parsed as sent for the project names.
     */
    private class LoadCustomer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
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
                    } catch (GeneralSecurityException e) { }

                    JSONArray structure = new JSONArray(dataku);
                    JSONArray structure2 = new JSONArray(dataExtra);
                    customerList = new ArrayList<String>();
                    // Both suggestion lists start with "--Choose--" before the server names.
                    customerList.add("--Choose--");
                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject customerlist = (JSONObject) (structure.get(i));
                        customerList.add(customerlist.get("customerName").toString());
                    }

                    projectList = new ArrayList<String>();
                    projectList.add("--Choose--");
                    for (int i = 0; i < structure2.length(); i++) {
                        JSONObject projectlist = (JSONObject) (structure2.get(i));
                        projectList.add(projectlist.get("customerName").toString());
                    }

                    etCustomerName.setSelection(0);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReimbursementDetail.this, android.R.layout.simple_list_item_1, customerList);
                    // A threshold of one makes suggestions appear after the first typed character.
                    etCustomerName.setThreshold(1);
                    etCustomerName.setAdapter(adapter);

                    etProjectName.setSelection(0);
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(ReimbursementDetail.this, android.R.layout.simple_list_item_1, projectList);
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
     * Fetches the session user's record and keeps only DirectSuperiorName; the superior id sent
     * with a claim still comes from the value loaded in onCreate.
     */
    private class LoadUserData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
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
                    } catch (GeneralSecurityException e) {
                    }

                    JSONObject data = new JSONObject(dataku);

                    DirectSuperiorName = data.get("DirectSuperiorName") == null ? "" : data.get("DirectSuperiorName").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the new claim as the encrypted Value parameter. On success a dialog shows the ticket
     * from Detail and closes the screen when its button is pressed; on failure the screen stays
     * open with the form intact.
     */
    private class LoadSubmitData extends AsyncTask<Void, Void, Void> {
        // The payload as it was when this task was made: loaders queued before it write the
        // shared field.
        final String valueEncrypt = ReimbursementDetail.this.valueEncrypt;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                String encc = "";
                try {
                    // The ciphertext goes in a POST parameter, not into the URL, so it gets no %2B
                    // escaping.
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
                    String Detail = jsonObject.get("Detail").toString();
                    Toast.makeText(ReimbursementDetail.this.getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    final ViewDialog3 alert = new ViewDialog3();
                    alert.showDialog(ReimbursementDetail.this, "Claim successfully. Your claim ticket is " + Detail);

                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                } else {
                    String Detail = jsonObject.get("Detail").toString();

                    // Message "expired" means the receipt date is too far back, and Detail gives
                    // the allowed number of days; any other failure shows Message as the date of
                    // an earlier matching submission.
                    if (Message.equals("expired")) {
                        final ViewDialog alert = new ViewDialog();
                        alert.showDialog(ReimbursementDetail.this, "Claim request failed, Receipt date cannot back date more than " + Detail + " Days from claim date");
                    } else {
                        final ViewDialog alert = new ViewDialog();
                        alert.showDialog(ReimbursementDetail.this, "You've already submit this reimbursement on " + Message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the claim for seqnoID and fills every field, both dates, the type and currency
     * spinners, the medical details and the remarks.
     */
    private class LoadClaimData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Unlike the other loaders this hides the loading view on start; LoadDetailPhoto,
            // started right after it in Behavior, shows it again.
            loading.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                valueEncrypt = seqnoID;
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getreimbursementclaimbyseqno&value=" + encc);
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
                if (Status.equalsIgnoreCase("true"))
                {
                    String dataku = jsonObject.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) { }

                    JSONObject data = new JSONObject(dataku);
                    etEmployeeName.setText(data.get("Fullname").toString() == null ? "" : data.get("Fullname").toString());
                    etNIKReimbursement.setText(data.get("EmployeeNIK") == null ? "" : data.get("EmployeeNIK").toString());

                    Employee_ID = data.get("EmployeeNIK") == null ? "" : data.get("EmployeeNIK").toString();
                    // ID_BAWAHAN must be set before the type selection below, because that
                    // selection starts the plafon and last-request loaders that send it in the
                    // approval modes.
                    ID_BAWAHAN = data.get("employee_id") == null ? "" : data.get("employee_id").toString();

                    // Server dates come as yyyy-MM-dd and are shown as dd-MMM-yyyy. The create date
                    // is the Claim Date shown, and strCreateDate keeps it for countReceiptDays.
                    String deCreateDate = data.get("strCreateDate") == null ? "" : data.get("strCreateDate").toString();
                    if (!deCreateDate.equals("")) {
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date tglClaim = format1.parse(deCreateDate);
                        SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy");
                        deCreateDate = format2.format(tglClaim);
                    }
                    // strCreateDate is set before the receipt date text further down, because
                    // setting that text calls the receipt watcher, which counts days against it.
                    strCreateDate = deCreateDate;
                    etClaimDate.setText(deCreateDate);

                    String deReceiptDate = data.get("strReceiptDate") == null ? "" : data.get("strReceiptDate").toString();
                    if (!deReceiptDate.equals("")) {
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date tglReceiptDate = format1.parse(deReceiptDate);
                        SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy");
                        deReceiptDate = format2.format(tglReceiptDate);
                    }

                    // ChangeDate must be present and in yyyy-MM-dd; if not, the parse throws and
                    // the catch skips every field filled after this point.
                    String changeDateString = data.get("ChangeDate").toString();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date changeDate = format.parse(changeDateString);
                    SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy");
                    String changeDateFormat = postFormater.format(changeDate);
                    txt_date.setText(changeDateFormat);

                    // The type is found by its uppercased name; a type not in the list falls back
                    // to position 3. The selection starts the plafon and last-request loaders for
                    // that type.
                    spTypeReimbursement.setSelection(tipeReimbursementList.indexOf(data.get("reimbursement_type").toString().toUpperCase()) == -1 ? 3 : tipeReimbursementList.indexOf(data.get("reimbursement_type").toString().toUpperCase()));
                    spClaimCurrency.setSelection(tipeCurrencyList.indexOf(data.get("currency_code").toString()));
                    // TypeReimb gets the spinner text here; LoadPlafonReimburs replaces it with
                    // "medical" for the medical-group types when it starts.
                    TypeReimb = spTypeReimbursement.getSelectedItem().toString();

                    etReceiptDate.setText(deReceiptDate);
                    String claimamount = data.get("amount").toString();
                    String paidamount = data.get("paidAmount").toString();

                    Double amount = Double.parseDouble(claimamount);
                    String AmountFormatted = Data.formatAmount(String.valueOf(amount));

                    Double amount2 = Double.parseDouble(paidamount);
                    String AmountFormatted2 = Data.formatAmount(String.valueOf(amount2));
                    if (AmountFormatted2.equals(".00")) {
                        AmountFormatted2 = "0.00";
                    }


                    // org.json's NULL object equals null, so a JSON null claim_for becomes "-" and
                    // is then shown as KARYAWAN.
                    String claim_for = (data.get("claim_for") == null || data.get("claim_for").equals(null)) ? "-" : data.get("claim_for").toString();

                    if((data.get("reimbursement_type").toString().toUpperCase().equals("MEDICAL")) || data.get("reimbursement_type").toString().toUpperCase().equals("RAWAT INAP")
                            ||(data.get("reimbursement_type").toString().toUpperCase().equals("RAWAT JALAN")) || (data.get("reimbursement_type").toString().toUpperCase().equals("RAWAT GIGI"))
                            || data.get("reimbursement_type").toString().toUpperCase().equals("KACAMATA") || (data.get("reimbursement_type").toString().toUpperCase().equals("KACA MATA"))){
                        // CLAIM_FOR_F is the only value that shows KELUARGA and fills the
                        // dependent name; every other value shows KARYAWAN.
                        if (claim_for.equals("CLAIM_FOR_F")){
                            txtClaimFor.setText("KELUARGA");
                            txtDependenName.setText(data.get("dependent_name").toString());
                        }
                        else{
                            txtClaimFor.setText("KARYAWAN");
                        }
                        llMedicalFor.setVisibility(View.VISIBLE);
                    }
                    else{
                        llMedicalFor.setVisibility(View.GONE);
                    }
                    etPaidClaimAmount.setText(AmountFormatted2);
                    etClaimAmount.setText(AmountFormatted);
                    etCustomerName.setText(data.get("customerName") == null ? "" : data.get("customerName").toString());
                    etProjectName.setText(data.get("projectName") == null ? "" : data.get("projectName").toString());
                    etRemarks.setText(data.get("remarks") == null ? "" : data.get("remarks").toString());
                    String note = data.get("approval_remarks") == null ? "" : data.get("approval_remarks").toString();
                    // A JSON null remark comes through as the text "null" and is shown as an empty
                    // field.
                    if (note.equals("null")){note = "";};
                    etRemarksApproval.setText(note);
                    // HRD remarks are read and shown only for paid claims, which matches what
                    // Behavior does for the paid amount.
                    if(ClaimStatus.equalsIgnoreCase("PAID"))
                    {
                        String ApprovalHrdStatus = data.get("paid_remarks") == null ? "" : data.get("paid_remarks").toString();
                        etRemarksApprovalHrd.setText(ApprovalHrdStatus);
                        tvRemarksApprovalHrd.setVisibility(View.VISIBLE);
                        etRemarksApprovalHrd.setVisibility(View.VISIBLE);
                    }
                    else {
                        tvRemarksApprovalHrd.setVisibility(View.GONE);
                        etRemarksApprovalHrd.setVisibility(View.GONE);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            loading.setVisibility(View.GONE);

        }
    }

    /**
     * Loads the ten attachment texts for seqnoID, makes each filled slot open the full image when
     * tapped, and then draws them with LoadAttachment.
     */
    private class LoadDetailPhoto extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                valueEncrypt = seqnoID;
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getphotodetailreimbursementbyseqno&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseDetailPhoto = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseDetailPhoto = responseDetailPhoto.replace("\\\"", "\"");
                responseDetailPhoto = responseDetailPhoto.substring(1, responseDetailPhoto.length() - 1);
                JSONObject jsonObject = new JSONObject(responseDetailPhoto);
                String Status = jsonObject.get("Status").toString();
                if (Status.equalsIgnoreCase("true")) {
                    String dataku = jsonObject.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    JSONObject data = new JSONObject(dataku);
                    strPhoto1 = data.get("strphoto1") == null ? "" : data.get("strphoto1").toString();
                    strPhoto2 = data.get("strphoto2") == null ? "" : data.get("strphoto2").toString();
                    strPhoto3 = data.get("strphoto3") == null ? "" : data.get("strphoto3").toString();
                    strPhoto4 = data.get("strphoto4") == null ? "" : data.get("strphoto4").toString();
                    strPhoto5 = data.get("strphoto5") == null ? "" : data.get("strphoto5").toString();
                    strPhoto6 = data.get("strphoto6") == null ? "" : data.get("strphoto6").toString();
                    strPhoto7 = data.get("strphoto7") == null ? "" : data.get("strphoto7").toString();
                    strPhoto8 = data.get("strphoto8") == null ? "" : data.get("strphoto8").toString();
                    strPhoto9 = data.get("strphoto9") == null ? "" : data.get("strphoto9").toString();
                    strPhoto10 = data.get("strphoto10") == null ? "" : data.get("strphoto10").toString();
                    // Listeners go only on slots that have text, so tapping an empty slot in the
                    // view modes does nothing.
                    if (!strPhoto1.equals("")){
                        ivAttachment1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto1!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto1); }
                            }
                        });
                    }
                    if (!strPhoto2.equals("")){
                        ivAttachment2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto2!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto2); }
                            }
                        });
                    }
                    if (!strPhoto3.equals("")){
                        ivAttachment3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto3!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto3); }
                            }
                        });
                    }
                    if (!strPhoto4.equals("")){
                        ivAttachment4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto4!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto4); }
                            }
                        });
                    }
                    if (!strPhoto5.equals("")){
                        ivAttachment5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto5!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto5); }
                            }
                        });
                    }
                    if (!strPhoto6.equals("")){
                        ivAttachment6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto6!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto6); }
                            }
                        });
                    }
                    if (!strPhoto7.equals("")){
                        ivAttachment7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto7!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto7); }
                            }
                        });
                    }
                    if (!strPhoto8.equals("")){
                        ivAttachment8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto8!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto8); }
                            }
                        });
                    }
                    if (!strPhoto9.equals("")){
                        ivAttachment9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto9!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto9); }
                            }
                        });
                    }
                    if (!strPhoto10.equals("")){
                        ivAttachment10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(strPhoto10!=""){ Contents.showFullImage(ReimbursementDetail.this, strPhoto10); }
                            }
                        });
                    }
                    LoadAttachment();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            loading.setVisibility(View.GONE);

        }
    }

    /**
     * Sends the approve payload with PUT to the update method; success closes the screen, and
     * failure shows a dialog and keeps it open.
     */
    private class LoadApproveData extends AsyncTask<Void, Void, Void> {
        // The payload as it was when this task was made: loaders queued before it write the
        // shared field.
        final String valueEncrypt = ReimbursementDetail.this.valueEncrypt;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                }catch(GeneralSecurityException e) {}
                Log.d("LoadApproveData",valueEncrypt);
                RESTClient client = new RESTClient(Data.BASE_URL + "update?method=updatereimbursementclaim");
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
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                if (Status.equalsIgnoreCase("true")) {
                    Toast.makeText(ReimbursementDetail.this.getApplicationContext(), "Approve success", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {
                    String Detail = jsonObject.get("Detail").toString();
                    // Message "expired" means the approval window has passed, and Detail is its
                    // length in days.
                    if (Message.equals("expired")){
                        final ViewDialog alert = new ViewDialog();
                        alert.showDialog(ReimbursementDetail.this, "Approve request failed, you can only approve within "+ Detail + " days after claim requested");
                    } else {
                        final ViewDialog alert = new ViewDialog();
                        alert.showDialog(ReimbursementDetail.this, "Approve request failed,Please contact administrator ");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the reject payload with PUT to the same update method as approve and cancel.
     */
    private class LoadRejectData extends AsyncTask<Void, Void, Void> {
        // The payload as it was when this task was made: loaders queued before it write the
        // shared field.
        final String valueEncrypt = ReimbursementDetail.this.valueEncrypt;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                String encc = "";
                try {
                    // The full payload is built in the background step: UserID, strClaimAmount and
                    // seqnoID are read from the activity when this runs, while the remarks come
                    // from the copy taken at construction.
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,(UserID +"|"+ strClaimAmount + "|" + seqnoID +"|Reject|"+ valueEncrypt));
                }catch(GeneralSecurityException e) {}
                Log.d("LoadRejectData",(UserID +"|"+ strClaimAmount + "|" + seqnoID +"|Reject|"+ valueEncrypt));
                RESTClient client = new RESTClient(Data.BASE_URL + "update?method=updatereimbursementclaim");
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
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                if (Status.equalsIgnoreCase("true")) {
                    Toast.makeText(ReimbursementDetail.this.getApplicationContext(), "Reject success", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {
                    final ViewDialog alert = new ViewDialog();
                    alert.showDialog(ReimbursementDetail.this, "Reject request failed,Please contact administrator ");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the cancel payload prepared by CancelRequest with PUT to the update method; success
     * closes the screen.
     */
    private class LoadCancelData extends AsyncTask<Void, Void, Void> {
        // The payload as it was when this task was made: loaders queued before it write the
        // shared field.
        final String valueEncrypt = ReimbursementDetail.this.valueEncrypt;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                }catch(GeneralSecurityException e) {}
                RESTClient client = new RESTClient(Data.BASE_URL + "update?method=updatereimbursementclaim");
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
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                if (Status.equalsIgnoreCase("true")) {
                    Toast.makeText(ReimbursementDetail.this.getApplicationContext(), "Cancel success", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {
                    final ViewDialog alert = new ViewDialog();
                    alert.showDialog(ReimbursementDetail.this, "Cancel request failed, Please contact administrator ");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the employee's claimed totals by type and shows the one for TypeReimb; for the medical
     * group it also shows the balance left after those claims.
     */
    private class LoadLastRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // Same choice of id as LoadPlafonReimburs: the session user in the own-claim
                // modes, ID_BAWAHAN in the approval modes.
                if (PageType.equals("NewRequestReimbursement") || PageType.equals("ListRequestReimbursement")){
                    valueEncrypt = UserID;
                }
                else if (PageType.equals("MyApprovalReimbursement")|| PageType.equals("ApprovalHistoryReimbursement")){
                    valueEncrypt = ID_BAWAHAN;
                }
                Log.e("valueEncrypt", valueEncrypt);

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) { }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getDetailtotalreimbursementclaimemployeeIDNew&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseRequest = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseRequest = responseRequest.replace("\\\"", "\"");
                responseRequest = responseRequest.substring(1, responseRequest.length() - 1);
                Log.d("LoadLastRequest response",responseRequest);
                JSONObject jsonObject = new JSONObject(responseRequest);
                String Status = jsonObject.get("Status").toString();
                if (Status.equalsIgnoreCase("true"))
                {
                    // Medical-group types use yearly totals from DataListExtract, parsed without
                    // decryption; every other type uses monthly totals from DataList, which is
                    // decrypted first.
                    if (spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("medical") || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("kaca mata") || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("kacamata")
                    || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("rawat inap") || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("rawat jalan")
                            || spTypeReimbursement.getSelectedItem().toString().equalsIgnoreCase("rawat gigi")){

                        tvLastRequest.setText("Klaim tahun ini");
                        String dataku = jsonObject.get("DataListExtract").toString();
                        Log.d("LoadLastRequest", dataku);
                        JSONArray structure = new JSONArray(dataku);
                        tipeReimbursementList = new ArrayList<String>();
                        double amount = 0.00;
                        for (int i = 0; i < structure.length(); i++) {

                            JSONObject data = (JSONObject) (structure.get(i));
                            String tipe = data.get("reimbursement_type").toString();
                            // Takes the first entry whose type equals TypeReimb exactly, case
                            // included, and stops there; if none matches, amount stays 0.
                            if (tipe.equals(TypeReimb)){

                                String claimamount = data.get("TotalPerYearPerType").toString();
                                amount = Double.parseDouble(claimamount);
                                break;
                            }else {
                                amount = 0.00;
                            }

                        }
                        // No claims this year shows "0" as claimed, and the balance is recomputed
                        // with nothing subtracted.
                        if (amount == 0){
                            tvLastRequest.setVisibility(View.VISIBLE);
                            etLastRequest.setVisibility(View.VISIBLE);
                            etLastRequest.setText("0");
                            // Remaining balance is PlafonInt minus the year's total: a balance of
                            // 1000000.0 with 250000.0 already claimed shows 750000.0 formatted.
                            // The result is compared with "-1,00" to show "Tidak Tersedia" in
                            // place of an amount.
                            Double newPlapon = PlafonInt - amount;
                            String PlaponFormated = Data.formatAmount(String.valueOf(newPlapon));
                            if (PlaponFormated.equals("-1,00")){
                                etPlafonReimbursement.setText("Tidak Tersedia");
                            } else {
                                etPlafonReimbursement.setText(PlaponFormated);
                            }
                        }else{
                            String AmountFormatted = Data.formatAmount(String.valueOf(amount));
                            tvLastRequest.setVisibility(View.VISIBLE);
                            etLastRequest.setVisibility(View.VISIBLE);
                            etLastRequest.setText("Rp. "+AmountFormatted);
                            Double newPlapon = PlafonInt - amount;
                            String PlaponFormated = Data.formatAmount(String.valueOf(newPlapon));
                            if (PlaponFormated.equals("-1,00")){
                                etPlafonReimbursement.setText("Tidak Tersedia");
                            } else {
                                etPlafonReimbursement.setText(PlaponFormated);
                            }
                        }

                    }else {

                        // For non-medical types only the month's total is shown; the balance field
                        // keeps what LoadPlafonReimburs wrote.
                        tvLastRequest.setText("Klaim bulan ini");
                        String dataku = jsonObject.get("DataList").toString();

                        try {
                            dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                        } catch (GeneralSecurityException e) {
                        }
                        Log.d("LoadLastRequest", dataku);
                        JSONArray structure = new JSONArray(dataku);
                        tipeReimbursementList = new ArrayList<String>();
                        double amount = 0.00;
                        for (int i = 0; i < structure.length(); i++) {

                            JSONObject data = (JSONObject) (structure.get(i));
                            String tipe = data.get("reimbursement_type").toString();
                            if (tipe.equals(TypeReimb)){

                                String claimamount = data.get("TotalPerMonthPerType").toString();
                                amount = Double.parseDouble(claimamount);
                                break;
                            }else {
                                amount = 0.00;
                            }

                        }
                        if (amount == 0){
                            tvLastRequest.setVisibility(View.VISIBLE);
                            etLastRequest.setVisibility(View.VISIBLE);
                            etLastRequest.setText("0");
                        }else{
                            String AmountFormatted = Data.formatAmount(String.valueOf(amount));
                            tvLastRequest.setVisibility(View.VISIBLE);
                            etLastRequest.setVisibility(View.VISIBLE);
                            etLastRequest.setText("Rp. "+AmountFormatted);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the days from receipt date to claim date, inclusive: the same day gives 0 ms and so 1
     * day, and a receipt three days earlier gives 3 + 1 = 4. The absolute difference makes the
     * order of the two dates irrelevant.
     */
    private void countReceiptDays() {
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            Date DateIjinFrom;
            Date DateIjinTo;
            String IjinTo;

            String IjinFrom = etReceiptDate.getText().toString();
            DateIjinFrom = format1.parse(IjinFrom);

            // The claim date comes from strCreateDate, which only LoadClaimData sets; until then
            // the parse throws, the catch prints it, and dateDiff keeps its old value.
            IjinTo = strCreateDate;
            DateIjinTo = format1.parse(IjinTo);

            long bedahari = Math.abs(DateIjinTo.getTime() - DateIjinFrom.getTime());
            dateDiff = TimeUnit.MILLISECONDS.toDays(bedahari) + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen without the default exit animation; passing 0 for both animations turns
     * the transition off.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
