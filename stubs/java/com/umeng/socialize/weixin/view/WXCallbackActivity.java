package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng's WeChat callback screen (WeChat's share and sign-in are not rebuilt here).
 */
public class WXCallbackActivity extends Activity {
}
