/*
 * Runs a leave request form for the user whose id is stored under Data.userId: it fills the leave
 * type and time-of-day spinners from server calls, takes start and end dates from a date picker,
 * holds up to five photo attachments and posts the request. onCreate reads the user and superior
 * ids, starts the loader tasks and wires every listener. Changing a date or a spinner starts a
 * count task, whose reply in jumlahHari is combined with the calendar span by checkMinimSick and
 * checkTotalDays into the total shown. Photos come from the camera or gallery through
 * onActivityResult, are loaded by Picasso into createBitmap, scaled, compressed to JPEG and kept
 * as Base64 in photoArray. Every request value goes through INTIKOMCRYYPT.encrypt with Data.ENCRY,
 * and every reply has its quoting undone before JSON parsing, with encrypted Data or DataList
 * fields passed through INTIKOMCRYYPT.decrypt.
 */
package com.jalvetra.stream.car.workflow;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.GeneralSecurityException;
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

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * State lives in fields shared by the listeners and the AsyncTask inner classes; each onPreExecute
 * and onPostExecute runs on the main thread, while each doInBackground reads and writes fields
 * such as ValueEncryt, response and responseTotalCuti from a worker thread.
 */
public class ActivityWorkflowCuti extends AppCompatActivity {
    /**
     * loading is the overlay each task shows in onPreExecute and hides in onPostExecute; because
     * every task hides it on its own, the first task to finish hides it even while others are
     * still running.
     */
    RelativeLayout loading, no_data;

    /**
     * Plaintext that a task encrypts before its request. Several tasks overwrite it, each just
     * before its own request; the submit task takes its own copy when SubmitData makes it.
     */
    private String ValueEncryt;
    /**
     * responseTotalCuti is shared by both count tasks, and response by LoadLeaveBalance,
     * LoadWaktuCuti and LoadSubmitDataCuti; each is written in doInBackground and read back in the
     * same task's onPostExecute, where a null value throws and is only logged.
     */
    private String responseWaktuCuti, response, responseTotalCuti, responseUserData;
    private TextView sisaCutiWorkflow;
    /**
     * Names the date field that the next picker result goes to, "etCutiFrom" or "etCutiTo", set by
     * that field's click listener just before DatePickerDialog opens.
     */
    String etType;
    EditText etTotalDays, etCutiFrom, etRemarks;
    Integer count;
    EditText etCutiTo;
    Button btnSubmit;
    /**
     * DirectSuperiorID comes from stored data in onCreate and is sent as the second payload field;
     * the name and email fields are filled from the user lookup in GetUserData and LoadUserData.
     */
    String DirectSuperiorID, DirectSuperiorName, SuperiorEmail, ccEmail;
    /**
     * Start and end in yyyy-MM-dd as sent by the count tasks, plus the time-of-day choice; all
     * three are set in a count task's onPreExecute on the main thread before its doInBackground
     * reads them.
     */
    String CutiFrom, CutiTo, CutiType;
    Spinner spWaktuCuti;
    TextView tvCutiTo, tvJumlahHari;
    /**
     * Server day count from the last count reply, kept as text and parsed in checkTotalDays; it is
     * null until a count reply has been read.
     */
    private String jumlahHari;
    ImageView ivAttachment1, ivAttachment2, ivAttachment3, ivAttachment4, ivAttachment5;
    /**
     * Last picked or captured file; onBitmapFailed reloads it, so it has to keep pointing at the
     * same file until that retry finishes.
     */
    File myFile = null;

    /**
     * One Calendar serves both date fields, so the picker opens on the date last picked for either
     * field, or on today before any pick.
     */
    Calendar calendar;
    DatePickerDialog.OnDateSetListener date;
    String UserID;
    private String strCutiFrom, strCutiTo;

    String msgError;

    /**
     * Request code of the gallery pick; camera captures use 0 and the detail screen 100, though
     * onActivityResult checks the request code only for 100.
     */
    final int RESULT_LOAD_IMAGE = 1;
    /**
     * A file Uri for the camera to write into, replaced by the gallery's content Uri when a pick
     * returns one.
     */
    private Uri selectedImage = null;
    String photoFromDetail = "";
    String photoNo;
    /**
     * When true, checkTotalDays skips the half-day branch and both count tasks send CutiType
     * "FULL".
     */
    boolean param = false;


