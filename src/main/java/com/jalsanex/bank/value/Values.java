/*
 * Builds every server URL from one root, either as fixed endpoint strings or as methods that
 * append query parameters. Text parameters pass through encode so reserved characters stay inside
 * their value. Page numbers and coordinates are appended raw. Callers get a complete URL string
 * and make the request themselves.
 */
package com.jalsanex.bank.value;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The server's address and one builder for each request the app makes. root is a setting: the
 * system property bank.root, else the stand-in server on this machine.
 */
public class Values {
    /**
     * Read once when the class loads, so a later change to the property is not seen. It must end
     * with a slash, because paths are appended directly.
     */
    public static final String root = System.getProperty("bank.root", "http://127.0.0.1:8088/");
    public static final String html = root + "html/";
    /** The exact body the server answers when a token is no longer valid. */
    public static final String exception = "{\"bl\":false,\"msg\":\"登录已失效,请重新登录\"}";
    /** The video service account (settings). */
    public static final String USERID = System.getProperty("bank.userid", "jalsanex");
    /**
     * Like root, these are fixed when the class loads.
     */
    public static final String API_KEY = System.getProperty("bank.apikey", "jalsanex-key");

    public static final String modify_apply = root + "modify_apply";
    public static final String order_pay = root + "order_pay";
    public static final String zone = root + "zone";
    public static final String version = root + "version";

    private static String encode(Object value) {
        try {
            // Form encoding: a space becomes + and a+b becomes a%2Bb. A null value becomes the
            // text null.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Every JVM supports UTF-8, so this branch exists only to satisfy the checked
            // exception.
            throw new IllegalStateException(ex);
        }
    }

    /** The folder of downloaded videos. */
    public static String getPath() {
        // mkdirs does nothing when the folder already exists. Its result is not checked, so the
        // path comes back either way.
        File dir = new File(Environment.getExternalStorageDirectory(), "jalsanex/video");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getHtml(String name, Context context) {
        // Reads the saved token on every call, so a signed-out user gets token=-1.
        return html + name + "?token=" + encode(Token.getToken(context));
    }

    public static String frag0(String token) {
        return root + "frag0?token=" + encode(token);
    }

    public static String frag1_0(int page) {
        // An int needs no encoding; page 2 gives root + "frag1_0?page=2".
        return root + "frag1_0?page=" + page;
    }

    public static String frag1_1(int page) {
        return root + "frag1_1?page=" + page;
    }

    public static String playerActivity(String id, String token) {
        return root + "playerActivity?id=" + encode(id) + "&token=" + encode(token);
    }

    public static String putTime(String token, String id, String time) {
        return root + "putTime?token=" + encode(token) + "&id=" + encode(id) + "&time=" + encode(time);
    }

    public static String exit(String token) {
        return root + "exit?token=" + encode(token);
    }

    public static String personal_center(String token) {
        return root + "personal_center?token=" + encode(token);
    }

    public static String msg(String token) {
        return root + "msg?token=" + encode(token);
    }

    public static String exam(String token) {
        return root + "exam?token=" + encode(token);
    }

    public static String student_info(String token) {
        return root + "student_info?token=" + encode(token);
    }

    public static String login(String name, String pwd) {
        return root + "login?name=" + encode(name) + "&pwd=" + encode(pwd);
    }

    public static String findpwd_1(String tel, String code) {
        return root + "findpwd_1?tel=" + encode(tel) + "&code=" + encode(code);
    }

    public static String findpwd_2(String tel, String pwd) {
        return root + "findpwd_2?tel=" + encode(tel) + "&pwd=" + encode(pwd);
    }

    public static String getCode(String phone) {
        return root + "getCode?phone=" + encode(phone);
    }

    public static String regist(String tel, String code) {
        return root + "regist?tel=" + encode(tel) + "&code=" + encode(code);
    }

    public static String my_order(String token) {
        return root + "my_order?token=" + encode(token);
    }

    public static String address(String type, String token, double latitude, double longitude) {
        // Coordinates use Java's double-to-string form, so 39.9 stays 39.9 and 0.00001 becomes
        // 1.0E-5.
        return root + "address?type=" + encode(type) + "&token=" + encode(token) + "&lat=" + latitude + "&lng=" + longitude;
    }

    public static String card_pay(String token, String card, String cpwd) {
        return root + "card_pay?token=" + encode(token) + "&card=" + encode(card) + "&cpwd=" + encode(cpwd);
    }
}
