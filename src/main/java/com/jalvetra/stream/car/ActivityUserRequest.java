/*
 * Shows a read-only profile for the employee id passed in the "EmpID" extra. onCreate binds the
 * fields, hides save, edit and the rank field, and starts getProfile. getProfile encrypts the id
 * and fetches the user from the service off the UI thread. On reply it decrypts the "Data" field,
 * fills the text fields and decodes the Base64 photo into the avatar. Tapping the avatar opens the
 * full-image viewer and passes the photo string once it has been set.
 */
package com.jalvetra.stream.car;

import android.content.Intent;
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
import android.widget.Toast;

import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.RESTClient;
import com.jalvetra.stream.car.util.ShowFullImage2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.security.GeneralSecurityException;

import org.json.JSONObject;

public class ActivityUserRequest extends AppCompatActivity {

    String URLService, empid;
    EditText txt_mail, txt_team,txt_name, txt_phone,txt_posisi, txt_leader, txt_status, txt_role, txt_ranking;
    CircleImageView ic_image;
    String Enc_Pass = "";
    public String strPhotoDefault;
    /**
     * Null until the profile reply arrives, then "" when the server has no photo, so a non-null
     * value does not always mean there is an image.
     */
    public String strPhoto1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        URLService = Data.BASE_URL;

        setContentView(R.layout.activity_user_profile);
        View decor = getWindow().getDecorView();
        View root = decor.getRootView();
        Contents.initTitleBar(this, root, "PROFILE", false);

        txt_status= (EditText) findViewById(R.id.txt_status);

        // The id to look up. getProfile encrypts it before sending, and nothing here checks it for
        // null.
        empid= getIntent().getStringExtra("EmpID");
        txt_ranking = (EditText) findViewById(R.id.txt_rank);
        txt_role= (EditText) findViewById(R.id.txt_role);
        txt_name = (EditText) findViewById(R.id.txt_name);
        txt_posisi= (EditText) findViewById(R.id.txt_posisi);
        txt_team= (EditText) findViewById(R.id.txt_team);

        txt_mail= (EditText) findViewById(R.id.txt_mail);
        txt_phone = (EditText) findViewById(R.id.txt_phone);

        // The phone field stays editable only when the caller passed no "pageType" extra.
        if(getIntent().getStringExtra("pageType") == null)
            txt_phone.setEnabled(true);
         else
            txt_phone.setEnabled(false);

        txt_leader= (EditText) findViewById(R.id.txt_leader);
        ic_image = (CircleImageView) findViewById(R.id.ic_image);
        // Still filled from ranking_code later, but the field stays hidden.
        txt_ranking.setVisibility(View.GONE);
        strPhoto1 = null;

        ImageView btn_save = (ImageView) findViewById(R.id.btn_save);
        btn_save.setVisibility(View.GONE);
        ImageView btn_edit = (ImageView) findViewById(R.id.btn_edit) ;
        btn_edit.setVisibility(View.GONE);

        // The profile loads in the background; the screen fills when the server answers.
        getProfile();

