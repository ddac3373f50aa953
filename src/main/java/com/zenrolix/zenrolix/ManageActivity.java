/*
 * Maintenance screen for locally cached content and account housekeeping. onCreate shows a logo,
 * using a downloaded custom logo when an app ID is stored, and wires buttons that each wipe a
 * group of DbHelper tables, plus a sync button and a feedback dialog. Sync starts an asynchronous
 * Firebase Storage download of the app logo, whose saved path onCreate only picks up on a later
 * visit, and also POSTs the student's answered and bookmarked records to the server. Feedback and
 * sync both go through the request queue returned by NetworkApi and report their results only as
 * toasts. The feedback text reaches its request through the errorText field.
 */
package com.zenrolix.zenrolix;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ManageActivity extends AppCompatActivity {
    /**
     * errorText is written by the feedback dialog just before reportError queues its request and
     * is read back in getParams; studentId is loaded in onCreate and sent by both requests.
     */
    Context context;
    String appid;
    String errorText;
    String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);

        context=ManageActivity.this;
        // The raw points string is appended after the text returned by Util.getTitle.
        String points= SharedPrefManager.getInstance(context).getPoints();
        setTitle(Util.getTitle(context,"Manage - ")+points);
        TextView textLogo=findViewById(R.id.text_manage_heading);
        textLogo.setText(Util.getTextLogo(context));
        ImageView ivLogo=findViewById(R.id.image_manage_logo);

        // The customer-ID check swaps in a different bundled logo; the app ID branch below can
        // then replace it with a custom or default bitmap.
        if(Util.getCustomerID()==100){
            ivLogo.setImageResource(R.drawable.fmge_logo);
        }
        appid= SharedPrefManager.getInstance(context).getAppID();
        // A custom logo is only tried when an app ID is stored; otherwise the layout's logo or the
        // customer-ID logo stays.
        if(!appid.trim().equals("")){
            String appLogo= SharedPrefManager.getInstance(context).getAppLogo();
            Bitmap mBitmap=null;
            // An empty stored path, or an exception while decoding, also falls back to the bundled
            // logo, so in this branch ivLogo gets the default whenever the custom file cannot be
            // used.
            if(!appLogo.equals("")){
                try {
                    mBitmap= BitmapFactory.decodeFile(appLogo);
                } catch (Exception e) {
                    Log.e(Util.TAG,"Logo Could not be loaded "+e.getMessage());
                    e.printStackTrace();
                    mBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.zenrolix_logo_100);
                }
                // A missing or unreadable file decodes to null without throwing.
                if (mBitmap == null) {
                    mBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.zenrolix_logo_100);
                }
            }else{
                mBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.zenrolix_logo_100);
            }
            ivLogo.setImageBitmap(mBitmap);
        }
        // Empties both question tables and resets the stored week number to 0 in a single click,
        // with no confirmation step.
        Button buttonqc=findViewById(R.id.button_clear_questions);
        buttonqc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbHelper dbHelper=new DbHelper(context);
                dbHelper.deleteAllQuestions();
                dbHelper.deleteWeeklyQuestions();
                SharedPrefManager.getInstance(context).saveWeekNumber(0);
                Toast.makeText(context,"Cleared All Questions",Toast.LENGTH_SHORT).show();
            }
        });

        // This is read after the listeners are set but before any of them can fire, because clicks
        // only arrive once onCreate has returned.
        studentId= SharedPrefManager.getInstance(this).getStudentId();

        // Concepts here means both videos and terms; like the other clear buttons, it deletes its
        // two tables one after the other through a fresh DbHelper.
        Button buttonCC=findViewById(R.id.button_clear_concepts);
        buttonCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbHelper dbHelper=new DbHelper(context);
                dbHelper.deleteAllVideos();
                dbHelper.deleteAllTerms();
                Toast.makeText(context,"Cleared All Concepts",Toast.LENGTH_SHORT).show();
            }
        });



        // The topic table and the menu table are cleared together.
        Button buttonTC=findViewById(R.id.button_clear_topics);
        buttonTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbHelper dbHelper=new DbHelper(context);
                dbHelper.deleteAllTopics();
                dbHelper.deleteAllMenu();
                Toast.makeText(context,"Cleared All Topics",Toast.LENGTH_SHORT).show();
            }
        });

        Button buttonSync=findViewById(R.id.button_sync);
        buttonSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSync();
            }
        });
        Button buttonFeedback=findViewById(R.id.button_feedback);
            buttonFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog holds a three-line EditText; OK copies its text into errorText
                    // and sends it, and Cancel discards it. An empty message is still sent when OK
                    // is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contact Us - Feedback/Support");
                // Set up the input
                final EditText input = new EditText(context);
                // Specify the type of input expected
                input.setLines(3);
                input.setHint("Give your Message Here");
                input.setHorizontallyScrolling(false);
                input.setVerticalScrollBarEnabled(true);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorText=input.getText().toString();
                        reportError();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

    }
    /**
     * POSTs the feedback to mistakes.php with qid "0", which names no specific question. Success
     * and failure are told apart only by whether the response body contains the text "Error".
     */
    private void reportError() {
        String url = NetworkApi.base_srv_url+"mistakes.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    if(response.contains("Error")){
                        Toast.makeText(context,"Error returned during reporting",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,"Your feedback is received.",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context,"Error during reporting",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sid",studentId);
                params.put("qid","0");
                params.put("text",errorText);
                return params;
            }

        };
        // The request is queued on the shared queue; Volley delivers the callbacks on the main
        // thread, which is why they can show toasts directly.
        NetworkApi.getRequestQueue(ManageActivity.this).add(request);
    }
    /**
     * Downloads Logo plus the app ID plus .jpg from the root of the default Firebase Storage
     * bucket into the app-private directory created by getDir. Only a successful download stores
     * the local path through saveAppLogo; a failure is just logged and leaves any earlier saved
     * path in place.
     */
    public void downloadLogoFile(){
        // Shadows the field and re-reads the app ID, so the file name matches what is stored at
        // call time.
        final String appid= SharedPrefManager.getInstance(getApplicationContext()).getAppID();

        try{
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("files", Context.MODE_PRIVATE);
            final File localFile = new File(directory, "Logo"+appid+".jpg");
            Log.v(Util.TAG,"Logo file name is : "+localFile.toString());
            // The storage object name and the local file name are built the same way, so each app
            // ID maps to a single local file.
            StorageReference fileRef = FirebaseStorage.getInstance().getReference().child("Logo"+appid+".jpg");
            fileRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Log.v(Util.TAG,"Success:Logo file created locally: "+localFile.toString());
                    Toast.makeText(getApplicationContext(),"Logo File Created!",Toast.LENGTH_LONG).show();
                    SharedPrefManager.getInstance(getApplicationContext()).saveAppLogo(localFile.toString());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.v(Util.TAG,"Error: "+e.getMessage());
                    e.printStackTrace();
                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                // Runs on each progress update but logs only a fixed message, with no byte counts.
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Log.v(Util.TAG,"Progress: Downloading");
                }
            });
        }catch(Exception e){
            // This catches errors while setting up the download, such as from getDir or the
            // storage reference; errors during the download itself arrive in onFailure instead.
            e.printStackTrace();
        }
    }

    /**
     * Starts the logo download and the sync POST together; neither one waits for the other, and
     * their results are reported separately.
     */
    private void sendSync() {
        downloadLogoFile();
        String url = NetworkApi.base_srv_url+"sync.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // Uses the same "Error" substring test as reportError to decide between the
                    // two toasts.
                    if(response.contains("Error")){
                        Toast.makeText(context,"Error returned during synching",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,"Synched Data...",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context,"Error during synching",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                DbHelper dbHelper=new DbHelper(context);
                params.put("sid",studentId);
                params.put("mdn",SharedPrefManager.getInstance(context).getMDN());
                params.put("answered",dbHelper.getAllAnswered());
                params.put("bookmarked",dbHelper.getAllBookmarked());
                return params;

            }

        };
        NetworkApi.getRequestQueue(ManageActivity.this).add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.app_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Home finishes this activity and brings up MainActivity with CLEAR_TOP; the result of super
     * is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_home) {
            Intent intent=new Intent(ManageActivity.this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

}
