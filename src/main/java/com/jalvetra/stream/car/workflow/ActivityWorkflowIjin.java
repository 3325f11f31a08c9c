/*
 * Runs a form that files a permit request: the user chooses one official type from a spinner
 * loaded from the server or one checkbox category, a date range, times when shown, remarks and up
 * to five photos, and SubmitData posts them as one encrypted pipe-joined string. LoadTipeIjin
 * fills the spinner and parallel code and limit lists indexed by spinner position. Once both dates
 * hold text a day-count task runs, and cbDatangTerlambat or cbPulangLebihDahulu also pull a time
 * from the absence list. Photos pass from the camera or gallery through Picasso into photoArray as
 * Base64 JPEG. The shared counter count and the spinner position decide which category may be
 * checked.
 */
package com.jalvetra.stream.car.workflow;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.more.ActivityMore;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityWorkflowIjin extends AppCompatActivity {

    /**
     * Its text is sent as the customer field of the submit payload, right after the remarks,
     * whichever category or type is chosen.
     */
    AutoCompleteTextView etCustomerOther;
    /**
     * Shared string state: the response fields hold raw server replies, IzinFrom and IzinTo hold
     * the yyyy-MM-dd dates the count and absence tasks send, strIjinFrom, strIjinTo and
     * strGantiOff are filled by FormatDateIjin for the payload, etType names the field the next
     * picker result goes to, and msgError carries the last validation message to whichever caller
     * shows it.
     */
    String response,responseCustomer,responseTotalIzin,UserID,DirectSuperiorID,IzinFrom,IzinTo,etType,ValueEncryt,codeForm,tipeIjin,strIjinFrom, strIjinTo, strGantiOff,msgError,responseTipeIjin;
    Spinner spTipeCuti,spWaktuCuti,spCustomer,spTipeIjin;
    ImageView ivAttachment1,ivAttachment2,ivAttachment3,ivAttachment4,ivAttachment5;
    /**
     * Number of category checkboxes accepted so far. Each box listener accepts a new check only
     * while this is below 1, adds one when it does, and subtracts one when its box is unchecked
     * while the spinner is at position 0.
     */
    Integer count = 0;
    Button btnSubmit;
    EditText etRemarks,etIjinDateFrom,etIjinDateTo,etIjinTimeFrom,etIjinTimeTo,etGantiOff,etTotalDays;
    CheckBox cbGantiOff,cbTravelExpense,cbAbsenMasuk,cbAbsenKeluar,cbDatangTerlambat,cbPulangLebihDahulu,cbIjinKeluarKantor,cbTidakHadir,cbTidakHadir1,cbWfh;
    TextView tvGantiOff,tvCustomer,txtLimit,tvJumlahHari;
    /**
     * Filled from the extras of a request-code-100 result; photoNo names the slot, photo1 to
     * photo5, that the result clears.
     */
    String photoFromDetail = "",photoNo;
    /**
     * Request code for the gallery pick; the camera is started with request code 0.
     * onActivityResult branches on the result code, not on these request codes, for both.
     */
    final int RESULT_LOAD_IMAGE = 1;
    /**
     * Camera output Uri, or the gallery Uri once a pick returns; onActivityResult falls back on
     * its path when the result carries no data Uri.
     */
    Uri selectedImage = null;
    /**
     * Last picked image file, kept so onBitmapFailed can reload the same file with a resize.
     */
    File myFile;
    boolean param = false;
    /**
     * Both picker listeners write into the shared calendar field, so each picker opens on the last
     * date or time chosen in either picker.
     */
    DatePickerDialog.OnDateSetListener date;
    TimePickerDialog.OnTimeSetListener time;
    Calendar calendar;
    RelativeLayout loading,no_data;
    LinearLayout rlCustomer,rlAttachmentWorkflowInput,llTime;
    /**
     * Slot key photo1 to photo5, set when the camera or gallery is started and read by
     * createBitmap's switch once the image loads, which happens later, so setting it just after
     * startActivityForResult is early enough.
     */
    String photoTemp;
    /**
     * Value of the jumlahHari field from the last count reply, kept as text; checkTotalDays parses
     * it.
     */
    private String jumlahHari;
    /**
     * Inclusive day span set by checkMinimSick and then rewritten by checkTotalDays into the
     * number shown in etTotalDays.
     */
    double dateDiff=0;
    /**
     * Five Base64 JPEG slots: an empty string marks a slot never filled and "+" marks the first
     * free slot after a delete. onCreate sets every slot to an empty string before any click
     * handler can call equals on it.
     */
    String[] photoArray = new String[5];
    /** Whether the file being loaded has already been retried with a resize. */
    boolean resizeTried = false;
    /**
     * Picasso target for each picked image. It scales the bitmap, compresses it, stores it
     * Base64-encoded in the slot named by photoTemp, shows it, and reveals the next attachment
     * view, so slots fill in order from 1 to 5. Being a field, it outlives the load call that
     * hands it to Picasso.
     */
    private Target createBitmap = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Logs the size of the bitmap Picasso delivered, before scaling, in whole kilobytes;
            // sizeOf's result is divided by 1024 with integer division.
            Log.e("sizeOf Picasso", sizeOf(bitmap)/1024+" kb");

            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            // Always scales to exactly 768 by 1024 without keeping the aspect ratio, so a 4000 by
            // 3000 landscape photo comes out stretched into portrait shape; false turns off
            // filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, 768, 1024, false);
            // JPEG at quality 35 out of 100; the compressed bytes, not the bitmap, are what get
            // Base64-encoded and later sent with the request.
            bitmap.compress(Bitmap.CompressFormat.JPEG,35, baos);

            byte[] imageBytes=baos.toByteArray();
            // An unknown key falls to default and stores nothing. NO_WRAP keeps the Base64 text on
            // one line, so no line breaks end up inside the pipe-joined payload.
            switch (photoTemp){
                case "photo1":
                    photoArray[0] = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    ivAttachment1.setImageBitmap(bitmap);
                    // Each slot but the fifth reveals the next attachment view, which stays
                    // invisible from Behavior until then.
                    ivAttachment2.setVisibility(View.VISIBLE);
                    break;
                case "photo2":
                    photoArray[1] = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    ivAttachment2.setImageBitmap(bitmap);
                    ivAttachment3.setVisibility(View.VISIBLE);
                    break;
                case "photo3":
                    photoArray[2] = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    ivAttachment3.setImageBitmap(bitmap);
                    ivAttachment4.setVisibility(View.VISIBLE);
                    break;
                case "photo4":
                    photoArray[3] = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    ivAttachment4.setImageBitmap(bitmap);
                    ivAttachment5.setVisibility(View.VISIBLE);
                    break;
                case "photo5":
                    photoArray[4] = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    ivAttachment5.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("sizeOf Picasso", "onBitmapFailed" );
            // Retries the same file once with a resize to 768x1024 and delivers into this same
            // Target. A file that fails that too is left unloaded.
            if (!resizeTried) {
                resizeTried = true;
                Picasso.with(ActivityWorkflowIjin.this).load(myFile).resize(768, 1024).into(createBitmap);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e("sizeOf Picasso", "onPrepareLoad" );
        }
    };
    List<String> tipeijinList,codeIjinList,limitIjinList,customerList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_ijin);


        // REQUIRE CUSTOM TOOL BAR
        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "FORM IZIN", false);

        // Installs a VM policy built with no detections, replacing the platform default; that lets
        // the file Uri from Uri.fromFile be handed to the camera app without a
        // FileUriExposedException on releases that enforce it. The detect call runs after build,
        // so it changes only the builder, not the installed policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // One shared Toast, kept in a static field of ActivityMore, carries every message on this
        // screen; setText and show on the same instance replace the text on screen instead of
        // queueing new toasts.
        ActivityMore.toast = Toast.makeText(this, "message", Toast.LENGTH_SHORT);
        loading = (RelativeLayout)findViewById(R.id.loading);
        no_data = (RelativeLayout)findViewById(R.id.no_data);


        final TextView txt_date = (TextView)findViewById(R.id.txt_date);
        txt_date.setText(Data.getCurentDate());
        txt_date.setVisibility(View.INVISIBLE);
        // UserID and DirectSuperiorID become the first two fields of the submit payload; UserID is
        // also sent in the absence query.
        UserID = Data.load(getApplicationContext(),Data.userId);
        DirectSuperiorID = Data.load(getApplicationContext(),Data.DirectSuperiorID);
        // Slots must be non-null strings before the attachment click handlers and updateImageList
        // call equals on them.
        photoArray[0]="";
        photoArray[1]="";
        photoArray[2]="";
        photoArray[3]="";
        photoArray[4]="";

        spTipeIjin = (Spinner)findViewById(R.id.spTipeIjin);
        etRemarks = (EditText)findViewById(R.id.etRemarks);
        etIjinDateFrom = (EditText)findViewById(R.id.etIjinFrom);
        etIjinDateTo = (EditText)findViewById(R.id.etIjinTo);
        etIjinTimeFrom = (EditText)findViewById(R.id.etIjinTimeFrom);
        etIjinTimeTo = (EditText)findViewById(R.id.etIjinTimeTo);
        etGantiOff = (EditText)findViewById(R.id.etGantiOff);
        tvGantiOff = (TextView)findViewById(R.id.tvGantiOff);
        tvCustomer = (TextView)findViewById(R.id.tvCustomer);
        txtLimit = (TextView)findViewById(R.id.limit);
        tvJumlahHari = (TextView)findViewById(R.id.tvJumlahHari);
        etTotalDays = (EditText)findViewById(R.id.etTotalDays);
        etCustomerOther = (AutoCompleteTextView)findViewById(R.id.etCustomerOther);
        btnSubmit = (Button)findViewById(R.id.btnSubmitWorkflow);



        // The date and time fields take no typing: removing key listeners and focus makes a tap
        // reach the click listeners further down, which open the pickers. etGantiOff is also
        // hidden here.
        etIjinDateFrom.setInputType(InputType.TYPE_NULL);
        etIjinDateTo.setInputType(InputType.TYPE_NULL);
        etIjinTimeFrom.setInputType(InputType.TYPE_NULL);
        etIjinTimeTo.setInputType(InputType.TYPE_NULL);
        etGantiOff.setKeyListener(null);
        etGantiOff.setFocusable(false);
        etGantiOff.setVisibility(View.GONE);
        tvGantiOff.setVisibility(View.GONE);
        etIjinTimeFrom.setKeyListener(null);
        etIjinTimeFrom.setFocusable(false);
        etIjinTimeTo.setKeyListener(null);
        etIjinTimeTo.setFocusable(false);
        etIjinTimeFrom.setInputType(InputType.TYPE_NULL);
        etIjinTimeTo.setInputType(InputType.TYPE_NULL);
        etIjinDateFrom.setKeyListener(null);
        etIjinDateFrom.setFocusable(false);
        etIjinDateTo.setKeyListener(null);
        etIjinDateTo.setFocusable(false);

        spTipeCuti = (Spinner)findViewById(R.id.spTipeCuti);
        spWaktuCuti = (Spinner)findViewById(R.id.spWaktuCuti);
        spCustomer = (Spinner)findViewById(R.id.spCustomer);
        ivAttachment1 = (ImageView)findViewById(R.id.ivAttachment1R);
        ivAttachment2 = (ImageView)findViewById(R.id.ivAttachment2R);
        ivAttachment3 = (ImageView)findViewById(R.id.ivAttachment3R);
        ivAttachment4 = (ImageView)findViewById(R.id.ivAttachment4R);
        ivAttachment5 = (ImageView)findViewById(R.id.ivAttachment5R);

        // Slot 1: an empty or "+" slot opens the camera-or-album chooser; a filled slot opens the
        // full-screen preview, whose delete button compacts the slots. Slots 2 to 5 repeat this
        // with their own index and key.
        ivAttachment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoArray[0].equals("") || photoArray[0].equals("+")) {
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowIjin.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // A null file means the Pictures subfolder could not be made;
                            // returning here skips the camera launch, and getOutputPhotoFile has
                            // already told the user.
                            File photoFile = getOutputPhotoFile(1);
                            if (photoFile == null) {
                                return;
                            }
                            // Kept in the field because onActivityResult reads the file path from
                            // it when the camera result carries no data Uri.
                            selectedImage = Uri.fromFile(photoFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            // With EXTRA_OUTPUT set, the camera app writes the full-size image
                            // into that file instead of returning it in the result.
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo1";
                        }

                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            // ACTION_PICK on the external images table returns a content Uri,
                            // which onActivityResult resolves to a file path through the
                            // MediaStore DATA column.
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo1";
                        }

                    });
                }else{

                    // This is the two-argument showDialog declared below, not the Activity method
                    // of the same name; it previews the slot's Base64 image.
                    showDialog(0, photoArray[0]);
                }
            }
        });


        // Slot 2, same flow as slot 1 with index 1 and key photo2.
        ivAttachment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (photoArray[1].equals("")||photoArray[1].equals("+")){
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowIjin.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Every slot asks for type 1, the only type for which
                            // getOutputPhotoFile returns a file.
                            File photoFile = getOutputPhotoFile(1);
                            if (photoFile == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(photoFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo2";
                        }

                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo2";
                        }

                    });
                }else{
                    showDialog(1, photoArray[1]);
                }
            }
        });


        // Slot 3, same flow with index 2 and key photo3.
        ivAttachment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (photoArray[2].equals("")||photoArray[2].equals("+")){
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowIjin.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File photoFile = getOutputPhotoFile(1);
                            if (photoFile == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(photoFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo3";
                        }

                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo3";
                        }

                    });
                }else{
                    showDialog(2, photoArray[2]);
                }
            }
        });


        // Slot 4, same flow with index 3 and key photo4.
        ivAttachment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (photoArray[3].equals("")||photoArray[3].equals("+")){
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowIjin.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File photoFile = getOutputPhotoFile(1);
                            if (photoFile == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(photoFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo4";
                        }

                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo4";
                        }

                    });
                }else{
                    showDialog(3, photoArray[3]);
                }
            }
        });


        // Slot 5, same flow with index 4 and key photo5; a fifth photo reveals no further slot.
        ivAttachment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (photoArray[4].equals("")||photoArray[4].equals("+")){
                    final ViewDialog2 alert2 = new ViewDialog2();
                    alert2.showDialog(ActivityWorkflowIjin.this, getString(R.string.PilihanKamera));
                    alert2.dialogPositive.setText("Kamera");
                    alert2.dialogNegative.setText("Album");
                    alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File photoFile = getOutputPhotoFile(1);
                            if (photoFile == null) {
                                return;
                            }
                            selectedImage = Uri.fromFile(photoFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                            startActivityForResult(cameraIntent, 0);
                            photoTemp = "photo5";
                        }

                    });
                    alert2.dialogNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert2.dialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                            photoTemp = "photo5";
                        }

                    });
                }else{
                    showDialog(4, photoArray[4]);
                }
            }
        });

        // Submitting takes a confirmation first; only the positive button gets a listener here,
        // and SubmitData runs after that dialog is dismissed.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewDialog2 alert2 = new ViewDialog2();
                alert2.showDialog(ActivityWorkflowIjin.this, getString(R.string.Konfirmasi));
                alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alert2.dialog.dismiss();
                        SubmitData();

                    }
                });
            }
        });


        cbIjinKeluarKantor = (CheckBox)findViewById(R.id.cbIjinKeluar);
        cbWfh = (CheckBox)findViewById(R.id.cbWfh);

        cbIjinKeluarKantor.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checkboxes are only accepted while no official type is picked in the spinner
                // (position 0). Reverting a box here does not call this listener again, because
                // CompoundButton skips its listeners while it is still notifying them, so count
                // is not touched.
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            count++;
                        } else {
                            cbIjinKeluarKantor.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin");
                            ActivityMore.toast.show();
                        }
                        rlCustomer.setVisibility(View.VISIBLE);
                    } else {
                        // Unchecking re-enables the spinner, which onItemSelected disables
                        // whenever a selection is made while any box is checked, and hides the
                        // customer row again.
                        count--;
                        spTipeIjin.setEnabled(true);
                        rlCustomer.setVisibility(View.GONE);
                    }
                }  else {
                    // With an official type chosen, any check is reverted and count is left as it
                    // was.
                    cbIjinKeluarKantor.setChecked(false);
                    ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin");
                    ActivityMore.toast.show();
                }
            }
        });

        // cbWfh hides the time row and shows the attachment row; SubmitData then sends it as WFH
        // with fixed times 08:00 and 17:00 and the isSick flag set.
        cbWfh.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            llTime.setVisibility(View.GONE);
                            count++;
                            rlAttachmentWorkflowInput.setVisibility(View.VISIBLE);
                        } else {
                            cbWfh.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe");
                            ActivityMore.toast.show();
                        }
                    } else {
                        llTime.setVisibility(View.VISIBLE);
                        spTipeIjin.setEnabled(true);
                        rlAttachmentWorkflowInput.setVisibility(View.GONE);
                        count--;
                    }
                } else {
                    cbWfh.setChecked(false);
                    ActivityMore.toast.setText("Kamu telah memilih izin resmi");
                    ActivityMore.toast.show();
                }
            }
        });
        cbTidakHadir = (CheckBox)findViewById(R.id.cbTidakHadir);
        cbTidakHadir1 = (CheckBox)findViewById(R.id.cbTidakHadir1);

        // cbTidakHadir behaves like cbWfh in the form, and SubmitData sends it as SD with isSick
        // set and 00:00 for both times because the time row is hidden.
        cbTidakHadir.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            llTime.setVisibility(View.GONE);
                            count++;
                            rlAttachmentWorkflowInput.setVisibility(View.VISIBLE);
                        } else {
                            cbTidakHadir.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe");
                            ActivityMore.toast.show();
                        }
                    } else {
                        llTime.setVisibility(View.VISIBLE);
                        spTipeIjin.setEnabled(true);
                        rlAttachmentWorkflowInput.setVisibility(View.GONE);
                        count--;
                    }
                } else {
                    cbTidakHadir.setChecked(false);
                    ActivityMore.toast.setText("Kamu telah memilih izin resmi");
                    ActivityMore.toast.show();
                }
            }
        });


        // cbTidakHadir1 hides both the time row and the attachment row; SubmitData sends it as TSD
        // with isSick set.
        cbTidakHadir1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            llTime.setVisibility(View.GONE);
                            rlAttachmentWorkflowInput.setVisibility(View.GONE);
                            count++;
                        } else {
                            cbTidakHadir1.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe");
                            ActivityMore.toast.show();
                            rlAttachmentWorkflowInput.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llTime.setVisibility(View.VISIBLE);
                        rlAttachmentWorkflowInput.setVisibility(View.GONE);
                        spTipeIjin.setEnabled(true);
                        count--;
                    }
                } else {
                    cbTidakHadir1.setChecked(false);
                    rlAttachmentWorkflowInput.setVisibility(View.GONE);
                    ActivityMore.toast.setText("Kamu telah memilih izin resmi");
                    ActivityMore.toast.show();
                }
            }
        });
        cbGantiOff = (CheckBox)findViewById(R.id.cbGantiOff);
        cbTravelExpense = (CheckBox)findViewById(R.id.cbTravelExpense);

        // cbGantiOff hides the time row, so the request goes out with 00:00 times; unchecking also
        // disables etGantiOff.
        cbGantiOff.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            count++;
                           llTime.setVisibility(View.GONE);

                        } else {
                            cbGantiOff.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe");
                            ActivityMore.toast.show();
                           }
                    } else {
                        count--;
                        spTipeIjin.setEnabled(true);
                        etGantiOff.setEnabled(false);
                        llTime.setVisibility(View.VISIBLE);
                    }
                } else {
                    cbGantiOff.setChecked(false);
                    ActivityMore.toast.setText("Kamu telah memilih izin resmi");
                    ActivityMore.toast.show();
                }
            }
        });

        // cbTravelExpense hides the time row; in SubmitData it appears only in the check that some
        // category or type is chosen.
        cbTravelExpense.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            count++;
                            llTime.setVisibility(View.GONE);

                        } else {
                            cbTravelExpense.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe");
                            ActivityMore.toast.show();
                        }
                    } else {
                        count--;
                        spTipeIjin.setEnabled(true);
                        llTime.setVisibility(View.VISIBLE);
                    }
                } else {
                    cbTravelExpense.setChecked(false);
                    ActivityMore.toast.setText("Kamu telah memilih izin resmi");
                    ActivityMore.toast.show();
                }
            }
        });



        // cbAbsenMasuk fixes the start time to 08:00 and locks it. The setText fires the
        // start-time watcher: with the end time still empty, ValidationTime cannot parse it and
        // returns true, so 08:00 stays.
        cbAbsenMasuk = (CheckBox) findViewById(R.id.cbTdkAbsenMasuk);
        cbAbsenMasuk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            etIjinTimeFrom.setText("08:00");
                            etIjinTimeFrom.setEnabled(false);
                            count++;
                        } else {
                            cbAbsenMasuk.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin ");
                            ActivityMore.toast.show();
                        }
                    } else {
                        // Clearing the text also fires the watcher, which skips validation for an
                        // empty start time.
                        etIjinTimeFrom.setText("");
                        etIjinTimeFrom.setEnabled(true);
                        count--;
                        rlCustomer.setVisibility(View.GONE);
                        spTipeIjin.setEnabled(true);
                    }
                } else {
                    cbAbsenMasuk.setChecked(false);
                    ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin");
                    ActivityMore.toast.show();
                }
            }
        });

        // cbAbsenKeluar fixes the end time to 17:00 and locks it. If the start time is already
        // 18:00, ValidationTime compares 1700 with 1800, returns false, and the end-time watcher
        // shows msgError and clears the field again.
        cbAbsenKeluar = (CheckBox) findViewById(R.id.cbTdkAbsenKeluar);
        cbAbsenKeluar.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            etIjinTimeTo.setText("17:00");
                            etIjinTimeTo.setEnabled(false);
                            count++;
                        } else {
                            cbAbsenKeluar.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin");
                            ActivityMore.toast.show();
                        }
                    } else {
                        count--;
                        etIjinTimeTo.setText("");
                        etIjinTimeTo.setEnabled(true);
                        rlCustomer.setVisibility(View.GONE);
                        spTipeIjin.setEnabled(true);
                    }
                } else {
                    cbAbsenKeluar.setChecked(false);
                    ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin");
                    ActivityMore.toast.show();
                }
            }
        });



        // cbDatangTerlambat locks the end date and end time. UpdateDateEditText then copies a
        // picked date into both date fields, and handleAbsenceCheck fills the end time from the
        // time-in of the absence record.
        cbDatangTerlambat = (CheckBox) findViewById(R.id.cbDtgTerlambat);
        cbDatangTerlambat.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            count++;
                            etIjinDateTo.setEnabled(false);
                            etIjinTimeTo.setEnabled(false);

                        } else {
                            etIjinDateTo.setEnabled(true);
                            etIjinTimeTo.setEnabled(true);
                            cbDatangTerlambat.setChecked(false);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin");
                            ActivityMore.toast.show();

                        }
                    } else {
                        spTipeIjin.setEnabled(true);
                        count--;
                        etIjinTimeTo.setEnabled(true);
                        etIjinDateFrom.setEnabled(true);
                        etIjinDateTo.setEnabled(true);

                    }
                    // Runs on every change made while the spinner is at position 0, whether
                    // accepted, refused or unchecked, so dates and times chosen under another
                    // state do not carry over.
                    clearDateTimeIjin();
                } else {
                    cbDatangTerlambat.setChecked(false);
                    etIjinTimeTo.setEnabled(true);
                    etIjinDateFrom.setEnabled(true);
                    etIjinDateTo.setEnabled(true);
                    ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin");
                    ActivityMore.toast.show();
                }
            }
        });

        // cbPulangLebihDahulu locks the end date and the start time; the absence fetch then fills
        // the start time from the time-out of the record.
        cbPulangLebihDahulu = (CheckBox) findViewById(R.id.cbPulangDahulu);
        cbPulangLebihDahulu.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spTipeIjin.getSelectedItemPosition() == 0) {
                    if (isChecked) {
                        if (count < 1) {
                            etIjinDateTo.setEnabled(false);
                            etIjinTimeFrom.setEnabled(false);
                            count++;

                        } else {
                            cbPulangLebihDahulu.setChecked(false);
                            etIjinDateTo.setEnabled(true);
                            etIjinTimeFrom.setEnabled(true);
                            ActivityMore.toast.setText("Hanya bisa pilih 1 tipe izin");
                            ActivityMore.toast.show();

                        }

                    } else {
                        spTipeIjin.setEnabled(true);
                        etIjinTimeFrom.setEnabled(true);
                        etIjinDateFrom.setEnabled(true);
                        etIjinDateTo.setEnabled(true);
                        count--;

                    }
                    // Same clearing as for cbDatangTerlambat, for the same reason.
                    clearDateTimeIjin();

                } else {
                    etIjinTimeFrom.setEnabled(true);
                    etIjinDateFrom.setEnabled(true);
                    etIjinDateTo.setEnabled(true);
                    cbPulangLebihDahulu.setChecked(false);
                    ActivityMore.toast.setText("Kamu telah memilih izin resmi");
                    ActivityMore.toast.show();

                }

            }
        });


        // The boxes start unchecked, so these calls change no state and call no listener; count
        // stays 0.
        cbIjinKeluarKantor.setChecked(false);
        cbAbsenKeluar.setChecked(false);
        cbAbsenMasuk.setChecked(false);
        cbDatangTerlambat.setChecked(false);
        cbGantiOff.setChecked(false);
        cbPulangLebihDahulu.setChecked(false);
        cbTidakHadir.setChecked(false);
        param = true;

        // The single calendar shared by the date and time listeners; the date picker sets year,
        // month and day, the time picker hour and minute.
        calendar = Calendar.getInstance();
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // etType, set by the tapped field's click listener, decides which field gets the
                // date.
                UpdateDateEditText();
            }

        };

        time = new TimePickerDialog.OnTimeSetListener() {@Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);
            UpdateTimeEditText();
        }

        };

        // Runs only once both dates hold text. A from date after the to date shows msgError and
        // clears this field; then a day-count request starts, and only this watcher, not the
        // to-date watcher, also runs the absence check.
        etIjinDateFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(!etIjinDateFrom.getText().toString().equals("") && !etIjinDateTo.getText().toString().equals("")) {
                    String ijinFrom = etIjinDateFrom.getText().toString();
                    String ijinTo = etIjinDateTo.getText().toString();

                    if (!ijinFrom.equals("")) {
                        if (!ValidationDateFrom(ijinFrom,ijinTo)) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityWorkflowIjin.this, msgError);
                            etIjinDateFrom.setError(msgError);
                            etIjinDateFrom.setText("");
                        } else {
                            etIjinDateFrom.setError(null);

                        }

                        // Type codes W01 and W02 are counted by the maternity calendar service;
                        // every other position uses the holiday calendar service. At position 0
                        // the code is "-- PILIH --", so the holiday service is used, as it is when
                        // LoadTipeIjin could not load codeIjinList.
                        if (codeIjinList != null && (codeIjinList.get(spTipeIjin.getSelectedItemPosition()).equals("W01")||codeIjinList.get(spTipeIjin.getSelectedItemPosition()).equals("W02"))){
                            new LoadCountMaternity().execute();
                        }else{
                            new LoadCountDate().execute();
                        }
                        handleAbsenceCheck(); // Call method to handle absence check
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same checks as the from-date watcher, clearing the to date on failure, but with no
        // absence check.
        etIjinDateTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!etIjinDateFrom.getText().toString().equals("") && !etIjinDateTo.getText().toString().equals("")) {
                    String ijinFrom = etIjinDateFrom.getText().toString();
                    String ijinTo = etIjinDateTo.getText().toString();

                    if (!ijinFrom.equals("")) {
                        if (!ValidationDateFrom(ijinFrom,ijinTo)) {
                            ViewDialog alert = new ViewDialog();
                            alert.showDialog(ActivityWorkflowIjin.this, msgError);
                            etIjinDateTo.setError(msgError);
                            etIjinDateTo.setText("");
                        } else {
                            etIjinDateTo.setError(null);

                        }

                        // Picks the count service by the selected type code, exactly as the
                        // from-date watcher does.
                        if (codeIjinList != null && (codeIjinList.get(spTipeIjin.getSelectedItemPosition()).equals("W01")||codeIjinList.get(spTipeIjin.getSelectedItemPosition()).equals("W02"))){
                            new LoadCountMaternity().execute();
                        }else{
                            new LoadCountDate().execute();
                        }


                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Removes itself while running so that its own setText("") does not call it again, and
        // re-adds itself at the end. Both dates become yyyyMMdd text so that integer order matches
        // date order.
        etGantiOff.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                etGantiOff.removeTextChangedListener(this);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 0);
                Date now = c.getTime();
                String gantiOff = etGantiOff.getText().toString();
                String dateNow = "";
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date _tglOff = sdf.parse(gantiOff);
                    gantiOff = _sdf.format(_tglOff);
                    dateNow = _sdf.format(now);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Only a date strictly before today passes: today's date gives equal integers and
                // is rejected like any later one.
                if (Integer.valueOf(dateNow) <= Integer.valueOf(gantiOff)) {
                    msgError = "Ganti Off date cannot be greater than Date Now";
                    ActivityMore.toast.setText(msgError);
                    ActivityMore.toast.show();
                    etGantiOff.setText("");
                }
                etGantiOff.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Validates whenever the start time holds text. ValidationTime returns true when either
        // side fails to parse, so an empty end time never blocks a start time.
        etIjinTimeFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String timeFrom = etIjinTimeFrom.getText().toString();
                String timeTo = etIjinTimeTo.getText().toString();

                if (!timeFrom.equals("")){
                    if (!ValidationTime(timeFrom,timeTo)) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityWorkflowIjin.this, msgError);
                        etIjinTimeFrom.setError(msgError);
                        etIjinTimeFrom.setText("");

                    } else {
                        etIjinTimeFrom.setError(null);

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the start-time watcher, clearing the end time when it falls before the start
        // time.
        etIjinTimeTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String timeFrom = etIjinTimeFrom.getText().toString();
                String timeTo = etIjinTimeTo.getText().toString();

                if (!timeTo.equals("")) {
                    if (!ValidationTime(timeFrom,timeTo)) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityWorkflowIjin.this, msgError);
                        etIjinTimeTo.setError(msgError);
                        etIjinTimeTo.setText("");

                    } else {
                        etIjinTimeTo.setError(null);

                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each picker-backed field stores its own name in etType before opening a picker, because
        // the date and time listeners are shared and read etType to choose the target field.
        etGantiOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etType = "etGantiOff";
                DatePickerDialog();
            }
        });

        etIjinDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etType = "etIjinDateFrom";
                DatePickerDialog();
            }
        });

        etIjinDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etType = "etIjinDateTo";
                DatePickerDialog();
            }
        });

        etIjinTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etType = "etIjinTimeFrom";
                TimePickerDialog();
            }
        });

        etIjinTimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etType = "etIjinTimeTo";
                TimePickerDialog();
            }
        });


        // INISIALISASI LINEARLAYOUT DINAMIS UNTUK MUNCUL MENGIKUTI CHECBOX
        rlCustomer = (LinearLayout)findViewById(R.id.rlCustomer);
        rlAttachmentWorkflowInput = (LinearLayout)findViewById(R.id.rlAttachmentWorkflowInput);
        // These three rows are looked up here, after the checkbox listeners that use them were set
        // but before any of them can run, and before Behavior, which reads rlCustomer.
        llTime = (LinearLayout)findViewById(R.id.llTime);

        // <<< Loading asyncdata >>>
        InitializeAsyncData();

        // <<< mengatur tampilan awal >>>
        Behavior();



        // Keeps the spinner and the checkboxes exclusive: a selection made while any box is
        // checked is reset to position 0 and the spinner is disabled until a box is unchecked.
        spTipeIjin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
                                       long id) {
                if (cbAbsenKeluar.isChecked() || cbWfh.isChecked()||cbAbsenMasuk.isChecked()||cbDatangTerlambat.isChecked()||cbGantiOff.isChecked()||cbIjinKeluarKantor.isChecked()||cbPulangLebihDahulu.isChecked()||cbTidakHadir1.isChecked()||cbTidakHadir.isChecked()||cbTravelExpense.isChecked()) {

                    spTipeIjin.setEnabled(false);
                    spTipeIjin.setSelection(0);
                    ActivityMore.toast.setText("Harap hapus pilihan type izin");
                    ActivityMore.toast.show();
                }


                if (!etIjinDateFrom.getText().equals("") && !etIjinDateTo.getText().equals("") && spTipeIjin.getSelectedItemPosition() != 0) {

                    if (!ValidationDateFrom(etIjinDateFrom.getText().toString(), etIjinDateTo.getText().toString())) {
                        ViewDialog alert = new ViewDialog();
                        alert.showDialog(ActivityWorkflowIjin.this, msgError);
                        etIjinDateTo.setError(msgError);
                        etIjinDateTo.setText("");
                    } else {
                        etIjinDateTo.setError(null);
                    }
                }

                // A real type shows the day total and the limit from limitIjinList at the same
                // position, and hides the time row, so SubmitData sends 00:00 times for official
                // types.
                if ((spTipeIjin.getSelectedItemPosition() != 0)) {
                    tvJumlahHari.setVisibility(View.VISIBLE);
                    etTotalDays.setVisibility(View.VISIBLE);
                    txtLimit.setText("LIMIT : " + String.valueOf(limitIjinList.get(spTipeIjin.getSelectedItemPosition())));
                    txtLimit.setVisibility(View.VISIBLE);
                    llTime.setVisibility(View.GONE);
                    if (!etIjinDateFrom.getText().toString().equals("") && !etIjinDateTo.getText().toString().equals("")) {
                        // Here the code is read by pos, the newly selected position, and the count
                        // service is chosen as in the date watchers.
                        if (codeIjinList.get(pos).equals("W01")||codeIjinList.get(pos).equals("W02")) {
                            new LoadCountMaternity().execute();
                        }else {
                            new LoadCountDate().execute();
                        }
                    }
                } else {
                    // Position 0 hides the total and limit and shows the time row again.
                    tvJumlahHari.setVisibility(View.GONE);
                    etTotalDays.setVisibility(View.GONE);
                    txtLimit.setVisibility(View.GONE);
                    llTime.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });



    }


    /**
     * Shows one attachment full screen on a translucent dialog. The Base64 text is decoded back to
     * a bitmap, PhotoViewAttacher adds pinch zoom, and the delete button removes slot pos through
     * deleteImage before closing.
     */
    private void showDialog(final int pos, String image) {
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_full_image);
        dialog.setCancelable(true);
        // Base64.DEFAULT also decodes the one-line NO_WRAP text that createBitmap stores.
        byte[] decodedString= Base64.decode(image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
        imageView.setImageBitmap(bitmap);
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.update();
        Button btn_delete = (Button)dialog.findViewById(R.id.btn_delete);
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
     * Deletes slot pos and packs the rest to the front. Example: slots A, B, C, empty, empty with
     * pos 1 become A, C, "+", empty, empty. Clearing pos first means at most four photos remain,
     * so the "+" index is at most 4 and stays inside the array.
     */
    private void deleteImage(int pos) {
        photoArray[pos] = "";
        ArrayList<String> photoList = new ArrayList<>();
        for (int i = 0; i < 5; i++){
            if (photoArray[i].equals("")||photoArray[i].equals("+")){
                Log.d("run","do nothing");
            }else{
                photoList.add(photoArray[i]);
            }

            // Each slot is read before being cleared, so the refill below starts from all-empty
            // slots.
            photoArray[i] = "";
        }
        Log.d("photoArray1",photoArray[0]);
        Log.d("photoArray2",photoArray[1]);
        Log.d("photoArray3",photoArray[2]);
        Log.d("photoArray4",photoArray[3]);
        Log.d("photoArray5",photoArray[4]);
        Log.d("photoList.size()", String.valueOf(photoList.size()));

        for (int i = 0; i < photoList.size(); i++){
            photoArray[i] = photoList.get(i);
        }

        // "+" marks the first free slot, which updateImageList draws as the camera icon and the
        // click handlers treat as empty.
        photoArray[photoList.size()] = "+";


        Log.d("photoArray1",photoArray[0]);
        Log.d("photoArray2",photoArray[1]);
        Log.d("photoArray3",photoArray[2]);
        Log.d("photoArray4",photoArray[3]);
        Log.d("photoArray5",photoArray[4]);

        updateImageList();
    }

    /**
     * Redraws all five views from photoArray: an empty slot is hidden but keeps its space, "+"
     * shows the camera icon, and any other text is decoded and shown.
     */
    public void updateImageList() {
        if (photoArray[0].equals("")) {
            ivAttachment1.setVisibility(View.INVISIBLE);
        } else {
            if (photoArray[0].equals("+")) {
                ivAttachment1.setImageResource(R.drawable.ic_camera);
                ivAttachment1.setVisibility(View.VISIBLE);
            } else {
                byte[] decodedString = Base64.decode(photoArray[0], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                ivAttachment1.setImageBitmap(bitmap);
                ivAttachment1.setVisibility(View.VISIBLE);

            }
        }

        // Slots 2 to 5 follow the same three cases as slot 1.
        if(photoArray[1].equals("")) {
            ivAttachment2.setVisibility(View.INVISIBLE);
        }else{
            if (photoArray[1].equals("+")) {
                ivAttachment2.setImageResource(R.drawable.ic_camera);
                ivAttachment2.setVisibility(View.VISIBLE);
            } else {
                byte[] decodedString=Base64.decode(photoArray[1], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                ivAttachment2.setImageBitmap(bitmap);
                ivAttachment2.setVisibility(View.VISIBLE);


            }
        }

        if (photoArray[2].equals("")){
            ivAttachment3.setVisibility(View.INVISIBLE);
        }else{
            if (photoArray[2].equals("+")) {
                ivAttachment3.setImageResource(R.drawable.ic_camera);
                ivAttachment3.setVisibility(View.VISIBLE);
            } else {
                byte[] decodedString=Base64.decode(photoArray[2], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                ivAttachment3.setImageBitmap(bitmap);
                ivAttachment3.setVisibility(View.VISIBLE);

            }

        }


        if (photoArray[3].equals("")){
            ivAttachment4.setVisibility(View.INVISIBLE);
        }else{
            if (photoArray[3].equals("+")) {
                ivAttachment4.setImageResource(R.drawable.ic_camera);
                ivAttachment4.setVisibility(View.VISIBLE);
            } else {
                byte[] decodedString=Base64.decode(photoArray[3], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                ivAttachment4.setImageBitmap(bitmap);
                ivAttachment4.setVisibility(View.VISIBLE);

            }

        }

        if (photoArray[4].equals("")){
            ivAttachment5.setVisibility(View.INVISIBLE);
        }else{
            if (photoArray[4].equals("+")) {
                ivAttachment5.setImageResource(R.drawable.ic_camera);
                ivAttachment5.setVisibility(View.VISIBLE);
            } else {
                byte[] decodedString=Base64.decode(photoArray[4], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                ivAttachment5.setImageBitmap(bitmap);
                ivAttachment5.setVisibility(View.VISIBLE);

            }

        }


    }

    /**
     * Returns null if the Pictures subfolder cannot be created (the user is told) or if type is not
     * 1. File names have one-second resolution, so two captures within the same second get the same
     * name.
     */
    private File getOutputPhotoFile(int type) {
        // Photos go to a MyApplication folder under the shared public Pictures directory, created
        // on first use.
        File directory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyApplication");
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                ActivityMore.toast.setText("Foto tidak dapat disimpan");
                ActivityMore.toast.show();
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(directory.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");

            return mediaFile;
        } else {
            return null;
        }
    }

    private void InitializeAsyncData() {
        // Only the type list is loaded at start; the count and absence tasks start from the date
        // and spinner listeners.
        new LoadTipeIjin().execute();
    }

    /**
     * Checks in this order and stops at the first failure: non-empty remarks, from date, to date,
     * both times when the time row is shown, at least one box or type, and remarks of 10 or more
     * characters. Only then does it format dates, choose codes and times, build ValueEncryt and
     * start the submit task.
     */
    private void SubmitData(){
        if (!etRemarks.getText().toString().trim().equals("")) {

            if (etIjinDateFrom.getText().toString().trim().equals("")) {
                etIjinDateFrom.setError(getString(R.string.PermitDateRequired));

            } else if (etIjinDateTo.getText().toString().trim().equals("")) {
                etIjinDateTo.setError(getString(R.string.PermitDateRequired));

            } else if (etIjinTimeFrom.getText().toString().trim().equals("") && llTime.getVisibility() == View.VISIBLE) {
                // Times are required only while the time row is visible; when it is hidden the
                // times come from the fixed values chosen further down.
                etIjinTimeFrom.setError(getString(R.string.PermitTimeRequired));


            } else if (etIjinTimeTo.getText().toString().trim().equals("") && llTime.getVisibility() == View.VISIBLE) {
                etIjinTimeTo.setError(getString(R.string.PermitTimeRequired));

            } else if (cbWfh.isChecked() == false && cbIjinKeluarKantor.isChecked() == false  && cbPulangLebihDahulu.isChecked() == false && cbGantiOff.isChecked() == false && cbDatangTerlambat.isChecked() == false &&cbAbsenMasuk.isChecked() == false &&cbAbsenKeluar.isChecked() == false&&cbTidakHadir.isChecked() == false && cbTidakHadir1.isChecked() == false && cbTravelExpense.isChecked() == false && spTipeIjin.getSelectedItemPosition() == 0) {
                // Reached when no box is checked and the spinner is still on the placeholder.
                ActivityMore.toast.setText("Silahkan pilih setidaknya 1 tipe izin atau pilih kategori izin resmi");
                ActivityMore.toast.show();

            } else if (etRemarks.getText().length()<10){
                // Nine characters land here and ten pass; this check counts the raw text, while
                // the emptiness check above used the trimmed text.
                ViewDialog alert = new ViewDialog();
                alert.showDialog(ActivityWorkflowIjin.this, "Catatan harus lebih dari 10 karakter");
            } else {
                try{
                    // Fills strIjinFrom, strIjinTo and strGantiOff in yyyy-MM-dd; a parse failure
                    // there is swallowed and leaves the earlier value.
                    FormatDateIjin();

                    // replace the "+" placeholder with an empty photo
                    for (int i = 0; i < 5; i++){
                        if (photoArray[i].equals("+")){
                            photoArray[i] = "";
                        }
                    }
                    String startTime;
                    String endTime = "00:00";

                    // With the time row hidden both ends get 00:00 after their date; otherwise the
                    // two field texts are used.
                    if (llTime.getVisibility() == View.GONE) {
                        startTime = "00:00";
                    } else {
                        startTime =  etIjinTimeFrom.getText().toString();
                        endTime =  etIjinTimeTo.getText().toString();
                    }

                    boolean isSick = false ;
                    // Position 0 means the request comes from a checkbox: codeForm I, with
                    // tipeIjin SD, TSD or WFH for those three boxes, tested in that order, and
                    // empty for every other box.
                    if (spTipeIjin.getSelectedItemPosition() == 0){
                        codeForm = "I";
                        if(cbTidakHadir.isChecked()){
                            tipeIjin = "SD";
                            isSick = true ;
                        }else if (cbTidakHadir1.isChecked()){
                            tipeIjin = "TSD";
                            isSick = true ;
                        }
                        else if (cbWfh.isChecked()){
                            tipeIjin = "WFH";
                            // WFH overrides both times even though its time row is hidden.
                            startTime = "08:00";
                            endTime = "17:00";
                            isSick = true ;
                        }else {
                            tipeIjin = "";
                        }
                    }else{
                        // An official type sends codeForm IK and the code from codeIjinList at the
                        // spinner position.
                        codeForm = "IK";
                        tipeIjin = codeIjinList.get(spTipeIjin.getSelectedItemPosition());
                    }

                    // Positional pipe-joined payload of 22 fields: user, superior, start and end
                    // date-times, codeForm, tipeIjin, an empty field, five box flags, isSick, the
                    // cbGantiOff flag and its date, remarks, customer text, then the five photo
                    // slots.
                    ValueEncryt =   UserID + "|"+DirectSuperiorID+"|"+ strIjinFrom+" "+startTime +"|"+ strIjinTo+" "+endTime +"|"+codeForm+"|"+tipeIjin+"||"+cbAbsenMasuk.isChecked()+"|"+cbAbsenKeluar.isChecked()+"|"+cbDatangTerlambat.isChecked()+"|"+cbPulangLebihDahulu.isChecked()+"|"+cbIjinKeluarKantor.isChecked()+"|"+isSick+"|"+cbGantiOff.isChecked()+"|"+ strGantiOff+"|"+etRemarks.getText()+"|"+etCustomerOther.getText()+"|"+photoArray[0]+"|"+photoArray[1]+"|"+photoArray[2]+"|"+photoArray[3]+"|"+photoArray[4];
                    new LoadSubmitDataIjin().execute();

                }catch (Exception e){
                    // Any exception here stops the submit before the task starts; it is only
                    // printed.
                    e.printStackTrace();
                }
            }
        } else {
            etRemarks.setError("Catatan tidak boleh kosong!");
        }
    }

    /**
     * Parses both dd-MMM-yyyy texts and compares them as yyyyMMdd integers, which keep date order.
     * It returns false with msgError set only when the to date is earlier; an equal day, or an
     * empty from or to, returns true. A parse error returns false and leaves msgError unchanged.
     */
    public boolean ValidationDateFrom(String tglFrom,String tglTo){
        try {
            if (!tglFrom.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                Date _tglFrom = sdf.parse(tglFrom);

                SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd");
                String _gtglFrom = _sdf.format(_tglFrom);

                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, -1);
                Date yesterday = c.getTime();
                String _gYes = _sdf.format(yesterday);

                if (!tglTo.equals("")) {
                    Date _tglTo = sdf.parse(tglTo);
                    String _gtglTo = _sdf.format(_tglTo);
                    if (!_gtglFrom.equals("") && !_gtglTo.equals("")) {
                        // Example: a from date on the 12th and a to date on the 10th of the same
                        // month give a smaller to integer, so the check fails.
                        if (Integer.valueOf(_gtglTo) < Integer.valueOf(_gtglFrom)) {
                            msgError = "Start date cannot be greater than End Date";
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
     * Compares HH:mm times as HHmm integers: 09:30 becomes 930 and 17:00 becomes 1700, so a range
     * from 17:00 to 09:30 fails. Equal times pass, and a parse error on either side, such as an
     * empty field, returns true.
     */
    public boolean ValidationTime(String timeFrom,String timeTo){

        try {
            // formating time from
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date _tglFrom = sdf.parse(timeFrom);
            SimpleDateFormat _sdf = new SimpleDateFormat("HHmm");
            String _gtglFrom = _sdf.format(_tglFrom);


            // formating time to
            Date _tglTo = sdf.parse(timeTo);
            String _gtglTo = _sdf.format(_tglTo);

            if (!_gtglFrom.equals("") && !_gtglTo.equals("")) {
                if (Integer.valueOf(_gtglTo) < Integer.valueOf(_gtglFrom)) {
                    msgError = "Start time cannot be greater than End time";
                    return false;
                }
            }

        }catch (ParseException e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Sets the starting look: etGantiOff stays hidden and disabled, only the first attachment view
     * shows, and the customer row is hidden whatever cbIjinKeluarKantor holds.
     */
    private void Behavior() {
        etGantiOff.setEnabled(false);
        etGantiOff.setVisibility(View.GONE);
        tvGantiOff.setVisibility(View.GONE);


        ivAttachment1.setVisibility(View.VISIBLE);
        ivAttachment2.setVisibility(View.INVISIBLE);
        ivAttachment3.setVisibility(View.INVISIBLE);
        ivAttachment4.setVisibility(View.INVISIBLE);
        ivAttachment5.setVisibility(View.INVISIBLE);

        if (cbIjinKeluarKantor.isChecked()) {
            rlCustomer.setVisibility(View.GONE);
        } else {
            rlCustomer.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the shown dd-MMM-yyyy dates into yyyy-MM-dd for the payload. Every exception is
     * swallowed, so a field that fails to parse keeps its earlier value.
     */
    private void FormatDateIjin(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");

            if (!etIjinDateFrom.getText().equals("") && !etIjinDateTo.getText().equals("")) {
                String IjinFrom = etIjinDateFrom.getText().toString();
                Date DateIjinFrom = sdf.parse(IjinFrom);
                strIjinFrom = _sdf.format(DateIjinFrom);

                String IjinTo = etIjinDateTo.getText().toString();
                Date DateIjinTo = sdf.parse(IjinTo);
                strIjinTo = _sdf.format(DateIjinTo);
            }

            if (!etGantiOff.getText().equals("")) {
                String GantiOff = etGantiOff.getText().toString();
                Date DateGantiOff = sdf.parse(GantiOff);
                strGantiOff = _sdf.format(DateGantiOff);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the shared calendar's hour and minute as 24-hour HH:mm into the field named by
     * etType; the setText fires that field's watcher, which validates it against the other time.
     */
    private void UpdateTimeEditText() {
        String myFormat ="HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        if(etType.equals("etIjinTimeFrom")){
            etIjinTimeFrom.setText(sdf.format(calendar.getTime()));
        }
        if(etType.equals("etIjinTimeTo")){
            etIjinTimeTo.setText(sdf.format(calendar.getTime()));
        }
    }

    /**
     * Sets the process default locale to English before the picker opens. The date fields are
     * written and parsed with default-locale SimpleDateFormat and MMM month names, so this keeps
     * the written and parsed month names in the same language.
     */
    private void DatePickerDialog() {
        Locale.setDefault(Locale.ENGLISH);
        DatePickerDialog datePicker = new DatePickerDialog(this,date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Relabels the two buttons; passing the dialog itself as the click listener keeps its own
        // handling, which delivers the picked date to the date listener on the positive button.
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, "OKE", datePicker);
        datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL", datePicker);
        datePicker.show();



    }

    /**
     * The final true selects 24-hour mode, matching the HH:mm format the time fields use.
     */
    private void TimePickerDialog(){
        new TimePickerDialog(ActivityWorkflowIjin.this, time, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                true).show();
    }



    /**
     * Writes the picked date as dd-MMM-yyyy into the field named by etType. While
     * cbDatangTerlambat or cbPulangLebihDahulu is checked, the date is copied into the other date
     * field too, so the range is a single day; each setText fires that field's watcher.
     */
    private void UpdateDateEditText() {
        String myFormat ="dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        if(etType.equals("etIjinDateFrom")){
            etIjinDateFrom.setText(sdf.format(calendar.getTime()));
        }
        if(cbDatangTerlambat.isChecked()||cbPulangLebihDahulu.isChecked()) {
            etIjinDateTo.setText(sdf.format(calendar.getTime()));
        }

        if(etType.equals("etIjinDateTo")){
            etIjinDateTo.setText(sdf.format(calendar.getTime()));
        }
        if(cbDatangTerlambat.isChecked()||cbPulangLebihDahulu.isChecked()) {
            etIjinDateFrom.setText(sdf.format(calendar.getTime()));
        }

        if(etType.equals("etGantiOff")){
            etGantiOff.setText(sdf.format(calendar.getTime()));
        }




    }

    /**
     * Results are sorted by result code: request code 100 with RESULT_OK clears a slot named in
     * the extras, result code 100 or 0 (RESULT_CANCELED) is ignored, and anything else is treated
     * as a returned camera or gallery image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            photoFromDetail = extras.getString("photo");
            photoNo = extras.getString("photoNo");

            // Clears the slot named by photoNo, shows the camera icon in it and hides the view
            // after it.
            if(photoNo.equals("photo1")) {
                photoArray[0] = "";
                ivAttachment1.setImageResource(R.drawable.ic_camera);
                ivAttachment2.setVisibility(View.INVISIBLE);
            }
            if(photoNo.equals("photo2")) {
                photoArray[1] = "";
                ivAttachment2.setImageResource(R.drawable.ic_camera);
                ivAttachment3.setVisibility(View.INVISIBLE);
            }
            if(photoNo.equals("photo3")) {
                photoArray[2] = "";
                ivAttachment3.setImageResource(R.drawable.ic_camera);
                ivAttachment4.setVisibility(View.INVISIBLE);
            }
            if(photoNo.equals("photo4")) {
                photoArray[3] = "";
                ivAttachment4.setImageResource(R.drawable.ic_camera);
                ivAttachment5.setVisibility(View.INVISIBLE);
            }
            if(photoNo.equals("photo5")) {
                photoArray[4] = "";
                ivAttachment5.setImageResource(R.drawable.ic_camera);
            }


        } else if (resultCode == 100) {

        } else if (resultCode == 0) {

        } else {

            String picturePath;

            //foto
            if (data == null) {
                // No intent came back, so the camera wrote to the file whose Uri was saved before
                // launch.
                picturePath = selectedImage.getPath();
            } else {
                // A gallery pick returns a content Uri; its MediaStore DATA column gives the file
                // path.
                if (data.getData() != null) { //gallery
                    selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);

                } else { //camera
                    // A result intent without a data Uri is also treated as the camera file.
                    picturePath = selectedImage.getPath();
                }
            }

            // Only a path that exists on disk is loaded; otherwise the result is dropped with no
            // message.
            myFile = new File(picturePath);
            if (myFile.exists()) {
                Log.e("myFile", "ok");
                parsingFile(myFile, picturePath);
            }
        }
    }

    /**
     * Logs the file size in bytes, kilobytes and megabytes, resets the one-time resize retry for
     * this new file, and hands the file to Picasso, which delivers into createBitmap.
     */
    private void parsingFile(File myFile, String picturePath) {
        double bytes = myFile.length();
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);


        Log.e("bytes",""+bytes);
        Log.e("kilobytes",""+kilobytes);
        Log.e("megabytes",""+megabytes);
        resizeTried = false;
        Picasso.with(ActivityWorkflowIjin.this).load(myFile).into(createBitmap);


    }

    /**
     * Memory the bitmap uses, by the best call the running API level offers. Example: a 1000 by
     * 1000 ARGB_8888 bitmap has 4000 row bytes, so 4,000,000 bytes, logged as 3906 kb.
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

    @Override
    public void onBackPressed() {
        // Cancels the shared toast so it does not stay on screen after leaving, and closes with no
        // transition animation.
        ActivityMore.toast.cancel();
        finish();
        overridePendingTransition(0, 0);

    }

    /**
     * Loads the permit type list once at start, shows the loading overlay meanwhile, and fills the
     * spinner from the reply.
     */
    private class LoadTipeIjin extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // The lookup key is encrypted and each "+" in the cipher text becomes %2B, since a
                // raw + in a query string is read as a space. If encryption throws, encc stays
                // empty.
                String valueEncrypt = "TIPE_IJIN", encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getgenvariablestartswith&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseTipeIjin = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                // The reply arrives as JSON text wrapped in quotes with escaped inner quotes; this
                // unescapes the quotes and drops the first and last character to get the bare
                // object. The other tasks unwrap their replies the same way.
                responseTipeIjin = responseTipeIjin.replace("\\\"", "\"");
                responseTipeIjin = responseTipeIjin.substring(1, responseTipeIjin.length() - 1);
                JSONObject jsonObject = new JSONObject(responseTipeIjin);

                // Status is compared as text, so both a boolean true and the string true pass.
                if (jsonObject.get("Status").toString().equals("true")) {

                    String dataku = jsonObject.get("DataList").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }

                    // DataList decrypts to a JSON array whose first element's Value is itself JSON
                    // text holding the tipe_ijin array.
                    JSONArray structure = new JSONArray(dataku);
                    tipeijinList = new ArrayList<String>();
                    codeIjinList = new ArrayList<String>();
                    limitIjinList = new ArrayList<String>();
                    // The three lists stay parallel with the placeholder at index 0, so one index
                    // equals one spinner position for names, codes and limits alike.
                    tipeijinList.add("-- PILIH --");
                    codeIjinList.add("-- PILIH --");
                    limitIjinList.add("-- PILIH --");
                    dataku = ((JSONObject) structure.get(0)).get("Value").toString();

                    jsonObject = new JSONObject(dataku);

                    dataku = jsonObject.get("tipe_ijin").toString();
                    structure = new JSONArray(dataku);
                    for (int i = 0; i < structure.length(); i++) {
                        JSONObject obj = (JSONObject) structure.get(i);
                        tipeijinList.add(obj.get("value").toString());
                        codeIjinList.add(obj.get("code").toString());
                        limitIjinList.add(obj.get("limit").toString());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityWorkflowIjin.this, R.layout.spinner_item, tipeijinList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spTipeIjin.setAdapter(dataAdapter);

                }
            } catch (Exception e) {
                // Any failure leaves the lists as they were and the spinner without this adapter.
                e.printStackTrace();
            }

            loading.setVisibility(View.GONE);
        }

    }

    /**
     * Combines the day span with the jumlahHari reply: a span above it is reduced by it, otherwise
     * the reply value replaces the span. Example: span 10 and "2" give 8.0 Hari; span 3 and "5"
     * give 5.0 Hari, the double printing with one decimal.
     */
    private void checkTotalDays() {
        if(dateDiff>Double.valueOf(jumlahHari)){
            dateDiff = dateDiff-Long.valueOf(jumlahHari);
        }else{
            dateDiff =  Double.valueOf(jumlahHari);

        }

        etTotalDays.setText(dateDiff+" Hari");
    }

    /**
     * Sets dateDiff to the inclusive number of days between the two dates, in either order: the
     * same date gives 0 ms and so 1, consecutive dates give 2. A parse failure leaves dateDiff at
     * its last value.
     */
    private void checkMinimSick() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");

            String IjinFrom = etIjinDateFrom.getText().toString();
            Date DateIjinFrom = sdf.parse(IjinFrom);

            String IjinTo = etIjinDateTo.getText().toString();
            Date DateIjinTo = sdf.parse(IjinTo);
            long bedahari = Math.abs(DateIjinTo.getTime() - DateIjinFrom.getTime());
            dateDiff = TimeUnit.MILLISECONDS.toDays(bedahari) + 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each setText fires the matching watcher, but empty text skips every validation and count
     * request there.
     */
    private void clearDateTimeIjin() {
        etIjinDateFrom.setText("");
        etIjinDateTo.setText("");
        etIjinTimeFrom.setText("");
        etIjinTimeTo.setText("");
    }

    /**
     * Plain dialog with an OK button that only closes it; used for the absence check warnings.
     */
    private void showAlert(String title, String message) {
        new AlertDialog.Builder(ActivityWorkflowIjin.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Called only from the from-date watcher. With cbDatangTerlambat or cbPulangLebihDahulu
     * checked it fetches the absence record and keeps the end date locked; otherwise both date
     * fields are unlocked.
     */
    private void handleAbsenceCheck() {
        if (cbDatangTerlambat.isChecked() || cbPulangLebihDahulu.isChecked()) {
            new GetAbsenceData().execute();
            etIjinDateTo.setEnabled(false);
        } else {
            etIjinDateFrom.setEnabled(true);
            etIjinDateTo.setEnabled(true);
        }
    }



    /**
     * Fetches the absence list for the from date and, for the first record dated that day, takes
     * the time-in or time-out. The value is checked against a fixed cutoff and either written into
     * the locked time field or rejected, which clears all dates and times and shows a warning.
     */
    private class GetAbsenceData extends AsyncTask<Void, Void, Void> {
        private String responseAbsenceData;
        private String encryptedParam;
        private String response;

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");

                IzinFrom = etIjinDateFrom.getText().toString();

                try {
                    Date DateIzinFrom = sdf.parse(IzinFrom);
                    IzinFrom = _sdf.format(DateIzinFrom);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                // The from date is sent as both ends, so the query covers one day.
                String valueToEncrypt = UserID + "|" + IzinFrom + "|" + IzinFrom;

                try {
                    encryptedParam = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueToEncrypt);
                    encryptedParam = encryptedParam.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getabsencelistbydate" + "&value=" + encryptedParam);
                client.Execute(RESTClient.RequestMethod.GET);
                responseAbsenceData = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voId) {
            try {
                responseAbsenceData = responseAbsenceData.replace("\\\"", "\"");
                responseAbsenceData = responseAbsenceData.substring(1, responseAbsenceData.length() - 1);

                JSONObject jsonObject = new JSONObject(responseAbsenceData);

                // getBoolean accepts a JSON boolean or the strings true and false; a false status
                // shows the server message and skips the rest.
                boolean status = jsonObject.getBoolean("Status");
                String message = jsonObject.getString("Message");

                if (!status) {
                    loading.setVisibility(View.GONE);
                    showAlert("WARNING", message);
                } else {
                    String encryptedData = jsonObject.getString("DataList");
                    try {
                        encryptedData = INTIKOMCRYYPT.decrypt(Data.ENCRY, encryptedData);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }

                    JSONArray dataArray = new JSONArray(encryptedData);

                    // The from date, converted to yyyy-MM-dd, is matched against strDateCalendar
                    // of each record.
                    String selectedDate = etIjinDateFrom.getText().toString();

                    // English month names are parsed explicitly here, matching the English default
                    // locale set when the date picker opened.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date date = inputFormat.parse(selectedDate);
                        selectedDate = outputFormat.format(date);
                        System.out.println(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Format for date and time parsing
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    // strTimeIn and strTimeOut are read as yyyy-MM-dd HH:mm and cut down to HH:mm
                    // with this formatter.
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

                    // Stops at the first record whose strDateCalendar matches; a day with no
                    // record changes nothing.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        if (item.getString("strDateCalendar").equals(selectedDate)) {
                            String strTimeIn = item.optString("strTimeIn", "");
                            String strTimeOut = item.optString("strTimeOut", "");

                            // For cbDatangTerlambat, a time-in later than 10:00 is rejected, 10:00
                            // itself passes because after is strict, and a time-in of 09:45
                            // becomes the end time of the request.
                            if (cbDatangTerlambat.isChecked()) {
                                if (!strTimeIn.isEmpty()) {
                                    // Parse strTimeIn to extract only the time part
                                    Date timeInDate = dateFormatter.parse(strTimeIn);
                                    String timeInString = timeFormatter.format(timeInDate);

                                    // Check if timeInString is after 10:00
                                    Date timeInOnly = timeFormatter.parse(timeInString);
                                    // Both sides go through the same HH:mm formatter, so the
                                    // comparison uses only the time of day.
                                    Date timeLimitStart = timeFormatter.parse("10:00");

                                    if (timeInOnly.after(timeLimitStart)) {
                                        clearDateTimeIjin();
                                        showAlert("WARNING", "Data time in " + strTimeIn + " melebihi batas waktu");
                                    } else {
                                        // The setText fires the end-time watcher, which checks it
                                        // against the chosen start time.
                                        etIjinTimeTo.setText(timeInString);
                                    }
                                } else {
                                    clearDateTimeIjin();
                                    showAlert("WARNING", "Data time in " + selectedDate + " tidak tersedia");
                                }
                            }

                            // For cbPulangLebihDahulu, a time-out before 15:00 is rejected, 15:00
                            // itself passes, and a time-out such as 16:20 becomes the start time
                            // of the request.
                            if (cbPulangLebihDahulu.isChecked()) {
                                if (!strTimeOut.isEmpty()) {
                                    // Parse strTimeOut to extract only the time part
                                    Date timeOutDate = dateFormatter.parse(strTimeOut);
                                    String timeOutString = timeFormatter.format(timeOutDate);

                                    // Check if timeOutString is before 15:00
                                    Date timeOutOnly = timeFormatter.parse(timeOutString);
                                    Date timeLimitEnd = timeFormatter.parse("15:00");

                                    if (timeOutOnly.before(timeLimitEnd)) {
                                        clearDateTimeIjin();
                                        showAlert("WARNING", "Data time out " + strTimeOut + " kurang dari batas waktu");
                                    } else {
                                        etIjinTimeFrom.setText(timeOutString);
                                    }
                                } else {
                                    clearDateTimeIjin();
                                    showAlert("WARNING", "Data time out " + selectedDate + " tidak tersedia");
                                }
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hidden after a match, a miss or an exception; on a false status it was already
            // hidden.
            loading.setVisibility(View.GONE);
        }
    }


    /**
     * Counts the days between the two dates through the maternity calendar service. onPreExecute
     * runs on the UI thread, shows a waiting text in etTotalDays and converts the field dates to
     * yyyy-MM-dd; a date that fails to parse is sent as typed.
     */
    private class LoadCountMaternity extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            final String myFormat ="dd-MMM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
            SimpleDateFormat _sdf =new SimpleDateFormat("yyyy-MM-dd");
            etTotalDays.setText("Mohon tunggu...");
            IzinFrom = etIjinDateFrom.getText().toString();
            IzinTo = etIjinDateTo.getText().toString();
            try {
                Date DateIzinFrom = sdf.parse(IzinFrom);
                IzinFrom = _sdf.format(DateIzinFrom);

                Date DateIzinTo = sdf.parse(IzinTo);
                IzinTo= _sdf.format(DateIzinTo);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        protected Void doInBackground(Void... arg0) {
            try {
                // ValueEncryt is shared with the submit payload. The count tasks overwrite it with
                // "from|to", so LoadSubmitDataIjin keeps its own copy, taken when it is made.
                ValueEncryt = IzinFrom + "|" + IzinTo;

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, ValueEncryt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getcountmaternitycalendar&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseTotalIzin = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                // Same unwrapping as LoadTipeIjin; a false status leaves the waiting text in
                // etTotalDays.
                responseTotalIzin = responseTotalIzin.replace("\\\"", "\"");
                responseTotalIzin = responseTotalIzin.substring(1, responseTotalIzin.length() - 1);
                JSONObject jsonObject = new JSONObject(responseTotalIzin);

                if (jsonObject.get("Status").toString().equals("true")) {
                    String dataku = jsonObject.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONObject data = new JSONObject(dataku);


                    jumlahHari = data.get("jumlahHari") == null ? "" : data.get("jumlahHari").toString();
                    // checkMinimSick must run first, since checkTotalDays starts from the span it
                    // stores in dateDiff.
                    checkMinimSick();
                    checkTotalDays();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as LoadCountMaternity against the holiday calendar service.
     */
    private class LoadCountDate extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            final String myFormat ="dd-MMM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
            SimpleDateFormat _sdf =new SimpleDateFormat("yyyy-MM-dd");
            etTotalDays.setText("Mohon tunggu...");
            IzinFrom = etIjinDateFrom.getText().toString();
            IzinTo = etIjinDateTo.getText().toString();
            try {
                Date DateIzinFrom = sdf.parse(IzinFrom);
                IzinFrom = _sdf.format(DateIzinFrom);

                Date DateIzinTo = sdf.parse(IzinTo);
                IzinTo= _sdf.format(DateIzinTo);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        protected Void doInBackground(Void... arg0) {
            try {
                // ValueEncryt holds only the date pair here; see the note in LoadCountMaternity.
                ValueEncryt = IzinFrom + "|" + IzinTo;

                String encc = "";
                try {
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, ValueEncryt);
                    encc = encc.replace("+", "%2B");
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "get?method=getcountholidaycallendar&value=" + encc);
                client.Execute(RESTClient.RequestMethod.GET);
                responseTotalIzin = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                responseTotalIzin = responseTotalIzin.replace("\\\"", "\"");
                responseTotalIzin = responseTotalIzin.substring(1, responseTotalIzin.length() - 1);
                JSONObject jsonObject = new JSONObject(responseTotalIzin);

                if (jsonObject.get("Status").toString().equals("true")) {
                    String dataku = jsonObject.get("Data").toString();
                    try {
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                    } catch (GeneralSecurityException e) {
                    }
                    JSONObject data = new JSONObject(dataku);


                    jumlahHari = data.get("jumlahHari") == null ? "" : data.get("jumlahHari").toString();
                    checkMinimSick();
                    checkTotalDays();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the encrypted copy of ValueEncryt taken when the task is made, and closes the screen
     * when the server reports success.
     */
    private class LoadSubmitDataIjin extends AsyncTask<Void, Void, Void> {
        private final String valueEncrypt = ValueEncryt;

        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... arg0) {
            try {
                String encc = "";
                try {
                    // The cipher text travels as a POST parameter, not inside the URL, so no %2B
                    // replacement is done here.
                    encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                } catch (GeneralSecurityException e) {
                }
                RESTClient client = new RESTClient(Data.BASE_URL + "insert?method=insertpermitall");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", encc);
                client.Execute(RESTClient.RequestMethod.POST);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            try {
                response = response.replace("\\\"","\"");
                response = response.substring(1,response.length()-1);
                JSONObject jsonObject = new JSONObject(response);

                String Status = jsonObject.get("Status").toString();
                String Message = jsonObject.get("Message").toString();
                // Success closes the form; the overlay line below still runs before the activity
                // goes away.
                if (Status.equals("true")) {

                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    finish();
                }else
                {
                    // The pattern is literal text, so find() matches when the server message
                    // contains it anywhere.
                    Pattern p = Pattern.compile("The DirectSuperiorID field is required");
                    Matcher m = p.matcher(Message);

                    // An exact Pending message and a message naming the missing superior field
                    // each get their own text; any other message is shown as the server sent it.
                    if(Message.equals("Pending")){
                        Toast.makeText(getApplicationContext(), "Permit Request Failed, You already have outstanding request", Toast.LENGTH_SHORT).show();
                    }else if(m.find()){
                        Toast.makeText(getApplicationContext(), "Supervisor still not set, please contact administrator", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            loading.setVisibility(View.GONE);
        }
    }
}
