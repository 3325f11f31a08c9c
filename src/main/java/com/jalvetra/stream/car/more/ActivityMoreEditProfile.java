/*
 * Shows the signed-in user's profile in a form and sends edits back to the service. loadProfile
 * fetches the profile for an encrypted user id on a background task, unwraps and decrypts the
 * reply, fills the fields and the round photo, and keeps the decrypted JSON in shared preferences.
 * It runs from both onCreate and onResume, so profileLoads keeps the loading overlay up until
 * every run has finished. The save button packs the id, mail, phone, stored address and the photo
 * from the last load into a pipe-separated string, which AsyncSaveData encrypts and sends by PUT.
 * Tapping the photo opens ShowFullImageSave, which gets extras only once a load has succeeded.
 */
package com.jalvetra.stream.car.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.util.ShowFullImageSave;

import de.hdodenhof.circleimageview.CircleImageView;

import java.security.GeneralSecurityException;

import org.json.JSONObject;

public class ActivityMoreEditProfile extends AppCompatActivity {

    RelativeLayout loading;
    EditText txt_ranking, txt_name, txt_posisi, txt_team, txt_status;
    EditText txt_phone, txt_mail, txt_leader, txt_role;
    /**
     * Each successful load writes strPhoto and the save button reads it, so a save sends the photo
     * of the last load, or the text "null" if no load has finished. Only AsyncSaveData sets the
     * response field, because the load callback's parameter of the same name hides it.
     */
    String response, paramNonPhoto, paramEncrypt, strPhoto, URLService, empid;
    CircleImageView ic_image;
    /**
     * Stays null until the first successful profile load; showFullPhoto uses this to decide which
     * extras to send.
     */
    public String strPhoto1;
    /** Profile loads under way: the form stays covered until the last of them has filled it. */
    int profileLoads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();

        Contents.initTitleBar(this, rootView, "PROFILE", false);

        //set url service
        URLService = Data.BASE_URL;
        empid = Data.load(getApplicationContext(), Data.userId);

        loading = findViewById(R.id.loading);

        txt_ranking = findViewById(R.id.txt_rank);
        txt_role = findViewById(R.id.txt_role);
        txt_status = findViewById(R.id.txt_status);
        txt_name = findViewById(R.id.txt_name);
        txt_posisi = findViewById(R.id.txt_posisi);
        txt_team = findViewById(R.id.txt_team);
        txt_mail = findViewById(R.id.txt_mail);
        txt_phone = findViewById(R.id.txt_phone);
        txt_leader = findViewById(R.id.txt_leader);
        ic_image = (CircleImageView) findViewById(R.id.ic_image);

        ImageView btn_save = findViewById(R.id.btn_save);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seven pipe-separated slots: user id, mail, phone, stored address, then two null
                // values that string concatenation turns into the text "null", then the photo.
                // Example: id 42, mail M, phone T, address A and photo P give
                // 42|M|T|A|null|null|P.
                paramEncrypt =  Data.load(getApplicationContext(), Data.userId) + "|" +
                        txt_mail.getText().toString() + "|" +
                        txt_phone.getText().toString() + "|" +
                        Data.load(getApplicationContext(), Data.Address) + "|" +
                        null + "|" +
                        null + "|" +
                        strPhoto;

