/*
 * Swaps a default content view out of its parent for an empty-state text or a retry layout, and
 * later puts it back. Each constructor records the parent, the default view def and its index. The
 * replace methods post their work to the parent, and restore undoes whichever replacement temp
 * holds. flag records that a replacement is showing, so a second replace restores def first. That
 * keeps exactly one of def or temp in the parent.
 */
package com.jalsanex.bank.utils;

import android.app.Activity;
import android.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsanex.bank.R;

/**
 * 界面状态控制器
 */
public class PageManager {
    /**
     * Position of def in parent. The Activity and Fragment constructors assume it is child 0.
     */
    private int index=0;
    /**
     * Container that def and any replacement belong to, set once in the constructor.
     */
    private ViewGroup parent;
    private View def;
    /**
     * The replacement now in parent, which restore removes.
     */
    private View temp;
    /**
     * True from a replace until the next restore.
     */
    private boolean flag=false;
    /**
     * 实例化对象
     * @param activity
     */
    public PageManager(Activity activity) {
       // setContentView must have run already; def is the first child of the content frame.
       this.parent=(ViewGroup) activity.findViewById(android.R.id.content);
       def= parent.getChildAt(index);
    }
    public PageManager(Fragment fragment) {
        // getView() must be non-null, so this is only valid after the fragment's view exists. def
        // is child 0 of its container.
        this.parent= (ViewGroup) fragment.getView().getParent();
        def= parent.getChildAt(index);
    }

    /**
     * Support-library counterpart of the fragment constructor, with the same need for an already
     * created view.
     */
    public PageManager(android.support.v4.app.Fragment fragment) {
        this.parent= (ViewGroup) fragment.getView().getParent();
        def= parent.getChildAt(index);
    }

    public PageManager(View view){
        def=view;
        parent= (ViewGroup) view.getParent();
        int j=parent.getChildCount();
        // Finds def's position so replacements are inserted where it was.
        for (int i = 0; i < j; i++) {
            if (def==parent.getChildAt(i)) {
                index=i;
            }
        }
    }

    /**
     * 替换默认的界面为无数据界面
     */
    public void replaceDefEmpty(){
        // The swap is posted to the parent's queue, so it runs on the UI thread after this method
        // returns, not immediately.
        parent.post(new Runnable() {
            @Override
            public void run() {
                //之前有状态要恢复
                if (flag) {
                    // If a replacement is already shown, restore first so def is back at index
                    // before it is removed again.
                    restore();
                }
                flag=true;
                TextView empty = new TextView(parent.getContext());
                ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                empty.setLayoutParams(lp);
                empty.setGravity(Gravity.CENTER);
                empty.setText("暂 无 数 据");
                // Remove before adding at the same index, so the replacement takes def's exact
                // place.
                parent.removeView(def);
                temp = empty;
                parent.addView(empty, index);
            }
        });

    }
    /**
     * 替换默认的界面为重试界面
     * @param onClickListener 重试按钮的点击监听*/
    public void replaceDefAgain(final View.OnClickListener onClickListener){
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    restore();
                }
                flag=true;
                // Inflated without a root, so the layout's root params are dropped, and addView
                // then gives it the parent's default params.
                View empty=View.inflate(parent.getContext(), R.layout.def_again_activity, null);
                // The layout must contain a view with id again; otherwise findViewById returns
                // null and setting the listener throws.
                View btn= empty.findViewById(R.id.again);
                btn.setOnClickListener(onClickListener);
                parent.removeView(def);
                temp = empty;
                parent.addView(empty, index);
            }
        });
    }

    /**恢复默认界面*/
    public void restore(){
        //把替换的界面从父控件移除，并恢复默认界面
        flag=false;
        // Not posted, so this must run on the UI thread, and only while a replacement is shown;
        // def must not still have a parent.
        parent.removeView(temp);
        parent.addView(def, index);
    }
   enum ReplaceView{
        /**替换为无数据*/
        Empty,
        /**替换为载入中*/
        Loading,
        /**替换为网络错误*/
        NetError,
    }
}
