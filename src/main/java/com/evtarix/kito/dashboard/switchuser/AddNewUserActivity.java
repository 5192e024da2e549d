/*
 * Offers back, log in and sign up choices for adding another user. Log in and sign up each start
 * their own activity on top of this one, and back finishes it. Click listeners are attached on
 * create and on every resume and cleared on pause. Each time they are attached, the blurred bitmap
 * from BlurBuilder, when one is held, is set as the screen background.
 */
package com.evtarix.kito.dashboard.switchuser;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.data.BlurBuilder;
import com.evtarix.kito.setup.CreateAccountActivity;
import com.evtarix.kito.setup.login.LoginActivity;

public class AddNewUserActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_new_user_work_flow);
        // setListener also runs in onResume right after this, so on first start listeners and
        // background are set twice with the same result.
        setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disbaleListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListener();
    }

    private void setListener(){
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnSignup).setOnClickListener(this);

        // With no blurred bitmap the layout keeps its own backgrounds; with one, flMain shows the
        // blur and flLayer lays the semi_trans drawable over it.
        BlurBuilder blurBuilder = BlurBuilder.getInstance();
        if(blurBuilder.getBlurredBitmap() != null) {
            Drawable d = new BitmapDrawable(blurBuilder.getBlurredBitmap());
            ((FrameLayout)findViewById(R.id.flMain)).setBackground(d);
            ((FrameLayout)findViewById(R.id.flLayer)).setBackground(getResources().getDrawable(R.drawable.semi_trans));

        }
    }

    private void disbaleListener(){
        findViewById(R.id.btnBack).setOnClickListener(null);
        findViewById(R.id.btnLogin).setOnClickListener(null);
        findViewById(R.id.btnSignup).setOnClickListener(null);

    }


    @Override
    public void onClick(View v) {


        // Clicks are acted on only when BaseActivity's isItSafeClick returns true; otherwise the
        // tap is ignored.
        if(isItSafeClick()) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnSignup:
                    launchSignUpFlow();
                    break;
                case R.id.btnLogin:
                    launchLoginSetup();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Neither launch finishes this activity, so pressing back on the started screen returns here.
     */
    private void launchLoginSetup(){
        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
    }
    private void launchSignUpFlow(){
        Intent intent=new Intent(this,CreateAccountActivity.class);
        startActivity(intent);
    }




}
