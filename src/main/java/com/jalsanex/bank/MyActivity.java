/*
 * Shows a screen of test entry points. Tapping the GetCodeTextView prints and toasts a fixed
 * message. Each one-letter click handler starts one other activity with an intent that carries no
 * extras. j, k and l all start the same MainActivity.
 */
package com.jalsanex.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.login.FindPassWord;
import com.jalsanex.bank.login.FindPassWord1Activity;
import com.jalsanex.bank.login.LoginActivity;
import com.jalsanex.bank.order.OrderDetailActivity;
import com.jalsanex.bank.order.OrderPayActivity;
import com.jalsanex.bank.order.OrderPayWayActivity;
import com.jalsanex.bank.frag2.SignUpActivityCopy;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.views.GetCodeTextView;

public class MyActivity extends AppCompatActivity {

    private GetCodeTextView getCodeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // The cast requires R.id.tv in activity_my to be a GetCodeTextView; any other view type
        // there throws ClassCastException.
        getCodeTextView = (GetCodeTextView) findViewById(R.id.tv);
        getCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("-------被点击了");
                ToastUtils.makeText(getBaseContext(),"-------被点击了");
            }
        });
    }



    // Click handlers below are bound by name from the layout's onClick attributes
    public void a(View view) {

        // This opens the MainActivity in the imagepicker package, not com.jalsanex.bank.MainActivity.
        Intent intent = new Intent(MyActivity.this,
                com.jalsanex.bank.views.imagepicker.MainActivity.class);
        startActivity(intent);
    }

    public void b(View view) {
        Intent intent = new Intent(MyActivity.this,
                FindPassWord.class);
        startActivity(intent);
    }

    /**
     * Starts LoginActivity directly, without checking whether a user is already logged in.
     */
    public void c(View view) {
        Intent intent = new Intent(MyActivity.this,
                LoginActivity.class);
        startActivity(intent);
    }

    public void d(View view) {
        Intent intent = new Intent(MyActivity.this,
                MediaPlayActivity.class);
        startActivity(intent);
    }

    public void e(View view) {
        Intent intent = new Intent(MyActivity.this,
                SignUpActivityCopy.class);
        startActivity(intent);
    }

    public void f(View view) {
        Intent intent = new Intent(MyActivity.this,
                OrderDetailActivity.class);
        startActivity(intent);
    }

    public void g(View view) {
        Intent intent = new Intent(MyActivity.this,
                OrderPayActivity.class);
        startActivity(intent);
    }

    public void h(View view) {
        Intent intent = new Intent(MyActivity.this,
                OrderPayWayActivity.class);
        startActivity(intent);
    }

    public void i(View view) {
        Intent intent = new Intent(MyActivity.this,
                FindPassWord1Activity.class);
        startActivity(intent);
    }

    /**
     * A MainActivity started this way carries no "flag" extra, so its onCreate opens LoginActivity
     * and finishes unless the "zidongdenglu" preference is true.
     */
    public void j(View view) {
        Intent intent = new Intent(MyActivity.this,
                MainActivity.class);
        startActivity(intent);
    }

    /**
     * Same target as j; a true "showFrag2" extra would be needed for MainActivity to open on its
     * third tab, and this intent does not set it.
     */
    public void k(View view) {
        Intent intent = new Intent(MyActivity.this,
                MainActivity.class);
        startActivity(intent);
    }

    public void l(View view) {
        Intent intent = new Intent(MyActivity.this,
                MainActivity.class);
        startActivity(intent);
    }
}
