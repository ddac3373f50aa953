/*
 * Fills a list of topics, showing each one's name, practice progress, MCQ count, required points
 * and time spent. A topic is shown locked, with its name struck through and its progress layout
 * hidden, when the user's stored points are below five times the topic's points. Progress comes
 * from Topic.getSummary, using the DbHelper and sub-type given through the setters, so both must
 * be set before rows are drawn. Rows are reused through a TopicWrapper kept as the view tag.
 */
package com.zenrolix.zenrolix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrolix.zenrolix.R;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.model.Topic;
import com.zenrolix.zenrolix.util.SharedPrefManager;

import java.util.ArrayList;

public class TopicListAdapter extends ArrayAdapter<Topic> {
    Context context;
    int layoutResourceId;
    ArrayList<Topic> topics = new ArrayList<Topic>();
    DbHelper db;
    /**
     * Passed to getSummary together with the fixed "practice" mode.
     */
    String subType;


    public TopicListAdapter(Context context, int layoutResourceId,
                            ArrayList<Topic> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.topics = objects;
    }

    public void setDbHelper(DbHelper db)
    {
        this.db=db;
    }
    public void setSubType(String subType)
    {
        this.subType=subType;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View view = row;
        // Points are read from shared preferences on every call, so a changed total shows as soon
        // as rows are redrawn.
        String points=SharedPrefManager.getInstance(context).getPoints();
        TopicWrapper topicWrapper;
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);
            topicWrapper = new TopicWrapper();
            topicWrapper.name = view.findViewById(R.id.textTopic);
            topicWrapper.progress= view.findViewById(R.id.textProgress);
            topicWrapper.stime=view.findViewById(R.id.textTime);
            topicWrapper.points= view.findViewById(R.id.textPointsReq);
            topicWrapper.mcqs= view.findViewById(R.id.textMCQs);
            topicWrapper.pBar = view
                    .findViewById(R.id.progressTopic);
            topicWrapper.layOut=view.findViewById(R.id.progressLayout);
            view.setTag(topicWrapper);
        } else {
            topicWrapper = (TopicWrapper) view.getTag();
        }

        Topic t = topics.get(position);

        topicWrapper.name.setText(t.getName());
        // Visibility and strike-through are reset first, because a recycled row may still carry
        // another topic's locked look.
        topicWrapper.pBar.setVisibility(View.VISIBLE);
        topicWrapper.layOut.setVisibility(View.VISIBLE);
        topicWrapper.name.setPaintFlags(topicWrapper.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // If the stored points are not a number, the parse exception is swallowed and the row
        // stays unlocked.
        try {
            // Required points are the topic's points times five. With stored points "40" and topic
            // points 10, 40 is below 50, so the row is locked.
            if (Integer.parseInt(points) < t.getPoints()*5) {

                topicWrapper.layOut.setVisibility(View.GONE);
                topicWrapper.name.setPaintFlags(topicWrapper.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } catch (Exception e) {

        }

        // Topics whose name contains "Identifier" show no progress text or bar and never query the
        // database summary.
        if(t.getName().contains("Identifier"))
        {
            topicWrapper.progress.setText("");
            topicWrapper.pBar.setVisibility(View.GONE);
        }
        else
        {
            String summary=t.getSummary(db,subType,"practice");
            topicWrapper.progress.setText("Progress: "+ summary);
            // The summary must be in "done/total" form; "3/10" sets progress 3 with max 10. Any
            // other form throws out of getView. The maximum is set first, so a recycled bar's old
            // maximum does not cap the progress.
            String[] counts=summary.split("/");
            topicWrapper.pBar.setMax(Integer.parseInt(counts[1]));
            topicWrapper.pBar.setProgress(Integer.parseInt(counts[0]));
        }
        topicWrapper.mcqs.setText("Total MCQs:"+String.valueOf(t.getTotalQuestions()));
        topicWrapper.points.setText("Points Required:"+String.valueOf(t.getPoints()*5));
        // Time spent is shown as the topic returns it, followed by " m".
        topicWrapper.stime.setText("Time:"+t.getTimeSpent()+" m");

        return view;
    }

    static class TopicWrapper {
        TextView name,stime,points;
        TextView progress,mcqs;
        ProgressBar pBar;
        LinearLayout layOut;
    }
}
