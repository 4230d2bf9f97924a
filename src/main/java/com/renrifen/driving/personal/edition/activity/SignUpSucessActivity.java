/*
 * Shows the sign-up success screen; it needs no setup, and its back action only closes it.
 */
package com.renrifen.driving.personal.edition.activity;

import android.view.View;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;

public class SignUpSucessActivity extends BaseActivity {


    @Override
    public int activityLayoutRes() {
        return R.layout.activity_sign_up_sucess;
    }

    @Override
    public void initWeight() {
    }

    public void toFinish(View view) {
        finish();
    }
}
