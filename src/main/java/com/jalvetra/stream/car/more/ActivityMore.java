/*
 * Builds the "LAINNYA" screen with the profile name, phone and a round photo decoded from a stored
 * Base64 string, plus entries for payslip, rules, profile editing, news and logout. onCreate looks
 * up the views and sets listeners, then loadPhoto decodes the photo into the bitmap field and
 * squares it through resize. resize hands its result back in the static resizedPhoto. onResume
 * runs loadPhoto again and redraws the name, phone and photo, so values changed on other screens
 * show on return. The payslip opens only after the typed password, passed through
 * ActivityLogin.passwordHash with the stored user id, equals the stored value. Two AsyncTasks
 * fetch a total from the server to show as "Rp." text and rebind the photo and click handlers.
 */
package com.jalvetra.stream.car.more;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetra.stream.car.ActivityLogin;
import com.jalvetra.stream.car.News;
import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.ViewDialog2;
import com.jalvetra.stream.car.eslip.ESlipActivity;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.util.ShowFullImage2;

import java.security.GeneralSecurityException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMore extends AppCompatActivity {
    ImageView ic_image, img_logout;
    TextView txt_logout, newsTxt, txt_versi;
    /**
     * Raw server reply: getRequestList writes it on a background thread and
     * LoadDataForActivity.onPostExecute reads it on the UI thread afterwards; it stays null if the
     * request throws.
     */
    String empid, response, URLService;
    /**
     * Static, so it is shared by every instance; it is the out-value of resize, which callers read
     * instead of resize's return value.
     */
    static Bitmap resizedPhoto;
    RelativeLayout loading, navigation, no_data;
    LinearLayout llPayslip, llRules;
    int rpg, photoWidth,photoHeight;
    /**
     * One Toast, created in onCreate and reused: its text is replaced before each show, and
     * onBackPressed cancels it.
     */
    public static Toast toast;
    /**
     * Decoded profile photo; null when no photo is stored, the text is not Base64, or the bytes
     * are not an image. onCreate, onResume and LoadALL choose between the round photo and the
     * avatar drawable on this.
     */
    Bitmap bitmap;
    ImageView news;
    /**
     * strPhoto1 is the stored photo text as loaded; images keeps it with spaces turned back into
     * '+', and is what showFullPhoto passes on.
     */
    String images, strPhoto1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        final View view = getWindow().getDecorView().getRootView();

        URLService = Data.BASE_URL;
        // empid is the stored user id; getRequestList puts it at the start of the text it
        // encrypts.
        empid = Data.load(getApplicationContext(), Data.userId);

        getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Created before loadPhoto runs, because loadPhoto's catch block sets text on this toast
        // and shows it.
        toast = Toast.makeText(ActivityMore.this,"message",Toast.LENGTH_SHORT);
        navigation = (RelativeLayout) findViewById(R.id.navigation);
        loading = (RelativeLayout) findViewById(R.id.loading);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        llPayslip = (LinearLayout) findViewById(R.id.llPayslip);
        llRules = (LinearLayout) findViewById(R.id.llRules);

        Contents.initTitleBar(this,view,"LAINNYA",true);
        Contents.initNavigation(this,view,Data.more);



        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.GET_ACCOUNTS,
        };

        // The system dialog is requested only when at least one of the three permissions is not
        // yet granted.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }


        llPayslip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(ActivityMore.this);
                View mView = layoutInflaterAndroid.inflate(R.layout.custom_dialog_input, null);
                TextView title = (TextView) mView.findViewById(R.id.dialogTitle);
                final EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.userInputDialog);
                title.setText("Password");
                userInputDialogEditText.setHint("Masukan Password");
                userInputDialogEditText.setTransformationMethod(new PasswordTransformationMethod());
                // The positive button gets a null listener here and its real handler is attached
                // in onShow below.
                final AlertDialog d = new AlertDialog.Builder(ActivityMore.this)
                        .setView(mView)
                        .setCancelable(false)

                        .setPositiveButton("Periksa", null)
                        .setNegativeButton("Batal",null)
                        .create();


                // A listener given to setPositiveButton would close the dialog on every click;
                // overriding the button after it shows keeps the dialog open so the error text can
                // appear, and only a correct password dismisses it.
                d.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The stored value is compared with ActivityLogin.passwordHash
                                // applied to the stored user id and the typed text, so the stored
                                // password is never shown or compared as typed.
                                String password = Data.load(getApplicationContext(), Data.Password);
                                if(userInputDialogEditText.getText().length() == 0){
                                    userInputDialogEditText.setError("Password Tidak Bisa Kosong!");
                                }else if(password.equals(ActivityLogin.passwordHash(Data.load(getApplicationContext(), Data.userId),
                                        userInputDialogEditText.getText().toString()))){
                                    userInputDialogEditText.setError(null);

                                    // The extra "pageType" with value "more" tells ESlipActivity
                                    // which screen opened it.
                                    Intent i = new Intent(ActivityMore.this, ESlipActivity.class);
                                    i.putExtra("pageType","more");
                                    startActivity(i);
                                    // Passing 0 for both animations removes the activity
                                    // transition.
                                    overridePendingTransition(0, 0);
                                    d.dismiss();
                                }else{
                                    userInputDialogEditText.setError("Password Salah!");
                                }
                            }
                        });
                    }
                });
                d.show();
            }

        });

        llRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityMore.this, WebViewActivity.class);
                startActivity(i);
                overridePendingTransition(0,0);
            }
        });

        txt_logout = (TextView) findViewById(R.id.txt_logout);
        txt_versi  = (TextView) findViewById(R.id.txt_version);

        txt_versi.setText("Versi 4.1");
        newsTxt = (TextView) findViewById(R.id.newsTxt);
        img_logout = (ImageView) findViewById(R.id.img_gambar);
        news = (ImageView) findViewById(R.id.newsImg);

        TextView btn_edit = (TextView)findViewById(R.id.btn_edit);
        // Shows the loading view and hides navigation while the edit screen opens; onResume
        // restores both when this screen comes back.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.setVisibility(View.VISIBLE);
                navigation.setVisibility(View.GONE);

                Intent i = new Intent(ActivityMore.this,ActivityMoreEditProfile.class);
                startActivity(i);
            }
        });

        // Must run after txt_logout, img_logout, newsTxt and news are looked up, since loadPhoto
        // attaches listeners to them; earlier, the null views would throw and send loadPhoto into
        // its no_data branch.
        InitializeAsyncData();
        ic_image = (ImageView) findViewById(R.id.item_circle);

        try {

            if (bitmap != null) {
                // circular image
                RoundedBitmapDrawable dr= RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                // Half the width as corner radius gives a circle only because loadPhoto already
                // made the bitmap square; a 300x300 photo gets radius 150.
                float roundPx = (float) bitmap.getWidth() * 0.5f;
                dr.setCornerRadius(roundPx);
                ic_image.setImageDrawable(dr);

                // The full-size view is reachable only when a photo was decoded; the avatar
                // fallback gets no click handler here.
                ic_image.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showFullPhoto();
                            }
                        }
                );
            }

            else
            {
                ic_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar));
            }
        }
        catch (Exception e){
            e.printStackTrace();
            no_data.setVisibility(View.VISIBLE);
            toast.setText("Internet connection appears to be offline");
            toast.show();

        }
    }

    private void InitializeAsyncData() {
        loadPhoto();
    }

    private void showFullPhoto() {
        // After loadPhoto, strPhoto1 is never null, since String.valueOf turns a missing value
        // into "null", so the first branch is the one taken and the extra carries images.
        if(strPhoto1 != null) {
            Intent i = new Intent(ActivityMore.this, ShowFullImage2.class);
            i.putExtra("strPhoto1", images);
            startActivity(i);
            overridePendingTransition(0, 0);
        }else{
            Intent i = new Intent(ActivityMore.this, ShowFullImage2.class);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        TextView txt_name = (TextView)findViewById(R.id.txt_name);
        txt_name.setText(Data.load(getApplicationContext(), Data.FullName));

        TextView txt_phone = (TextView)findViewById(R.id.txt_phone);
        txt_phone.setText(Data.load(getApplicationContext(), Data.Phone));

        // Re-reads the stored photo each time the screen resumes; on first start it therefore runs
        // twice, once from onCreate and once here.
        loadPhoto();

        ic_image = (ImageView) findViewById(R.id.item_circle);
        if(bitmap !=null) {
            // circular image
            RoundedBitmapDrawable dr= RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            float roundPx = (float) bitmap.getWidth() * 0.5f;
            dr.setCornerRadius(roundPx);
            ic_image.setImageDrawable(dr);
            ic_image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFullPhoto();
                        }
                    }
            );
        }else {
            ic_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar));
        }

        // Undoes what the edit button set, so navigation is visible again and the loading view is
        // hidden.
        navigation.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Loads the stored photo text, decodes it into bitmap, squares it, and binds the logout and
     * news handlers; the loading view is shown at the start and hidden at the end.
     */
    private void loadPhoto()
    {
        loading.setVisibility(View.VISIBLE);
        try {
            // String.valueOf maps a null load result to the text "null", so the next check treats
            // a missing and an empty value alike.
            strPhoto1 = String.valueOf(Data.load(getApplicationContext(), Data.strPhoto));


            if(strPhoto1.equals("null") || strPhoto1.equals("")) {
                bitmap = null;
            }
            else if(strPhoto1 != null && strPhoto1 != "null")
            {
                // Base64 text may contain '+', and spaces are not Base64 characters, so each space
                // is turned back into '+' before decoding.
                strPhoto1 = strPhoto1.replaceAll(" ", "+");
                images = strPhoto1;

                try {
                    byte[] decodedString = Base64.decode(strPhoto1, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                } catch (IllegalArgumentException e) {
                    // not Base64: shown as no photo, as are bytes that are no picture (null bitmap)
                    bitmap = null;
                }

                if (bitmap != null) {
                    photoWidth = bitmap.getWidth();
                    photoHeight = bitmap.getHeight();
                    // Non-square photos are scaled to a square whose side is the shorter edge:
                    // 400x300 calls resize(bitmap, 300, 300) and becomes 300x300, scaled rather
                    // than cropped, so the proportions change.
                    if(photoHeight != photoWidth){
                        if(photoHeight < photoWidth){
                            resize(bitmap, photoHeight, photoHeight);
                            // The squared bitmap is taken from the static resizedPhoto that resize
                            // just set.
                            bitmap = resizedPhoto;
                        }else{
                            if(photoWidth < photoHeight){
                                resize(bitmap, photoWidth, photoWidth);
                                bitmap = resizedPhoto;
                            }
                        }
                    }
                }

                loading.setVisibility(View.GONE);
            }

            // These listeners are set on every loadPhoto call; each setOnClickListener replaces
            // the previous one, so repeated calls leave one handler per view.
            txt_logout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                            // Clears every key in "MyPref", then opens the login screen with
                            // CLEAR_TOP and finishes this activity, so Back does not return here.
                            preferences.edit().clear().apply();
                            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish();
                        }
                    }
            );

            img_logout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                            preferences.edit().clear().apply();
                            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish();
                        }
                    }
            );

            newsTxt.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), News.class);
                            startActivity(intent);
                        }
                    }
            );

            news.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), News.class);
                            startActivity(intent);
                        }
                    }
            );




            loading.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bitmap = null;
            no_data.setVisibility(View.VISIBLE);
            toast.setText("Internet connection appears to be offline");
            toast.show();
        }

    }

    /**
     * Returns a square scaled copy: both callers pass the shorter edge twice, so ratioMax is 1.
     * For 400x300, ratioBitmap is 1.33, the else branch runs and finalWidth becomes 300, giving
     * 300x300. For 300x400, ratioBitmap is 0.75, so finalHeight becomes 300. With a non-positive
     * bound, the input is returned and resizedPhoto keeps its old value.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalHeight = finalWidth;
            } else {
                finalWidth = finalHeight;
            }
            resizedPhoto =  Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);

           return resizedPhoto;
        } else {
            return image;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling the toast first keeps an earlier message from staying on screen over the
        // confirm dialog.
        toast.cancel();
        final ViewDialog2 alert2 = new ViewDialog2();
        alert2.showDialog(this, "Are you sure you want to close ?");

        // Only the positive button is rebound: it closes the dialog and finishes this activity.
        alert2.dialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert2.dialog.dismiss();
                finish();
            }
        });

    }


    /**
     * Fetches the reply through getRequestList on a background thread, then on the UI thread
     * parses it and writes the formatted total to txt_saldo.
     */
    private class LoadDataForActivity extends AsyncTask<Void, Void, Void> {

        // Show the loading view before the background work starts
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getRequestList();
            return null;
        }


        @Override
        protected void onPostExecute(Void s) {


            try {
                // The reply arrives as a quoted string with escaped quotes:
                // "{\"Status\":\"true\"}" loses the backslashes and then its first and last
                // characters, leaving {"Status":"true"}. A null reply throws here, which the catch
                // below absorbs.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                Log.d("LoadLastRequest response", response);

                JSONObject jsonObject = new JSONObject(response);

                // Compared as text, so either a boolean true or the string "true" passes.
                if ("true".equals(jsonObject.get("Status").toString())) {


                    String dataku = jsonObject.get("DataList").toString();

                    String data2 = jsonObject.get("DataListExtract").toString();


                    // If decryption throws, dataku stays as received and is parsed as it is.
                    try{
                        dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                    }catch (GeneralSecurityException e){

                    }

                    JSONArray ja = new JSONArray(dataku);
                    // Parsed only to check it is a JSON array; if it is not, the exception skips
                    // the rest of the block.
                    new JSONArray(data2);
                    // Every pass writes the same txt_saldo, so only the last element's total stays
                    // shown.
                    for (int i=0;i<ja.length(); i++)
                    {

                        JSONObject arr = (JSONObject) ja.get(i);
                        String saldo;
                        if(arr.get("TotalPerMonthPerType")==null){
                            saldo = "";
                        }else{
                            saldo = arr.get("TotalPerMonthPerType").toString();
                        }
                        TextView txt_saldo = (TextView)findViewById(R.id.txt_saldo);


                        // Example: "1,250,000.0" becomes "1250000", which parses to 1250000.0 and
                        // is shown as "Rp. 1,250,000.00".
                        saldo = saldo.replace(",", "");
                        saldo = saldo.replace(".0","");
                        DecimalFormat df2 = new DecimalFormat(
                                "###,###.00");
                        txt_saldo.setText("Rp. " + df2.format((Double.valueOf(saldo))));
                    }


                }



            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Runs whether or not parsing succeeded, so a failed reply still hides the loading
            // view.
            loading.setVisibility(View.GONE);


        }
    }

    /**
     * Runs on the background thread and touches no views; its only output is the response field.
     */
    private void getRequestList()
    {
        try
        {
            // The plaintext is the user id and the word APPROVED joined by '|', encrypted with the
            // Data.ENCRY key.
            String valueEncrypt = empid + "|" + "APPROVED";
            Log.d("valueEncrypt", valueEncrypt);

            String encc = "";
            try {
                encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
                // A '+' in a URL query is read as a space, so it is sent as %2B to keep the
                // encrypted text intact.
                encc = encc.replace("+","%2B");
            }catch(GeneralSecurityException e){

            }
            Log.d("encc",encc);
            // If encryption threw, encc is still "" and the request is sent with an empty value.
            RESTClient client = new RESTClient(Data.BASE_URL+"get?method=getDetailtotalreimbursementclaimemployeeID&value="+encc);
            client.Execute(RESTClient.RequestMethod.GET);
            response = client.getResponse();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission not granted. It returns true when every permission is
     * granted, when the list is empty, or when the context or the list is null.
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
     * Does no background work; it only defers the photo and listener binding to onPostExecute on
     * the UI thread, with the loading view shown in between.
     */
    private class LoadALL extends AsyncTask<Void, Void, Void>
    {
        // Show the loading view before the background work starts
        @Override
        protected void onPreExecute()
        {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {

            try
            {
                ic_image  = (ImageView) findViewById(R.id.item_circle);
                RoundedBitmapDrawable dr= RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                // With a null bitmap, getWidth throws here; the catch leaves the image as it was,
                // and the listeners below are still bound.
                float roundPx = (float) bitmap.getWidth() * 0.5f;
                dr.setCornerRadius(roundPx);
                ic_image.setImageDrawable(dr);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            ic_image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFullPhoto();
                        }
                    }
            );



            // Unlike the handlers set in loadPhoto, these logout handlers clear the preferences
            // and open login but do not finish this activity.
            txt_logout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                            preferences.edit().clear().apply();
                            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                        }
                    }
            );

            img_logout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                            preferences.edit().clear().apply();
                            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                        }
                    }
            );

            newsTxt.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), News.class);
                            startActivity(intent);
                        }
                    }
            );

            news.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), News.class);
                            startActivity(intent);
                        }
                    }
            );

            // Hidden after all handlers are bound, ending the loading view shown in onPreExecute.
            loading.setVisibility(View.GONE);
        }


    }





}
