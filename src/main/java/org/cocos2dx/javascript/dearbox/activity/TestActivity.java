/*
 * Shows the test demo layout and leaves the data, view and listener setup hooks empty.
 */
package org.cocos2dx.javascript.dearbox.activity;

import android.content.Intent;

import com.solnevik.dearIceBox.R;

public class TestActivity extends BaseActivity {

    @Override
    public void initData() {
        Intent intent = getIntent();


    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_demo;
    }
}
