/*
 * Fills a list of notifications, one row per CustomNotification, showing its time, its title and
 * its message rendered from HTML. A row also shows a tappable video thumbnail when the
 * notification has a video value. Rows are reused through a NotificationWrapper kept as the view
 * tag, so getView rewrites every field on each call. The thumbnail image is fetched by a
 * DownloadImageTask. A tap hands the video id to the NotificationActivity given by setActivity,
 * then starts the YouTube standalone player.
 */
package com.zenrolix.zenrolix.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrolix.zenrolix.NotificationActivity;
import com.zenrolix.zenrolix.R;
import com.zenrolix.zenrolix.model.CustomNotification;
import com.zenrolix.zenrolix.util.DownloadImageTask;
import com.zenrolix.zenrolix.util.Util;

import java.util.ArrayList;

public class NotificationListAdapter extends ArrayAdapter<CustomNotification>
{
    Context context;
    int layoutResourceId;
    ArrayList<CustomNotification> notices = new ArrayList<CustomNotification>();
    /**
     * Holds the wrapper of whichever row getView handled most recently; each call replaces it
     * before using it.
     */
    NotificationWrapper noticeWrapper = null;
    /**
     * Stays null until setActivity is called; a thumbnail tap before then only shows a toast.
     */
    NotificationActivity pActivity;

    public NotificationListAdapter(Context context, int layoutResourceId,
                                   ArrayList<CustomNotification> objects)
    {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.notices = objects;
    }

    public void setActivity(NotificationActivity activity)
    {
        this.pActivity = activity;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent)
    {
        View view = row;
        if (view == null)
        {
            // Casting the context to Activity means the adapter must be built with an Activity,
            // not an application context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);
            noticeWrapper = new NotificationWrapper();
            noticeWrapper.at = view.findViewById(R.id.text_view_at_notification);
            noticeWrapper.title = view
                    .findViewById(R.id.text_view_title_notification);
            noticeWrapper.message = view
                    .findViewById(R.id.text_view_body_notification);
            noticeWrapper.thumbnail = view
                    .findViewById(R.id.thumbnail_notification);
            noticeWrapper.videourl="";
            view.setTag(noticeWrapper);
        } else
        {
            noticeWrapper = (NotificationWrapper) view.getTag();
        }

        CustomNotification n = notices.get(position);
        noticeWrapper.at.setText(n.getAt());
        noticeWrapper.title.setText(n.getTitle());
        noticeWrapper.message.setText(Html.fromHtml(n.getMessage()));
        noticeWrapper.videourl=n.getVideo();
        // Video values shorter than three characters count as no video. The thumbnail is hidden
        // and the row returns early, before any download starts or the click handler is set.
        if(n.getVideo().length()<3)
        {
            noticeWrapper.thumbnail.setVisibility(View.GONE);
            return view;
        }
        noticeWrapper.thumbnail.setVisibility(View.VISIBLE);
        // A value of 3 to 12 characters is treated as a YouTube video id and turned into that
        // video's sddefault.jpg thumbnail address. A longer value, for example a 20-character
        // string, is used as the image address itself.
        String thumbnail="https://img.youtube.com/vi/"+ n.getVideo()+"/sddefault.jpg";
        if(n.getVideo().length()>12)
        {
            thumbnail=n.getVideo();
        }
        // The row's earlier download is cancelled, so it cannot finish last and show another
        // notification's thumbnail here.
        if (noticeWrapper.download != null) {
            noticeWrapper.download.cancel(true);
        }
        noticeWrapper.download = new DownloadImageTask(noticeWrapper.thumbnail);
        noticeWrapper.download.execute(thumbnail);
        // The id is kept on the thumbnail view so the click handler reads the row's current id,
        // even after the view has been recycled for another notification.
        noticeWrapper.thumbnail.setTag(R.string.videoId,n.getVideo());

        noticeWrapper.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    if(pActivity==null)
                    {
                        Toast.makeText(context,"Internal Error: Wait for few seconds and revisit notifications",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Start the video player
                    pActivity.videoStartMillis=System.currentTimeMillis();
                    // Reads the id from the tag, not from the captured notification. The id and
                    // the start time are stored on the activity.
                    pActivity.videoId = (String) v.getTag(R.string.videoId);
                    FirebaseAnalytics.getInstance(context).logEvent("VideoNotify", null);
                    Intent intent= YouTubeStandalonePlayer.createVideoIntent(pActivity, Util.YOUTUBE_API_KEY, pActivity.videoId, 0, true, false);
                    // If no installed app can handle the player intent, startActivity throws
                    // ActivityNotFoundException, which the catch turns into a toast.
                    pActivity.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(context,"Install Youtube App to play video",Toast.LENGTH_LONG).show();
                }
            }
        });


        return view;
    }

    /**
     * Per-row cache of view lookups; download keeps the row's latest image task so it can be
     * cancelled when the row is bound to another notification.
     */
    static class NotificationWrapper
    {
        TextView at;
        TextView title;
        TextView message;
        ImageView thumbnail;
        String videourl;
        DownloadImageTask download;
    }
}
