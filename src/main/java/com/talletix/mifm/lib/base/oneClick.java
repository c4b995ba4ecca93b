/*
 * Forwards a click to the wrapped listener only if the expiry interval (1000 ms by default) has
 * passed since the last forwarded click, and drops quicker repeats.
 */
package com.talletix.mifm.lib.base;

import android.view.View;

public class oneClick implements View.OnClickListener {
    private final View.OnClickListener origin;
    private long lastClick = 0;
    private long expiredTime = 1000;

    public oneClick(View.OnClickListener origin) {
        this.origin = origin;
    }

    public oneClick(View.OnClickListener origin, Long expiredTime) {
        this.expiredTime = expiredTime;
        this.origin = origin;
    }


    @Override
    public void onClick(View v) {
        final long nowTime = System.currentTimeMillis();
        if (nowTime - lastClick >= expiredTime) {
            origin.onClick(v);
            // Set after origin returns, so the interval counts from the end of the handler;
            // lastClick starting at 0 lets the first click through.
            lastClick = System.currentTimeMillis();
        }
    }
}
