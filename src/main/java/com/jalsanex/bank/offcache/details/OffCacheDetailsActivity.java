/*
 * Lists the entries stored under one parent id and lets the user select and delete them, or start
 * or pause them all. The activity only wires views and forwards clicks: the presenter owns the
 * adapter, the selection and the database, and reports back through changeText and
 * setStartAllText. onCreate reads parentid and parentname before findView and init run, because
 * init passes them to the title and to getAdapter.
 */
package com.jalsanex.bank.offcache.details;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;

public class OffCacheDetailsActivity extends BaseActivity implements OffCacheDetailsListener,View.OnClickListener{
    private String parentid, parentname;
    private OffCacheDetails_Presenter presenter;
    private RecyclerView recyclerView;
    private View delete,un_delete,tv_parent;
    private TextView tv_checkAll,name,tv_real_delete,startAll;
    private View startAll_;
    /**
     * Icons for the start-all label. init gives them bounds because setCompoundDrawables, unlike
     * the intrinsic-bounds variant, draws nothing for a drawable whose bounds are empty.
     */
    private Drawable start,stop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offcachedetails);
        // Both extras are required, since getExtras() is used directly.
        parentid=getIntent().getExtras().getString("parentid");
        parentname=getIntent().getExtras().getString("parentname");

        findView();
        init();

    }

    @Override
    protected void findView() {
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
        delete=findViewById(R.id.delete);
        un_delete=findViewById(R.id.un_delete);
        tv_parent=findViewById(R.id.tv_parent);
        tv_checkAll= (TextView) findViewById(R.id.tv_checkAll);
        startAll= (TextView) findViewById(R.id.startAll);
        startAll_=findViewById(R.id.startAll_);
        name= (TextView) findViewById(R.id.name);
        tv_real_delete= (TextView) findViewById(R.id.tv_real_delete);
    }
    @Override
    protected void init() {
        stop=getResources().getDrawable(R.mipmap.stop_all);
        stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
        start=getResources().getDrawable(R.mipmap.start_all);
        start.setBounds(0,0,start.getMinimumWidth(),start.getMinimumHeight());

        name.setText(parentname);
        presenter = new OffCacheDetails_IPresenter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(presenter.getAdapter(parentid));
        presenter.setDownListener();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        delete.setOnClickListener(this);
        un_delete.setOnClickListener(this);
        tv_real_delete.setOnClickListener(this);
        tv_checkAll.setOnClickListener(this);
        startAll.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Entering delete mode swaps the delete and cancel buttons and shows the tv_parent bar. It
        // also resets the delete label to its grey zero-count form, because nothing is selected
        // yet.
        if(v.getId()==delete.getId()){//删除
            delete.setVisibility(View.GONE);
            un_delete.setVisibility(View.VISIBLE);
            tv_parent.setVisibility(View.VISIBLE);
            presenter.showdelete();
            tv_real_delete.setText("删除");
            tv_real_delete.setTextColor(getResources().getColor(R.color.my_gray));
        }else if(v.getId()==un_delete.getId()){//取消
            delete.setVisibility(View.VISIBLE);
            un_delete.setVisibility(View.GONE);
            tv_parent.setVisibility(View.GONE);
            presenter.hidedelete();
        }else if(v.getId()==tv_checkAll.getId()){
            // The label text itself holds the select-all state. While it reads 全选, a tap selects
            // everything and flips it to 取消全选; otherwise it clears the selection and flips it
            // back.
            if("全选".equals(""+tv_checkAll.getText())){
                presenter.checkAll();
                tv_checkAll.setText("取消全选");
            }else {
                presenter.unCheckAll();
                tv_checkAll.setText("全选");
            }
        }else if(v.getId()==tv_real_delete.getId()){//真正删除
            presenter.realDelete();
        }else if(v.getId()==startAll.getId()){
            presenter.startAll();
        }
    }

    @Override
    public void changeText(int size) {//改变删除按钮显示文字
        if(size==0){
            tv_real_delete.setText("删除");
            tv_real_delete.setTextColor(getResources().getColor(R.color.my_gray));
        }else {
            tv_real_delete.setText("删除("+size+")");
            tv_real_delete.setTextColor(getResources().getColor(R.color.my_red));
        }
    }

    @Override
    public void setStartAllText(final String text) {
        // Posting to the view runs the update on the UI thread, so the presenter may call this
        // from any thread.
        startAll.post(new Runnable() {
            @Override
            public void run() {
                // The text doubles as a command: 隐藏 hides the label and its companion startAll_,
                // and anything else shows both and is displayed as given.
                if(text.equals("隐藏")){
                    startAll.setVisibility(View.GONE);
                    startAll_.setVisibility(View.GONE);
                }else {
                    startAll.setVisibility(View.VISIBLE);
                    startAll_.setVisibility(View.VISIBLE);
                    // Text containing 暂停 gets the stop icon and text containing 开始 gets the start
                    // icon. Any other text keeps whatever icon was set before.
                    if(text.contains("暂停")){
                        startAll.setCompoundDrawables(stop,null,null,null);
                    }else if(text.contains("开始")){
                        startAll.setCompoundDrawables(start,null,null,null);
                    }
                    startAll.setText(text);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.closeDB();
        super.onDestroy();
    }
}
