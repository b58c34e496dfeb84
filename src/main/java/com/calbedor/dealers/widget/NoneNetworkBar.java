/*
 * A yellow banner that shows itself while NetworkStateWatcher reports the network as down and
 * hides itself once it is up. It sets its visibility at creation and again on each change
 * callback. If it is created while offline, tapping it opens the system Wi-Fi settings.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.internet.NetworkStateWatcher;

public class NoneNetworkBar extends TextView {
    private Context context;

    public NoneNetworkBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public NoneNetworkBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        setText("网络已断开，建议切换至wifi环境");
        setBackgroundColor(Color.parseColor("#FFF3BB"));
        setGravity(Gravity.CENTER);
        if (NetworkStateWatcher.isNetworkEnable()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // The click handler is attached only when the bar starts out offline. A bar created
            // online and shown later has no tap action.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Above SDK 10 the standard Wi-Fi settings action is used. Older versions
                    // start the settings app's wireless screen by explicit class name.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    } else {
                        intent = new Intent();
                        intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                    }
                    context.startActivity(intent);
                }
            });
        }


        // Each instance registers its own listener, and this code never unregisters it.
        NetworkStateWatcher.register(new NetworkStateWatcher.NetworkChangedListener() {
            @Override
            public void onNetworkEnable(boolean b) {
                if (b) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
