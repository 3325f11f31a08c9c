/*
 * Shows one business-trip reimbursement claim, looked up by the "SeqNo" extra, and lets the user
 * act on it by status: approve, reject, cancel, or upload a deposit-slip photo. LoadClaimData
 * fetches and decrypts the claim in the background, fills the detail views, and picks which action
 * panels to show from reimbursement_status and the "PageType" extra. It also sets
 * reimbursement_status, isDetail and totalDiff, which the button handlers read later. Each action
 * writes a pipe-delimited payload into valueEncrypt and starts one of two PUT tasks, which encrypt
 * it and parse the reply into response. A picked or captured image goes through onActivityResult
 * and parsingFile, then Picasso decodes it into the createBitmap target, which stores it as base64
 * in photoArray slot 0.
 */
package com.jalvetra.stream.car.biaya_dinas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DetailBiayaDinasActivity extends AppCompatActivity {

    /**
     * valueEncrypt and response are shared by every background task. A Submit method or
     * LoadClaimData fills valueEncrypt just before execute, and onPostExecute parses whatever
     * response holds, so a later task overwrites what an earlier one left. reimbursement_status
     * stays null until LoadClaimData succeeds.
     */
    String response,reimbursement_status,seqnoID,pageType,UserID,valueEncrypt;
    RelativeLayout loading,rlShowPaid;
    RelativeLayout rlJustTotal;
    LinearLayout llWidgetPenyelesaian,llPenyelesaian,llAction,llDisclaimer,llAttach,llExtend,llCancel;
    Button btnReject,btnApprove,btnCancel,btnDisclaimer;
    private Target createBitmap;
    TextView etEmployeeName,etNIKReimbursement,txt_date,txtPaid_,txtTotalDiff;
    TextView txtTotal_,txtTotalPaid,txtTotalDisclaimer,etAssessment,etStartDate,etEndDate,etTotalDays,txtExchangeRate;
    TextView txtPurpose,etDescription,etTotalUangMakan,txtTotalMealDesc,etCurrency,etDetailAllowance,etTotalRequest,etTotalAllowance;
    TextView etTotalTransport,etTotalHotel,etOther,etTotalEntertain,etDestination,etCustomerName,etProjectName;
    TextView etStartDateExtend,etEndDateExtend,etTotalDaysExtend,txtPurposeExtend,etCustomerNameExtend,etProjectNameExtend,etDestinationExtend,txtExchangeRateExtend;
    /**
     * Request code for the gallery picker. The camera is launched with request code 0.
     */
    final int RESULT_LOAD_IMAGE = 1;
    ImageView btnCamera;
    /**
     * Set to the target file's Uri before the camera starts. onActivityResult reads it back when
     * the camera returns no data Uri.
     */
    private Uri selectedImage = null;
    /**
     * isDetail becomes true only when the loaded claim has a settlement entry. The approve handler
     * uses it to choose between the request and settlement endpoints.
     */
    Boolean isDetail = false, isPaid = false;
    /**
     * The claim's Difference value. It is sent as the second payload field by
     * SubmitActionDisclaimer and SubmitUploadAttachement, and stays 0.0 when the claim has no
     * settlement entry.
     */
    Double totalDiff = 0.0;
    final Context context = this;
    /**
     * A single-slot holder for the attachment as base64 JPEG. An empty string in slot 0 means no
     * picture has been chosen.
     */
    ArrayList<String> photoArray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_biaya_dinas);

        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();
        // Installs the shared title bar on the window's root view with the "DETAIL FORM" caption.
        Contents.initTitleBar(this, rootView, "DETAIL FORM", false);

        btnCamera = (ImageView) findViewById(R.id.btnAttachment);
        etEmployeeName = (TextView) findViewById(R.id.etEmployeeNameReimbursement);
        etNIKReimbursement = (TextView) findViewById(R.id.etNIKReimbursement);
        txt_date = (TextView) findViewById(R.id.txt_date);
        txtTotalPaid = (TextView) findViewById(R.id.txtTotalPaid);
        txtTotalDisclaimer = (TextView) findViewById(R.id.txtTotalDisclaimer);
        etAssessment = (TextView) findViewById(R.id.etAssessment);
        etStartDate = (TextView) findViewById(R.id.txtStartDate);
        etEndDate = (TextView) findViewById(R.id.txtEndDate);
        etTotalDays = (TextView) findViewById(R.id.txtTotalDays);
        txtTotalDiff = (TextView) findViewById(R.id.txtTotalDiff);
        etCustomerName = (TextView) findViewById(R.id.txtCustomerName);
        etProjectName = (TextView) findViewById(R.id.txtProjectName);
        etDestination = (TextView) findViewById(R.id.txtDestinationName);
        etCurrency = (TextView) findViewById(R.id.txtCurrency);
        txtPurpose = (TextView) findViewById(R.id.txtPurpose);
        txtExchangeRate = (TextView) findViewById(R.id.txtExchangeRate);
        etDescription = (TextView) findViewById(R.id.txtDescription);
        etTotalUangMakan = (TextView) findViewById(R.id.txtTotalMeal);

        etStartDateExtend = (TextView) findViewById(R.id.txtStartDateExtend);
        etEndDateExtend = (TextView) findViewById(R.id.txtEndDateExtend);
        etTotalDaysExtend = (TextView) findViewById(R.id.txtTotalDaysExtend);
        etCustomerNameExtend = (TextView) findViewById(R.id.txtCustomerNameExtend);
        etProjectNameExtend = (TextView) findViewById(R.id.txtProjectNameExtend);
        etDestinationExtend = (TextView) findViewById(R.id.txtDestinationNameExtend);
        txtPurposeExtend = (TextView) findViewById(R.id.txtPurposeExtend);

        etTotalRequest = (TextView) findViewById(R.id.txtTotal);
        etDetailAllowance = (TextView) findViewById(R.id.txtDetailAllowance);
        etTotalAllowance = (TextView) findViewById(R.id.txtTotalAllowance);
        txtTotalMealDesc = (TextView) findViewById(R.id.txtTotalMealDesc);
        etTotalHotel = (TextView) findViewById(R.id.txtTotalHotel);
        etTotalEntertain = (TextView) findViewById(R.id.txtTotalEntertain);
        etTotalTransport = (TextView) findViewById(R.id.txtTotalTransport);
        etOther = (TextView) findViewById(R.id.txtOther);
        txtTotal_ = (TextView) findViewById(R.id.txtTotal_);
        txtPaid_ = (TextView) findViewById(R.id.txtTotalPaid_);
        llAction = (LinearLayout) findViewById(R.id.llAction);
        llAttach = (LinearLayout) findViewById(R.id.llAttach);
        llCancel = (LinearLayout) findViewById(R.id.llCancel);
        llExtend = (LinearLayout) findViewById(R.id.llExtend);
        llDisclaimer = (LinearLayout) findViewById(R.id.llDisclaimer);
        llPenyelesaian = (LinearLayout) findViewById(R.id.llPenyelesaian);
        llWidgetPenyelesaian = (LinearLayout) findViewById(R.id.llWidgetPenyelesaian);

        btnReject = (Button) findViewById(R.id.btnReject);
        btnApprove = (Button) findViewById(R.id.btnApprove);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnDisclaimer = (Button) findViewById(R.id.btnDisclaimer);

        // pageType must be supplied by the caller. LoadClaimData compares it with equals while
        // choosing panels, and a null there ends that block in its catch, leaving panels at their
        // layout defaults.
        seqnoID = this.getIntent().getStringExtra("SeqNo");
        pageType = this.getIntent().getStringExtra("PageType");
        UserID = Data.load(getApplicationContext(), Data.userId);
        // Seeds slot 0 so that get(0) and set(0, …) work before any picture exists. The empty
        // string is the "no attachment" marker tested by the camera and upload handlers.
        photoArray.add("");
        loading = (RelativeLayout) findViewById(R.id.loading);
        rlJustTotal = (RelativeLayout) findViewById(R.id.rlJustTotal);
        rlShowPaid = (RelativeLayout) findViewById(R.id.rlShowPaid);
        // The paid panel starts hidden, and the loading overlay covers the screen until
        // LoadClaimData's onPostExecute hides it on every path.
        rlShowPaid.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // Keeps the soft keyboard closed when the screen opens, because the fields here are
        // read-only text views.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // A camera's Uri survives the screen being recreated while the camera app is open.
        if (savedInstanceState != null) {
            selectedImage = savedInstanceState.getParcelable("selectedImage");
        }

        // The buttons are wired right after this call, so they can be tapped before the load
        // finishes and reimbursement_status is set.
        new LoadClaimData().execute();

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no attachment yet, a tap offers a choice of camera or album. Once slot 0
                // holds an image, a tap opens the full-size preview with its delete button.
                if(photoArray.get(0).equals("")){
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog( DetailBiayaDinasActivity.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");

                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            // Plain action string for the system image-capture intent. The photo
                            // is written to the Uri passed as EXTRA_OUTPUT, not returned in the
                            // result.
                            Intent galleryIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                            File file = getOutputPhotoFile(1);
                            // Without a folder for the picture the camera is not started.
                            if (file == null) {
                                return;
                            }
                            // Stored in the field so that onActivityResult, and a recreated
                            // activity through onSaveInstanceState, can find the file after the
                            // camera returns.
                            selectedImage = Uri.fromFile(file);
                            galleryIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT,selectedImage);
                            startActivityForResult(galleryIntent, 0);
                            // The overlay stays up until onActivityResult or the Picasso target
                            // hides it.
                            loading.setVisibility(View.VISIBLE);
                        }
                    });

                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            // Picks from the external image store. The result Uri is resolved to a
                            // file path in onActivityResult.
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            loading.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    // Decodes the stored base64 back into a bitmap for the zoomable preview.
                    showDialog(0,photoArray.get(0));
                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater li = LayoutInflater.from(context);
                // Inflates a layout holding one text field, used to collect the rejection remarks
                // inside the AlertDialog.
                View mView = li.inflate(R.layout.custom_dialog_input, null);
                //Create AlertDialog
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
                alertDialogBuilderUserInput.setView(mView);
                //Text Field
                final EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.userInputDialog);
                // set dialog message
                alertDialogBuilderUserInput
                        .setCancelable(false)
                        .setPositiveButton("Reject",
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                String remarks = userInputDialogEditText.getText().toString();
                                // Empty remarks only show a message. The input dialog still
                                // closes, and nothing is sent.
                                if(remarks.equals("")){
                                    ViewDialog alert = new ViewDialog();
                                    alert.showDialog( DetailBiayaDinasActivity.this, getString(R.string.remarksEmpty));
                                }else{
                                    // Rejection is routed by status. NEW and PARTIAL_APPROVED go
                                    // to the request endpoint, SETTLEMENT_REQUEST and
                                    // SETTLEMENT_PARTIAL_APPROVED go to the settlement endpoint, and
                                    // any other status sends nothing.
                                    if(reimbursement_status.equals("NEW") || reimbursement_status.equals("PARTIAL_APPROVED")) {
                                        SubmitAction("Reject",remarks);
                                    }else if(reimbursement_status.equals("SETTLEMENT_REQUEST") || reimbursement_status.equals("SETTLEMENT_PARTIAL_APPROVED")){
                                        SubmitActionDisclaimer("Reject",remarks);
                                    }
                                }
                            }
                        }).setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                    }
                                });
                // create alert dialog
                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                // show it
                alertDialogAndroid.show();
            }
        });

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog( DetailBiayaDinasActivity.this, getString(R.string.AskApprove));
                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert2.dialog.dismiss();
                        // Approval is routed by both status and isDetail. A request-stage status
                        // goes through SubmitAction only when no settlement entry was loaded, and
                        // a settlement status goes through SubmitActionDisclaimer only when one
                        // was. For example, SETTLEMENT_REQUEST with isDetail false sends nothing.
                        if((reimbursement_status.equals("NEW") || reimbursement_status.equals("PARTIAL_APPROVED")) && !isDetail) {
                            SubmitAction("Approve","");
                        }else if((reimbursement_status.equals("SETTLEMENT_REQUEST") || reimbursement_status.equals("SETTLEMENT_PARTIAL_APPROVED")) && isDetail) {
                            SubmitActionDisclaimer("Approve","");
                        }
                    }
                });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoadClaimData relabels this button "UPLOAD" for WAITING_DEPOSITSLIP claims, so
                // the label decides whether it uploads the attachment or cancels the claim.
                if(btnCancel.getText().toString().equals("UPLOAD")){
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog( DetailBiayaDinasActivity.this, getString(R.string.AskUpload));
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            // The upload is refused while slot 0 still holds the empty marker.
                            if(photoArray.get(0).equals("")){
                                ViewDialog alert = new ViewDialog();
                                alert.showDialog( DetailBiayaDinasActivity.this, getString(R.string.attachmentEmpty));
                            }else {
                                SubmitUploadAttachement();
                            }
                        }
                    });
                }else{
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog( DetailBiayaDinasActivity.this, getString(R.string.AskCancel));
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert2.dialog.dismiss();
                            // Only NEW goes to the request endpoint and only SETTLEMENT_REQUEST to
                            // the settlement endpoint. Any other status closes the dialog without
                            // a request.
                            if (reimbursement_status.equals("NEW")) {
                                SubmitAction("Cancel", "");
                            }else if (reimbursement_status.equals("SETTLEMENT_REQUEST")) {
                                SubmitActionDisclaimer("Cancel", "");
                            }
                        }
                    });
                }
            }
        });

        btnDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the settlement screen for the same claim, passing its sequence number
                // under a different key, "seq_no".
                Intent i = new Intent(DetailBiayaDinasActivity.this, PengembalianBiayaDinasActivity.class);
                i.putExtra("pageFrom", "detailPengembalian");
                i.putExtra("seq_no", seqnoID);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target Uri across recreation. It is restored in onCreate before any
        // result is delivered.
        outState.putParcelable("selectedImage", selectedImage);
    }

    /**
     * Builds the request-stage payload: user, a fixed 0, sequence number, action, remarks, then a
     * trailing pipe. For example, user "U1", claim "5", Reject with "late" gives
     * "U1|0|5|Reject|late|". A pipe typed in the remarks ends up as an extra field.
     */
    void SubmitAction(String action,String remarks){
        try{
            valueEncrypt = UserID + "|0|" + seqnoID + "|" + action + "|" + remarks + "|";
            new LoadApproveData().execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            btnCamera.setImageResource(R.drawable.camera);
            loading.setVisibility(View.GONE);
            btnCamera.setVisibility(View.VISIBLE);
        }else if(resultCode != 100 && resultCode != Activity.RESULT_CANCELED) {
            String picturePath = "";
            // Camera capture: the file was written to the Uri chosen before launch. Some cameras
            // return a data Intent that carries no Uri.
            if (data == null || data.getData() == null) {
                // Uses the path of the file the camera was told to write to. This relies on
                // selectedImage having been set before launch or restored from the saved state.
                picturePath = selectedImage.getPath();
            } else {
                selectedImage = data.getData();
                // The legacy DATA column holds the file-system path for the picked media-store
                // row, so the picture can be opened as a File.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }

            File myFile = new File(picturePath);
            // Only an existing file is handed on to be decoded and encoded.
            if (myFile.exists()) {
                Log.e("myFile", "ok");
                parsingFile(myFile,picturePath);
            }
        }else{
            loading.setVisibility(View.GONE);
            btnCamera.setVisibility(View.VISIBLE);
        }
    }

    private void parsingFile(File myFile,String picturePath){
        // The sizes are computed only for logging. Nothing is rejected by size.
        double bytes = myFile.length();
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);

        Log.e("bytes",""+bytes);
        Log.e("kilobytes",""+kilobytes);
        Log.e("megabytes",""+megabytes);

        // Picasso decodes the file scaled to 768×1024 and delivers it to the createBitmap target
        // on the main thread. The target is kept in a field because Picasso holds targets by weak
        // reference.
        Picasso.with(DetailBiayaDinasActivity.this).load(myFile).resize(768, 1024).into(createBitmap);
    }

    void SubmitActionDisclaimer(String action,String remarks){
        try{
            // Settlement payload: the second field is totalDiff as Double text. For example, a
            // difference of 150000 with Approve and no remarks gives "U1|150000.0|5|Approve||".
            valueEncrypt = UserID + "|"+this.totalDiff+"|" + seqnoID + "|" + action + "|" + remarks + "|";
            new SubmitPenyelesaian().execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the folder cannot be created (the user is told) or the type is not 1. Names
     * have one-second resolution, so two captures in the same second share a file name.
     */
    private File getOutputPhotoFile(int type) {
        // The folder lives under the shared public Pictures directory, so captured files stay
        // after the app's own data is cleared.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyApplication");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Gagal membuat file foto", Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    private void showDialog(int pos,String image) {
        // A translucent, title-less theme lets the preview fill the screen over the activity.
        final Dialog dialog = new Dialog(DetailBiayaDinasActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_full_image);
        dialog.setCancelable(true);

        byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        imageView.setImageBitmap(bitmap);

        // Attaching PhotoView to the image view adds pinch-zoom and pan to the preview.
        PhotoViewAttacher photoViewAttacher= new PhotoViewAttacher(imageView);
        photoViewAttacher.update();

        Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the slot restores the empty marker, so the next tap on the camera icon
                // offers camera or album again, and the upload check refuses to send.
                photoArray.set(0,"");
                btnCamera.setImageResource(R.drawable.camera);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    void SubmitUploadAttachement(){
        try{
            // Upload payload: action "Upload", empty remarks, and the base64 image as the sixth
            // field, with no trailing pipe after it.
            valueEncrypt = UserID + "|"+this.totalDiff+"|" + seqnoID + "|" + "Upload" + "|" + ""+ "|" + photoArray.get(0);
            new SubmitPenyelesaian().execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    {
        // Assigned in an instance initializer, which runs during construction, so the target
        // exists before onCreate or onActivityResult can call parsingFile.
        createBitmap = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Forces exactly 768×1024 without filtering, even if Picasso's decode kept a
                // different aspect ratio.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 768, 1024, false);
                // JPEG quality 35 keeps the base64 string small enough to send inline in the PUT
                // payload.
                scaled.compress(Bitmap.CompressFormat.JPEG, 35, baos); //bm is the bitmap object

                byte[] b = baos.toByteArray();
                // NO_WRAP keeps the base64 on one line, so no line breaks land inside the
                // pipe-delimited payload.
                photoArray.set(0,Base64.encodeToString(b, Base64.NO_WRAP));

                btnCamera.setImageBitmap(scaled);
                loading.setVisibility(View.GONE);
                btnCamera.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure slot 0 is left as it was, and only the overlay is cleared.
                Log.e("sizeOf Picasso","onBitmapFailed");
                loading.setVisibility(View.GONE);
                btnCamera.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.e("sizeOf Picasso","onPrepareLoad");
            }
        };
    }

    /**
     * Sends settlement actions and the deposit-slip upload. The encrypted valueEncrypt goes as the
     * "Value" parameter of a PUT to the claim endpoint. Success closes the screen, and a failure
     * shows the server message.
     */
    private class SubmitPenyelesaian extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String encc = "";
                try {
                    // If encryption throws a GeneralSecurityException, encc stays empty and the
                    // request is still sent with an empty Value.
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL+"update?method=updateclaimperjalanandinas");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", encc);
                client.Execute(RESTClient.RequestMethod.PUT);
                // Stored in the shared field for onPostExecute. If the call throws first, response
                // keeps its earlier value or null.
                response = client.getResponse();
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try{
                // The reply is a JSON object sent as a quoted string with escaped inner quotes.
                // Unescaping and then dropping the first and last characters turns
                // "{\"Status\":\"true\"}" into {"Status":"true"}. A null response throws here and
                // falls through to the catch.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                // The case-insensitive text compare accepts a JSON boolean true as well as
                // "true"/"True". Success finishes the activity and returns to the list.
                if(Status.equalsIgnoreCase("true")){
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    // Detail is read only on failure. With the "expired" message it supplies the
                    // allowed number of days for the shown text.
                    String Detail = jsonObject.get("Detail").toString();
                    if(Message.equals("expired")){
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(DetailBiayaDinasActivity.this,
                                "Approve request failed, you can only approve within " + Detail +" days after claim requested");
                    }else{
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(DetailBiayaDinasActivity.this,Message);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }
    /**
     * Same send-and-parse flow as SubmitPenyelesaian, but for request-stage approve, reject and
     * cancel, which go to the reimbursement update endpoint.
     */
    private class LoadApproveData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                } catch (GeneralSecurityException e) {
                }
                // Logs the unencrypted payload, including the remarks, to logcat.
                Log.d("LoadApproveData",valueEncrypt);
                RESTClient client = new RESTClient(Data.BASE_URL + "update?method=updatebiayaperjalanandinas");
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
            try{
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);

                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();

                if(Status.equalsIgnoreCase("true")){
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    String Detail = jsonObject.get("Detail").toString();
                    if(Message.equals("expired")){
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(DetailBiayaDinasActivity.this,
                                "Approve request failed, you can only approve within " + Detail +" days after claim requested");
                    }else{
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog( DetailBiayaDinasActivity.this,Message);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the claim by its encrypted sequence number, decrypts the Data field, fills every
     * view, and decides which panels and actions to show. It also sets reimbursement_status,
     * isDetail and totalDiff for the button handlers.
     */
    private class LoadClaimData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only the sequence number is encrypted for the lookup. This also overwrites
                // whatever payload valueEncrypt held.
                valueEncrypt = seqnoID;
                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    // The ciphertext goes into the query string, where a raw "+" would be read as
                    // a space. Only "+" is escaped; any other reserved character is passed
                    // unchanged.
                    encc = encc.replace("+","%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getreimbursementclaimbyseqno&value="+ encc);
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
                    String dataku = jsonObject.get("Data").toString();

                    try {
                        // If decryption throws, dataku keeps the raw Data text and is parsed
                        // as-is.
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {

                    }
                    JSONObject data = new JSONObject(dataku);
                    reimbursement_status = data.get("reimbursement_status").toString();
                    // BusinessTrip and BusinessTripClaim are read as text and parsed into JSON
                    // arrays further down.
                    String dataBussiness = data.get("BusinessTrip").toString();
                    String dataBussinessClaim = data.get("BusinessTripClaim").toString();

                    etEmployeeName.setText(data.get("Fullname") == null ? "" : data.get("Fullname").toString());
                    etNIKReimbursement.setText(data.get("EmployeeNIK") == null ? "" : data.get("EmployeeNIK").toString());

                    String deCreateDate = data.get("strCreateDate") == null ? "" : data.get("strCreateDate").toString();
                    // Reformats the server's yyyy-MM-dd date as dd-MMM-yyyy, with the month
                    // abbreviated in the device locale. An empty string is shown as empty.
                    if(!deCreateDate.equals("")) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date tglClaim = simpleDateFormat.parse(deCreateDate);
                        SimpleDateFormat inputFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
                        deCreateDate = inputFormat2.format(tglClaim);
                    }
                    txt_date.setText(deCreateDate);

                    String deReceiptDate = data.get("strReceiptDate") == null ? "" : data.get("strReceiptDate").toString();
                    if(!deReceiptDate.equals("")) {
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        Date tglReceiptDate = simpleDateFormat2.parse(deReceiptDate);
                        SimpleDateFormat inputFormat3 = new SimpleDateFormat("dd-MMM-yyyy");
                        deReceiptDate = inputFormat3.format(tglReceiptDate);
                    }

                    String claimamount = data.get("amount").toString();
                    String paidamount = data.get("paidAmount").toString();
                    Double amount = Double.parseDouble(claimamount);
                    DecimalFormat formatter = new DecimalFormat("#,###");
                    String kk = formatter.format(amount);
                    Double amountPaid = Double.parseDouble(paidamount);
                    // A formatted result of ".00" is shown as "0.00" instead.
                    String TotalPaid = Data.formatAmount(String.valueOf(amountPaid));
                    if(TotalPaid.equals(".00")){
                        TotalPaid = "0.00";
                    }
                    txtPaid_.setText("IDR "+TotalPaid);

                    etCustomerName.setText(data.get("customerName") == null ? "" : data.get("customerName").toString());
                    etProjectName.setText(data.get("projectName") == null ? "" : data.get("projectName").toString());

                    // The branches run in order and the first match wins. From the request list:
                    // NEW or SETTLEMENT_REQUEST shows only the cancel button, PAID shows paid
                    // totals and the disclaimer button, and WAITING_DEPOSITSLIP shows the
                    // attachment and turns cancel into upload. From the approval list, the four
                    // pending statuses show approve/reject. Every other case is read-only with
                    // paid totals.
                    if ((reimbursement_status.equals("NEW") || reimbursement_status.equals("SETTLEMENT_REQUEST")) && pageType.equals("ListRequestReimbursement")) {
                        llAction.setVisibility(View.GONE);
                        llAttach.setVisibility(View.GONE);
                        llCancel.setVisibility(View.VISIBLE);
                        llDisclaimer.setVisibility(View.GONE);
                    }else if (reimbursement_status.equals("PAID") && pageType.equals("ListRequestReimbursement")) {
                        llAction.setVisibility(View.GONE);
                        llAttach.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                        rlShowPaid.setVisibility(View.VISIBLE);
                        rlJustTotal.setVisibility(View.GONE);
                        llDisclaimer.setVisibility(View.VISIBLE);
                    } else if ((reimbursement_status.equals("NEW") || reimbursement_status.equals("PARTIAL_APPROVED")
                            || reimbursement_status.equals("SETTLEMENT_PARTIAL_APPROVED") || reimbursement_status.equals("SETTLEMENT_REQUEST"))
                            && pageType.equals("ListApprovalReimbursement")) {
                        llAction.setVisibility(View.VISIBLE);
                        llAttach.setVisibility(View.GONE);
                        llDisclaimer.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                    }else if (reimbursement_status.equals("WAITING_DEPOSITSLIP") && pageType.equals("ListRequestReimbursement")) {
                        llAction.setVisibility(View.GONE);
                        llAttach.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.VISIBLE);
                        llDisclaimer.setVisibility(View.GONE);
                        rlShowPaid.setVisibility(View.VISIBLE);
                        rlJustTotal.setVisibility(View.GONE);
                        btnCancel.setText("UPLOAD");
                    } else {
                        llAction.setVisibility(View.GONE);
                        llAttach.setVisibility(View.GONE);
                        llDisclaimer.setVisibility(View.GONE);
                        rlShowPaid.setVisibility(View.VISIBLE);
                        rlJustTotal.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                    }

                    String note = data.get("approval_remarks") == null ? "" : data.get("approval_remarks").toString();
                    if(note.equals("null")){

                    }else{

                    }

                    JSONArray structure = new JSONArray(dataBussiness);
                    // Only the first element of the trip array is shown.
                    JSONObject data1 = (JSONObject) structure.get(0);

                    etCurrency.setText(data1.get("Currency") == null ? "IDR" : data1.get("Currency").toString());
                    String currency_ = "";
                    // IDR gets the "Rp " prefix. Any other currency code gets "$ ".
                    if(etCurrency.getText().toString().equalsIgnoreCase("IDR")){
                        currency_ = "Rp ";
                    }else{
                        currency_ = "$ ";
                    }

                    // isNull is true for a missing key or JSON null, and both become 0 before
                    // formatting.
                    Double valueExchangeRate = (data1.isNull("ExchangeRate") ? 0 : Double.parseDouble(data1.get("ExchangeRate").toString()));
                    Double valueTotalRequest = (data1.isNull("TotalRequest") ? 0 : Double.parseDouble(data1.get("TotalRequest").toString()));
                    Double valueTotalAll = (data1.isNull("PocketMoney") ? 0 : Double.parseDouble(data1.get("PocketMoney").toString()));
                    Double valueTotalUangMakan = (data1.isNull("MealAllowance") ? 0 : Double.parseDouble(data1.get("MealAllowance").toString()));
                    String  valueTotalMealDesc = data1.get("MealDescription") == null ? "" : data1.get("MealDescription").toString();
                    Double valueTotalUangEntertain = (data1.isNull("EntertainmentAllowance") ? 0 : Double.parseDouble(data1.get("EntertainmentAllowance").toString()));
                    Double valueTotalTransport = (data1.isNull("TransportAllowance") ? 0 : Double.parseDouble(data1.get("TransportAllowance").toString()));
                    Double valueTotalHotel = (data1.isNull("HotelAllowance") ? 0 : Double.parseDouble(data1.get("HotelAllowance").toString()));
                    String valueAssessment = data1.get("Assessment").equals(null) ? "-" : data1.get("Assessment").toString();
                    etAssessment.setText(valueAssessment);
                    Double valueTotalOther = (data1.isNull("Others") ? 0 : Double.parseDouble(data1.get("Others").toString()));

                    String ExchangeRate = Data.formatAmount(String.valueOf(valueExchangeRate));
                    txtExchangeRate.setText(currency_+ExchangeRate);
                    String TotalUangMakan = Data.formatAmount(String.valueOf(valueTotalUangMakan));
                    etTotalUangMakan.setText(currency_+TotalUangMakan);
                    String TotalRequest = Data.formatAmount(String.valueOf(valueTotalRequest));
                    etTotalRequest.setText(currency_+TotalRequest);
                    txtTotal_.setText(currency_+TotalRequest);
                    String TotalAll = Data.formatAmount(String.valueOf(valueTotalAll));
                    etTotalAllowance.setText(currency_+TotalAll);
                    String TotalTransport = Data.formatAmount(String.valueOf(valueTotalTransport));
                    etTotalTransport.setText(currency_+TotalTransport);
                    String TotalHotel = Data.formatAmount(String.valueOf(valueTotalHotel));
                    etTotalHotel.setText(currency_+TotalHotel);
                    String TotalOther = Data.formatAmount(String.valueOf(valueTotalOther));
                    etOther.setText(currency_+TotalOther);
                    String TotalUangEntertain = Data.formatAmount(String.valueOf(valueTotalUangEntertain));
                    etTotalEntertain.setText(currency_+TotalUangEntertain);
                    txtTotalPaid.setText(currency_+TotalPaid);
                    etDestination.setText(data1.get("Destination") == null ? "-" : data1.get("Destination").toString());
                    etDescription.setText(data1.get("Description") == null ? "-" : data1.get("Description").toString());
                    // The allowance rate gets a per-night suffix and the meal rate below a per-day
                    // suffix, both after the currency prefix.
                    etDetailAllowance.setText(data1.get("AllowanceDescription") == null ? "-" : currency_+data1.get("AllowanceDescription").toString()+" / MALAM");
                    txtTotalMealDesc.setText(data1.get("MealDescription") == null ? "-" : currency_+data1.get("MealDescription").toString()+" / HARI");
                    txtPurpose.setText(data1.get("Purpose") == null ? "-" : data1.get("Purpose").toString());

                    String startDateString = data1.get("StartDate").toString();
                    String endDateString = data1.get("EndDate").toString();
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    Date startDate = simpleDateFormat2.parse(startDateString);
                    SimpleDateFormat inputFormat3 = new SimpleDateFormat("dd-MMM-yyyy");
                    startDateString = inputFormat3.format(startDate);
                    etStartDate.setText(startDateString);

                    Date endDate = simpleDateFormat2.parse(endDateString);
                    endDateString = inputFormat3.format(endDate);
                    etEndDate.setText(endDateString);

                    /*start set total days*/
                    long bedahari = Math.abs(endDate.getTime() - startDate.getTime());
                    // toDays truncates the absolute millisecond gap, and the count is inclusive.
                    // For example, start and end on the same day give 0 + 1 = 1, and three days
                    // apart give 4. Because of abs, swapped dates give the same count.
                    long dateDiff = TimeUnit.MILLISECONDS.toDays(bedahari);
                    etTotalDays.setText(String.valueOf(dateDiff + 1));
                    /*end set total days*/

                    /*start set detail penyelesaian*/
                    JSONArray structureClaim = new JSONArray(dataBussinessClaim);
                    // A non-empty claim array means a settlement has been filed. Only its first
                    // element is read, and isDetail is set so that approval goes to the settlement
                    // endpoint.
                    if(structureClaim.length() != 0) {

                        isDetail = true;
                        JSONObject data_claim = (JSONObject) structureClaim.get(0);

                        // Kept in the field because SubmitActionDisclaimer and
                        // SubmitUploadAttachement send it as the payload's second field.
                        totalDiff = data_claim.isNull("Difference") ? 0 : Double.valueOf(data_claim.get("Difference").toString());
                        Double totalClaim = data_claim.isNull("TotalClaim") ? 0 : Double.valueOf(data_claim.get("TotalClaim").toString());

                        String total_diff = Data.formatAmount(String.valueOf(totalDiff));
                        String total_claim = Data.formatAmount(String.valueOf(totalClaim));
                        String photo = data_claim.get("Photo") == null ? "" : data_claim.get("Photo").toString();

                        txtTotalDiff.setText(currency_ + total_diff);
                        txtTotalDisclaimer.setText(currency_ + total_claim);

                        // When the settlement changed the trip, the extension panel shows the
                        // claim's own dates, customer, project, purpose, day count and
                        // destination.
                        if(data_claim.getBoolean("FlagUpdate") == true){
                            llExtend.setVisibility(View.VISIBLE);
                            String startDateString1 = data_claim.get("StartDate").toString();
                            String endDateString1 = data_claim.get("EndDate").toString();

                            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
                            Date startDate1 = simpleDateFormat3.parse(startDateString1);
                            SimpleDateFormat inputFormat4 = new SimpleDateFormat("dd-MMM-yyyy");
                            startDateString1 = inputFormat4.format(startDate1);
                            etStartDateExtend.setText(startDateString1);

                            Date endDate1 = simpleDateFormat3.parse(endDateString1);
                            endDateString1 = inputFormat4.format(endDate1);
                            etEndDateExtend.setText(endDateString1);

                            etCustomerNameExtend.setText(data_claim.get("CustomerName") == null ? "" : data_claim.get("CustomerName").toString());
                            etProjectNameExtend.setText(data_claim.get("ProjectName") == null ? "" : data_claim.get("ProjectName").toString());
                            txtPurposeExtend.setText(data_claim.get("Purpose") == null ? "" : data_claim.get("Purpose").toString());
                            etTotalDaysExtend.setText(data_claim.get("TotalDays").toString());
                            etDestinationExtend.setText(data_claim.get("Destination") == null ? "-" : data_claim.get("Destination").toString());
                        }

                        // A JSON null Photo turns into the text "null" and leaves the picker as it
                        // is. A real photo shows the attachment panel and replaces the camera
                        // icon's listener with a full-image viewer, so the picker is no longer
                        // reachable.
                        if (!photo.equals("null")) {
                            llAttach.setVisibility(View.VISIBLE);

                            byte[] decodedString = Base64.decode(photo, Base64.DEFAULT);
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            btnCamera.setImageBitmap(bitmap);

                            btnCamera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Contents.showFullImage(DetailBiayaDinasActivity.this, photo);
                                }
                            });
                        }

                        String data_claim_detail = data_claim.get("BusinessTripClaimDetail").toString();
                        JSONArray structureClaimDetail = new JSONArray(data_claim_detail);

                        llPenyelesaian.setVisibility(View.VISIBLE);
                        // Each settlement line inflates one widget_penyelesaian row and appends it
                        // to llWidgetPenyelesaian in the server's order.
                        for (int i = 0; i < structureClaimDetail.length(); i++) {
                            JSONObject data_detail = (JSONObject) structureClaimDetail.get(i);

                            LinearLayout layout = null;
                            LayoutInflater inflater = LayoutInflater.from(DetailBiayaDinasActivity.this);
                            layout = (LinearLayout) inflater.inflate(R.layout.widget_penyelesaian, null);

                            TextView txtDate = (TextView) layout.findViewById(R.id.txtDate);
                            TextView txtCurrency = (TextView) layout.findViewById(R.id.txtCurrency);
                            TextView txtExchange = (TextView) layout.findViewById(R.id.txtExchangeRate);
                            TextView txtAmount = (TextView) layout.findViewById(R.id.txtAmount);
                            TextView txtValue = (TextView) layout.findViewById(R.id.txtTotal);
                            TextView txtDescription = (TextView) layout.findViewById(R.id.txtDescription);
                            TextView txtCostCategory = (TextView) layout.findViewById(R.id.txtCostCategory);
                            ImageView img = (ImageView) layout.findViewById(R.id.img);

                            String date = data_detail.get("TripDate")==null ? "-" : data_detail.get("TripDate").toString();
                            String currency = data_detail.get("Currency") ==null ? "-" : data_detail.get("Currency").toString();
                            String costCategory = data_detail.get("CostCode")==null ? "-" : data_detail.get("CostCode").toString();
                            String description = data_detail.get("DetailType")==null ? "-" : data_detail.get("DetailType").toString();
                            double exchange = data_detail.isNull("ExchangeRate") ? 0 : Double.valueOf(data_detail.get("ExchangeRate").toString());
                            double amount_detail = data_detail.isNull("Amount") ? 0 : Double.valueOf(data_detail.get("Amount").toString());
                            double total = data_detail.isNull("Total") ? 0 : Double.valueOf(data_detail.get("Total").toString());
                            // An empty Photo leaves the row's image view as inflated, with no
                            // click handler.
                            String photos =  data_detail.get("Photo")==null ? "-" : data_detail.get("Photo").toString();

                            DecimalFormat formatters = new DecimalFormat("#,###");
                            String exchangeFormatted = Data.formatAmount(String.valueOf(exchange));
                            String amount_detailFormatted = Data.formatAmount(String.valueOf(amount_detail));
                            String totalFormatted = Data.formatAmount(String.valueOf(total));

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // The trip date must be yyyy-MM-dd. A parse failure here jumps to the
                            // outer catch and leaves the rest of the screen unfilled.
                            Date tglClaim = simpleDateFormat.parse(date);
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                            date = inputFormat.format(tglClaim);

                            txtDate.setText(date);
                            txtCurrency.setText(currency);
                            txtCostCategory.setText(costCategory);
                            // The exchange rate is labelled with the row's currency, while amount
                            // and total always get the "Rp. " prefix.
                            txtExchange.setText(currency + " " + exchangeFormatted);
                            txtAmount.setText("Rp. " + amount_detailFormatted);
                            txtValue.setText("Rp. " + totalFormatted);
                            txtDescription.setText(description);
                            if (!photos.equals("")) {
                                byte[] decodedString = Base64.decode(photos, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                img.setImageBitmap(bitmap);
                                img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Contents.showFullImage(DetailBiayaDinasActivity.this, photos);
                                    }
                                });
                            }
                            llWidgetPenyelesaian.addView(layout);
                        }
                    }else{
                        // With no settlement, the settlement section stays hidden and approval is
                        // routed to the request endpoint.
                        isDetail = false;
                        llPenyelesaian.setVisibility(View.GONE);
                    }
                    loading.setVisibility(View.GONE);
                } else {
                    loading.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The overlay is hidden on success, on a false Status and on any exception, so the
                // screen never stays blocked after the load.
                loading.setVisibility(View.GONE);
            }
        }
    }
}
