/*
 * Shows the course info text; setdata may be called before or after the view exists.
 */
package com.jalsanex.bank.frag0;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseFragment;

/**
 * The course detail tab: the course's info.
 */
public class FragDetail extends BaseFragment {
    private TextView info;
    private String data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_detail, container, false);
        info = (TextView) view.findViewById(R.id.info);
        // Applies text stored by a setdata call made before the view was created.
        info.setText(data);
        return view;
    }

    public void setdata(String data) {
        this.data = data;
        // info is null until onCreateView runs, so early data is only stored.
        if (info != null) info.setText(data);
    }
}
