/*
 * Shows one term card: the term name, a hidden definition, and a "type:position" label over a
 * background parsed from a colour string. newInstance packs all five values into the arguments
 * Bundle. onCreate copies them into fields, and onCreateView reads them again from the Bundle to
 * fill the views. A touch listener on the root view treats two ACTION_DOWN events within 300 ms as
 * a double tap. On a double tap it underlines the name, slides it up by a quarter of the root
 * height, shows the definition and swaps the background. getFragmentView returns the inflated
 * root, which is null until onCreateView has run.
 */
package com.zenrolix.zenrolix;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TermFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TermFragment extends Fragment {
    /**
     * These argument keys are written by newInstance and read by both onCreate and onCreateView,
     * so the keys must stay in step.
     */
    private static final String ARG_NAME = "Name";
    private static final String ARG_DEFINITION = "Definition";
    private static final String ARG_COLOR = "Color";
    private static final String ARG_TYPE="Type";
    /**
     * Holds the value passed to newInstance as position.
     */
    private static final String ARG_PROGRESS="Progress";
    View fragmentView;
    private String mName;
    private String mDefinition;
    private String mColor;
    private String mType;
    private String mProgress;
    TextView textView;
    TextView textViewDef;
    View.OnTouchListener onTouchListener
            = new View.OnTouchListener() {
        // Tap state belongs to this listener instance and persists across touches on this
        // fragment.
        boolean firstTouch=false;
        long startTime= System.currentTimeMillis();
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Trace: a down at 0 ms records the time and returns true so the gesture keeps
                // coming here. A down at 250 ms takes the reveal branch. A down at 400 ms counts
                // as a new first tap.
                if(firstTouch==false || System.currentTimeMillis()-startTime>300) {
                    firstTouch=true;
                    startTime = System.currentTimeMillis();
                    return true;
                }
                else {
                    // A 1600 px root gives a limit of 400, so the name moves to 400 px above its
                    // place. The translation is absolute, so a repeated double tap does not move
                    // it further.
                    int yLimit = textView.getRootView().getHeight() / 4;
                    //Underline the term and slide it up to reveal the definition
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    textView.animate().translationY(-yLimit).setInterpolator(new AccelerateInterpolator()).setDuration(200);
                    textViewDef.setVisibility(View.VISIBLE);
                    fragmentView.setBackgroundColor(Color.parseColor("#FFFAFA"));

                    // Resetting lets a later double tap run the reveal again.
                    firstTouch=false;

                }
            }
            return false;
        }
    };
    /**
     * The framework recreates fragments through this constructor, and the values survive because
     * they live in the arguments Bundle.
     */
    public TermFragment() {
        // Required empty public constructor
    }

    public  View getFragmentView(){
        return fragmentView;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param name First parameter.
     * @param definition Second parameter.
     * @return A new instance of fragment TermFragment.
     */
    public static TermFragment newInstance(String name, String definition, String color, String type, String position) {
        // All five values are stored as strings, and the position goes under ARG_PROGRESS.
        TermFragment fragment = new TermFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_DEFINITION, definition);
        args.putString(ARG_COLOR, color);
        args.putString(ARG_TYPE, type);
        args.putString(ARG_PROGRESS, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads the arguments without this check, so the fragment has to be built
        // through newInstance.
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_NAME);
            mDefinition = getArguments().getString(ARG_DEFINITION);
            mColor = getArguments().getString(ARG_COLOR);
            mType = getArguments().getString(ARG_TYPE);
            mProgress=getArguments().getString(ARG_PROGRESS);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        fragmentView= inflater.inflate(R.layout.fragment_term, container, false);
        textView=fragmentView.findViewById(R.id.term_name);
        textViewDef=fragmentView.findViewById(R.id.term_definition);
        String name=getArguments().getString(ARG_NAME);
        String definition=getArguments().getString(ARG_DEFINITION);
        String color=getArguments().getString(ARG_COLOR);
        String type=getArguments().getString(ARG_TYPE);
        String position=getArguments().getString(ARG_PROGRESS);

        TextView textListPosValue = fragmentView.findViewById(R.id.text_mem_pos);

        // A type of "Set" and a position of "3" give "Set:3".
        String text = type + ":" + position;
        textListPosValue.setText(text);

        // parseColor throws IllegalArgumentException on an unrecognised colour string, so the
        // colour argument must be in a form that Color accepts.
        fragmentView.setBackgroundColor(Color.parseColor(color));
        textView.setText(name);
        textViewDef.setText(definition);
        // The definition starts hidden, and only the double tap in the listener shows it.
        textViewDef.setVisibility(View.GONE);

        fragmentView.setOnTouchListener(onTouchListener);


        return fragmentView;
    }




}
