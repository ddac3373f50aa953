/*
 * Supplies a pager with one TermFragment per term, passing fragment arguments. These are the
 * term's name, definition and type, an alternating colour, and a "position/count" progress label.
 * setTermArray must be called before the pager asks for a count or an item.
 */
package com.zenrolix.zenrolix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrolix.zenrolix.TermFragment;
import com.zenrolix.zenrolix.model.Term;

import java.util.ArrayList;

public class TermFragmentAdapter extends FragmentStatePagerAdapter {
    ArrayList<Term> termList;
    /**
     * Page count reported to the pager; getItem indexes termList directly, so size must not exceed
     * the list's length.
     */
    int size;

    public TermFragmentAdapter(FragmentManager fm)
    {
        super(fm);
    }


    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment=new TermFragment();
        Term term=termList.get(position);
        Bundle args = new Bundle();
        args.putString("Name", term.getName());
        args.putString("Definition", term.getDefinition());
        args.putString("Color", getColor(position));
        args.putString("Type", term.getType());
        // Position is zero-based, so with ten terms the third page gets "3/10".
        args.putString("Progress", String.valueOf(position+1)+"/"+String.valueOf(getCount()));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount()
    {
        return size;
    }

    public void setTermArray(ArrayList<Term> termList, int size)
    {
        this.termList=termList;
        this.size=size;
    }

    public String getColor(int pos)
    {

        String color="#92278F";
        // Even positions get #ffc266 and odd ones #20d2bb. The #92278F default is kept only when
        // the remainder is neither, as for a negative position.
        int mod=pos%2;
        switch (mod)
        {

            case 0: color="#ffc266"; break;
            case 1: color="#20d2bb"; break;
        }
        return color;
    }
}
