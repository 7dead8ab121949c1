/*
 * Has empty findView and init hooks like BaseActivity's; getToken reads through the host activity,
 * so the fragment must be attached.
 */
package com.jalsanex.bank.base;

import android.app.Fragment;

import com.jalsanex.bank.value.Token;

public class BaseFragment extends Fragment {

    protected void findView() {
    }

    protected void init() {
    }

    public String getToken() {
        return Token.getToken(getActivity());
    }
}
