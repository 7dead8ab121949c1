/*
 * Shows the activity_find_pass_word1 layout when created, with no further setup or behaviour.
 */
package com.jalsanex.bank.login;

import android.os.Bundle;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;

public class FindPassWord1Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass_word1);
    }
}
