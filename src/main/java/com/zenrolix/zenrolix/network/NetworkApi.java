/*
 * Fetches JSON text for the app's content. The instance methods build a URL from base_URL, the
 * customer ID from Util and an item ID, then pass it to GetJsonData, which downloads the body
 * synchronously on the calling thread. The getFree methods instead read a bundled raw resource
 * through getEJsonFromFile and hand the bytes to Util.decrypt. One Volley queue, created lazily in
 * getRequestQueue, is shared with callers that send asynchronous requests.
 */
package com.zenrolix.zenrolix.network;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenrolix.zenrolix.R;
import com.zenrolix.zenrolix.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class NetworkApi {

    public static String base_URL = "https://content-host.example/mcq/json/";

    public static String base_srv_url = "https://content-host.example/mcq/";
    public static String pay_srv_url = "https://payments-host.example/mc/";
    /**
     * Created on the first call to getRequestQueue and kept for the life of the process.
     */
    private static RequestQueue requestQueue;

    public String url;

    /**
     * The app's one Volley queue. Its worker threads are started once and serve every request.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Returns the whole response body with every line ending in "\n", because readLine drops the
     * original terminators, so "\r\n" also becomes "\n". It returns null on any exception,
     * including an HTTP error status, which makes getInputStream throw.
     */
    public String GetJsonData(String url){
        StringBuilder sBuffer = null;
        InputStream inputStream = null;
        HttpURLConnection httpConn = null;

        try{
            // Lets this thread do network I/O, so a call from the main thread does not end in
            // NetworkOnMainThreadException. The relaxed policy stays in force for that thread
            // after the call returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            URL aurl = new URL(url);
            httpConn = (HttpURLConnection) aurl.openConnection();

            inputStream = httpConn.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            sBuffer = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sBuffer.append(line + "\n");
            }
            reader.close();
            inputStream.close();

            String sline = sBuffer.toString();
            httpConn.disconnect();
            sBuffer.delete(0,sBuffer.length());

            return sline;
        }catch(Exception re){
            Log.e(Util.TAG, Log.getStackTraceString(re));
        }finally{
            if (inputStream != null ) {
                try {
                    inputStream.close();
                }catch (Exception ex){
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return null;
    }

    public String getAllTopicsOld(int catID){
        String url = base_URL + Util.getCustomerID() + "/categories/"+catID+"/all";

        return GetJsonData(url);
    }

    public String getAllTopics(int catID){
        String url = base_URL + Util.getCustomerID() + "/cat"+catID+".js";

        return GetJsonData(url);
    }

    public String getAllVideos(){
        int cid = Util.getCustomerID();
        String url = base_URL + cid + "/allvideos"+cid+".js";

        Log.e("ZenroLix:Log:","Video URL is "+url);
        return GetJsonData(url);
    }

    public String getAllTerms(){
        int cid = Util.getCustomerID();
        String url = base_URL + cid + "/allterms"+cid+".js";

        return GetJsonData(url);
    }

    /**
     * cust_id picks the file name, while the folder still comes from Util.getCustomerID(). With
     * customer ID 5 and cust_id 3 the URL is base_URL + "5/cust3.js".
     */
    public String getMainMenu(int cust_id){
        String url = base_URL + Util.getCustomerID()+"/cust"+cust_id + ".js";

        Log.e("ZenroLix:Log:","URL is "+url);
        return GetJsonData(url);
    }

    public String getSubMenu(int catid){
        String url = base_URL + Util.getCustomerID()+"/cat"+catid + ".js";

        return GetJsonData(url);
    }

    /**
     * With customer ID 5 and qid "42" the URL is base_URL + "5/que42.js". qid must not be null,
     * because equals is called on it.
     */
    public String getAllQuestions(String qid){
        String url = base_URL + Util.getCustomerID()+"/que"+qid + ".js";

        // id 10000 loads the questions of the current week
        if ( qid.equals("10000")){
            // Week numbering follows the default locale's Calendar, so in week 7 the URL becomes
            // base_URL + "5/week7.js" for customer ID 5.
            int weekNumber = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            url = base_URL + Util.getCustomerID()+"/week"+weekNumber + ".js";
        }

        return GetJsonData(url);
    }

    public String getAllConcepts(String cid){
        String url = base_URL + Util.getCustomerID()+"/con"+cid + ".js";
        return GetJsonData(url);
    }

    /**
     * Reads the stream to its end in 16 KB chunks and always closes it. On a read error it prints
     * the error and returns the bytes read so far. An empty stream gives an empty array.
     */
    public byte[] getEJsonFromFile(InputStream instr)
    {
        ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();
        try
        {
            int bytesRead;
            byte[] cbuf = new byte[16384];
            while ((bytesRead = instr.read(cbuf,0,cbuf.length)) != -1) {
                byteBuf.write(cbuf, 0, bytesRead);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if (instr != null){
                try {
                    instr.close();
                }catch (Exception ex){
                    //ignore
                }
            }
        }

        return byteBuf.toByteArray();
    }

    /**
     * Decrypts the bundled question file. If Util.decrypt throws, the error is printed and an
     * empty string is returned rather than null.
     */
    public String getFreeQuestions(Context mctx){
        InputStream str =  mctx.getResources().openRawResource(R.raw.allque_inapp_1);

        byte[] payload = getEJsonFromFile(str);

        String json_que = "";
        try {
            json_que = Util.decrypt(payload);
        }catch (Exception e){
            e.printStackTrace();
        }

        return json_que;

    }

    public String getFreeVideos(Context mctx){
        InputStream str =  mctx.getResources().openRawResource(R.raw.allvideos_inapp_1);

        byte[] payload = getEJsonFromFile(str);

        String json = "";
        try {
            json = Util.decrypt(payload);
        }catch (Exception e){
            e.printStackTrace();
        }

        return json;

    }

    public String getFreeTerms(Context mctx){
        InputStream str =  mctx.getResources().openRawResource(R.raw.allterms_inapp_1);

        byte[] payload = getEJsonFromFile(str);

        String json = "";
        try {
            json = Util.decrypt(payload);
        }catch (Exception e){
            e.printStackTrace();
        }

        return json;

    }

}
