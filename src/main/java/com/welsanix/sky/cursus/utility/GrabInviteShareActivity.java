/*
 * Shows the user's referral code under a frame animation and lets them share the code as plain
 * text through the system chooser. onCreate sets up the toolbar, bottom navigation, animated image
 * and code label, wires the share button, then logs a screen-view event. onResume starts the
 * animation, which works only because onCreate has already set the animation drawable as the
 * image's background.
 */
package com.welsanix.sky.cursus.utility;

import app.analytics.AnalyticsTracker;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.security.UserSession;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.CursusActivityBase;

public class GrabInviteShareActivity extends CursusActivityBase {

    public Toolbar toolbar4;
    public ImageView animationImage;
    public Button shareButton;
    public TextView inviteCodeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The base class finishes the activity whenever no SDK instance exists, so setup stops
        // here instead of touching views that were never inflated.
        if(isFinishing())
            return;
        setContentView(R.layout.activity_invite_share);

        toolbar4 = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar4);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan("Invite/Share"));

        showBottomNavigation(findViewById(R.id.common_bottom_navigation));

        toolbar4.setNavigationIcon(getBackIcon());
        toolbar4.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        animationImage = (ImageView) findViewById(R.id.invite_animation_imageview);
        animationImage.setBackgroundResource(R.drawable.invite_share_animation);
        // Clearing the foreground image leaves only the animated background visible.
        animationImage.setImageDrawable(null);
        inviteCodeText = (TextView) findViewById(R.id.invite_share_txt_code);
        inviteCodeText.setText(UserSession.getReferralCode(GrabInviteShareActivity.this));

        shareButton = (Button) findViewById(R.id.invite_share_btnShare);
        shareButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tracking failures are swallowed so the share intent below is still sent.
                try {
                    AnalyticsTracker at = new AnalyticsTracker();
                    at.trackEvent(GrabInviteShareActivity.this, "65","");
                } catch (Exception ee) {

                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is whatever the label currently shows, which is the referral
                // code set in onCreate.
                sendIntent.putExtra(Intent.EXTRA_TEXT, inviteCodeText.getText());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
            }
        });

        try {
            AnalyticsTracker at = new AnalyticsTracker();
            at.trackEvent(this, "33","");
        } catch (Exception ee) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started in onResume rather than onCreate, so the animation restarts each time the screen
        // returns to the foreground.
        AnimationDrawable frameAnimation = (AnimationDrawable) animationImage.getBackground();
        frameAnimation.start();
    }
}
