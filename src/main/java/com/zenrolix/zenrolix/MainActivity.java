/*
 * Builds the home screen. It loads the saved school name and logo, runs the database-upgrade and
 * once-a-day refresh checks, then turns the main-menu rows from the local database into coloured
 * buttons that route to other screens. A hidden sequence counts taps on the logo, then acts on a
 * long press of the school name or the advert image; depending on the count it shows student
 * details, reloads data, or opens dialogs to switch to or create a custom application. Switching
 * saves the application id, fetches the school name by POST, downloads "Logo<appid>.jpg" from
 * Firebase Storage into private storage and redraws the logo through setSchoolLogo. Creating
 * builds a long dynamic link, shortens it with Firebase Dynamic Links, posts the details to the
 * server and shares the short link. The feedback, school-name and custom-app requests go through
 * Volley, and any response text containing "Error" is treated as a failure.
 */
package com.zenrolix.zenrolix;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.zenrolix.zenrolix.db.DatabaseManager;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.NEETMenu;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.LinkBuilder;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity at the start of onCreate, before any listener or network callback that
     * reads it is created.
     */
    private Context context;
    /**
     * Found in onCreate and written by setSchoolLogo, so setSchoolLogo can only run after onCreate
     * has looked the view up.
     */
    ImageView logoView;
    /**
     * Filled from preferences in onCreate and again in setSchoolLogo, and overwritten by the
     * create dialog without being saved. An empty or blank value means no custom application: the
     * saved logo is skipped, Saved and Mock menus are hidden and the footer links stay visible.
     */
    private String appid = "";
    /**
     * Set only by the create dialog and read by sendCustomAppDetails when its request parameters
     * are built.
     */
    private String school = "";
    /**
     * Holds the feedback text typed in the dialog. It is a field because reportError's getParams
     * reads it only when Volley builds the request body, after the dialog has closed.
     */
    private String errorText = "";
    /**
     * Static flag checked by every menu button's click handler; while it is true each button shows
     * a support toast and returns without navigating.
     */
    public static boolean deActivate;
    public static boolean isInternetOn = true;

    /**
     * Rows from getMainMenu in database order. A button's view id is its index in this list, so
     * skipped rows leave gaps in the ids.
     */
    private ArrayList<NEETMenu> menuList;
    private final static int REQUEST_CODE_QUIZ = 1;
    /**
     * Counts taps on the logo since this activity instance was created; this code only increments
     * it. The long-press handlers act on exact values: 1 shows details, 3 reloads data, 5 and 7
     * open the change and create dialogs, and any other count does nothing. For example, five taps
     * followed by a long press on the school name opens the change dialog.
     */
    int logoPressed = 0;

    /**
     * Steps run in order: header and logo, hidden-gesture listeners, database upgrade check, daily
     * refresh, menu buttons, then the footer links. The daily refresh may delete questions and
     * topics before getMainMenu reads the menu table, and the upgrade dialog's deletions run later
     * on another thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPrefManager.getInstance(this).getPoints();

        setContentView(R.layout.activity_main);
        TextView logoText = findViewById(R.id.text_logo);
        context = this;
        this.setTitle(Util.getTitle(context, "Home"));

        // The header text is set only here, so a school name saved later by parseSchoolResponse
        // shows the next time the activity is created.
        logoText.setText(SharedPrefManager.getInstance(context).getSchoolName());
        logoView = findViewById(R.id.image_logo);
        // When Util.getCustomerID() returns 100 the bundled alternate logo replaces the layout's.
        // A saved custom-app logo below still overrides it when an application id is set.
        if (Util.getCustomerID() == 100) {
            logoView.setImageResource(R.drawable.fmge_logo);
        }
        appid = SharedPrefManager.getInstance(context).getAppID();
        // Only a non-blank saved application id replaces the logo; otherwise the layout default,
        // or the image chosen just above, stays.
        if (!appid.trim().equals("")) {
            String logoPath = SharedPrefManager.getInstance(context).getAppLogo();
            Bitmap myBitmap;
            // An empty saved path skips decoding and goes straight to the bundled logo.
            if (!logoPath.equals(""))
                {
                try {
                    // decodeFile returns null rather than throwing when the file is missing or
                    // can't be decoded; both fall back to the bundled logo.
                    myBitmap = BitmapFactory.decodeFile(logoPath);
                } catch(Exception e) {
                    Log.e(Util.TAG,"Logo Could not be loaded " + e.getMessage() );
                    e.printStackTrace();
                    myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zenrolix_logo_100);
                }
                if (myBitmap == null) {
                    myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zenrolix_logo_100);
                }
                } else {
                myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zenrolix_logo_100);
            }
            logoView.setImageBitmap(myBitmap);
        }
        // The tap is counted even when the device is offline; the offline dialog is only a notice.
        // The toast shows the running count, so the third tap shows "Choose Options below:3".
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isOnline(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Check Data Connection");
                    builder.setMessage("You need to enable internet to proceed...");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                logoPressed++;
                Toast.makeText(context, "Choose Options below:" + logoPressed, Toast.LENGTH_SHORT).show();

            }
        });
        ImageView advImage = findViewById(R.id.mc_image_adv);
        // For customer id 100 the advert image and its caption are hidden, so their listeners
        // below cannot be reached.
        if (Util.getCustomerID() == 100) {
            TextView advtext = findViewById(R.id.text_adv_main);
            advtext.setVisibility(View.GONE);
            advImage.setVisibility(View.GONE);
        }
        // Tries the store app's market scheme first and falls back to the web listing when no
        // installed activity handles that scheme.
        advImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mbbscouncil.mbbscouncil")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mbbscouncil.mbbscouncil")));
                }
            }
        });
        // Acts only when exactly five taps have been counted. Returning false leaves the long
        // press unconsumed, so on release the click listener above also runs and opens the store
        // listing.
        advImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (logoPressed == 5) {
                    SharedPrefManager.getInstance(context).loadStudentData();
                    Toast.makeText(context, "Loading Data...", Toast.LENGTH_SHORT).show();
                    SharedPrefManager.getInstance(context).getPoints();
                    setTitle(Util.getTitle(context, "Home"));
                    return true;
                }
                return false;
            }
        });
        // Every path through this handler returns true, so a long press on the school name is
        // always consumed, including counts that match no branch.
        logoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String details = "";
                // Builds one "Label:value" line per field from the stored student profile, the
                // device's ANDROID_ID and the package version.
                if (logoPressed == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Student Information");
                    SharedPrefManager shared = SharedPrefManager.getInstance(context);
                    details = "Name:" + shared.getName() + "\n";
                    details = details + "Mobile:" + shared.getMDN() + "\n";
                    details = details + "ID:" + shared.getStudentId() + "\n";
                    details = details + "SubType:" + shared.getSubType() + "\n";
                    details = details + "Points:" + shared.getPoints() + "\n";
                    details = details + "State:" + shared.getState() + "\n";
                    details = details + "City:" + shared.getCity() + "\n";
                    details = details + "DID:" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "\n";

                    // If the package lookup fails, the Version line is left out and the dialog
                    // still shows the other lines.
                    try {
                        PackageInfo pinfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String versionName = pinfo.versionName;
                        details = details + "Version:" + versionName + "\n";

                    } catch (Exception e) {

                    }

                    builder.setMessage(details);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return true;
                }
                // The same reload as the advert long press at count five: reload the student data,
                // then rebuild the title with Util.getTitle.
                if (logoPressed == 3) {
                    SharedPrefManager.getInstance(context).loadStudentData();
                    Toast.makeText(context, "Loading Data...", Toast.LENGTH_SHORT).show();
                    SharedPrefManager.getInstance(context).getPoints();
                    MainActivity.this.setTitle(Util.getTitle(context, "Home"));
                } else if (logoPressed == 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Change Custom Application");
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // A single field; an empty entry still saves an empty id, after which
                    // setSchoolLogo leaves the current logo unchanged.
                    final EditText appBoxC = new EditText(context);
                    appBoxC.setHint("CustomerID");
                    layout.addView(appBoxC);
                    builder.setView(layout);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // This local variable shadows the appid field, so the field is not
                            // updated here. setSchoolLogo reloads the field from preferences when
                            // it runs.
                            String appid=appBoxC.getText().toString();
                            SharedPrefManager.getInstance(context).saveAppID(appid);
                            Log.d(Util.TAG,"Get school Name from server "+appid);
                            // getParams reads the id from preferences when the request is sent, so
                            // saveAppID must run before this call, as it does on the line above.
                            getSchoolNameFromServer();
                            // The permission prompt is asynchronous. The download and logo refresh
                            // below run straight away whatever the answer, and again from
                            // onRequestPermissionsResult. setSchoolLogo runs before either
                            // download completes, so it shows whatever logo path was saved
                            // earlier, and again once a download has saved the new one.
                            isWriteStoragePermissionGranted();
                            downloadLogoFile();
                            setSchoolLogo();
                        }
                    });
                    builder.show();
                } else if (logoPressed == 7) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Create Custom Application");
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    final EditText appBox = new EditText(context);
                    appBox.setHint("CustomerID");
                    layout.addView(appBox);
                    final EditText schoolBox = new EditText(context);
                    schoolBox.setHint("School Name");
                    layout.addView(schoolBox);
                    builder.setView(layout);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both values are kept only in fields, not in preferences.
                            // createCustomApp builds the link from appid, and sendCustomAppDetails
                            // sends both when its request is built.
                            appid = appBox.getText().toString();
                            school=schoolBox.getText().toString();
                            createCustomApp();
                        }
                    });
                    builder.show();
                }
                return true;
            }
        });

        // Opening the database runs a pending upgrade, which sets the flag checked below.
        DbHelper objDbHelper = new DbHelper(this);
        // The helper is kept in objDbHelper for the daily refresh and the menu query below.
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().closeDatabase();
        // The dialog offers only one button. Pressing it clears the flag, then deletes all topics
        // and menu rows on a new thread so the deletions do not block the UI thread.
        if (DbHelper.upgrade) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("New Version Released");
            builder.setMessage("Press OK to upgrade and wait for few seconds. If you face any issues after waiting for 30 seconds, You may have to go to Settings/Reload Data and click \"Reload Topic\" and wait for 30 seconds to get latest updates...");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A fresh helper is built inside the thread instead of reusing the one
                            // from onCreate.
                            DbHelper objDbHelper = new DbHelper(context);
                            DbHelper.upgrade = false;
                            objDbHelper.deleteAllTopics();
                            objDbHelper.deleteAllMenu();
                        }
                    };
                    new Thread(runnable).start();
                }
            });
            builder.show();
        }

        // Runs once per calendar day: the first launch on a new day reloads student data and
        // compares the server's question version with the stored one.
        int lastDay = SharedPrefManager.getInstance(this).getLastDayUpdates();
        // Year * 1000 + day of year names the calendar day, e.g. 2026351 for 17 December 2026.
        int today = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (lastDay != today) {
            SharedPrefManager.getInstance(this).loadStudentData();
            int qVersion = SharedPrefManager.getInstance(this).getServerQuestionVersion();
            // Only a strictly higher server version wipes the local questions and topics. For
            // example, stored 4 and server 5 wipes them and saves 5; stored 5 and server 5 keeps
            // them.
            if (qVersion > SharedPrefManager.getInstance(this).getQuestionVersion()) {
                objDbHelper.deleteAllQuestions();
                objDbHelper.deleteAllTopics();
                SharedPrefManager.getInstance(this).saveQuestionVersion(qVersion);
            }
            // Saving today even when nothing was wiped makes later launches on the same day skip
            // this block.
            SharedPrefManager.getInstance(this).saveLastDayUpdates(today);
        }


        menuList = objDbHelper.getMainMenu(Util.getCustomerID(),false);
        LinearLayout buttonLayout = findViewById(R.id.buttonView);
        for (int i = 0; i < menuList.size(); i++) {
            NEETMenu menu = menuList.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(45, 15, 45, 15);
            // Menu ids must be numeric strings; parseInt throws NumberFormatException on anything
            // else, which ends onCreate.
            final int menuId = Integer.parseInt(menu.getId());
            final String itemName = menu.getName();
            {
                // Saved and Mock menus are only shown in custom applications
                if (appid.trim().equals("")) {
                    if (itemName.contains("Saved") || itemName.contains("Mock")) {
                        continue;
                    }
                }
                Button btn = new Button(this);
                btn.setId(i);
                btn.setText(menu.getName());
                btn.setTextSize(18);
                // Colours cycle through the first five entries of the array by list index, so
                // index 7 uses entry 2. The array needs at least five entries.
                btn.setBackgroundColor(getResources().getIntArray(R.array.array_dot_active)[i % 5]);
                btn.setTextColor(Color.BLACK);
                buttonLayout.addView(btn, params);
                // Routing checks name substrings first, in this order, and only then the database
                // menu type. A name containing both "Week" and "Saved" opens the weekly quiz
                // because "Week" is tested first.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (deActivate){
                            Toast.makeText(context,"Your Account is deactivated. Whatsapp "+Util.support+" to get it activated.",Toast.LENGTH_LONG).show();
                            return;
                        }
                        DbHelper objDbHelper = new DbHelper(context);
                        // The type is read from the database at click time, not from the NEETMenu
                        // row loaded in onCreate.
                        String type = objDbHelper.getMenuType(menuId);

                        if (itemName.contains("Notifications")) {
                            Intent notificationIntent = new Intent(MainActivity.this, NotificationActivity.class);
                            startActivity(notificationIntent);
                        } else if (itemName.contains("Manage")) {
                            displayManage();
                        } else if (itemName.contains("Quit")) {
                            finish();
                        } else if (itemName.contains("Week")) {
                            // A change in week-of-year clears the weekly questions, requests topic
                            // "10000" from the server and saves the new week. For example, stored
                            // 12 and current 13 triggers the reset, while 13 and 13 opens the quiz
                            // with the questions already stored.
                            int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                            int storedWeek = SharedPrefManager.getInstance(context).getWeekNumber();
                            Log.d(Util.TAG, "Week Stored in Main Activity is:" + storedWeek);
                            if (currentWeek != storedWeek) { //Reset Weekly Questions
                                objDbHelper.deleteWeeklyQuestions();
                                objDbHelper.getAllQuestionsFromServer("10000", false);
                                SharedPrefManager.getInstance(context).saveWeekNumber(currentWeek);
                            }
                            // Weekly and saved quizzes are fixed topic ids, "10000" and "10001",
                            // opened in practice mode with parent "0".
                            Intent contentIntent = new Intent(MainActivity.this, QuizActivity.class);
                            contentIntent.putExtra("PARENT", "0");
                            contentIntent.putExtra("Topic", "Weekly MCQ");
                            contentIntent.putExtra("TID", "10000");
                            contentIntent.putExtra("Mode", "practice");
                            startActivity(contentIntent);

                        } else if (itemName.contains("Saved")) {
                            Intent savedIntent = new Intent(MainActivity.this, QuizActivity.class);
                            savedIntent.putExtra("PARENT", "0");
                            savedIntent.putExtra("Topic", "Saved MCQ");
                            savedIntent.putExtra("TID", "10001");
                            savedIntent.putExtra("Mode", "practice");
                            startActivity(savedIntent);
                        } else if (itemName.contains("Feedback")) {
                            feedback();
                        } else if (type.contains("subcategory")) {
                            String name = objDbHelper.getMenuName(menuId);
                            displaySubMenu(String.valueOf(menuId), name);
                        } else {
                            String name = objDbHelper.getMenuName(menuId);
                            displayTopics(String.valueOf(menuId), name);
                        }
                    }
                });
            }
        }
        // Each footer text is underlined so it reads as a link and opens its page through an
        // ACTION_VIEW intent in the browser.
        TextView ptext=findViewById(R.id.mm_type_privacy);
        ptext.setPaintFlags(ptext.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        ptext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://medprep.example/privacy-policy/"));
                startActivity(browserIntent);
            }
        });

        TextView aboutUsText=findViewById(R.id.mm_type_aboutus);
        aboutUsText.setPaintFlags(aboutUsText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        aboutUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://medprep.example/about-us/"));
                startActivity(browserIntent);
            }
        });

        TextView termsText=findViewById(R.id.mm_type_tc);
        termsText.setPaintFlags(termsText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://medprep.example/terms-and-conditions/"));
                startActivity(browserIntent);
            }
        });


        TextView refundText=findViewById(R.id.mm_type_refund);
        refundText.setPaintFlags(refundText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        refundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://medprep.example/refund-policy/"));
                startActivity(browserIntent);
            }
        });

        // Footer links are hidden for customer id 100 or whenever a custom application id is set.
        if (Util.getCustomerID() == 100 || !appid.trim().equals("")) {
            aboutUsText.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
            refundText.setVisibility(View.GONE);
            ptext.setVisibility(View.GONE);
            }

    }

    /**
     * Passes the menu id as a string under "PARENT" and the title under "Name", the same keys
     * displayTopics uses.
     */
    private void displaySubMenu(String parent, String name) {
        final Intent contentIntent = new Intent(MainActivity.this, SubmenuActivity.class);
        contentIntent.putExtra("Name", name);
        contentIntent.putExtra("PARENT", parent);
        startActivity(contentIntent);
    }

    private void displayTopics(String parent, String name) {
        Intent contentIntent = new Intent(MainActivity.this, TopicActivity.class);
        contentIntent.putExtra("Name", name);
        contentIntent.putExtra("PARENT", parent);
        startActivity(contentIntent);
    }

    private void displayManage() {
        Intent mIntent = new Intent(MainActivity.this, ManageActivity.class);
        startActivity(mIntent);
    }

    /**
     * A two-step dialog. "Yes" opens this package's store listing. "No" opens a message box whose
     * OK saves the text into errorText and posts it through reportError, while Cancel closes it
     * with nothing sent.
     */
    private void feedback() {
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.star5_rating);
        new AlertDialog.Builder(context)
                .setTitle("Do you like this app?")
                .setView(image)
                .setMessage("Please give us rating & appreciation / feedback to improve the app.Click Yes if you like and No if you don't like this app")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The store-app lookup below only decides between the market scheme and
                        // the web address.
                        if (context != null) {
                            String url = "market://details?id=";
                            try {
                                // The web address is used only when the store app is not
                                // installed. In either case the link targets this context's own
                                // package name.
                                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                url = "https://play.google.com/store/apps/details?id=";
                            }
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + context.getPackageName())));
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Contact Us - Feedback/Support");
                        final EditText input = new EditText(context);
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
                                // Empty text is sent as given; no length check is made before
                                // reporting.
                                errorText = input.getText().toString();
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
                }).show();

    }

    /**
     * Posts the student id, a fixed qid of "0" and errorText to mistakes.php. Any response
     * containing "Error" shows the failure toast; anything else, including an empty body, shows
     * the thank-you toast.
     */
    private void reportError() {
        String url = NetworkApi.base_srv_url + "mistakes.php";
        StringRequest contentRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.contains("Error")) {
                        Toast.makeText(context, "Error returned during reporting", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Your feedback is received.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Error during reporting", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String sid = SharedPrefManager.getInstance(context).getStudentId();
                params.put("sid", sid);
                params.put("qid", "0");
                params.put("text", errorText);
                return params;
            }
        };
        NetworkApi.getRequestQueue(this).add(contentRequest).setShouldCache(false);
    }

    /**
     * Builds the long link from fixed domain, link, description, title and package values, with
     * the current appid appended to the link query. An empty appid yields a link ending in
     * "appid=". Shortening is asynchronous, and the listener is registered against this activity.
     */
    public void createCustomApp() {
        String durl = "links.quizapp.example";
        String link = "https://www.quizapp.example/app/customapp.php?appid=";
        String desc = "NEET Preparation Tracking - Topicwise MCQ Practice / Previous Year / Mock Tests. Click to install Now!";
        String st = "ZenroLix App: NEET MCQ Practice";
        String apn = "com.zenrolix.zenrolix";
        LinkBuilder linkBuilder = new LinkBuilder()
                .setDomain(durl)
                .setLink(link + appid)
                .setSd(desc)
                .setSt(st)
                .setApn(apn);
        String dynamicLink = linkBuilder.build();
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(dynamicLink)).buildShortDynamicLink().addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {

                // On failure only a log line is written, so the user sees no message and nothing
                // is sent or shared.
                if(task.isSuccessful()){
                    Uri shortLink = task.getResult().getShortLink();
                    Uri preview = task.getResult().getPreviewLink();
                    Log.i(Util.TAG + "-" + MainActivity.this.getLocalClassName(), "Dynamic Link- ShortLink: " + shortLink + " " + preview);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                    shareIntent.setType("text/plain");
                    // The server is told about the short link before the share sheet opens; the
                    // two do not wait on each other.
                    sendCustomAppDetails(shortLink.toString());
                    startActivity(shareIntent);
                }
                else{
                    Log.e(Util.TAG + "-" + MainActivity.this.getLocalClassName(), "Dynamic Link Creation Failed");
                }

            }
        });
    }

    /**
     * Posts the student id, appid, school and short link to customapp.php. appid and school are
     * read from the fields when Volley builds the request, so a later dialog could change them
     * first. Success is silent, and only an "Error" response or a network error shows a toast.
     */
    public void sendCustomAppDetails(final String link) {

        String url = NetworkApi.base_srv_url + "customapp.php";
        StringRequest contentRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    if (response.contains("Error")) {
                        Toast.makeText(context, "Error returned during custom app creation", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Error during custom app creation", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String sid = SharedPrefManager.getInstance(context).getStudentId();
                params.put("sid", sid);
                params.put("appid", appid);
                params.put("school", school);
                params.put("link",link);
                return params;
            }
        };
        NetworkApi.getRequestQueue(this).add(contentRequest.setShouldCache(false));
    }


    /**
     * Returns true when read access is already held, or on SDK below 23. Otherwise it starts a
     * request with code 3 and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(Util.TAG, "Permission is granted1");
                return true;
            } else {

                Log.v(Util.TAG, "Permission is revoked1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(Util.TAG, "Permission is granted-1");
            return true;
        }
    }

    /**
     * Same pattern for write access, using request code 2. A false return only means the prompt
     * was shown, not that access was denied.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(Util.TAG, "Permission is granted2");
                return true;
            } else {

                Log.v(Util.TAG, "Permission is revoked2");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(Util.TAG, "Permission is granted2");
            return true;
        }

    }

    /**
     * Codes 2 and 3 match the two permission checks and only log. After the switch the logo is
     * downloaded and redrawn whatever the code or answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                Log.d(Util.TAG, "External storage2");
                // permissions[0] is read only when grantResults is non-empty, which keeps a
                // cancelled prompt with empty arrays from indexing out of range.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(Util.TAG, "Permission2: " + permissions[0] + "was " + grantResults[0]);
                }
                break;

            case 3:
                Log.d(Util.TAG, "External storage1");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(Util.TAG, "Permission3: " + permissions[0] + " was " + grantResults[0]);
                }
                break;
        }
        downloadLogoFile();
        setSchoolLogo();
    }

    /**
     * Re-reads the application id into the field, so the id saved by the change dialog becomes
     * current here. A blank id leaves the logo as it is.
     */
    public void setSchoolLogo(){
        Bitmap myBitmap;
        appid = SharedPrefManager.getInstance(context).getAppID();
        if (!appid.trim().equals("")) {
            String logoPath = SharedPrefManager.getInstance(context).getAppLogo();

            Log.d(Util.TAG,"Logo URL is "+logoPath);
            if (!logoPath.equals("")){
                try {
                // A saved path equal to "ZenroLix", ignoring case, selects the bundled logo
                // instead of a file.
                if (logoPath.equalsIgnoreCase("ZenroLix")){
                    myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zenrolix_logo_100);
                } else {
                    // downloadLogoFile saves a plain file path, read as a file uri. Any exception
                    // thrown by the resolver falls back to the bundled logo.
                    myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(logoPath)));
                    }
                } catch (Exception e) {
                        e.printStackTrace();
                        myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zenrolix_logo_100);
                    }
                } else {
                 myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zenrolix_logo_100);
                }
            // Reached only with a non-blank id; every branch above has set myBitmap by this point.
            logoView.setImageBitmap(myBitmap);
        }
    }

    /**
     * Names the file "Logo" + appid + ".jpg" both in the storage bucket root and in the private
     * directory from getDir, which Android names "app_files". For example, appid 42 gives
     * Logo42.jpg. Only a successful download saves the new path and redraws the logo, while a
     * failure only logs, so the earlier saved path stays in use.
     */
    public void downloadLogoFile() {
        // Reads the id from preferences rather than the field, so it uses the id saved most
        // recently.
        String appid = SharedPrefManager.getInstance(getApplicationContext()).getAppID();
        try {
            File rootPath = new ContextWrapper(getApplicationContext()).getDir("files", MODE_PRIVATE);

            final File localFile = new File(rootPath, "Logo" + appid + ".jpg");
            Log.v(Util.TAG, "Logo file name is : " + localFile.toString());
            StorageReference filestore = FirebaseStorage.getInstance().getReference().child("Logo" + appid + ".jpg"); //Get bucket location
            filestore.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            Log.v(Util.TAG, "Success:Logo file created locally: " + localFile.toString());
                            Toast.makeText(getApplicationContext(), "Logo File Created!", Toast.LENGTH_LONG).show();
                            SharedPrefManager.getInstance(getApplicationContext()).saveAppLogo(localFile.toString()); //Save logo local file name
                            setSchoolLogo();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Log.v(Util.TAG, "Error: " + exception.getMessage());
                            exception.printStackTrace();
                        }
                    }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            Log.v(Util.TAG, "Progress: Downloading");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the saved application id to school.php. A response without "Error" is handed to
     * parseSchoolResponse, and an error response or a network error shows the same toast.
     */
    private void getSchoolNameFromServer() {
        String url = NetworkApi.base_srv_url + "school.php";
        StringRequest contentRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
                Map<String, String> params = new HashMap<String, String>();
                String appid=SharedPrefManager.getInstance(context).getAppID();
                Log.d(Util.TAG,"GetSchoolName "+appid);
                params.put("appid", appid);
                return params;
            }
        };

        NetworkApi.getRequestQueue(context).add(contentRequest).setShouldCache(false);
    }

    /**
     * Expects a JSON object with string keys "school" and "stype". Keys are saved in that order,
     * so a response with "school" but no "stype" saves the name before the JSONException ends the
     * method. Non-JSON input saves nothing and only logs.
     */
    public void parseSchoolResponse(String response) {

        new DbHelper(context);
        try {
            JSONObject json = new JSONObject(response);
            SharedPrefManager.getInstance(context).saveSchoolName(json.getString("school"));
            SharedPrefManager.getInstance(context).saveSType(json.getString("stype"));
            Log.d(Util.TAG,"Parse School Response:"+json.toString());
        } catch (Exception e) {
            Log.e(Util.TAG, "Unable to retrieve user history from server");
        }
    }

}
