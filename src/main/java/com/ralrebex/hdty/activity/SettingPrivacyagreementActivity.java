/*
 * Shows the privacy agreement layout and closes the screen when the back image is tapped. onCreate
 * binds the view and sets the listener; init does nothing.
 */
package com.ralrebex.hdty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralrebex.hdty.R;

/**
 * 隐私协议
 */
public class SettingPrivacyagreementActivity extends BaseActivity implements View.OnClickListener {
    ImageView imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_privacyagreement);
        findView();
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImageButton01:
                finish();
                break;
        }
    }

    @Override
    public void findView() {
        // The view with id ImageButton01 is used as an ImageView; onClick matches on the same id.
        imgBack = (ImageView) findViewById(R.id.ImageButton01);
    }

    @Override
    public void setListener() {
        imgBack.setOnClickListener(this);
    }

    @Override
    public void init() {
    }
}
