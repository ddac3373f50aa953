/*
 * Shows a topic's terms as swipeable cards. onCreate reads the topic id and name from the starting
 * intent, loads that topic's terms from the local database and hands the whole list to a pager
 * adapter. The options menu offers a Home action that clears the back stack and returns to
 * MainActivity.
 */
package com.zenrolix.zenrolix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolix.zenrolix.adapter.TermFragmentAdapter;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.Term;
import com.zenrolix.zenrolix.util.Util;

import java.util.ArrayList;

/**
 * Memorize mode: the terms of the topic id passed in "TID", one TermFragment card per page.
 */
public class MemoryActivity extends AppCompatActivity {

    Context context;
    private String tid;
    private String topicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory);
        context=this;

        setTitle(Util.getTitle(context,"Memorize"));
        this.tid=getIntent().getStringExtra("TID");
        this.topicName=getIntent().getStringExtra("Topic");
        TextView textTopic=findViewById(R.id.text_memory_topic);
        textTopic.setText(topicName);

        // TID must hold a decimal integer string; a missing or non-numeric extra makes parseInt
        // throw, and the screen fails to open.
        ArrayList<Term> terms=new DbHelper(this).getAllTerms(Integer.parseInt(this.tid));
        // An empty topic still gets an adapter, so the pager shows no pages and the toast is the
        // only feedback.
        if(terms.size()==0){
            Toast.makeText(context,"No Terms Available",Toast.LENGTH_LONG).show();
        }
        TermFragmentAdapter adapter = new TermFragmentAdapter(getSupportFragmentManager());
        adapter.setTermArray(terms, terms.size());
        ViewPager pager=findViewById(R.id.pager_memory);
        pager.setAdapter(adapter);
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
            // finishAffinity closes this task's activities before MainActivity starts, so Back
            // from Home does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
