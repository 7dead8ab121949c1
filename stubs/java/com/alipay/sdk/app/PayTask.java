package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK (billing, not rebuilt). It answers unpaid: resultStatus 6001, the
 * user left the payment. Only a test's own call to answerForTest may make it answer otherwise.
 */
public class PayTask {
    private static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }

    /** For tests only. */
    public static void answerForTest(String result) {
        answer = result;
    }
}
