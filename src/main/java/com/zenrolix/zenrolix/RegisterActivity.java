/*
 * Registers a new user: it collects name, mobile number, city and state, checks them, and posts
 * them with the saved push token to the server's register script through the Volley queue from
 * NetworkApi. For any reply other than an error, it saves the number and requests the user's
 * answered and bookmarked questions. It then records the user in SharedPrefManager, starts a
 * background load of content through DbHelper, and moves on to MainActivity. A user whom
 * SharedPrefManager already reports as registered is sent straight to MainActivity. A stored
 * referral app ID triggers a server lookup of the school name and type; without one, a fixed
 * school name is saved according to the customer ID.
 */
package com.zenrolix.zenrolix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private EditText signupName;
    private EditText signupMobile;
    private EditText signupCity;
    private Button btnSignUp;
    /**
     * Set to this activity in onCreate and used by the click listeners and the Volley callbacks;
     * checkRegistered runs before the assignment and therefore uses this directly.
     */
    private Context context;

    private Spinner dropdown;


    private TextView privacyLink;
    private CheckBox agree;

    /**
     * Wires the form, the state picker, the push token and the sign-up checks; the network work
     * starts only from the sign-up button or a referral app ID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so a registered user is redirected before any view is
        // built. finish() does not return early, so the rest of onCreate still runs on the
        // finishing instance.
        checkRegistered();
        context = this;
        setTitle(Util.getTitle(context, "Register"));
        setContentView(R.layout.activity_register);
        signupName = findViewById(R.id.signup_input_name);
        signupMobile = findViewById(R.id.signup_input_mobile);
        signupCity = findViewById(R.id.signup_input_city);
        privacyLink = findViewById(R.id.privacy);
        signupCity.setText("");

        agree = findViewById(R.id.agreeDetails);
        // A customer ID of 100 gets its own header text here and the country list instead of the
        // state list below.
        if (Util.getCustomerID() == 100) {
            TextView welcome = findViewById(R.id.signup_testimonial);
            welcome.setText("I am extremely thankful to FMGELab which made study a fun. I was so dedicated which helped me to clear FMGE Exam \n                   Dr. Sample Student - Sampletown");
        }


        dropdown = findViewById(R.id.statelist);

        ArrayAdapter<String> adapter = null;

        if (Util.getCustomerID() == 100) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Util.countries);
        } else {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Util.states);
        }

        /* referall app id handling */
        if (!SharedPrefManager.getInstance(context).getAppID().trim().equals("")) {
            TextView welcome = findViewById(R.id.signup_testimonial);
            welcome.setText("Enter Your Details");
            getSchoolNameFromServer();
        } else {
            if (Util.getCustomerID() == 100) {
                SharedPrefManager.getInstance(context).saveSchoolName("NEXTLab");
            } else {
                SharedPrefManager.getInstance(context).saveSchoolName("ZenroLix");

            }
        }
        dropdown.setAdapter(adapter);

        // Only the item reading "Tamil Nadu" opens the district dialog; other states leave the
        // city field as typed.
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String stateName = dropdown.getSelectedItem().toString();
                if (stateName.equals("Tamil Nadu")) {
                    // Initializing an ArrayAdapter
                    ArrayAdapter districtAdapter = new ArrayAdapter(
                            RegisterActivity.this, android.R.layout.simple_spinner_item, Util.districts);
                    // The district spinner is built in code and set as the dialog's whole view; OK
                    // copies its current item into the city field, which the user can still edit
                    // afterwards.
                    final Spinner districtSpinner = new Spinner(RegisterActivity.this);
                    districtSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    districtSpinner.setAdapter(districtAdapter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                    builder.setTitle("Select Your District");
                    builder.setMessage("Pick the district where you are from...");
                    builder.setView(districtSpinner);
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    signupCity.setText(districtSpinner.getSelectedItem().toString());
                                    dialog.cancel();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Subscribes to the customer's push topic on every onCreate, whether or not registration
        // completes.
        FirebaseMessaging.getInstance().subscribeToTopic(Util.getFCMSubTopic());
        btnSignUp = findViewById(R.id.btn_signup);


        // If no token is saved yet, the current FCM token is stored even when it is null. A
        // non-null current token is also stored unless it is the very same String object as the
        // saved one. getParams later sends whatever is saved as "token".
        String deviceToken = SharedPrefManager.getInstance(this).getDeviceToken();
        String refreshToken = FirebaseInstanceId.getInstance().getToken();

        if (deviceToken == null) {
            SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(refreshToken);
        }
        if (refreshToken != null) {
            if (deviceToken != refreshToken) {
                SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(refreshToken);
            }
        }


        // Opens the privacy policy address through ACTION_VIEW, so whichever app handles web links
        // shows it.
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://app.example/privacy-policy/"));
                startActivity(viewIntent);
            }
        });

        // Checks run in order, and the first failure shows a toast and returns: connectivity, then
        // a mobile length of 9 to 12 characters (10 digits pass, 8 fail), a name of at least 3
        // characters, a city of at least 2, a state other than the placeholder item, and the agree
        // box.
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isOnline(context)) {
                    Toast.makeText(context, "Enable Internet Connection & Try Again.", Toast.LENGTH_LONG).show();
                    return;
                }
                if ((signupMobile.getText().length() < 9) || (signupMobile.getText().length() > 12)) {
                    Toast.makeText(context, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (signupName.getText().length() < 3) {
                    Toast.makeText(context, "Enter Valid Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (signupCity.getText().length() < 2) {
                    Toast.makeText(context, "Enter Valid City", Toast.LENGTH_SHORT).show();
                    return;
                }
                String state = dropdown.getSelectedItem().toString();
                if (state.equals("Select Your State")) {
                    Toast.makeText(context, "Selecting Your State Helps you to know NEET competition in your state. Select State to Proceed", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!agree.isChecked()) {
                    Toast.makeText(context, "Verify Details and Check Agree Box", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays off until a failed reply, so one tap sends one registration.
                btnSignUp.setEnabled(false);
                registerServer();
            }
        });



    }

    /**
     * Posts the form to register.php and branches on the plain-text reply. getParams reads the
     * views when Volley builds the request body, so it sends the field values at that moment.
     */
    private void registerServer() {

        String regUrl = NetworkApi.base_srv_url + "register.php";
        StringRequest request = new StringRequest(Request.Method.POST, regUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    // Replies are matched by substring. "AlreadyRegistered" is tested before
                    // "Error", and any other reply is taken as the user's key. The first carries
                    // no key, so none is stored.
                    if (response.contains("AlreadyRegistered")) {
                        Toast.makeText(context, "Mobile Number Already Registered", Toast.LENGTH_SHORT).show();
                        // The mobile number is saved before getAnsweredFromServer because that
                        // request reads it back from SharedPrefManager for its "mdn" parameter.
                        SharedPrefManager.getInstance(context).saveMDN(signupMobile.getText().toString());
                        getAnsweredFromServer();
                        registerLocal("");
                    } else {
                        if (response.contains("Error")) {
                            Toast.makeText(context, "Error during registration", Toast.LENGTH_SHORT).show();
                            // Re-enabling the button lets the user correct the form and send it
                            // again after a server-side error.
                            btnSignUp.setEnabled(true);
                        } else {
                            String mdn = signupMobile.getText().toString();
                            SharedPrefManager.getInstance(context).saveMDN(mdn);
                            getAnsweredFromServer();
                            // The whole reply body is stored as the user's key, so any extra
                            // whitespace the server sends becomes part of it.
                            registerLocal(response);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Error during registration", Toast.LENGTH_SHORT).show();
                // A network or HTTP failure also re-enables the button. An exception thrown inside
                // onResponse is only printed, and the button stays disabled.
                btnSignUp.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("name", signupName.getText().toString());
                map.put("mobile", signupMobile.getText().toString());
                map.put("city", signupCity.getText().toString());
                String state = dropdown.getSelectedItem().toString();
                map.put("state", state);
                // "referral" carries the stored app ID, which is blank for users who did not
                // arrive through a referral; "customer" is the numeric customer ID sent as text.
                map.put("token", SharedPrefManager.getInstance(context).getDeviceToken());
                map.put("referral", SharedPrefManager.getInstance(context).getAppID());
                map.put("customer", String.valueOf(Util.getCustomerID()));
                return map;
            }
        };

        NetworkApi.getRequestQueue(this).add(request);


    }

    /**
     * Saves the profile with the server key (empty for an already registered number), starts the
     * content load, and then replaces this screen with MainActivity, so Back does not return to
     * registration.
     */
    private void registerLocal(String key) {
        String name = signupName.getText().toString();
        String mdn = signupMobile.getText().toString();
        String city = signupCity.getText().toString();
        String state = dropdown.getSelectedItem().toString();
        SharedPrefManager.getInstance(this).registerUser(name, mdn, key, city, state);

        // The in-app questions, videos and terms load once, off the UI thread. TopicActivity warns
        // on topic taps while the flag is set.
        SharedPrefManager.getInstance(this).setQueLoading(true);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The three loads run one after another on a plain background thread, and the
                // loading flag is cleared only after all three return.
                DbHelper objDbHelper = new DbHelper(context);
                objDbHelper.loadFreeQuestions(context);
                objDbHelper.loadVideos(context);
                objDbHelper.loadConcepts(context);
                SharedPrefManager.getInstance(context).setQueLoading(false);
            }
        };
        new Thread(runnable).start();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();

        // MainActivity starts at once, without waiting for the background load or the history
        // request.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Uses FLAG_ACTIVITY_CLEAR_TOP with NEW_TASK and then finishAffinity, so this activity and
     * those below it in the task close, and Back from MainActivity cannot reach registration.
     */
    private void checkRegistered() {
        if (SharedPrefManager.getInstance(this).registered()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finishAffinity();
            finish();
        }
    }

    /**
     * Sends the saved mobile number to answered.php. A reply containing "Error" shows a toast, and
     * any other reply goes to parseResponse to restore the user's history into the local database.
     */
    private void getAnsweredFromServer() {
        String answeredUrl = NetworkApi.base_srv_url + "answered.php";
        StringRequest request = new StringRequest(Request.Method.POST, answeredUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    if (response.contains("Error")) {
                        Toast.makeText(context, "Error retrieving test results", Toast.LENGTH_SHORT).show();
                    } else {
                        parseResponse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Error retrieving answered questions", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                String mdn = SharedPrefManager.getInstance(context).getMDN();
                map.put("mdn", mdn);
                return map;
            }
        };

        NetworkApi.getRequestQueue(context).add(request);


    }

    /**
     * Expects a JSON array of objects, each with comma-separated "answered" and "bookmarked" ID
     * lists. For example, {"answered":"12,40","bookmarked":"7"} marks questions 12 and 40 as
     * answered and saves 7; an empty list yields no tokens. The first bad value, such as a missing
     * key or a non-numeric token, stops the loop and logs once, and IDs written before it remain
     * written.
     */
    public void parseResponse(String response) {
        DbHelper db = new DbHelper(context);
        try {
            JSONArray jsonAry = new JSONArray(response);

            for (int i = 0; i < jsonAry.length(); i++) {
                JSONObject jsonObj = jsonAry.getJSONObject(i);
                String ansList = jsonObj.getString("answered");
                StringTokenizer stringTokenizer = new StringTokenizer(ansList, ",");
                while (stringTokenizer.hasMoreTokens()) {
                    int qid = Integer.parseInt(stringTokenizer.nextToken());
                    db.answeredQuestion(qid);
                }

                String bookmarkList = jsonObj.getString("bookmarked");
                stringTokenizer = new StringTokenizer(bookmarkList, ",");
                while (stringTokenizer.hasMoreTokens()) {
                    int qid = Integer.parseInt(stringTokenizer.nextToken());
                    db.saveQuestion(qid);
                }

            }


        } catch (Exception e) {
            Log.e(Util.TAG, "Unable to retrieve user history from server");
        }
    }


    /**
     * Sends the stored referral app ID to school.php. A reply containing "Error" shows a toast,
     * and any other reply is parsed as the school details.
     */
    private void getSchoolNameFromServer() {
        String schoolUrl = NetworkApi.base_srv_url + "school.php";
        StringRequest request = new StringRequest(Request.Method.POST, schoolUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    if (response.contains("Error")) {
                        Toast.makeText(context, "Error retrieving school name", Toast.LENGTH_SHORT).show();
                    } else {
                        parseSchoolResponse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Error retrieving school name", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                String appid = SharedPrefManager.getInstance(context).getAppID();
                map.put("appid", appid);
                return map;
            }


        };

        NetworkApi.getRequestQueue(context).add(request);


    }

    /**
     * Expects one JSON object with "school" and "stype". The name is saved before the type is
     * read, so a reply that lacks only "stype" still updates the school name before the catch
     * logs.
     */
    public void parseSchoolResponse(String response) {
        DbHelper db = new DbHelper(context);
        try {
            JSONObject jsonObj = new JSONObject(response);
            SharedPrefManager.getInstance(context).saveSchoolName(jsonObj.getString("school"));
            SharedPrefManager.getInstance(context).saveSType(jsonObj.getString("stype"));


            Log.d(Util.TAG, "Response:" + jsonObj.toString());

        } catch (Exception e) {
            Log.e(Util.TAG, "Unable to retrieve user history from server");
        }
    }


}
