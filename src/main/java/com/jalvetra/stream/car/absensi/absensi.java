/*
 * Records a user's tap-in and tap-out for the day. On creation it seeds a clock from the device
 * time, fetches the day's existing in and out times from the server, and reads the last known
 * location, rejecting mocked positions. Each tap button checks storage permissions, remembers
 * whether it is an In or an Out, and opens the camera on a timestamped file. The returned photo is
 * rotated to match its EXIF data, shrunk, JPEG-compressed and Base64-encoded, then SubmitAbsence
 * encrypts and posts it with the user id, coordinates and clock time. On success the matching
 * button is locked and stamped with the time, while a background thread advances the shown clock
 * once per second and one Volley queue is shared by the GET requests.
 */
package com.jalvetra.stream.car.absensi;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.MockLocationUtil;
import com.jalvetra.stream.car.util.RESTClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class absensi extends AppCompatActivity {

    TextView txtTapin, txtTapout, txtTime, txtDay;
    LatLng initialLocation;
    RelativeLayout rlCanvas, loading;
    Button btnTapIn,btnOpenMap, btnTapOut,btnSummary;
    /**
     * Calls countTime once per second on the UI thread; onDestroy interrupts it, which makes the
     * sleep throw and ends the loop.
     */
    Thread clockTicker;
    /**
     * Camera output target set by the tap buttons; onActivityResult reads its path when the camera
     * returns no data Uri.
     */
    Uri selectedImage = null;
    SupportMapFragment mapFragment;
    static GoogleMap nMap;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last known position, read once in onCreate; both stay 0.0 when the location is null or
     * mocked, and serialized sends whatever they hold.
     */
    Double coordinatLong = 0.0, coordinatlat = 0.0;
    /**
     * dateTimeAbsen holds only HH:mm, written by countTime; response is written by
     * SubmitAbsence.doInBackground and read by its onPostExecute.
     */
    String dateTimeAbsen = "", photo = "", response, userid = "";
    /**
     * Clock parts that countTime parses with Integer.valueOf, so they must stay numeric strings;
     * absenceCode is In or Out, set before the camera opens and read again after submission.
     */
    String hari = "0", jam = "0", menit = "0", detik = "0", absenceCode;
    /**
     * Created by whichever request runs first and reused after that; onDestroy stops it.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absensi);
        final View decorView = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, decorView, getString(R.string.absence), true);
        Contents.initNavigation(this, decorView, Data.absence);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        loading = (RelativeLayout) findViewById(R.id.loading);
        rlCanvas = (RelativeLayout) findViewById(R.id.rlCanvas);

        // The content stays hidden behind the loading view until CheckValidLocation's response or
        // error listener swaps them back.
        rlCanvas.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        txtTapin = (TextView) findViewById(R.id.txtTapin);
        txtTapout = (TextView) findViewById(R.id.txtTapout);
        txtTime = (TextView) findViewById(R.id.txtJam);
        btnTapIn = (Button) findViewById(R.id.btnTapIn);
        btnTapOut = (Button) findViewById(R.id.btnTapOut);
        btnSummary = (Button) findViewById(R.id.btnSummary);
        btnOpenMap = (Button) findViewById(R.id.btnOpenMap);
        mapFragment = new MapFragment();

        // Falls back to an empty string when no userId was saved; that value goes into both the
        // lookup URL and the submitted JSON.
        userid = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getString("userId","");
        txtDay = (TextView) findViewById(R.id.txtHari);

        btnSummary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentAbsen = new Intent(absensi.this, ListAbsenceActivity.class);
                startActivity(intentAbsen);
            }
        });

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // getTime must run before the ticker starts so that countTime increments the device time
        // instead of the initial "0" values.
        getTime();
        // Also shows the loading view, so the screen stays hidden until the server answers.
        CheckValidLocation();
        clockTicker = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countTime();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        clockTicker.start();

        btnOpenMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double latitude = coordinatlat;
                Double longitude = coordinatLong;
                String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (Its You)";
                Intent intentMap = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intentMap.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intentMap);
            }
        });

        // The result arrives asynchronously; until it does, coordinatlat and coordinatLong keep
        // their 0.0 defaults.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    // A mocked location never reaches the coordinate fields; a dialog is shown
                    // instead.
                    boolean isMock = MockLocationUtil.isMockLocation(location);
                    if(isMock){
                        final ViewDialog alert = new ViewDialog();
                        alert.showDialog(absensi.this, "Fake GPS terdeteksi!!");
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Ends the whole process with status 1, so nothing can be
                                // submitted after a mocked position is seen.
                                System.exit(1);
                            }
                        });
                    }else{
                        coordinatLong = location.getLongitude();
                        coordinatlat = location.getLatitude();
                    }

                }
            }
        });

        btnTapIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int PERMISSION_ALL = 1;
                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // The camera opens only when both storage permissions are already held; otherwise
                // they are requested with code 1 and the user has to tap again after granting.
                if(!hasPermissions(absensi.this, PERMISSIONS)){
                    ActivityCompat.requestPermissions(absensi.this, PERMISSIONS, PERMISSION_ALL);
                }else{
                    // Set before the camera opens because SubmitAbsence reads it after the result
                    // comes back to decide which button to update.
                    absenceCode = "In";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile = getOutputPhotoFile(MEDIA_TYPE_IMAGE);
                    // getOutputPhotoFile returns null when the folder cannot be made, and it has
                    // already shown a toast in that case.
                    if (photoFile == null) {
                        return;
                    }
                    selectedImage = Uri.fromFile(photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                    // Request code 0 is the branch in onActivityResult that processes the photo.
                    startActivityForResult(cameraIntent, 0);
                }
            }
        });
        btnTapOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int PERMISSION_ALL = 1;
                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if(!hasPermissions(absensi.this, PERMISSIONS)){
                    ActivityCompat.requestPermissions(absensi.this, PERMISSIONS, PERMISSION_ALL);
                }else{
                    // Same flow as tap-in, differing only in the code sent and the button that
                    // SubmitAbsence updates afterwards.
                    absenceCode = "Out";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile = getOutputPhotoFile(MEDIA_TYPE_IMAGE);
                    if (photoFile == null) {
                        return;
                    }
                    selectedImage = Uri.fromFile(photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
                    startActivityForResult(cameraIntent, 0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the ticker from its sleep with an InterruptedException, which ends
        // its loop.
        clockTicker.interrupt();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Code 99 is forwarded to mapFragment; the storage request made by the tap buttons uses
        // code 1 and so takes the default path.
        if(requestCode == 99){
            mapFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }else{
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }

    }

    /**
     * Advances the clock by one second with carries. For example, 09:05:09 gives detik 10;
     * 09:59:59 carries to 10:00:00; 23:59:59 wraps every part to 00, and hari is left as it is.
     */
    void countTime() {
        int detikInt = Integer.valueOf(detik) + 1;
        if (detikInt > 59) {
            detik = "00";
            int menitInt = Integer.valueOf(menit) + 1;
            if (menitInt > 59) {
                menit = "00";
                int jamInt = Integer.valueOf(jam) + 1;
                if (jamInt > 23) {
                    jam = "00";
                } else {
                    // Values below 10 get a leading zero so the display and dateTimeAbsen stay
                    // HH:mm:ss and HH:mm.
                    if (jamInt < 10) {
                        jam = "0" + String.valueOf(jamInt);
                    } else {
                        jam = String.valueOf(jamInt);
                    }
                }
            } else {
                if (menitInt < 10) {
                    menit = "0" + String.valueOf(menitInt);
                } else {
                    menit = String.valueOf(menitInt);
                }
            }
        } else {
            if (detikInt < 10) {
                detik = "0" + String.valueOf(detikInt);
            } else {
                detik = String.valueOf(detikInt);
            }
        }

        txtTime.setText(jam + ":" + menit + ":" + detik);
        // Only hours and minutes are kept, so the submitted absenceTime has minute precision.
        dateTimeAbsen = jam + ":" + menit;
    }

    /**
     * Reads the time from a public web API's timestamp field, parsed by position as yyyy-MM-dd
     * followed by the time.
     */
    void getTimes() {
        String API = "https://kurs.web.id/api/v1/bi";
        Contents.Log("API", API);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String err = jsonObject.getString("error");
                            if (err.equals("false")) {
                                String myData = jsonObject.getString("timestamp");
                                // An 18-character timestamp has a single-digit hour, so the hour
                                // sits at index 11 alone and is padded with 0; every later field
                                // shifts one place left compared with the 19-character form.
                                if (myData.length() == 18) {
                                    hari = myData.substring(0, 10);
                                    jam = "0" + myData.substring(11, 12);
                                    menit = myData.substring(13, 15);
                                    detik = myData.substring(16, 18);
                                } else {
                                    hari = myData.substring(0, 10);
                                    jam = myData.substring(11, 13);
                                    menit = myData.substring(14, 16);
                                    detik = myData.substring(17, 19);
                                }

                                txtDay.setText(hari);
                                txtTime.setText(jam + ":" + menit + ":" + detik);
                            } else {
                                Toast.makeText(getApplicationContext(), "Failed to get time", Toast.LENGTH_SHORT).show();
                            }

                            // Runs whether or not error was "false", but a JSONException skips it
                            // and leaves the loading view up.
                            rlCanvas.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("run", "Error! Silahkan Coba Kembali");
                        rlCanvas.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }) {
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        // The cache is cleared right after queuing, so no cached answer is reused for later calls.
        requestQueue.getCache().clear();

    }

    /**
     * Seeds the day and clock fields from the device clock in yyyy-MM-dd, HH, mm and ss form;
     * countTime then advances them without reading the clock again.
     */
    private void getTime() {
        try {
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat hariFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat jamFormat = new SimpleDateFormat("HH");
            SimpleDateFormat menitFormat = new SimpleDateFormat("mm");
            SimpleDateFormat detikFormat = new SimpleDateFormat("ss");

            hari = hariFormat.format(currentTime);
            jam = jamFormat.format(currentTime);
            menit = menitFormat.format(currentTime);
            detik = detikFormat.format(currentTime);

            txtDay.setText(hari);
            txtTime.setText(jam + ":" + menit + ":" + detik);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Gagal Mendapatkan Lokasi", Toast.LENGTH_SHORT).show();
            // Besides the toast, the catch clears the coordinates and reveals the content so the
            // screen is not left on the loading view.
            clockTicker.interrupt();
            coordinatLong = 0.0;
            coordinatlat = 0.0;
            rlCanvas.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Returns null when the directory cannot be created (the user is told) or the type is not
     * MEDIA_TYPE_IMAGE. Names go down to the second, so two captures within the same second share
     * one file name.
     */
    private File getOutputPhotoFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyApplication");

        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Toast.makeText(getApplicationContext(), "Gagal menyimpan foto", Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;

        // Any type other than MEDIA_TYPE_IMAGE gets null, so callers must check before building a
        // Uri.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 comes from the tap buttons; anything other than RESULT_OK, such as a cancelled
        // camera, submits nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String picturePath;
            // No Intent, or one without data, means the camera wrote to the EXTRA_OUTPUT file, so
            // its path is used directly.
            if(data == null || data.getData() == null){
                picturePath = selectedImage.getPath();
            } else{
                selectedImage = data.getData();
                // When the camera hands back a content Uri, its file path is looked up in the
                // MediaStore DATA column of the first row.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }
            Bitmap photoOri = BitmapFactory.decodeFile(picturePath);

            int width = photoOri.getWidth();
            int height = photoOri.getHeight();
            try {
                ExifInterface exif = new ExifInterface(picturePath);
                // EXIF orientation 6, 3 and 8 mean the image must turn 90, 180 and 270 degrees to
                // stand upright; any other value leaves the matrix as identity.
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                }
                else if (orientation == 3) {
                    matrix.postRotate(180);
                }
                else if (orientation == 8) {
                    matrix.postRotate(270);
                }
                // Scaling to 1000 by 1000 ignores the aspect ratio, and since the result is square
                // the later rotation keeps that size.
                photoOri = Bitmap.createScaledBitmap(photoOri, 1000, 1000, false);
                photoOri = Bitmap.createBitmap(photoOri, 0, 0, photoOri.getWidth(), photoOri.getHeight(), matrix, true);
            }
            catch (Exception e) {
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 35 keeps the Base64 payload small enough for a single JSON field.
            photoOri.compress(Bitmap.CompressFormat.JPEG, 35, baos);
            // NO_WRAP yields one line with no newlines, so the string can go into JSON as is.
            photo = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

            rlCanvas.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            new SubmitAbsence().execute();

        }
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Code 1 resubmits with whatever photo and code the fields already hold, without
            // taking a new picture.
            new SubmitAbsence().execute();
        }
    }

    /**
     * Posts the attendance on a background thread, then updates the buttons on the UI thread from
     * the shared response field.
     */
    private class SubmitAbsence extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            rlCanvas.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String serialize = "";
            try {
                // The JSON from serialized is encrypted with INTIKOMCRYYPT using Data.ENCRY before
                // it is sent as the single Value parameter.
                serialize = serialized();
                serialize = INTIKOMCRYYPT.encrypt(Data.ENCRY, serialize);
                RESTClient client = new RESTClient(Data.BASE_URL + "insert?method=insertabsence");
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", serialize);
                client.Execute(RESTClient.RequestMethod.POST);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                // A run that throws has no response, so onPostExecute shows the connection hint
                // instead of reading the previous run's response.
                response = null;
                // Button changes must run on the UI thread, so the re-enable is posted from the
                // background method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(absenceCode.equals("In")){
                            btnTapIn.setEnabled(true);
                            btnTapIn.setBackgroundResource(R.drawable.rounded_button);
                        } else{
                            btnTapOut.setEnabled(true);
                            btnTapOut.setBackgroundResource(R.drawable.rounded_button);
                        }
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if(response != null){
                    // The server wraps its JSON in a quoted string: a body like
                    // "{\"Status\":true}" becomes {"Status":true} after unescaping and dropping
                    // the first and last characters.
                    response = response.replace("\\\"", "\"");
                    response = response.substring(1, response.length() - 1);
                    JSONObject jo = new JSONObject(response);
                    String Status = jo.get("Status").toString();
                    String Message = jo.get("Message").toString();
                    // Compared case-insensitively, so true and True both count; any other value
                    // shows the server's Message.
                    if (Status.equalsIgnoreCase("true")) {
                        if(absenceCode.equals("In")){
                            btnTapIn.setEnabled(false);
                            // The tap time shown is the ticking clock text at the moment the
                            // response arrives.
                            txtTapin.setText(txtTime.getText());
                            btnTapIn.setBackgroundResource(R.drawable.rounded_button_disable);
                        } else{
                            btnTapOut.setEnabled(false);
                            btnTapOut.setBackgroundResource(R.drawable.rounded_button_disable);
                            txtTapout.setText(txtTime.getText());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(getApplicationContext(), "Mohon gunakan koneksi kantor", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A null response here shows the same connection hint as the else branch, while
                // parse failures only re-enable the button.
                if(response == null){
                    Toast.makeText(getApplicationContext(), "Mohon gunakan koneksi kantor", Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
                if(absenceCode.equals("In")){
                    btnTapIn.setEnabled(true);
                    btnTapIn.setBackgroundResource(R.drawable.rounded_button);
                } else{
                    btnTapOut.setEnabled(true);
                    btnTapOut.setBackgroundResource(R.drawable.rounded_button);
                }
            }
            // Runs after every outcome so the loading view never stays up after a submission.
            rlCanvas.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
    }

    /**
     * Returns true at the first running service whose class name matches serviceClass, asking for
     * up to Integer.MAX_VALUE running services.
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
     * Fetches today's tap-in and tap-out times for userid and shows them, hiding the content until
     * the response or an error arrives.
     */
    private void CheckValidLocation() {
        loading.setVisibility(View.VISIBLE);
        rlCanvas.setVisibility(View.GONE);

        String encc = "";
        Contents.Log("encc",encc);
        String API = "do?method=absence&value=";
        Contents.Log("API",API);
        // userid is appended to the URL without encoding.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + userid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response",response);
                        try {
                            // The response is a quoted JSON string; unescape and strip the outer quotes
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);
                            JSONObject jsonObject = new JSONObject(response);
                            String tapin;
                            String tapout;

                            // isNull is true both when the key is absent and when it holds JSON
                            // null, and either case shows "-".
                            if(jsonObject.isNull("strTimeIn")){
                                tapin = "-";
                            } else{
                                tapin = jsonObject.get("strTimeIn").toString();
                            }

                            if(jsonObject.isNull("strTimeOut")){
                                tapout = "-";
                            } else{
                                tapout = jsonObject.get("strTimeOut").toString();
                            }

                            txtTapin.setText(tapin);
                            txtTapout.setText(tapout);
                            loading.setVisibility(View.GONE);
                            rlCanvas.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            rlCanvas.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            // A body that fails to parse reveals the content and shows the same
                            // connection toast as a network error.
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("run", "Error! Please Try Again");
                        rlCanvas.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),
                                Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                    }
                }) {
        };
        // Allows 30 seconds per attempt before Volley retries with its default count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(absensi.this);
        }
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();

    }

    /**
     * Builds the submission JSON from the shared fields; on a JSONException it returns an empty
     * string, which is then still encrypted and sent.
     */
    private String serialized() {
        String Value = "";
        JSONObject json = new JSONObject();
        try {
            json.put("UserID", userid);
            json.put("Latitude", coordinatlat);
            // The fields are captured only at call time, so the latest coordinates, clock minute
            // and photo are what get sent.
            json.put("Longitude", coordinatLong);
            json.put("absenceTime", dateTimeAbsen);
            json.put("absenceCode", absenceCode);
            json.put("Photo", photo);
            Value = json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return Value;
    }

    /**
     * Returns false at the first permission not granted; a null context, a null array or an empty
     * array gives true.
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
