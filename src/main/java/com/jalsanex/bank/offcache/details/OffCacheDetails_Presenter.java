/*
 * Operations the details screen delegates: the list adapter for a parent id, selection mode, bulk
 * selection, deletion, starting downloads and closing the database.
 */
package com.jalsanex.bank.offcache.details;

import android.support.v7.widget.RecyclerView;

public interface OffCacheDetails_Presenter {

    void showdelete();//显示选择框

    void hidedelete();//隐藏选择框

    void checkAll();//全选

    void unCheckAll();//取消全选

    void realDelete();//删除选中的项目

    void setDownListener();//设置下载监听器

    void closeDB();//关闭数据库

    void startAll();

    RecyclerView.Adapter getAdapter(String parentid);
}
