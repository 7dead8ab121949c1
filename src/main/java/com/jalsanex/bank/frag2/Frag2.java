/*
 * Builds the personal-center tab. It inflates the frag2 layout, wires each row to open another
 * screen, and shows the installed version name. When the stored token is not "-1" it fetches the
 * profile and fills the name, product, class and avatar views. The token "-1" is the logged-out
 * state, and both the exit path and an exception reply reset it to "-1" and post a
 * MainActivity.MainEvent on EventBus. Reply work is handed to the UI thread through the host's
 * handler or runOnUiThread, and the host activity is cast to BaseActivity to get that handler.
 */
package com.jalsanex.bank.frag2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.UpdateDialog;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.base.BaseFragment;
import com.jalsanex.bank.login.LoginActivity;
import com.jalsanex.bank.login.SettingActivity;
import com.jalsanex.bank.offcache.OffCacheActivity;
import com.jalsanex.bank.order.MyOrderActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ImageUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.jalsanex.bank.views.CircleBgView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

public class Frag2 extends BaseFragment {
    private View view;
    private View cacheList;
    private View myOrder;
    private View signup;
    private View exit;
    private View baoming,tuijian;
    private TextView name, id, classgrade, product;
    private Bean bean;
    private View personal;
    private CircleBgView touxiang;
    private View setting;
    private View version;
    private TextView version_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view must be inflated before findView and init run, because every child lookup
        // goes through this field. findView must also run before init, because getData writes into
        // the id TextView that findView looks up.
        view = inflater.inflate(R.layout.frag2, container, false);
        findView();
        init();
        return view;
    }

    @Override
    protected void findView() {
        super.findView();
        cacheList = view.findViewById(R.id.cacheList);
        myOrder = view.findViewById(R.id.myOrder);
        signup = view.findViewById(R.id.signup);
        exit = view.findViewById(R.id.exit);
        baoming = view.findViewById(R.id.baoming);
        tuijian = view.findViewById(R.id.tuijian);
        personal = view.findViewById(R.id.personal);

        setting = view.findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        name = (TextView) view.findViewById(R.id.name);
        id = (TextView) view.findViewById(R.id.id);
        product = (TextView) view.findViewById(R.id.product);
        classgrade = (TextView) view.findViewById(R.id.classgrade);
        touxiang = (CircleBgView) view.findViewById(R.id.touxiang);
        version = view.findViewById(R.id.version);
        version_name = (TextView) view.findViewById(R.id.version_name);
        // The version name comes from the package manager for this app's own package. If the
        // lookup throws NameNotFoundException, the stack trace is printed and the TextView keeps
        // whatever the layout gave it.
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = info.versionName;
            version_name.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the presence of an active network is checked. With none, a "no network"
                // toast appears; otherwise an UpdateDialog is built with the "already latest
                // version" text and the host cast to BaseActivity.
                ConnectivityManager connectMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
                if (mNetworkInfo == null) {
                    ToastUtils.makeText(getActivity(), "无网络连接");
                } else {
                    new UpdateDialog(getActivity(), "已是最新版本", (BaseActivity) getActivity());
                }
            }
        });
        cacheList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),OffCacheActivity.class);
                startActivity(i);
            }
        });
        myOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A token of "-1" means the user is not logged in, so the orders row sends them to
                // LoginActivity instead of MyOrderActivity.
                if (getToken().equals("-1")) {//未登陆,跳转到登陆
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                }
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),MyMsgActivity.class);
                startActivity(intent);
            }
        });
        baoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BaoMingActivity.class);
                startActivity(intent);
            }
        });
        tuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TuiJianActivity.class);
                startActivity(intent);
            }
        });
        //退出
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit does nothing while already logged out. Otherwise it prints what Values.exit
                // returns for the current token, and exitSucc runs straight after in the same
                // click.
                if (!getToken().equals("-1")) {
                    System.out.println(Values.exit(Token.getToken(getActivity())));
                    exitSucc();
                }
            }
        });
        personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),TestActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        getData();
    }

    /**
     * Posts to the host's handler so that it can be called from any thread. The run steps go in
     * this order: toast, reset the token to "-1", post the refresh event, open LoginActivity, then
     * finish the host activity.
     */
    public void exitSucc() {
        ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeText(getActivity(), "退出成功");
                Token.setToken(getActivity(), "-1", "-1");
                //发送一个页面刷新的EventBus
                EventBus.getDefault().post(new MainActivity.MainEvent());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }


    /**
     * Shows msg as a toast by posting to the host's handler, so it can be called from a network
     * callback thread.
     */
    public void myToast(final String msg){
        ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeText(getActivity(), msg);
            }
        });
    }

    /**
     * Gson target for the personal_center reply. Gson maps the JSON keys name, product, classgrade
     * and icon onto these fields by field name, and a missing key leaves its field null.
     */
    class Bean{
        private String name;
        private String product;
        private String classgrade;
        private String icon;

        public String getClassgrade() {
            return classgrade;
        }

        public void setClassgrade(String classgrade) {
            this.classgrade = classgrade;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }
    }
    /**
     * Does nothing until a reply has been parsed into bean. It is called from the HTTP callback,
     * so the view updates are posted to the host's handler.
     */
    private void setData() {
        if(bean!=null){
            ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    name.setText(bean.getName());
                    product.setText(bean.getProduct());
                    classgrade.setText(bean.getClassgrade());
                    // The avatar loads from the icon URL into the circle view's image, with the
                    // touxiang mipmap passed as the drawable for ImageUtils to use.
                    ImageUtils.displayImage(bean.getIcon(),touxiang.getImageView(),touxiang.getResources().getDrawable(R.mipmap.touxiang));
                }
            });
        }
    }

    /**
     * Runs once from init. It needs the token to decide whether to request anything, and its reply
     * is handled on a callback, so setData and the token reset move the work back to the UI
     * thread.
     */
    public void getData(){
        System.out.println("Frag2----"+Values.personal_center(getToken()));
        System.out.println("Frag2----"+getActivity());
        // ImageUtils is initialised on every call, before the token check, so setData's
        // displayImage call follows an init.
        ImageUtils.init(getActivity());
        // When logged out, no request is made and the profile views keep their layout text.
        if(!getToken().equals("-1")) {
            // The id field shows the token string itself.
            id.setText(getToken());
            System.out.println("Frag2----"+Values.personal_center(getToken()));
            HttpUtils.getInit(Values.personal_center(getToken())).look_net(getActivity()).newCall(new HttpUtils.MyCallBack() {
                @Override
                public void CallBackResponse(Response response) {
                    // Only HTTP 200 is handled. Other status codes and the failure callback leave
                    // the views unchanged.
                    if(response.code()==200){
                        try {
                            String body = response.body().string();
                            // A body equal to Values.exception is handled like a logout: on the UI
                            // thread, the token becomes "-1" and a MainEvent is posted so other
                            // screens refresh.
                            if(body.equals(Values.exception)){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Token.setToken(getActivity(), "-1", "-1");
                                        //发送一个页面刷新的EventBus
                                        EventBus.getDefault().post(new MainActivity.MainEvent());
                                    }
                                });
                            }else if(!body.contains("false")) {
                                // Reached only when the body does not contain the substring
                                // "false" anywhere. Such bodies are skipped, and bean keeps its
                                // previous value.
                                bean = new Gson().fromJson(body, Bean.class);
                                setData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failure(Request request) {

                }
            }).start();
        }
    }

}