        ic_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhoto();
            }
        });

    }

    private void loadPhoto() {
        // Before the reply arrives the viewer opens without an extra; after it, even an empty
        // photo string is passed.
        if (strPhoto1 != null) {
            Intent i = new Intent(this, ShowFullImage2.class);
            i.putExtra("strPhoto1", strPhoto1);
            startActivity(i);
            // A zero animation, so the viewer appears without a transition.
            overridePendingTransition(0,0);
        } else {
            Intent i = new Intent(this, ShowFullImage2.class);
            startActivity(i);
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Set right after finish so the close also runs without an animation.
        overridePendingTransition(0,0);
        return;
    }

    private void getProfile() {
        // Fetches the profile off the UI thread and fills the screen when it comes.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    String encc = INTIKOMCRYYPT.encrypt(Data.ENCRY,empid);
                    // Only '+' is percent-encoded, so it is not read as a space in the query
                    // string; other characters are sent as they are.
                    String escaped = encc.replace("+", "%2B");
                    RESTClient client = new RESTClient(URLService + "get?method=getuser&value="+escaped);
                    client.Execute(RESTClient.RequestMethod.GET);
                    return client.getResponse();
                } catch (Exception e) {
                    // A failed call gives null, which ends in the offline toast below.
                    e.printStackTrace();
                    // This null makes the replace call in onPostExecute throw, and the catch there
                    // shows the offline toast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    // Unwraps the quoted JSON string: \" becomes " and the first and last
                    // characters are dropped.
                    response  = response.replace("\\\"","\"");
                    response  = response.substring(1, response.length() - 1);

                    JSONObject jsonObject = new JSONObject(response);

                    String Status  = jsonObject.get("Status").toString();

                    // Any status other than "true" leaves the screen empty and shows no message.
                    if(Status.equals("true")) {
                        String dataku  = jsonObject.getString("Data");

                        Contents.Log("dataku", dataku);

                        try {
                            // If decryption throws a security exception, the encrypted text is
                            // parsed as it is; a parse failure there ends in the offline toast.
                            dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY,dataku);
                            Contents.Log("dataku decrypt", dataku);
                        } catch (GeneralSecurityException e) {
                        }
                        JSONObject structure = new JSONObject(dataku);

                        // A missing key or a JSON null gives "".
                        String Fullname = structure.isNull("Fullname") ? "": structure.get("Fullname").toString();
                        String Division = structure.isNull("Division") ? "" : structure.get("Division").toString();
                        String DirectSuperiorID = structure.isNull("DirectSuperiorID") ? "" :structure.get("DirectSuperiorID").toString();
                        String SuperiorName = structure.isNull("DirectSuperiorName") ? "" : structure.get("DirectSuperiorName").toString();
                        String deviceID = !structure.isNull("superiorDeviceID") ? structure.get("superiorDeviceID").toString() : "";
                        String superiorEmail = !structure.isNull("superiorEmail") ? structure.get("superiorEmail").toString() : "";
                        strPhoto1 =  structure.isNull("strPhoto") ? "" : structure.get("strPhoto").toString();
                        String Username = !structure.isNull("EmployeeID") ? structure.get("EmployeeID").toString() : "";
                        String CompanyCode = structure.isNull("code_comp") ? "" : structure.get("code_comp").toString();
                        String join_date = structure.isNull("join_date") ? "" : structure.get("join_date").toString();
                        String Phone = structure.isNull("Phone") ? "" : structure.get("Phone").toString();
                        String Address = !structure.isNull("Address") ? structure.get("Address").toString() : "";
                        String Email = structure.isNull("Email") ? "" : structure.get("Email").toString();
                        String work_native_name = structure.isNull("work_native_name") ? "" : structure.get("work_native_name").toString();
                        String ranking_code = structure.isNull("ranking_code") ? "" : structure.get("ranking_code").toString();

                        Log.d("join_date",join_date);

                        txt_name.setText(Fullname);
                        // The code_comp value is shown in the txt_posisi field.
                        txt_posisi.setText(CompanyCode);
                        txt_team.setText(Division);
                        txt_mail.setText(Email);
                        txt_phone.setText(Phone);
                        txt_leader.setText(SuperiorName);
                        txt_role.setText(work_native_name);
                        txt_ranking.setText(ranking_code);
                        // Skips decoding for "", null and the literal text "null", which a server
                        // null can become after toString.
                        if(!"".equals(strPhoto1) && strPhoto1 != null && !"null".equals(strPhoto1))
                        {
                            byte[] decodedString = Base64.decode(strPhoto1, Base64.DEFAULT);
                            // decodeByteArray returns null for bytes that are not an image, and
                            // setting a null bitmap clears the avatar.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            ic_image = (CircleImageView) findViewById(R.id.ic_image);
                            ic_image.setImageBitmap(bitmap);
                        }
                        else
                        {
                            ic_image = (CircleImageView) findViewById(R.id.ic_image);
                        }
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Internet connection appears to be offline", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
