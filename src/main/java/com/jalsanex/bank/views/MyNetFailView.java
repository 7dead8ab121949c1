/*
 * Layout that inflates the netfail layout as its child and passes taps on the view with id again
 * to an AgainClickListener.
 */
package com.jalsanex.bank.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsanex.bank.R;

public class MyNetFailView extends RelativeLayout {


    public MyNetFailView(Context context) {
        super(context);
        init();
    }

    public MyNetFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyNetFailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Being clickable with an empty listener, the layout consumes taps on itself, so they do
        // not reach views beneath it.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View v = View.inflate(getContext(), R.layout.netfail, null);
        View bt = v.findViewById(R.id.again);
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after construction; if none
                // is set, the tap is ignored.
                if (clickListener != null)
                    clickListener.againClick();
            }
        });

        addView(v);
    }

    public interface AgainClickListener {
        public void againClick();
    }

    private AgainClickListener clickListener;

    public void setAgainClickListener(AgainClickListener againClickListener) {
        this.clickListener = againClickListener;
    }
}
