/*
 * Builds a tabbed screen whose five tabs each host a separate activity started by explicit intent:
 * combined 2/5G Tx, 2G Tx, 5G Tx, 2G Rx and 5G Rx. Tabs appear in the order they are added, and
 * the first one is selected on open.
 */
package com.almero.app.test_menu.apps;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.almero.app.test_menu.R;

@SuppressWarnings("deprecation")
public class WIFITest extends TabActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifitest);
        
        TabHost tabHost = getTabHost();

        // Tab for WIFI 2/5G Tx
        Intent wifiCommonTestIntent = new Intent().setClass(this, WIFI_common_testActivity.class);
        // The tag passed to newTabSpec identifies the tab inside the host, while the indicator
        // text is the label the user sees.
        tabHost.addTab(tabHost.newTabSpec("WIFI_common_test").setIndicator("2/5G Tx").setContent(wifiCommonTestIntent));

        // Tab for WIFI 2G Tx
        Intent wifi2gIntent = new Intent().setClass(this, WIFI_2G_testActivity.class);
        tabHost.addTab(tabHost.newTabSpec("WIFI_2G_test").setIndicator("2G Tx").setContent(wifi2gIntent));

        // Tab for WIFI 5G Tx 
        Intent wifi5gIntent = new Intent().setClass(this, WIFI_5G_testActivity.class);
        tabHost.addTab(tabHost.newTabSpec("WIFI_5G_test").setIndicator("5G Tx").setContent(wifi5gIntent));

        // Tab for WIFI 2G Rx 
        Intent wifi2gRxIntent = new Intent().setClass(this, WIFI_2G_rx_testActivity.class);
        tabHost.addTab(tabHost.newTabSpec("WIFI_2G_rx_test").setIndicator("2G Rx").setContent(wifi2gRxIntent));

        // Tab for WIFI 5G Rx 
        Intent wifi5gRxIntent = new Intent().setClass(this, WIFI_5G_rx_testActivity.class);
        tabHost.addTab(tabHost.newTabSpec("WIFI_5G_rx_test").setIndicator("5G Rx").setContent(wifi5gRxIntent));

        // Index 0 is the 2/5G Tx tab, the first one added.
        tabHost.setCurrentTab(0);
    }
}
