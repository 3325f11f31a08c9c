/*
 * The sign-in screen: it checks that both fields are filled, then joins user id, password, push
 * token and device id with pipes, encrypts the result with INTIKOMCRYYPT and sends it as the value
 * of a GET query. When the reply's Status is "true", its encrypted Data field is decrypted into a
 * profile JSON. That profile's fields are stored both through Data.save and in the "MyPref"
 * preferences, with the password replaced by its PBKDF2 hash, before ActivityWorkflow starts and
 * this screen finishes. The loading dialog appears when a request is sent and is dismissed on each
 * handled reply. One Volley queue is made on the first sign-in and stopped in onDestroy.
 */
package com.jalvetra.stream.car;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvetra.stream.car.util.Contents;
import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.jalvetra.stream.car.util.PageHelper;
import com.jalvetra.stream.car.workflow.ActivityWorkflow;

import dmax.dialog.SpotsDialog;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    TextInputLayout lPassword;
    EditText enterUsername, enterPassword;
    Button btnLogin;
    String UserID;
    /**
     * Created once in onCreate and shared by doLogin and both response listeners, so every press
     * shows and dismisses the same dialog.
     */
    SpotsDialog loading;
    ImageView btnVisibility;

    TextView txtVersion, needHelp;
    /**
     * Stays null until the first sign-in press; onDestroy checks for that.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loading = new SpotsDialog(this, R.style.CustomLoading);

        enterUsername = findViewById(R.id.enterUsername);
        lPassword = findViewById(R.id.lPassword);
        enterPassword = findViewById(R.id.enterPassword);
        txtVersion = findViewById(R.id.txtVersi);

        btnVisibility = findViewById(R.id.btnVisibility);
        btnVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contents.setVisibility(ActivityLogin.this, btnVisibility, enterPassword);
            }
        });

        needHelp = findViewById(R.id.needHelp);
        needHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ViewDialog4 alert = new ViewDialog4();
                // The help dialog opens only on API 17 (JELLY_BEAN_MR1) or newer, so on older
                // devices a tap on the help text does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    alert.showDialog(ActivityLogin.this, "Please Read ");
                }
            }
        });

        txtVersion.setText("Versi 4.1");

        // Request code 1 identifies this batch in any permission result callback.
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND,
                android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.GET_ACCOUNTS
        };

        // The system prompt appears only when at least one listed permission is not yet granted.
        if (!ActivityLogin.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLogin();
            }
        });

        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences shre = getApplicationContext().getSharedPreferences("MyPref", 0);
        UserID = shre.getString("userId", "");
    }

    /**
     * Returns false at the first permission not granted and true otherwise. A null context, a null
     * array or an empty array also gives true, so the caller then asks for nothing.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String per : permissions) {
                if (ActivityCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void checkLogin() {
        // Both fields are checked before deciding, so both error messages can appear from a single
        // press. Only length is tested, which means a field of spaces counts as filled.
        Boolean isUsernameOk = false, isPasswordOk = false;
        if (enterUsername.getText().toString().length() > 0) {
            isUsernameOk = true;
        } else {
            isUsernameOk = false;
            enterUsername.setError(getString(R.string.userEmpty));
        }

        if (enterPassword.getText().toString().length() > 0) {
            isPasswordOk = true;
        } else {
            isPasswordOk = false;
            // The password error is set on the TextInputLayout rather than on the EditText, unlike
            // the username error.
            lPassword.setError(getString(R.string.passwordEmpty));
        }

        if (isUsernameOk && isPasswordOk) {
            doLogin();
        }
    }

    /**
     * Has four possible results: "" when READ_PHONE_STATE is not granted, the device id when it is
     * non-empty, Build.SERIAL when the id is null or empty, and "not_found" when any exception is
     * thrown. Whichever one comes back goes into the sign-in string and is saved as Data.Imei.
     */
    public static String getUniqueIMEIId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int permissionCheck = ActivityCompat.checkSelfPermission(context,
                    android.Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            String imei = telephonyManager.getDeviceId();
            Log.e("imei", "=" + imei);
            if (imei != null && !imei.isEmpty()) {
                return imei;
            } else {
                return Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "not_found";
    }

    /**
     * What sign-in keeps of the password for the e-slip's check: a PBKDF2 hash salted with the user
     * id, never the password itself. null when the hash cannot be made, which matches no password.
     */
    public static String passwordHash(String userId, String password) {
        try {
            // 10000 iterations and a 256-bit length give 32 bytes, which NO_WRAP Base64 turns into
            // 44 characters. Because the salt is the user id's UTF-8 bytes, the same password
            // under two different ids hashes differently.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), userId.getBytes("UTF-8"), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private void doLogin() {

        loading.show();

        SharedPreferences shre = getApplicationContext().getSharedPreferences("MyPref", 0);
        // An absent token reads as "", which sends control into the retry loop below.
        String Token = shre.getString("Token", "");

        final String strUserId = enterUsername.getText().toString();
        final String strPassword = enterPassword.getText().toString();

        if (Token == null || Token.equals("")) {
            // the counter advances twice per pass, so at most five attempts are made
            for (int i = 0; i < 10; i++) {
                // getToken can return null until the instance id is ready. The passes run back to
                // back with no wait, and if every one returns null, Token stays null and is joined
                // into the string as the text "null".
                Token = FirebaseInstanceId.getInstance().getToken();
                i++;
                if (Token != null) {
                    break;
                }
            }
        }

        final String imei = getUniqueIMEIId(this);
        // Example: user "u1", password "pw", token "t", id "123" gives "u1|pw|t|123" before
        // encryption.
        String valueEncrypt = strUserId + "|" + strPassword + "|" + Token + "|" + imei;

        // If encrypt throws, encc stays "" and the request still goes out with an empty value.
        String encc = "";
        try {
            encc = INTIKOMCRYYPT.encrypt(Data.ENCRY, valueEncrypt);
            // Only '+' is escaped, because the value is appended to the URL as is and a raw '+' in
            // a query string decodes as a space.
            encc = encc.replace("+", "%2B");
        } catch (GeneralSecurityException e) {
        }

        String API = "do?method=dologin&value=";
        Contents.Log("API",API);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Data.BASE_URL + API + encc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Contents.Log("response",response);
                        try {
                            // The body is a JSON object wrapped as a quoted string. Escaped quotes
                            // are unescaped first, and then the outer quote characters are
                            // dropped, so "{\"Status\":\"true\"}" becomes {"Status":"true"}.
                            response = response.replace("\\\"", "\"");
                            response = response.substring(1, response.length() - 1);

                            JSONObject jsonObject = new JSONObject(response);

                            String Status = jsonObject.getString("Status");
                            if (Status.equals("false")) {
                                Log.e("run", "Username or Password is Incorrect");
                                Toast.makeText(getApplicationContext(), getString(R.string.inCorrect), Toast.LENGTH_SHORT).show();
                                // The dialog is dismissed here and in each other handled path, so
                                // the user can press again after a failure.
                                loading.dismiss();
                            } else if (Status.equals("true")) {
                                String dataku = jsonObject.getString("Data");
                                Contents.Log("dataku", dataku);
                                try {
                                    // If decrypt throws, dataku keeps the encrypted text, the
                                    // JSONObject constructor then throws, and the catch below
                                    // shows the connection message.
                                    dataku = INTIKOMCRYYPT.decrypt(Data.ENCRY, dataku);
                                    Contents.Log("dataku decrypt", dataku);
                                } catch (GeneralSecurityException e) {
                                }
                                JSONObject data = new JSONObject(dataku);

                                // isNull is true both for a missing key and for JSON null, so
                                // either case becomes "". Numeric values come through as their
                                // text.
                                String FullName = data.isNull("Fullname") ? "" : data.get("Fullname").toString();
                                String Division = data.isNull("Division") ? "" : data.get("Division").toString();
                                String DirectSuperiorID = data.isNull("DirectSuperiorID") ? "" : data.get("DirectSuperiorID").toString();
                                String DirectSuperiorName = data.isNull("DirectSuperiorName") ? "" : data.get("DirectSuperiorName").toString();
                                String superiorDeviceID = data.isNull("superiorDeviceID") ? "" : data.get("superiorDeviceID").toString();
                                String superiorEmail = data.isNull("superiorEmail") ? "" : data.get("superiorEmail").toString();
                                String strPhoto = data.isNull("strPhoto") ? "" : data.get("strPhoto").toString();
                                String EmployeeID = data.isNull("EmployeeID") ? "" : data.get("EmployeeID").toString();
                                String CompanyCode = data.isNull("code_comp") ? "" : data.get("code_comp").toString();
                                String join_date = data.isNull("join_date") ? "" : data.get("join_date").toString();
                                String Phone = data.isNull("Phone") ? "" : data.get("Phone").toString();
                                String Address = data.isNull("Address") ? "" : data.get("Address").toString();
                                String Email = data.isNull("Email") ? "" : data.get("Email").toString();
                                String Rank_Code = data.isNull("ranking_code") ? "" : data.get("ranking_code").toString();
                                String Posision_Code = data.isNull("positionCode") ? "" : data.get("positionCode").toString();
                                Log.d("join_date", join_date);
                                // The salt is the id exactly as typed, so any later comparison
                                // must hash with that same string.
                                String passwordHash = passwordHash(strUserId, strPassword);

                                // The profile goes to two stores. Data.save receives every field,
                                // including Imei, Phone, Address and Email, while the MyPref
                                // editor below leaves those four out. Rank and position also use
                                // different key names in the two stores ("ranking_code" and
                                // "posision_code" in MyPref).
                                Data.save(getApplicationContext(), Data.responseProfile, dataku);
                                Data.save(getApplication(), Data.userId, strUserId);
                                Data.save(getApplication(), Data.FullName, FullName);
                                Data.save(getApplication(), Data.Division, Division);
                                Data.save(getApplication(), Data.DirectSuperiorID, DirectSuperiorID);
                                Data.save(getApplication(), Data.DirectSuperiorName, DirectSuperiorName);
                                Data.save(getApplication(), Data.superiorDeviceID, superiorDeviceID);
                                Data.save(getApplication(), Data.superiorEmail, superiorEmail);
                                Data.save(getApplication(), Data.Password, passwordHash);
                                Data.save(getApplication(), Data.strPhoto, strPhoto);
                                Data.save(getApplication(), Data.EmployeeID, EmployeeID);
                                Data.save(getApplication(), Data.CompanyCode, CompanyCode);
                                Data.save(getApplication(), Data.join_date, join_date);
                                Data.save(getApplication(), Data.Phone, Phone);
                                Data.save(getApplication(), Data.Address, Address);
                                Data.save(getApplication(), Data.Email, Email);
                                Data.save(getApplication(), Data.Rank_Code, Rank_Code);
                                Data.save(getApplication(), Data.Posision_Code, Posision_Code);
                                Data.save(getApplication(), Data.Imei, imei);
                                Data.save(getApplication(), "PageType", "loginform");

                                SharedPreferences shre = getApplicationContext().getSharedPreferences("MyPref", 0);
                                SharedPreferences.Editor editor = shre.edit();
                                editor.putString("responseProfile", dataku);
                                editor.putString("userId", strUserId);
                                editor.putString("FullName", FullName);
                                editor.putString("Division", Division);
                                editor.putString("DirectSuperiorID", DirectSuperiorID);
                                editor.putString("DirectSuperiorName", DirectSuperiorName);
                                editor.putString("superiorDeviceID", superiorDeviceID);
                                editor.putString("superiorEmail", superiorEmail);
                                editor.putString("Password", passwordHash);
                                editor.putString("strPhoto", strPhoto);
                                editor.putString("EmployeeID", EmployeeID);
                                editor.putString("CompanyCode", CompanyCode);
                                editor.putString("join_date", join_date);
                                editor.putString("ranking_code", Rank_Code);
                                editor.putString("posision_code", Posision_Code);
                                editor.putString("PageType", "loginform");
                                // apply writes to disk in the background, while the values are
                                // already visible in memory to ActivityWorkflow when it starts
                                // below.
                                editor.apply();

                                Toast.makeText(getApplicationContext(), getString(R.string.welcome) + "\n" + FullName, Toast.LENGTH_SHORT).show();
                                loading.dismiss();

                                Intent i = new Intent(ActivityLogin.this, ActivityWorkflow.class);
                                i.putExtra("pageType", "login");
                                // The static page title is set before startActivity so that it is
                                // already in place when the next screen reads it.
                                PageHelper.pageTitle = "workflow";
                                startActivity(i);
                                // Finishing removes the sign-in screen from the back stack, so
                                // Back from the workflow screen does not return here.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed or undecryptable reply shows the same message as a
                            // network failure.
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error's text is logged before the user is told which kind of failure
                        // it was.
                        Log.e("run", error.toString());
                        // a timeout has its own message, every other failure the connection one
                        if (error instanceof TimeoutError) {
                            Toast.makeText(ActivityLogin.this, "Oops. Timeout error!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), Data.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                        }
                        loading.dismiss();
                    }
                }) {
        };

        // A 5000 ms timeout, one retry and a backoff multiplier of 1.0 allow two attempts of 5
        // seconds each. A server that never answers therefore reaches the TimeoutError branch
        // after about 10 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0F));
        // One queue serves every sign-in press; it is stopped when the screen is destroyed.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        // The cache is cleared after each request is queued, so no earlier sign-in response is
        // kept for later presses.
        requestQueue.getCache().clear();
        
    }

    @Override
    protected void onDestroy() {
        // The queue is still null if sign-in was never pressed on this screen.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
