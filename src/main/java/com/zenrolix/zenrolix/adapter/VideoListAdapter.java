/*
 * Fills a list with one row per NEETVideo, setting only the row's text to the video's name. Each
 * row is inflated from the given layout once and then reused. A VideoWrapper kept as the view tag
 * saves looking up the text view again.
 */
package com.zenrolix.zenrolix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrolix.zenrolix.R;
import com.zenrolix.zenrolix.model.NEETVideo;

import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<NEETVideo> {
    Context context;
    int layoutResourceId;
    ArrayList<NEETVideo> videos = new ArrayList<NEETVideo>();


    public VideoListAdapter(Context context, int layoutResourceId,
                            ArrayList<NEETVideo> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.videos = objects;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View view = row;
        VideoWrapper videoWrapper;
        if (view == null) {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);
            videoWrapper = new VideoWrapper();
            videoWrapper.name = view.findViewById(R.id.textVideoConcept);
            view.setTag(videoWrapper);
        } else {
            videoWrapper = (VideoWrapper) view.getTag();
        }

        NEETVideo video = videos.get(position);

        videoWrapper.name.setText(video.getName());

        return view;
    }

    /**
     * Holds the row's name view, found once when the row is inflated.
     */
    static class VideoWrapper {
        TextView name;
    }
}
