/*
 * Lets the user send book files to the device over Wi-Fi. When the device has an IP address, it
 * shows the Wi-Fi name and an http address built from that IP and WifiServerConfig's port, and
 * starts the WifiServerManager server. Each transfer event marks that a file arrived and shows a
 * toast with its path. Back asks for confirmation while the server runs. onDestroy stops the
 * server and refreshes the shelf only if a file came in.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.server.WifiServerConfig;
import com.nornenix.ebook.app.server.WifiServerManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.NetworkUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.DialogTips;

/**
 * wifi文件传输
 */

public class WifiBookActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameText;
    private TextView stateText;
    private TextView addressText;

    private boolean fileTransferred;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_book);
        initViews();
        showWifiInfo();
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {
    }


    private void initViews() {
        // With publishHidden set, a fixed title string is used instead of the string resource.
        if (AdConfig.getInstance().publishHidden) {
            initTopBarOnlyTitle(R.id.wifi_book_actionbar, "WiFi传文档");
        } else {
            initTopBarOnlyTitle(R.id.wifi_book_actionbar, R.string.main_edit_wifi_import_book_txt);
        }

        nameText = (TextView) findViewById(R.id.wifi_book_name_txt);
        stateText = (TextView) findViewById(R.id.wifi_book_state_txt);
        addressText = (TextView) findViewById(R.id.wifi_book_connection_address_txt);
        addressText.setSelected(true);
        addressText.setOnClickListener(this);
    }

    private void showWifiInfo() {
        String wifiName = NetworkUtils.getWifiName(this);
        if (!TextUtils.isEmpty(wifiName)) {
            // Removes every double quote from the name, so "Home" in quotes is shown as Home.
            wifiName = wifiName.replace("\"", "");
            nameText.setText(ResourceUtils.getString(R.string.wifi_import_book_connection_wifi_name_txt, new Object[]{wifiName}));
            nameText.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.INVISIBLE);
        }
        // The IP decides the whole state: without one, the transfer section is hidden and no
        // server starts.
        if (!TextUtils.isEmpty(NetworkUtils.getIpAddress(this))) {
            stateText.setText(ResourceUtils.getString(R.string.wifi_import_book_open_wifi_txt));
            addressText.setText("http://" + NetworkUtils.getIpAddress(this) + ":" + WifiServerConfig.getPort());
            WifiServerManager.start();
        } else {
            stateText.setText(ResourceUtils.getString(R.string.wifi_import_book_no_open_wifi_txt));
            findViewById(R.id.wifi_transmit_book_layout).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onEventCallback(EventMessage e) {
        // Only the transfer key is handled; its data must be a String path, and a wrong type is
        // caught by the catch block.
        if ("WIFI_TRANSFER_FILE_KEY".equals(e.getKey())) {
            try {
                fileTransferred = true;
                String path = (String) e.getData();
                if (!TextUtils.isEmpty(path)) {
                    ToastUtils.show(path + ResourceUtils.getString(R.string.add_bookshlef_txt));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the server runs, back needs confirmation; onOk finishes the screen, and onDestroy
        // then stops the server.
        if (WifiServerManager.running) {
            DialogTips dialog = new DialogTips(WifiBookActivity.this);
            dialog.setMessageText(ResourceUtils.getString(R.string.wifi_import_book_activity_finish_txt));
            dialog.setOkListener(new DialogTips.OnOkListener() {
                @Override
                public void onOk() {
                    WifiBookActivity.this.finish();
                }
            });
            dialog.setCancelListener(null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called even when the server was never started.
        WifiServerManager.stop();
        if (fileTransferred) {
            ResourceUtils.notifyShelfChanged();
        }
    }
}