    /**
     * listTipeCuti and listSisaCuti are parallel: the balance at index i belongs to the leave type
     * at index i, and spTipeCuti's adapter is built from listTipeCuti, so one spinner position
     * indexes both lists.
     */
    List<String> listSisaCuti, waktuCutiList, listTipeCuti;
    Spinner spTipeCuti;
    boolean checkCount = false;
    /**
     * Label of the chosen leave type, "" until spTipeCuti first reports a selection; it becomes
     * the sixth payload field.
     */
    private String tipeCuti = "";
    /**
     * dateDifftest holds the span in whole days without the end date; dateDiff first holds the
     * inclusive span from checkMinimSick and is then overwritten by checkTotalDays with the total
     * that is shown.
     */
    long dateDifftest;
    double dateDiff = 0;
    /**
     * Base64 JPEG per attachment slot, index i shown by ivAttachment(i+1); "" marks a slot without
     * a photo and "+" a slot that updateImageList draws as the camera icon.
     */
    String[] photoArray = new String[5];
    /**
     * Slot that the next loaded bitmap fills, "photo1" to "photo5"; set when the camera or gallery
     * is launched and read by createBitmap.
     */
    String photoTemp;
    /** Whether the file being loaded has already been retried with a resize. */
    boolean resizeTried = false;
    /**
     * Running total built by LoadLeaveBalance, its only writer; it starts at 0 for each new
     * activity and that task runs once per onCreate.
     */
    double totalLeaveBalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_cuti);
        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "FORM CUTI", false);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        TextView txt_date = (TextView) findViewById(R.id.txt_date);
        // Today's date from Data.getCurentDate is set, but the view stays invisible, so it keeps
        // its space in the layout without being seen.
        txt_date.setText(Data.getCurentDate());
        txt_date.setVisibility(View.INVISIBLE);

        // Both ids are read once here; every request made for this user sends UserID.
        UserID = Data.load(getApplicationContext(), Data.userId);
        DirectSuperiorID = Data.load(getApplicationContext(), Data.DirectSuperiorID);

        count = 0;
        msgError = "";
        tvCutiTo = (TextView) findViewById(R.id.tvCutiTo);
        tvJumlahHari = (TextView) findViewById(R.id.tvJumlahHari);
        etTotalDays = (EditText) findViewById(R.id.etTotalDays);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        etCutiFrom = (EditText) findViewById(R.id.etCutiFrom);
        etCutiTo = (EditText) findViewById(R.id.etCutiTo);
        ivAttachment1 = (ImageView) findViewById(R.id.ivAttachment1R);
        ivAttachment2 = (ImageView) findViewById(R.id.ivAttachment2R);
        ivAttachment3 = (ImageView) findViewById(R.id.ivAttachment3R);
        ivAttachment4 = (ImageView) findViewById(R.id.ivAttachment4R);
        ivAttachment5 = (ImageView) findViewById(R.id.ivAttachment5R);
        btnSubmit = (Button) findViewById(R.id.btnSubmitWorkflow);

        // With no input type, no key listener and no focus, these fields change only through the
        // date picker, and a single tap reaches their click listeners instead of first taking
        // focus.
        etCutiFrom.setInputType(InputType.TYPE_NULL);
        etCutiTo.setInputType(InputType.TYPE_NULL);
        etCutiFrom.setKeyListener(null);
        etCutiFrom.setFocusable(false);
        etCutiTo.setKeyListener(null);
        etCutiTo.setFocusable(false);

        // Every slot must hold a String before any listener runs, since the checks below call
        // equals on each element and a null would throw.
        for (int i = 0; i < 5; i++){
            photoArray[i] = "";
        }

        sisaCutiWorkflow = (TextView) findViewById(R.id.tvSisaCutiWorkflow);
        spTipeCuti = (Spinner) findViewById(R.id.spTipeCuti);
        spWaktuCuti = (Spinner) findViewById(R.id.spWaktuCuti);

        // The two loaders fill the spinners; Behavior then runs GetUserData directly on this
        // thread before starting LoadUserData. With the default serial executor these tasks run
        // one after another in the order started.
        InitializeAsyncData();
        Behavior();
        spTipeCuti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports its first item once after an adapter is set, which gives
                // tipeCuti its first value. The adapter is built from listTipeCuti, so the item at
                // this index normally equals listTipeCuti at the same index and its balance is
                // shown; the "LAIN-LAIN" branch runs only when they differ.
                Integer index = spTipeCuti.getSelectedItemPosition();
                tipeCuti=  spTipeCuti.getSelectedItem().toString();
                if (listTipeCuti.get(index).equals(tipeCuti)) {
                    String claimamount = listSisaCuti.get(index);
                    sisaCutiWorkflow.setVisibility(View.VISIBLE);
                    sisaCutiWorkflow.setText(claimamount);
                } else {
                    if (tipeCuti.equals("LAIN-LAIN")) {
                        sisaCutiWorkflow.setVisibility(View.VISIBLE);
                        sisaCutiWorkflow.setText("0");
                    }
                }


                // Any type whose label contains "MENINGGAL" shows the fixed list text in a
                // ViewDialog each time it is selected.
                if (tipeCuti.contains("MENINGGAL")){
                    String kerabat = "Daftar Kerabat : \n " +
                            "1. Suami/Istri\n " +
                            "2. Nenek/Kakek\n " +
                            "3. Nenek/Kakek Mertua\n " +
                            "4. Orang Tua/Mertua\n " +
                            "5. Anak\n "+
                            "6. Saudara Kandung";
                    ViewDialog alert = new ViewDialog();
                    alert.showDialog(ActivityWorkflowCuti.this, kerabat);
                }

                // Recounts only when both dates are set; a label equal to "MELAHIRKAN" ignoring
                // case uses the maternity count, and any other type uses the holiday count.
                if (!etCutiFrom.getText().toString().equals("") && !etCutiTo.getText().toString().equals("")) {
                    if(spTipeCuti.getSelectedItem().toString().toUpperCase().equals("MELAHIRKAN")){
                        new LoadCountMaternity().execute();
                    }else{
                        new LoadCountDate().execute();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs a second tap on the confirmation dialog's positive button, which
                // dismisses the dialog before SubmitData validates and sends.
                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog(ActivityWorkflowCuti.this, getString(R.string.Konfirmasi));
                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert2.dialog.dismiss();
                        SubmitData();
                    }
                });

            }
        });

        spWaktuCuti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recounts on every time-of-day change once the leave types have loaded, without
                // checking the dates; an empty date fails to parse in the task's onPreExecute, is
                // logged, and the raw text stays in CutiFrom or CutiTo.
                if (listTipeCuti.size() != 0){
                    if(spTipeCuti.getSelectedItem().toString().toUpperCase().equals("MELAHIRKAN")){
                        new LoadCountMaternity().execute();
                    }else{
                        new LoadCountDate().execute();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        calendar = Calendar.getInstance();
        // Stores the picked day in the shared calendar, then UpdateDateEditText writes it into the
        // field named by etType, which fires that field's TextWatcher.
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

        /*
         * Aktivitas untuk validasi apabila tanggal mulai tidak sama dengan "".
         */

        etCutiFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit of the start field, including the setText calls made by the
                // picker and by this handler. Clearing the field on a bad range comes back here
                // with empty text, which stops at this check, so the handler does not loop.
                if (!etCutiFrom.getText().toString().equals("") && !etCutiTo.getText().toString().equals("")) {
                    String cutiFrom = etCutiFrom.getText().toString();
                    String cutiTo = etCutiTo.getText().toString();
                    if (!cutiFrom.equals("")) {
                        // A start after the end clears the start field, shows msgError in a dialog
                        // and on the field, and hides the total; a valid range starts the matching
                        // count task and shows the total field.
                        if (!ValidationDateFrom(cutiFrom,cutiTo)) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityWorkflowCuti.this, msgError);
                            etCutiFrom.setError(msgError);
                            etCutiFrom.setText("");
                            etTotalDays.setVisibility(View.GONE);
                        } else {
                            etCutiFrom.setError(null);
                            if(spTipeCuti.getSelectedItem().toString().toUpperCase().equals("MELAHIRKAN")){
                                new LoadCountMaternity().execute();
                            }else{
                                new LoadCountDate().execute();
                            }

                            etTotalDays.setVisibility(View.VISIBLE);
                        }
                    } else {
                        etTotalDays.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*
         * Aktivitas untuk validasi tanggal selesai apabila tidak sama dengan "".
         */
        etCutiTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the start-field watcher: a bad range clears the end field instead, and a
                // valid one starts the same count task.
                if (!etCutiFrom.getText().toString().equals("") && !etCutiTo.getText().toString().equals("")) {
                    String cutiFrom = etCutiFrom.getText().toString();
                    String cutiTo = etCutiTo.getText().toString();
                    if (!cutiFrom.equals("")) {
                        if (!ValidationDateTo(cutiFrom,cutiTo)) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityWorkflowCuti.this, msgError);
                            etCutiTo.setError(msgError);
                            etCutiTo.setText("");
                            etTotalDays.setVisibility(View.GONE);
                        } else {
                            etCutiTo.setError(null);
                            if(spTipeCuti.getSelectedItem().toString().toUpperCase().equals("MELAHIRKAN")){
                                new LoadCountMaternity().execute();
                            }else{
                                new LoadCountDate().execute();
                            }

                            etTotalDays.setVisibility(View.VISIBLE);
                        }
                    } else {
                        etTotalDays.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etCutiFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // etType has to be set before the picker opens, because the shared date listener
                // reads it when the user confirms.
                etType = "etCutiFrom";
                DatePickerDialog();
            }
        });

        etCutiTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etType = "etCutiTo";
                DatePickerDialog();
            }
        });

        ivAttachment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slot holding "" or "+" has no photo, so a tap offers camera or album; a slot
                // with a photo opens full screen with a delete button.
                if (photoArray[0].equals("") || photoArray[0].equals("+")) {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowCuti.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            // getOutputPhotoFile has already shown a toast when it returns null,
                            // so the camera is not started.
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File f = getOutputPhotoFile(1);
                            if (f == null) {
                                return;
                            }
                            // The camera writes its image to this file Uri; when the result comes
                            // back without data, onActivityResult reads the path from
                            // selectedImage.
                            selectedImage = Uri.fromFile(f);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            // photoTemp is set after the launch but still before the result
                            // arrives, since onActivityResult runs later on this same thread.
                            photoTemp = "photo1";
                        }
                    });

                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            // The gallery returns a content Uri, which onActivityResult resolves
                            // to a file path through the MediaStore DATA column.
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo1";
                        }
                    });
                }else{
                    showDialog(0, photoArray[0]);
                }
            }
        });

        ivAttachment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first slot, for index 1 and "photo2".
                if (photoArray[1].equals("") || photoArray[1].equals("+")) {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowCuti.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File f = getOutputPhotoFile(1);
                            if (f == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(f);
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
                }else{
                    showDialog(1, photoArray[1]);
                }
            }
        });

        ivAttachment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first slot, for index 2 and "photo3".
                if (photoArray[2].equals("") || photoArray[2].equals("+")) {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowCuti.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File f = getOutputPhotoFile(1);
                            if (f == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(f);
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
                }else{
                    showDialog(2, photoArray[2]);
                }
            }
        });

        ivAttachment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first slot, for index 3 and "photo4".
                if (photoArray[3].equals("") || photoArray[3].equals("+")) {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowCuti.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File f = getOutputPhotoFile(1);
                            if (f == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(f);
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
                }else{
                    showDialog(3, photoArray[3]);
                }
            }
        });

        ivAttachment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first slot, for index 4 and "photo5".
                if (photoArray[4].equals("") || photoArray[4].equals("+")) {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowCuti.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File f = getOutputPhotoFile(1);
                            if (f == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(f);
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
                }else{
                    showDialog(4, photoArray[4]);
                }
            }
        });

    }

    /**
     * Decodes one slot's Base64 JPEG and shows it in a full-screen translucent dialog, with
     * PhotoViewAttacher for zooming; the delete button removes slot pos through deleteImage before
     * closing. This showDialog takes an int and a String, so it overloads Activity.showDialog(int)
     * rather than replacing it.
     */
    private void showDialog(final int pos, String image){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_full_image);
        dialog.setCancelable(true);

        // A slot value that is not Base64 makes Base64.decode throw IllegalArgumentException, and
        // BitmapFactory returns null for bytes that are not an image.
        byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        imageView.setImageBitmap(decodedByte);

        PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
        mAttacher.update();

        Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);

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
     * Removes slot pos, packs the remaining photos to the front in their order, marks the first
     * free slot with "+" and redraws. For example [A, B, C, "", ""] with pos 1 becomes [A, C, "+",
     * "", ""].
     */
    private void deleteImage(int pos){
        photoArray[pos] = "";


        ArrayList<String> photoList = new ArrayList<>();
        // Collects each real photo, then blanks the slot, so the refill below starts from an
        // all-empty array.
        for (int i = 0; i<5; i++) {
            if (!photoArray[i].equals("") && !photoArray[i].equals("+")) {
                photoList.add(photoArray[i]);
            }else{
                Log.d("run","do nothing");
            }
            photoArray[i] = "";
        }

        Log.d("photoArray1",photoArray[0]);
        Log.d("photoArray2",photoArray[1]);
        Log.d("photoArray3",photoArray[2]);
        Log.d("photoArray4",photoArray[3]);
        Log.d("photoArray5",photoArray[4]);

        Log.d("photoList.size()",photoList.size()+"");

        for (int i = 0; i<photoList.size(); i++) {
            photoArray[i] = photoList.get(i);
        }

        // Slot pos was cleared first, so at most four photos remain and this index is at most 4,
        // inside the array.
        photoArray[photoList.size()] = "+";

        Log.d("photoArray1",photoArray[0]);
        Log.d("photoArray2",photoArray[1]);
        Log.d("photoArray3",photoArray[2]);
        Log.d("photoArray4",photoArray[3]);
        Log.d("photoArray5",photoArray[4]);

        updateImageList();

    }
    /**
     * Redraws each slot from photoArray: "" hides the view but keeps its space, "+" shows the
     * camera icon, and anything else is decoded from Base64 and shown.
     */
    public void updateImageList(){
        if (photoArray[0].equals("")) {
            ivAttachment1.setVisibility(View.INVISIBLE);
        }else
        if (photoArray[0].equals("+")) {
            ivAttachment1.setImageResource(R.drawable.ic_camera);
            ivAttachment1.setVisibility(View.VISIBLE);
        } else{
            byte[] decodedString = Base64.decode(photoArray[0], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment1.setImageBitmap(decodedByte);
            ivAttachment1.setVisibility(View.VISIBLE);
        }

        if (photoArray[1].equals("")) {
            ivAttachment2.setVisibility(View.INVISIBLE);
        } else if (photoArray[1].equals("+")) {
            ivAttachment2.setImageResource(R.drawable.ic_camera);
            ivAttachment2.setVisibility(View.VISIBLE);
        } else{
            byte[] decodedString = Base64.decode(photoArray[1], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment2.setImageBitmap(decodedByte);
            ivAttachment2.setVisibility(View.VISIBLE);
        }

        if (photoArray[2].equals("")) {
            ivAttachment3.setVisibility(View.INVISIBLE);
        }else
        if (photoArray[2].equals("+")) {
            ivAttachment3.setImageResource(R.drawable.ic_camera);
            ivAttachment3.setVisibility(View.VISIBLE);
        } else{
            byte[] decodedString = Base64.decode(photoArray[2], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment3.setImageBitmap(decodedByte);
            ivAttachment3.setVisibility(View.VISIBLE);
        }

        if (photoArray[3].equals("")) {
            ivAttachment4.setVisibility(View.INVISIBLE);
        }else
        if (photoArray[3].equals("+")) {
            ivAttachment4.setImageResource(R.drawable.ic_camera);
            ivAttachment4.setVisibility(View.VISIBLE);
        } else{
            byte[] decodedString = Base64.decode(photoArray[3], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment4.setImageBitmap(decodedByte);
            ivAttachment4.setVisibility(View.VISIBLE);
        }

        if (photoArray[4].equals("")) {
            ivAttachment5.setVisibility(View.INVISIBLE);
        }else
        if (photoArray[4].equals("+")) {
            ivAttachment5.setImageResource(R.drawable.ic_camera);
            ivAttachment5.setVisibility(View.VISIBLE);
        } else{
            byte[] decodedString = Base64.decode(photoArray[4], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivAttachment5.setImageBitmap(decodedByte);
            ivAttachment5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a file named IMG_<yyyyMMdd>_<HHmmss>.jpg in the public Pictures/MyApplication
     * directory. It returns null when the directory cannot be created (the user is told) or type is
     * not 1. Two captures in the same second get the same name.
     */
    private File getOutputPhotoFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyApplication");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Foto tidak dapat disimpan", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == 1){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Both tasks request the leave balance summary and set spTipeCuti's adapter; with serial
     * execution LoadWaktuCuti runs second, so its lists are the ones left in place.
     */
    private void InitializeAsyncData() {
        new LoadLeaveBalance().execute();
        new LoadWaktuCuti().execute();
    }

    /**
     * Looks the user up synchronously on the calling thread and fills SuperiorEmail,
     * DirectSuperiorName and ccEmail; any failure is printed and leaves those fields as they were.
     */
    private void GetUserData(){
        try {

            String valueEncrypt = UserID;
            String encc = "";
            try {
                encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,valueEncrypt);
                // A '+' in the encrypted text is escaped as %2B because a bare '+' in a query
                // string is read as a space.
                encc = encc.replace("+","%2B");
            } catch (GeneralSecurityException e) {
            }
            RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getuserwithoutphoto&value="+encc);
            client.Execute(RESTClient.RequestMethod.GET);
            String response = client.getResponse();
            // The reply is a quoted JSON string: escaped quotes are restored and the outer quotes
            // cut off, so "{\"Status\":true}" becomes {"Status":true} before parsing.
            response = response.replace("\\\"", "\"");
            response = response.substring(1,response.length()-1);
            JSONObject json = new JSONObject(response);
            if (json.get("Status").toString()=="true") {
                String dataku = json.get("Data").toString();
                try {
                    // A GeneralSecurityException is swallowed and the still-encrypted text is
                    // kept, which then fails as JSON and is caught below.
                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                } catch (GeneralSecurityException e) {
                }
                JSONObject data = new JSONObject (dataku);
                SuperiorEmail = data.get("superiorEmail")==null ? "" : data.get("superiorEmail").toString();
                DirectSuperiorName = data.get("DirectSuperiorName")==null ? "" : data.get("DirectSuperiorName").toString();
                ccEmail = data.get("ccEmail")==null ? "" : data.get("ccEmail").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the form, converts the dates and builds the payload for LoadSubmitDataCuti. Checks
     * run in order: remarks not blank, start set, end set, remarks at least 10 characters; only
     * the first failing check is reported.
     */
    private void SubmitData() {
        if (!etRemarks.getText().toString().trim().equals("")) {
            if (etCutiFrom.getText().toString().trim().equals("")) {
                etCutiFrom.setError(getString(R.string.PermitDateRequired));
            } else if (etCutiTo.getText().toString().trim().equals("")) {
                etCutiTo.setError(getString(R.string.PermitDateRequired));
            } else
            if(etRemarks.getText().length() < 10){
                new ViewDialog().showDialog(ActivityWorkflowCuti.this,"Catatan harus lebih dari 10 karakter");
            }else {
                try {
                    // Fills strCutiFrom and strCutiTo; if parsing fails they keep their earlier
                    // values, or null on a first submit, and that text goes into the payload.
                    FormatDateCuti();
                    for(int i =0; i<5;i++){
                        // Drops the "+" placeholders so they are not sent as photos; the views are
                        // not redrawn, so the slots look the same afterwards.
                        if (photoArray[i].equals("+")){
                            photoArray[i] = "";
                        }
                    }
                    String waktuCuti = spWaktuCuti.getSelectedItem().toString();
                    // Builds a payload of 22 fields separated by '|'. In order: user, superior,
                    // start and end as yyyy-MM-dd, "C", the picked leave type, the spWaktuCuti selection,
                    // eight empty fields, remarks, one empty field, then the five photo slots.
                    // Fields are split only by '|', so a '|' typed into remarks adds a field and
                    // shifts every later one.
                    ValueEncryt = UserID + "|"
                            + DirectSuperiorID + "|"
                            + strCutiFrom + "|"
                            + strCutiTo + "|"
                            + "C" + "|"
                            + tipeCuti + "|"
                            + waktuCuti + "|"
                            +""+"|"
                            + "" + "|" + "" + "|"
                            + "" + "|" + "" + "|" + "" + "|"
                            + "" + "|" + "" + "|" + etRemarks .getText()+"|"
                            + ""+"|"
                            + photoArray[0] + "|" + photoArray[1] + "|"
                            + photoArray[2] + "|" + photoArray[3] + "|" + photoArray[4];
                    new LoadSubmitDataCuti().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            etRemarks.setError(getString(R.string.remarksEmpty));
        }
    }


    /**
     * Returns false and sets msgError when the end is before the start, or returns false with
     * msgError unchanged when a date does not parse; an empty start or end passes. Dates are
     * compared as yyyyMMdd integers, which order like the dates because each part has a fixed
     * width and the year comes first.
     */
    public boolean ValidationDateFrom(String tglFrom, String tglTo){
        try {
            if (!tglFrom.equals("")){
                // Parsing uses the default locale, the same one UpdateDateEditText formats with,
                // so the month abbreviations it writes read back.
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                Date _tglFrom = format.parse(tglFrom);
                SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
                String fromYmd = format2.format(_tglFrom);

                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, -1);
                Date yesterday = c.getTime();
                String yesterdayString = format2.format(yesterday);

                if (!tglTo.equals("")){
                    Date _tglTo = format.parse(tglTo);
                    String toYmd = format2.format(_tglTo);
                    if (!fromYmd.equals("") && !toYmd.equals("")) {
                        if (Integer.valueOf(toYmd) < Integer.valueOf(fromYmd)) {
                            msgError = getString(R.string.TanggalMulaiLebihBesar);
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
     * Same check as ValidationDateFrom with the two fields parsed in the other order; any pair
     * gives the same result from both.
     */
    public boolean ValidationDateTo(String tglFrom, String tglTo){
        try {
            if (!tglTo.equals("")){
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                Date _tglTo = format.parse(tglTo);
                SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
                String toYmd = format2.format(_tglTo);

                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, -1);
                Date yesterday = c.getTime();
                String yesterdayString = format2.format(yesterday);

                if (!tglFrom.equals("")){
                    Date _tglFrom = format.parse(tglFrom);
                    String fromYmd = format2.format(_tglFrom);
                    if (!fromYmd.equals("") && !toYmd.equals("")) {
                        if (Integer.valueOf(toYmd) < Integer.valueOf(fromYmd)) {
                            msgError = getString(R.string.TanggalMulaiLebihBesar);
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
     * Runs GetUserData, shows only the first attachment slot and starts LoadUserData; each later
     * slot becomes visible when the one before it receives a photo.
     */
    private void Behavior() {
         GetUserData();
        ivAttachment1.setVisibility(View.VISIBLE);
        ivAttachment2.setVisibility(View.INVISIBLE);
        ivAttachment3.setVisibility(View.INVISIBLE);
        ivAttachment4.setVisibility(View.INVISIBLE);
        ivAttachment5.setVisibility(View.INVISIBLE);
        new LoadUserData().execute();
    }

    /**
     * Converts both dd-MMM-yyyy fields to yyyy-MM-dd for the payload; a parse failure is printed
     * and keeps the previous strCutiFrom and strCutiTo.
     */
    private void FormatDateCuti() {
        try {
            SimpleDateFormat fromUser = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (!etCutiFrom.getText().equals("") && !etCutiTo.getText().equals("")){
                String CutiFrom = etCutiFrom.getText().toString();
                Date DateCutiFrom = fromUser.parse(CutiFrom);
                strCutiFrom = myFormat.format(DateCutiFrom);
                String CutiTo = etCutiTo.getText().toString();
                Date DateCutiTo = fromUser.parse(CutiTo);
                strCutiTo = myFormat.format(DateCutiTo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the process default locale to English before the dialog appears, so later dd-MMM-yyyy
     * formatting and parsing use English month abbreviations. The dialog is its own click listener
     * for both relabeled buttons, so the positive button still reports the date to the date
     * listener.
     */
    private void DatePickerDialog() {
        Locale.setDefault(Locale.ENGLISH);
        DatePickerDialog datePicker = new DatePickerDialog(ActivityWorkflowCuti.this, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OKE",
                datePicker);
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                datePicker);
        datePicker.show();
    }

    /**
     * Writes the shared calendar date into the field named by etType; setText fires that field's
     * TextWatcher, which validates and recounts.
     */
    private void UpdateDateEditText() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        if(etType.equals("etCutiFrom")){
            etCutiFrom.setText(sdf.format(calendar.getTime()));
        }
        if(etType.equals("etCutiTo")){
            etCutiTo.setText(sdf.format(calendar.getTime()));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 carries photo and photoNo from another screen: the named slot is cleared and
        // shows the camera icon again, and the slot after it is hidden. The returned photo is only
        // stored in photoFromDetail.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            photoFromDetail = bundle.getString("photo");
            photoNo = bundle.getString("photoNo");
            if (photoNo.equals("photo1")) {
                photoArray[0] ="";
                ivAttachment1.setImageResource(R.drawable.ic_camera);
                ivAttachment2.setVisibility(View.INVISIBLE);
            }
            if (photoNo.equals("photo2")) {
                photoArray[1] ="";
                ivAttachment2.setImageResource(R.drawable.ic_camera);
                ivAttachment3.setVisibility(View.INVISIBLE);
            }
            if (photoNo.equals("photo3")) {
                photoArray[2] ="";
                ivAttachment3.setImageResource(R.drawable.ic_camera);
                ivAttachment4.setVisibility(View.INVISIBLE);
            }
            if (photoNo.equals("photo4")) {
                photoArray[3] ="";
                ivAttachment4.setImageResource(R.drawable.ic_camera);
                ivAttachment5.setVisibility(View.INVISIBLE);
            }
            if (photoNo.equals("photo5")) {
                photoArray[4] ="";
                ivAttachment5.setImageResource(R.drawable.ic_camera);
            }

        } else {
            String picturePath;
            // Every other request reaches this branch without a request code check. RESULT_OK is
            // -1 and RESULT_CANCELED is 0, so a cancelled camera or gallery is skipped.
            if (resultCode != 100 && resultCode != 0) {
                // No data means the camera wrote to the file in selectedImage; a data Uri means a
                // gallery pick, which is resolved to a file path through MediaStore.
                if (data == null) {
                    picturePath = selectedImage.getPath();
                } else {
                    if (data.getData() != null) {
                        selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    } else {
                        picturePath = selectedImage.getPath();
                    }
                }

                // A missing file ends here with no feedback; an existing one is loaded into the
                // slot named by photoTemp.
                myFile = new File(picturePath);

                if (myFile.exists()) {
                    Log.e("myFile","ok");
                    parsingFile(myFile,picturePath);

                }
            }
        }
    }

    /**
     * Logs the file size, resets resizeTried so this file gets its own single retry, and hands the
     * file to Picasso with createBitmap as the Target.
     */
    private void parsingFile(File myFile, String picturePath) {
        double bytes = myFile.length();
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);
        Log.e("bytes",""+bytes);
        Log.e("kilobytes",""+kilobytes);
        Log.e("megabytes",""+megabytes);
        resizeTried = false;
        Picasso.with(ActivityWorkflowCuti.this).load(myFile)
                .into(createBitmap);
    }

    /**
     * Returns the bytes a bitmap occupies, using the best call the running API level offers. For
     * example a 768 x 1024 ARGB_8888 bitmap has 3072 row bytes, times 1024 rows gives 3145728
     * bytes, logged as 3072 kb.
     */
    public static int sizeOf (Bitmap data)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return data.getAllocationByteCount ();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getByteCount ();
        }
        return data.getRowBytes () * data.getHeight ();
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to its Target, and a Target
     * nothing else refers to could be collected before the load finishes.
     */
    private Target createBitmap = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.e("sizeOf Picasso", sizeOf(bitmap)/1024+" kb");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Every photo is stretched to exactly 768 x 1024 whatever its aspect ratio, then
            // compressed as JPEG at quality 35 to keep the Base64 text small.
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 768, 1024, false);
            bmp.compress(Bitmap.CompressFormat.JPEG, 35, baos);
            byte[] b = baos.toByteArray();
            // Base64 NO_WRAP gives one line with no breaks, so the value fits a single '|' field
            // of the payload. Each case also shows the next slot, so photos are added in order;
            // slot 5 has no next slot.
            switch (photoTemp){
                case "photo1" : photoArray[0] = Base64.encodeToString(b, Base64.NO_WRAP);
                    ivAttachment1.setImageBitmap(bmp);
                    ivAttachment2.setVisibility(View.VISIBLE);
                    break;
                case "photo2" : photoArray[1] = Base64.encodeToString(b, Base64.NO_WRAP);
                    ivAttachment2.setImageBitmap(bmp);
                    ivAttachment3.setVisibility(View.VISIBLE);
                    break;
                case "photo3" : photoArray[2] = Base64.encodeToString(b, Base64.NO_WRAP);
                    ivAttachment3.setImageBitmap(bmp);
                    ivAttachment4.setVisibility(View.VISIBLE);
                    break;
                case "photo4" : photoArray[3] = Base64.encodeToString(b, Base64.NO_WRAP);
                    ivAttachment4.setImageBitmap(bmp);
                    ivAttachment5.setVisibility(View.VISIBLE);
                    break;
                case "photo5" : photoArray[4] = Base64.encodeToString(b, Base64.NO_WRAP);
                    ivAttachment5.setImageBitmap(bmp);
                    break;
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("sizeOf Picasso", "onBitmapFailed");
            // A first failure starts one more load of the same file with a resize, and this same
            // Target handles that load too. A file that fails that as well is left unloaded.
            if (!resizeTried) {
                resizeTried = true;
                Picasso.with(ActivityWorkflowCuti.this).load(myFile)
                        .resize(768,1024)
                        .into(createBitmap);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e("sizeOf Picasso", "onPrepareLoad");
        }
    };

    /**
     * Turns the inclusive span in dateDiff and the server count in jumlahHari into the total
     * shown. Half-day labels contain "1/2 HARI" or "HALF" after upper-casing. For a span of 5 and
     * a count of 2 the half-day branch gives (5 - 2) / 2 = 1.5, shown as "1.5 Hari", and the
     * full-day branch 3.0; when the span is not larger, the count is used, halved for half-day.
     */
    private void checkTotalDays() {
        if (!param) {
            String halfday = "1/2 HARI";
            String halfdayENG = "HALF";
            if (spWaktuCuti.getSelectedItem().toString().toUpperCase().contains(halfday) || spWaktuCuti.getSelectedItem().toString().toUpperCase().contains(halfdayENG)) {
                if (this.dateDiff > Double.valueOf(jumlahHari)) {
                    this.dateDiff = (this.dateDiff - Double.valueOf(jumlahHari)) / 2;
                } else {
                    this.dateDiff = Double.valueOf(jumlahHari) / 2;
                }

                etTotalDays.setText(String.format("%.1f", this.dateDiff) + " Hari");
            } else {
                if (this.dateDiff > Double.valueOf(jumlahHari)) {
                    // Long.valueOf needs a whole-number string, so a count such as "2.5" throws
                    // NumberFormatException here, which the calling onPostExecute catches and
                    // logs.
                    this.dateDiff -= Long.valueOf(jumlahHari);
                    etTotalDays.setText(this.dateDiff + " Hari");
                } else {
                    this.dateDiff = Double.valueOf(jumlahHari);
                    etTotalDays.setText(this.dateDiff + " Hari");
                }
            }
        } else{
            // With param set, the time-of-day choice is ignored and the full-day rule applies.
            if (this.dateDiff > Double.valueOf(jumlahHari)) {
                this.dateDiff -= Long.valueOf(jumlahHari);
            } else {
                this.dateDiff = Double.valueOf(jumlahHari);
            }
            etTotalDays.setText(this.dateDiff + " Hari");
        }
    }

    /**
     * Computes the inclusive day span of the two fields into dateDiff: the same date on both gives
     * 0 ms, so 0 + 1 = 1 day. Math.abs makes the order of the dates irrelevant; a parse failure
     * keeps the previous dateDiff.
     */
    private void checkMinimSick() {
        try {
            SimpleDateFormat fromUser = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            String IjinFrom = etCutiFrom.getText().toString();
            Date DateIjinFrom = fromUser.parse(IjinFrom);
            String IjinTo = etCutiTo.getText().toString();
            Date DateIjinTo = fromUser.parse(IjinTo);

            long bedahari = Math.abs(DateIjinTo.getTime() - DateIjinFrom.getTime());
            long bedaharitest = Math.abs(DateIjinFrom.getTime() - DateIjinTo.getTime());
            this.dateDiff = TimeUnit.MILLISECONDS.toDays(bedahari) + 1;
            this.dateDifftest = TimeUnit.MILLISECONDS.toDays(bedaharitest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only start and end, without the user id, to the getcountmaternitycalendar method and
     * uses the day count in its reply the same way LoadCountDate does.
     */
    private class LoadCountMaternity extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Reads the fields on the main thread before the worker starts; etTotalDays shows the
            // waiting text until onPostExecute replaces it, and keeps it if the reply fails.
            SimpleDateFormat fromUser = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            etTotalDays.setText("Mohon tunggu...");
            CutiFrom = etCutiFrom.getText().toString();
            CutiTo = etCutiTo.getText().toString();
            try {
                Date DateCutiFrom = fromUser.parse(CutiFrom);
                CutiFrom = myFormat.format(DateCutiFrom);
                Date DateCutiTo = fromUser.parse(CutiTo);
                CutiTo = myFormat.format(DateCutiTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            CutiType = spWaktuCuti.getSelectedItem().toString();
            if (param){
                CutiType = "FULL";
            }
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The value is start and end in yyyy-MM-dd joined by '|'; a date that failed to
                // parse goes in as the raw field text.
                ValueEncryt = CutiFrom + "|" + CutiTo;
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,ValueEncryt);
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getcountmaternitycalendar&value="+encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseTotalCuti = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Restores the escaped quotes and strips the outer ones before parsing; any failure,
            // including a null reply, is caught and leaves etTotalDays showing the waiting text.
            try {
                responseTotalCuti = responseTotalCuti.replace("\\\"", "\"");
                responseTotalCuti = responseTotalCuti.substring(1,responseTotalCuti.length()-1);
                JSONObject json = new JSONObject(responseTotalCuti);
                if (json.get("Status").toString().equals("true")) {
                    String dataku = json.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONObject data = new JSONObject(dataku);
                    jumlahHari = data.get("jumlahHari")==null ? "" : data.get("jumlahHari").toString();
                    // checkMinimSick has to run first, because checkTotalDays starts from the
                    // fresh span in dateDiff.
                    checkMinimSick();
                    checkTotalDays();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends start, end and UserID to the getcountholidaycallendar method, then recomputes the
     * total from the day count in its reply.
     */
    private class LoadCountDate extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            SimpleDateFormat fromUser = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            etTotalDays.setText("Mohon tunggu...");
            CutiFrom = etCutiFrom.getText().toString();
            CutiTo = etCutiTo.getText().toString();
            try {
                Date DateCutiFrom = fromUser.parse(CutiFrom);
                CutiFrom = myFormat.format(DateCutiFrom);
                Date DateCutiTo = fromUser.parse(CutiTo);
                CutiTo = myFormat.format(DateCutiTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A spinner without an adapter yet has no selection, so "FULL DAY" is used in that
            // case.
            CutiType = spWaktuCuti.getSelectedItem()==null ? "FULL DAY" :spWaktuCuti.getSelectedItem().toString();
            if (param){
                CutiType = "FULL";
            }
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Overwrites the shared ValueEncryt on the worker thread; LoadSubmitDataCuti does
                // not read this field but its own copy.
                ValueEncryt = CutiFrom + "|" + CutiTo + "|" + UserID;
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,ValueEncryt);
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getcountholidaycallendar&value="+encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseTotalCuti = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Handled like the maternity reply; the waiting text stays in etTotalDays when the
            // status is not "true" or parsing fails.
            try {
                responseTotalCuti = responseTotalCuti.replace("\\\"", "\"");
                responseTotalCuti = responseTotalCuti.substring(1,responseTotalCuti.length()-1);
                JSONObject json = new JSONObject(responseTotalCuti);
                if (json.get("Status").toString().equals("true")) {
                    String dataku = json.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONObject data = new JSONObject(dataku);
                    jumlahHari = data.get("jumlahHari")==null ? "" : data.get("jumlahHari").toString();
                    checkMinimSick();
                    checkTotalDays();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Posts the payload built by SubmitData and closes the activity when the server accepts it.
     */
    private class LoadSubmitDataCuti extends AsyncTask<Void, Void, Void> {
        private final String valueEncrypt = ValueEncryt;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String encc = "";
                // Unlike the GET calls, the value goes through AddParam rather than into the URL,
                // and no '+' escaping is applied. The payload is this task's own copy, because
                // the count and balance tasks queued before it overwrite ValueEncryt.
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,valueEncrypt);
                } catch (GeneralSecurityException e) {
                }

                // Unlike the count and lookup calls, this is a POST with a JSON content type to
                // the insert path.
                RESTClient client = new RESTClient(Data.BASE_URL+"insert?method=insertpermitall");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value",encc);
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
                response = response.substring(1,response.length()-1);
                JSONObject json = new JSONObject(response);
                String Status = json.get("Status").toString();
                String Message = json.get("Message").toString();

                // A "true" status shows a success toast and finishes; "false" shows the server's
                // Message; any other status does nothing. The overlay is hidden afterwards in
                // every case, including a parse failure.
                if (Status.equals("true")) {
                    Toast.makeText(getApplicationContext(), "Permintaan Cuti Berhasil", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (Status.equals("false")) {
                    Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the leave balance summary, fills the parallel type and balance lists, sets
     * spTipeCuti's adapter and shows a total balance.
     */
    private class LoadLeaveBalance extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                ValueEncryt = UserID;
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,ValueEncryt);
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getleavebalancesummary&value="+encc);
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
                response = response.substring(1,response.length()-1);
                JSONObject json = new JSONObject(response);
                String Status = json.get("Status").toString();

                if (Status == "true") {

                    // DataList holds the rows as encrypted text, which decrypts to a JSON array.
                    String dataku = json.get("DataList").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONArray dataarray= new JSONArray(dataku);
                    listSisaCuti = new ArrayList<>();
                    listTipeCuti = new ArrayList<>();

                    // Each row adds its type and balance at the same index; a row matching the
                    // chosen type, or a chosen "LAIN-LAIN", sets sisaCutiWorkflow, though the
                    // total written after the loop replaces that text.
                    for (int i = 0; i<dataarray.length(); i++) {
                        JSONObject data = (JSONObject) dataarray.get(i);

                        String tipe = data.get("LeaveType").toString();
                        String leave = data.get("LeaveBalance").toString();
                        String leaveGroup = data.get("LeaveGroup").toString();

                        listTipeCuti.add(tipe);
                        listSisaCuti.add(leave);
                        if (tipe.equals(tipeCuti)) {
                            String claimamount = data.get("LeaveBalance").toString();
                            sisaCutiWorkflow.setVisibility(View.VISIBLE);
                            sisaCutiWorkflow.setText(claimamount);
                        }else{
                            if (tipeCuti.equals("LAIN-LAIN")) {
                                sisaCutiWorkflow.setVisibility(View.VISIBLE);
                                sisaCutiWorkflow.setText("0");
                            }
                        }

                        // Rows whose LeaveGroup is "tahunan" in any case add to the total, and any
                        // other row replaces the total with its own balance. Rows tahunan 5,
                        // tahunan 3, other 2 give 5, 8 and then 2; in the order other 2, tahunan
                        // 3, tahunan 5 they give 2, 5 and 10.
                        if (leaveGroup.equalsIgnoreCase("tahunan")) {
                            totalLeaveBalance += Double.valueOf(leave);
                        } else{
                            totalLeaveBalance = Double.valueOf(leave);
                        }
                    }
                    String claimamount = String.valueOf(totalLeaveBalance);
                    sisaCutiWorkflow.setVisibility(View.VISIBLE);
                    sisaCutiWorkflow.setText(claimamount);

                    ArrayAdapter<String> dataAdapterTipeCuti = new ArrayAdapter<String>(
                            ActivityWorkflowCuti.this,
                            R.layout.spinner_item,
                            listTipeCuti);
                    dataAdapterTipeCuti.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spTipeCuti.setAdapter(dataAdapterTipeCuti);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the user up again on a worker thread, refreshes DirectSuperiorName and sets checkCount
     * once the reply has been read.
     */
    private class LoadUserData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String valueEncrypt = UserID;
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,valueEncrypt);
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getuserwithoutphoto&value="+encc);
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
                responseUserData = responseUserData.substring(1,responseUserData.length()-1);
                JSONObject json = new JSONObject(responseUserData);
                if (json.get("Status").toString()=="true") {
                    String dataku = json.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONObject data = new JSONObject(dataku);
                    // Only DirectSuperiorName is taken here; the email fields stay as GetUserData
                    // left them.
                    DirectSuperiorName = data.get("DirectSuperiorName")==null ? "" : data.get("DirectSuperiorName").toString();
                    checkCount = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Runs two requests in one background pass: the getgenvariablestartswith method with the
     * prefix "WAKTU_CUTI_", whose rows fill spWaktuCuti, and the leave balance summary, which
     * refills the type lists and spTipeCuti.
     */
    private class LoadWaktuCuti extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String valueEncrypt = "WAKTU_CUTI_";
                String encc = "";
                String encc1 = "";
                try {
                    encc1 = INTIKOMCRYYPT.encrypt(Data.ENCRY,valueEncrypt);
                    encc1 = encc1.replace("+","%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getgenvariablestartswith&value="+encc1);
                client.Execute(RESTClient.RequestMethod.GET);
                responseWaktuCuti = client.getResponse();

                // ValueEncryt is reused for the second request; the first request used its own
                // local value.
                ValueEncryt = UserID;
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,ValueEncryt);
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client1 = new RESTClient(Data.BASE_URL+"get?method=getleavebalancesummary&value="+encc);
                client1.Execute(RESTClient.RequestMethod.GET);
                response = client1.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                responseWaktuCuti = responseWaktuCuti.replace("\\\"", "\"");
                responseWaktuCuti = responseWaktuCuti.substring(1,responseWaktuCuti.length()-1);
                JSONObject json = new JSONObject(responseWaktuCuti);
                String Status = json.get("Status").toString();

                if (Status == "true") {
                    String dataku = json.get("DataList").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONArray dataarray= new JSONArray(dataku);
                    waktuCutiList = new ArrayList<String>();

                    for (int i = 0; i<dataarray.length(); i++){
                        JSONObject waktucuti = (JSONObject) dataarray.get(i);
                        // Each row's Value becomes one spWaktuCuti entry, in reply order.
                        waktuCutiList.add(waktucuti.get("Value").toString());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                            ActivityWorkflowCuti.this,
                            R.layout.spinner_item,
                            waktuCutiList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spWaktuCuti.setAdapter(dataAdapter);
                }

                // The balance reply is parsed in the same try, so a failure in the first reply
                // skips this part as well.
                response = response.replace("\\\"", "\"");
                response = response.substring(1,response.length()-1);
                JSONObject json1 = new JSONObject(response);
                String Status1 = json1.get("Status").toString();

                if (Status1 == "true") {

                    String dataku = json1.get("DataList").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONArray dataarray= new JSONArray(dataku);
                    listSisaCuti = new ArrayList<String>();
                    listTipeCuti = new ArrayList<String>();

                    for (int i = 0; i<dataarray.length(); i++) {
                        JSONObject data = (JSONObject) dataarray.get(i);

                        String tipe = data.get("LeaveType").toString();
                        String leave = data.get("LeaveBalance").toString();

                        listTipeCuti.add(tipe);
                        listSisaCuti.add(leave);
                        // Unlike LoadLeaveBalance this pass computes no total, so sisaCutiWorkflow
                        // keeps the total unless a row matches the chosen type or the chosen type
                        // is "LAIN-LAIN".
                        if (tipe.equals(tipeCuti)) {
                            String claimamount = data.get("LeaveBalance").toString();
                            sisaCutiWorkflow.setVisibility(View.VISIBLE);
                            sisaCutiWorkflow.setText(claimamount);
                        }else{
                            if (tipeCuti.equals("LAIN-LAIN")) {
                                sisaCutiWorkflow.setVisibility(View.VISIBLE);
                                sisaCutiWorkflow.setText("0");
                            }
                        }
                    }

                    ArrayAdapter<String> dataAdapterTipeCuti = new ArrayAdapter<>(
                            ActivityWorkflowCuti.this,
                            R.layout.spinner_item,
                            listTipeCuti);
                    dataAdapterTipeCuti.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spTipeCuti.setAdapter(dataAdapterTipeCuti);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hidden after both replies, whether or not either one parsed.
            loading.setVisibility(View.GONE);
        }
    }
}
