/*
 * Builds a column of coloured buttons, one per child menu of the numeric id passed in the "PARENT"
 * extra, as read from DbHelper.getMainMenu. The header shows a text logo and an app logo. When an
 * app id is stored, the logo comes from a stored image path, with a bundled drawable as the
 * fallback. A click on id 5 opens NotificationActivity and id 6 ends the process. Any other id
 * looks up its name and opens TopicActivity with the "PARENT" and "Name" extras that TopicActivity
 * reads. The home action clears the task and starts MainActivity.
 */
package com.zenrolix.zenrolix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.NEETMenu;
import com.zenrolix.zenrolix.util.SharedPrefManager;
import com.zenrolix.zenrolix.util.Util;

import java.util.ArrayList;

public class SubmenuActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so the anonymous click listeners can reach it for database
     * lookups.
     */
    private Context context;
    /**
     * Replaced in onCreate by the "PARENT" extra, so the empty default is never parsed.
     */
    private String parent="";
    String appid;

    private ArrayList<NEETMenu> menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context=this;
        setTitle(Util.getTitle(context,"Menu"));
        setContentView(R.layout.activity_submenu);
        TextView textLogo=findViewById(R.id.text_logo_submenu);

        textLogo.setText(Util.getTextLogo(context));
        ImageView appLogo=findViewById(R.id.image_logo_submenu);
        if (Util.getCustomerID() == 100) {
            appLogo.setImageResource(R.drawable.fmge_logo);
        }
        // The stored-logo branch runs only when the app id is non-blank after trimming; otherwise
        // the layout's logo, or the fmge logo set above, stays in place.
        appid=SharedPrefManager.getInstance(context).getAppID();
        Bitmap bm=null;
        if(!appid.trim().equals("")){
            String logo_path = SharedPrefManager.getInstance(context).getAppLogo();
            if (!logo_path.equals("")) {
                try {
                    // Decodes the image at the stored path, which may fail or yield null; both
                    // cases fall back to the bundled logo.
                    bm = BitmapFactory.decodeFile(logo_path);
                } catch (Exception e) {
                    Log.e(Util.TAG, "Logo Could not be loaded "+ e.getMessage());
                    e.printStackTrace();
                    bm= BitmapFactory.decodeResource(context.getResources(),R.drawable.zenrolix_logo_100);
                }
                // A missing or unreadable file decodes to null without throwing.
                if (bm == null) {
                    bm= BitmapFactory.decodeResource(context.getResources(),R.drawable.zenrolix_logo_100);
                }
            } else {
                bm= BitmapFactory.decodeResource(context.getResources(),R.drawable.zenrolix_logo_100);
            }
            appLogo.setImageBitmap(bm);

        }
        this.parent=getIntent().getStringExtra("PARENT");

        // The starting intent must carry a numeric "PARENT" string, since a null or non-numeric
        // value makes parseInt throw and onCreate fail.
        menuList=new DbHelper(this).getMainMenu(Integer.parseInt(parent),true);
        LinearLayout buttonView=findViewById(R.id.buttonView_submenu);
        for(int i=0;i<menuList.size();i++){
            final NEETMenu menu=menuList.get(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(45, 15, 45, 15);/*left, top, right, bottom*/
            Button button =new Button(this);
            // The view id is the list position, not the menu id.
            button.setId(i);
            final int menuId= Integer.parseInt(menu.getId());
            button.setText(menu.getName());
            button.setTextSize(18);
            // The colour index is the menu id modulo 5, so ids 2, 7 and 12 all take entry 2. The
            // array needs at least five entries and ids must be non-negative, or the index falls
            // out of range.
            button.setBackgroundColor(getResources().getIntArray(R.array.array_dot_active)[(menuId%5)]);
            button.setTextColor(Color.BLACK);
            buttonView.addView(button,params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids 5 and 6 are handled here and never reach TopicActivity.
                    if(menuId==5){
                        Intent intent=new Intent(SubmenuActivity.this, NotificationActivity.class);
                        startActivity(intent);
                    }else if(menuId==6){
                        //End app, do not call main activity, end this app
                        Process.killProcess(Process.myPid());
                        System.exit(1);

                    }else {
                        // The name is read again from the database by id and becomes the heading
                        // on the topic screen.
                        String name= new DbHelper(context).getMenuName(menuId);
                        displayTopics(String.valueOf(menuId),name);
                    }
                 }
            });
        }


    }
    /**
     * TopicActivity treats "PARENT" as its level, and a "0" level sends it straight back to
     * MainActivity.
     */
    private void displayTopics(String parent, String parentname){
        Intent intent=new Intent(this, TopicActivity.class);
        intent.putExtra("PARENT",parent);
        intent.putExtra("Name",parentname);
        startActivity(intent);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            Intent intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // finishAffinity closes this activity and those below it in the task before
            // MainActivity starts fresh.
            finishAffinity();
            startActivity(intent);
        }
        // Other items, and the home item too, still pass to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
