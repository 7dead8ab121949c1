/*
 * Hosts two paged child lists behind a pair of text tabs that share one container. onViewCreated
 * looks up the tab views, then init adds both children hidden to this fragment's own manager and
 * shows the first one. Each tab click recolors the tabs and swaps which child is visible in one
 * transaction. getData lets a caller reload both children from page 1 by writing each child's page
 * field before calling its getData.
 */
package com.jalsanex.bank.frag1;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseFragment;

public class Frag1 extends BaseFragment {
    /**
     * Root view from onCreateView; findView looks up the tabs through it, so it must be set before
     * findView runs.
     */
    private View view;


    /**
     * ImageViews whose background color marks the selected tab: the highlight color when selected,
     * transparent otherwise.
     */
    private ImageView iv_tab0;
    private ImageView iv_tab1;
    private TextView tv_tab0;
    private TextView tv_tab1;

    /**
     * Set in init; changeTab0 and changeTab1 begin their transactions on it.
     */
    private FragmentManager fragmentManager;
    private Frag1_0 frag1_0;
    private Frag1_1 frag1_1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag1, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // findView must come before init, because init sets click listeners on the tab TextViews
        // and changeTab0 recolors them.
        findView();
        init();
    }


    @Override
    protected void findView() {
        super.findView();
        tv_tab0 = (TextView) view.findViewById(R.id.tv_tab0);
        tv_tab1 = (TextView) view.findViewById(R.id.tv_tab1);

        iv_tab0 = view.findViewById(R.id.iv_tab0);
        iv_tab1 = view.findViewById(R.id.iv_tab1);
    }

    /**
     * Reloads whichever child lists exist from page 1. A child is null only before init has run.
     */
    public void getData() {
        if (frag1_0 != null){
            // Page 1 makes the child's next response replace its list instead of appending to it.
            frag1_0.page = 1;
            frag1_0.getData();
        }
        if (frag1_1 != null){
            frag1_1.page = 1;
            frag1_1.getData();
        }
    }


    @Override
    protected void init() {
        super.init();

        frag1_0 = new Frag1_0();
        frag1_1 = new Frag1_1();
        // The child manager places the children in frag_vessel inside this fragment's own layout.
        fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both children are added hidden in one transaction, to this fragment's own manager. After
        // that, a tab switch only toggles visibility, so each child keeps its list and page count.
        fragmentTransaction.add(R.id.frag_vessel, frag1_0).add(R.id.frag_vessel, frag1_1).hide(frag1_0).hide(frag1_1).commit();
        // Starts on the first tab; both children are already queued as added, so this only shows
        // frag1_0 and hides frag1_1.
        changeTab0();


        tv_tab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab0();
            }
        });

        tv_tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab1();
            }
        });
    }


    /**
     * Marks tab 0 as selected, then makes frag1_0 the visible child; if frag1_0 is null, a fresh
     * one is added hidden and then shown in the same commit.
     */
    public void changeTab0() {
        tv_tab0.setTextColor(Color.parseColor("#f95555"));
        tv_tab1.setTextColor(Color.parseColor("#808080"));

        iv_tab0.setBackgroundColor(Color.parseColor("#f95555"));
        iv_tab1.setBackgroundColor(Color.TRANSPARENT);


        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (frag1_0 == null) {
            frag1_0 = new Frag1_0();
            fragmentTransaction.add(R.id.frag_vessel, frag1_0).hide(frag1_0);
        }
        // Show and hide go into one commit, so the two children swap together.
        fragmentTransaction.show(frag1_0);
        if (frag1_1 != null) fragmentTransaction.hide(frag1_1);

        fragmentTransaction.commit();
    }

    /**
     * Mirror of changeTab0 for tab 1 and frag1_1.
     */
    public void changeTab1() {
        tv_tab1.setTextColor(Color.parseColor("#f95555"));
        tv_tab0.setTextColor(Color.parseColor("#808080"));

        iv_tab1.setBackgroundColor(Color.parseColor("#f95555"));
        iv_tab0.setBackgroundColor(Color.TRANSPARENT);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (frag1_1 == null) {
            frag1_1 = new Frag1_1();
            fragmentTransaction.add(R.id.frag_vessel, frag1_1).hide(frag1_1);
        }
        fragmentTransaction.show(frag1_1);
        if (frag1_0 != null) fragmentTransaction.hide(frag1_0);

        fragmentTransaction.commit();
    }



}
