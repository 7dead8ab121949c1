/*
 * Settings screen with a cache size label, a button that empties the cache, and a logout button.
 * Logging out first replaces the push tags with a single fixed tag. Only a result code of 0 leads
 * to exitSucc, which sends the exit request, stores "-1" as token and name, and returns to
 * LoginActivity. Cache size is summed recursively over getCacheDir and formatted in steps of 1024.
 */
package com.jalsanex.bank.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class SettingActivity extends BaseActivity {

    View cleancache, exit;
    TextView tv_cache;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        cleancache = findViewById(R.id.cleancache);
        exit = findViewById(R.id.exit);
        // The size is measured once here and is not measured again after cleaning.
        tv_cache.setText(getCacheSize());
        cleancache.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                cleanCache();
                // "0.0B" is the text getFormatSize(0) would produce, set directly without
                // measuring again.
                tv_cache.setText("0.0B");
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // "-1" is the value exitSucc stores on logout, so the button does nothing once
                // logged out.
                if (!getToken().equals("-1")) {
                    exitJpush();
                }
            }
        });
    }

    /**
     * Order matters: the exit request reads the current token before the next line overwrites it
     * with "-1". The request has no callback, so its result is not checked.
     */
    public void exitSucc() {
        getHandler().post(new Runnable() {
            @Override public void run() {
                ToastUtils.makeText(getActivity(), "退出成功");
                HttpUtils.getInit(Values.exit(Token.getToken(getActivity()))).start();
                Token.setToken(getActivity(), "-1", "-1");
                EventBus.getDefault().post(new MainActivity.MainEvent());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Shows the loading view until the tag callback arrives, and routes every result back through
     * getHandler.
     */
    public void exitJpush() {

        Set<String> set = new HashSet<String>();
        set.add("exit100000000000");
        System.out.println("--------------exitJpush---------------");
        addLoading();
        JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, set, new TagAliasCallback() {
            @Override public void gotResult(final int i, final String s, Set<String> set) {
                System.out.println(s + "----s-----  " + i);
                getHandler().post(new Runnable() {
                    @Override public void run() {
                        // Loading is removed for every code; 0 logs out, 6002 asks the user to
                        // retry, and any other code fails silently.
                        removeLoading();
                        switch (i) {
                            case 0:
                                exitSucc();
                                break;
                            case 6002:
                                myToast("退出失败,请检查网络重试");
                                System.out.println("----退出失败,请重新尝试-----");
                                break;

                            default:

                                break;
                        }

                    }
                });
            }
        });

    }

    /**
     * 清空缓存
     */
    public void cleanCache() {
        try {
            // true also removes the cache directory itself once it is empty.
            deleteFolderFile(getCacheDir().getAbsolutePath(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归删除缓存的文件和文件夹
     *
     * @param filePath 路径
     * @param deleteThisPath 是否删除此文件
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
        // A null or empty path does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            //如果是文件夹的话，先遍历删除，然后在删除其他
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                //只删除文件或空目录
                if (!file.isDirectory() || file.listFiles().length == 0) {
                    file.delete();
                }
            }
        }
    }

    public String getCacheSize() {
        return getFormatSize(getFolderSize(getCacheDir()));
    }

    /**
     * Divides by 1024 until the value drops below 1 and rounds half up to two places. For example,
     * 500 gives "500.0B", 1536 gives "1.50KB" and 3145728 gives "3.00MB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Adds up the lengths of plain files and recurses into directories. If listFiles returns null,
     * the exception is caught and the sum built so far is returned, so a plain file or unreadable
     * path yields 0.
     */
    public static long getFolderSize(java.io.File file) {
        long size = 0;
        try {
            java.io.File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