                // The task reads paramEncrypt from the field when it runs, so the value must be
                // set before execute, as it is above.
                new AsyncSaveData().execute();
            }
        });

        // This runs before onResume makes its own call, so on first start two loads overlap;
        // profileLoads handles that.
        loadProfile();

        ic_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullPhoto();
            }
        });
    }

    private void showFullPhoto() {
       // Before the first successful load strPhoto1 is null, and the viewer opens with no extras.
       if(strPhoto1 != null){
           // These are the same first six slots as the save string, ending in the separator with
           // the photo slot left empty; the photo goes in its own extra.
           paramNonPhoto =  Data.load(getApplicationContext(), Data.userId) + "|" +
                   txt_mail.getText().toString() + "|" +
                   txt_phone.getText().toString() + "|" +
                   Data.load(getApplicationContext(), Data.Address) + "|" +
                   null + "|" +
                   null + "|";

           Intent i = new Intent(ActivityMoreEditProfile.this, ShowFullImageSave.class);
           i.putExtra("strPhoto1", strPhoto1);
           i.putExtra("paramNonPhoto", paramNonPhoto);
           startActivity(i);
           // Passing 0, 0 turns off the transition animation.
           overridePendingTransition(0, 0);
       } else {
           Intent i = new Intent(ActivityMoreEditProfile.this, ShowFullImageSave.class);
           startActivity(i);
           overridePendingTransition(0, 0);
       }

    }

    // Load the user profile and fill in the form
    private void loadProfile() {
        // Fetches the profile off the UI thread and fills the form when it comes. An absent
        // optional key reads as null, and the field stays empty.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                // Covers the form until it is filled, so nothing is edited or saved half-loaded.
                profileLoads++;
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... voids) {
                String query = "get?method=getuser&value=";
                try {
                    // Encrypts the stored user id for the query string.
                    String encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,empid);
                    // Only '+' is escaped, because in a query string it would be read as a space;
                    // every other character of the encrypted text goes out unchanged.
                    encc = encc.replace("+", "%2B");
                    RESTClient client = new RESTClient(URLService + query + encc);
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
                    // The service sends its JSON as a quoted string. Unescaping \" and cutting the
                    // first and last characters turns "{\"Status\":true}" into {"Status":true}. A
                    // null response throws here and ends in the catch.
                    response = response.replace("\\\"", "\"");
                    response = response.substring(1, response.length() - 1);
                    JSONObject jsonObject = new JSONObject(response);

                    //return string status
                    String Status = jsonObject.get("Status").toString();

                    // This works whether Status is a JSON boolean or the string "true". Any other
                    // value leaves the form as it was and shows no message.
                    if (Status.equals("true")) {
                        //*** get employee information
                        String dataku = jsonObject.getString("Data");
                        Contents.Log("dataku", dataku);
                        //*** decrypt dataku
                        try {
                            // If decryption throws, dataku keeps the received text, and the JSON
                            // parse below decides what happens next.
                            dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                            Contents.Log("dataku decrypt", dataku);
                        } catch (GeneralSecurityException e) {
                        }

                        JSONObject json = new JSONObject(dataku);

                        String empFullName = "";
                        // opt gives Java null only for a missing key. A JSON null is
                        // JSONObject.NULL, whose text is "null", so such a field is filled with
                        // that text.
                        if (json.opt("Fullname") == null) {
                            empFullName = "";
                        } else {
                            empFullName = json.get("Fullname").toString();
                        }

                        String empMainDiv = "";
                        if (json.opt("Division") == null) {
                            empMainDiv = "";
                        } else {
                            empMainDiv = json.get("Division").toString();
                        }

                        String empDSId = "";
                        if (json.opt("DirectSuperiorID") == null) {
                            empDSId = "";
                        } else {
                            empDSId = json.get("DirectSuperiorID").toString();
                        }

                        String empDirectSuperior = "";
                        if (json.opt("DirectSuperiorName") == null) {
                            empDirectSuperior = "";
                        } else {
                            empDirectSuperior = json.get("DirectSuperiorName").toString();
                        }

                        String empDeviceID = "";
                        if (json.opt("superiorDeviceID") == null) {
                            empDeviceID = "";
                        } else {
                            empDeviceID = json.get("superiorDeviceID").toString();
                        }

                        String empSAMAccount = "";
                        if (json.opt("superiorEmail") == null) {
                            empSAMAccount = "";
                        } else {
                            empSAMAccount = json.get("superiorEmail").toString();
                        }

                        if (json.opt("strPhoto") == null) {
                            strPhoto = "";
                        } else {
                            strPhoto = json.get("strPhoto").toString();
                        }

                        String empID = "";
                        if (json.opt("EmployeeID") == null) {
                            empID = "";
                        } else {
                            empID = json.get("EmployeeID").toString();
                        }

                        String empBusiness = "";
                        if (json.opt("code_comp") == null) {
                            empBusiness = "";
                        } else {
                            empBusiness = json.get("code_comp").toString();
                        }

                        String joinDate = "";
                        if (json.opt("join_date") == null) {
                            joinDate = "";
                        } else {
                            joinDate = json.get("join_date").toString();
                        }

                        String empPhone = "";
                        if (json.opt("Phone") == null) {
                            empPhone = "";
                        } else {
                            empPhone = json.get("Phone").toString();
                        }

                        String empAddress = "";
                        if (json.opt("Address") == null) {
                            empAddress = "";
                        } else {
                            empAddress = json.get("Address").toString();
                        }

                        String empEmail = "";
                        if (json.opt("Email") == null) {
                            empEmail = "";
                        } else {
                            empEmail = json.get("Email").toString();
                        }

                        String empPosition = "";
                        if (json.opt("work_native_name") == null) {
                            empPosition = "";
                        } else {
                            empPosition = json.get("work_native_name").toString();
                        }

                        String empRanking = "";
                        if (json.opt("ranking_code") == null) {
                            empRanking = "";
                        } else {
                            empRanking = json.get("ranking_code").toString();
                        }

                        //*** save to shared preferences
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Stores the decrypted profile JSON under responseProfile in MyPref; apply
                        // writes it in the background.
                        editor.putString("responseProfile", dataku);
                        editor.apply();

                        Log.d("join_date", joinDate);

                        txt_role.setText(empPosition);
                        txt_ranking.setText(empRanking);
                        txt_name.setText(empFullName);
                        txt_posisi.setText(empBusiness);
                        txt_team.setText(empMainDiv);
                        txt_mail.setText(empEmail);
                        txt_phone.setText(empPhone);
                        // From here on strPhoto1 is non-null, so showFullPhoto sends extras.
                        strPhoto1 = strPhoto;
                        txt_leader.setText(empDirectSuperior);

                        String images = strPhoto1;

                        // An empty value, null or the text "null" (a JSON null) leaves the current
                        // image. Anything else is decoded as Base64 image bytes; if BitmapFactory
                        // cannot decode them it returns null, which clears the image.
                        if (!"".equals(images) && images != null && !"null".equals(images)) {

                            byte[] decodedString = Base64.decode(images, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            ic_image = (CircleImageView)findViewById(R.id.ic_image);
                            ic_image.setImageBitmap(decodedByte);
                        } else {
                            ic_image = (CircleImageView)findViewById(R.id.ic_image);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Internet connection appears to be offline", Toast.LENGTH_SHORT).show();
                }
                // This runs on every path, failure included, so each increment in onPreExecute is
                // matched. Example: onCreate and onResume each start a load, making the count 2;
                // the first to finish leaves 1 and the overlay stays, and the second brings it to
                // 0 and hides it.
                if (--profileLoads == 0) {
                    loading.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, for example after ShowFullImageSave closes, so
        // unsaved edits in the form are replaced by the loaded values.
        loadProfile();
    }

    //*** async to save data
    private class AsyncSaveData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String paramEnc = "";
                try {
                    // If encryption throws, paramEnc stays empty and the request is still sent
                    // with an empty Value.
                    paramEnc = INTIKOMCRYYPT.encrypt(Data.ENCRY, paramEncrypt);
                } catch (GeneralSecurityException e) {
                }

                final String URL = Data.BASE_URL + "update?method=updateuser";
                RESTClient client = new RESTClient(URL);
                client.AddHeader("Content-Type", "application/json; charset=utf-8");
                client.AddParam("Value", paramEnc);
                // If the request throws, response keeps whatever it held before, which is null
                // until a save has returned once.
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
                // Uses the same unwrapping as the profile reply. A null response throws and is
                // only printed, so no toast appears.
                response = response.replace("\\\"", "\"");
                response = response.substring(1, response.length() - 1);
                JSONObject jsonObject = new JSONObject(response);
                String Status = jsonObject.get("Status").toString();

                if (Status.equals("true")) {
                    // The stored copies are updated only after the service reports success, so
                    // they match what was sent. The name is saved from the form even though it is
                    // not part of the request.
                    Data.save(getApplication(), Data.FullName, txt_name.getText().toString());
                    Data.save(getApplication(), Data.Email, txt_mail.getText().toString());
                    Data.save(getApplication(), Data.Phone, txt_phone.getText().toString());
                    Data.save(getApplication(), Data.strPhoto, strPhoto);

                    Toast.makeText(getApplicationContext(), "Update Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Update Failed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This sits outside the try, so the overlay hides whether or not the reply parsed.
            loading.setVisibility(View.GONE);
        }
    }

    // This method will be called when the user will tap on back button
    @Override
    public void onBackPressed() {
        // Ends the screen without an exit animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
