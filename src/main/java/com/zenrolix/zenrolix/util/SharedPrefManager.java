/*
 * Stores the user's profile, subscription, review and content-update state in one private
 * SharedPreferences file, and refreshes part of it from the server. A single instance, created by
 * getInstance, keeps the context from the first call in a static field; contexts passed later are
 * ignored, and every method reads or writes through the stored one. Each setter opens the file,
 * puts its values and calls apply, so the disk write is queued while reads in the same process see
 * the new values at once; the boolean setters return true regardless. Getters supply their own
 * defaults when a key is missing. loadStudentData posts the stored student ID and mobile number to
 * the server and overwrites the profile keys from the JSON reply.
 */
package com.zenrolix.zenrolix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrolix.zenrolix.network.NetworkApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SharedPrefManager {

    /**
     * Name of the preferences file used by every method; values stored under a different name
     * would not be found.
     */
    private static final String SHARED_PREF_NAME = "NLSP";

    private static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_ASKEDREVIEW = "KEY_ASKED_REVIEW";
    public static final String KEY_LASTDAYREVIEW = "KEY_LASTDAY_REVIEW";
    public static final String KEY_APPID = "KEY_APPID";
    public static final String KEY_APPLOGO = "KEY_APPLOGO";
    public static final String KEY_STYPE = "KEY_STYPE";
    public static final String KEY_SCHOOL = "KEY_SCHOOL";
    public static final String KEY_SID = "KEY_SID";
    /**
     * Stored as a string, either from the server reply or as the "250" written by saveSType.
     */
    public static final String KEY_POINTS = "KEY_POINTS";
    /**
     * Holds the server's content version as a string, written by loadStudentData and parsed by
     * getServerQuestionVersion.
     */
    public static final String KEY_SRV_VERSION = "KEY_SRV_VERSION";
    public static final String KEY_REFERRALS = "KEY_REFERRALS";
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_MDN = "KEY_MDN";
    public static final String KEY_CITY = "KEY_CITY";
    public static final String KEY_STATE = "KEY_STATE";
    public static final String KEY_SUBTYPE = "KEY_SUBTYPE";
    public static final String KEY_FIRST_TIME_LAUNCH = "FIRST_TIME_LAUNCH";
    public static final String KEY_QUESTION_LOADING = "KEY_QUESTION_LOADING";
    public static final String KEY_QUESTION_VERSION = "KEY_QUESTION_VERSION";
    public static final String KEY_LASTDAY_UPDATES = "KEY_LASTDAY_UPDATES";
    public static final String KEY_LASTWEEK_UPDATES = "KEY_LASTWEEK_UPDATES";
    public static final String KEY_TESTTIME = "KEY_TESTTIME";


    /**
     * Set once by getInstance and never reset, so the first instance lasts for the process.
     */
    private static SharedPrefManager mInstance;
    /**
     * Static, so it outlives whoever created the instance. getLastDayUpdates and loadStudentData
     * check it for null; the other methods assume it is set.
     */
    private static Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * synchronized so two threads cannot both create an instance; the context argument is used
     * only on the first call.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    public boolean saveDeviceToken(String token){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_TOKEN, token);
        editor.apply();
        return true;
    }

    public boolean saveLastDayReview(int day){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_LASTDAYREVIEW, day);
        editor.apply();
        return true;
    }

    public boolean saveReviewAsked(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ASKEDREVIEW, true);
        editor.apply();
        return true;
    }

    public boolean saveTestTime(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stores wall-clock milliseconds since the epoch. getLastTestTime returns 0 when no test
        // time has been saved.
        editor.putLong(KEY_TESTTIME, System.currentTimeMillis());
        editor.apply();
        return true;
    }

    public long getLastTestTime(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(KEY_TESTTIME,0);
    }

    /**
     * Tests only whether the key exists, so any stored value counts as asked; saveReviewAsked is
     * what writes it.
     */
    public boolean askedReview(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        if ( pref.contains(KEY_ASKEDREVIEW)){
            return true;
        }
        return false;
    }


    public int getLastDayReview(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(KEY_LASTDAYREVIEW, 0);
    }

    /**
     * Local counterpart of getServerQuestionVersion; it reads 1 until saveQuestionVersion stores a
     * value.
     */
    public int getQuestionVersion(){
        int version = 1;
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if ( pref.contains(KEY_QUESTION_VERSION)) {
            version = pref.getInt(KEY_QUESTION_VERSION, 1);
        }
        return version;
    }

    /**
     * The server version is stored as text, so it is parsed here. A stored "3" gives 3, and a
     * missing key gives 1. A non-numeric value makes Integer.parseInt throw NumberFormatException
     * to the caller.
     */
    public int getServerQuestionVersion(){
        int version = 1;
        String sversion = "1";
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if ( pref.contains(KEY_SRV_VERSION)) {
            sversion = pref.getString(KEY_SRV_VERSION, "1");
            version = Integer.parseInt(sversion);
        }
        return version;
    }

    public boolean saveQuestionVersion(int version){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_QUESTION_VERSION, version);
        editor.apply();
        return true;
    }

    public boolean saveLastDayUpdates( int day){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_LASTDAY_UPDATES, day);
        editor.apply();
        return true;
    }

    public int getLastDayUpdates(){
        int day = 0;
        // Guards against a context that was never set, returning 0 in that case, just as when no
        // day was saved.
        if ( mCtx != null) {
            SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            day = pref.getInt(KEY_LASTDAY_UPDATES, 0);
        }
        return day;
    }

    public boolean saveWeekNumber( int week ){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_LASTWEEK_UPDATES, week);
        editor.apply();
        return true;
    }
    /**
     * Returns 0 when no week has been saved.
     */
    public int getWeekNumber(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(KEY_LASTWEEK_UPDATES, 0);
    }

    public String getDeviceToken(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_TOKEN,null);
    }

    /**
     * null until registerUser, saveMDN or loadStudentData stores a number.
     */
    public String getMDN(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_MDN,null);
    }

    public String getStudentId(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_SID,null);
    }

    public String getAppID(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_APPID,"");
    }

    public boolean saveAppID(String appid){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_APPID,appid);
        editor.apply();
        return true;
    }

    public String getSType(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_STYPE,"Free");
    }

    /**
     * type must not be null, because equals is called on it. Any type other than "Free" also sets
     * the sub-type to "Paid" and the points to "250" in the same apply. Saving "Free" leaves the
     * earlier sub-type and points unchanged.
     */
    public boolean saveSType(String type){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_STYPE,type);

        if ( !type.equals("Free")) {
            Log.d(Util.TAG, "writing subtype and points");
            editor.putString(KEY_SUBTYPE, "Paid");
            editor.putString(KEY_POINTS, "250");
        }

        editor.apply();
        return true;
    }

    public String getSchoolName(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_SCHOOL,"ZenroLix");
    }

    public boolean saveSchoolName(String name){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_SCHOOL,name);
        editor.apply();
        return true;
    }

    public String getAppLogo(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_APPLOGO,"ZenroLix");
    }

    public boolean saveAppLogo(String logo){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_APPLOGO,logo);
        editor.apply();
        return true;
    }

    public String getPoints(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_POINTS,"0");
    }

    /**
     * A missing sub-type reads as "Free"; saveSType and loadStudentData are the methods that write
     * it.
     */
    public String getSubType(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        String sub = pref.getString(KEY_SUBTYPE,null);
        if ( sub == null ) {
            sub = "Free";
        }
        return sub;
    }

    public String getName(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_NAME,null);
    }

    public String getState(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_STATE,"");
    }

    public String getCity() {
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(KEY_CITY,"");
    }

    /**
     * Registration is judged only by whether the mobile number key exists, so saveMDN alone, even
     * with an empty string, makes this true.
     */
    public boolean registered(){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);



        if ( pref.contains(KEY_MDN) ){
            return true;
        }

        return false;

    }


    /**
     * Reads true until setFirstTimeLaunch(false) has been saved.
     */
    public boolean isFirstTimeLaunch() {
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_FIRST_TIME_LAUNCH, isFirstTime);
        editor.apply();
    }

    public boolean setQueLoading(boolean isLoading){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_QUESTION_LOADING, isLoading);
        editor.apply();

        return true;
    }

    /**
     * Defaults to true, so before setQueLoading is first called, questions are reported as
     * loading.
     */
    public boolean isQueLoading (){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_QUESTION_LOADING,true);
    }

    /**
     * Writes all five fields in one apply, so they are stored together. A null value removes that
     * key, which for mdn makes registered() return false.
     */
    public boolean registerUser( String name, String mdn, String sid, String city, String state){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_NAME,name);
        editor.putString(KEY_MDN,mdn);
        editor.putString(KEY_SID,sid);
        editor.putString(KEY_CITY,city);
        editor.putString(KEY_STATE,state);
        editor.apply();

        return true;
    }

    public boolean saveMDN( String mdn){
        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_MDN,mdn);
        editor.apply();

        return true;
    }

    /**
     * Sends a form POST with the stored student ID, mobile number, customer ID and app version,
     * and on a good reply stores eight profile fields; failures only show a toast. The call
     * returns at once, and Volley delivers the result later on the main thread.
     */
    public void loadStudentData(){
        String url = NetworkApi.base_srv_url + "studinfo.php";



        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any reply containing "Error", even inside a field value, is treated as a
                    // failure, and nothing is stored.
                    if ( response.contains("Error")){
                        Toast.makeText(mCtx,"Error retrieving information. Check Internet",Toast.LENGTH_SHORT).show();
                    }else {
                        // getString throws JSONException if any of the eight keys is missing.
                        // Because apply comes after all the puts, a partial reply stores nothing
                        // and falls through to the catch.
                        JSONObject json_sdata = new JSONObject(response);
                        SharedPreferences pref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(KEY_NAME, json_sdata.getString("name"));
                        editor.putString(KEY_MDN, json_sdata.getString("mobile"));
                        editor.putString(KEY_CITY, json_sdata.getString("city"));
                        editor.putString(KEY_STATE, json_sdata.getString("state"));
                        editor.putString(KEY_REFERRALS, json_sdata.getString("referrals"));
                        editor.putString(KEY_POINTS, json_sdata.getString("points"));
                        editor.putString(KEY_SUBTYPE, json_sdata.getString("subtype"));
                        editor.putString(KEY_SRV_VERSION, json_sdata.getString("version"));

                        Log.i(Util.TAG, "Loaded Student points:" + json_sdata.getString("name") + " " + json_sdata.getString("mobile") + " " + json_sdata.getString("subtype") + " " + json_sdata.getString("points"));

                        editor.apply();
                    }
                }catch (Exception e ){
                    e.printStackTrace();
                    Toast.makeText(mCtx,"Error retrieving information. Check Internet",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(mCtx,"Error retrieving information. Check Internet",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> param = new HashMap<String, String>();

                // Read when Volley builds the request body. A value not stored is sent empty, as
                // Volley refuses a null one.
                String sid = SharedPrefManager.getInstance(mCtx).getStudentId();
                String mdn = SharedPrefManager.getInstance(mCtx).getMDN();
                String version = "";
                try {
                    // If the package is not found, the app version is sent as an empty string.
                    PackageInfo pInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
                    version = pInfo.versionName;
                }catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }

                param.put("sid",sid == null ? "" : sid);
                param.put("mdn",mdn == null ? "" : mdn);
                // The customer ID comes from Util, not from the stored KEY_APPID.
                param.put("appid",String.valueOf(Util.getCustomerID()));
                param.put("version",version);

                return param;
            }
        };

        // Turns off Volley's response cache so each call reaches the server instead of returning a
        // stored reply.
        request.setShouldCache(false);
        // The request is queued only when a context exists.
        if ( mCtx != null ) {
            NetworkApi.getRequestQueue(mCtx).add(request);
        }

    }



}
