/*
 * Hosts a four-page ViewPager of AboutFragment pages together with skip and login views. Each page
 * fragment receives its index as "detailPosition" and this activity as its click listener. As a
 * result, clicks inside the pages arrive through itemClicked and go to the same handler as the
 * skip and login views. Selecting a page swaps the logo image and logs an analytics event for that
 * page. Login closes this screen and opens CursusLogin, while skip and finish only close it. The
 * login view is hidden when a user is already signed in.
 */
package com.welsanix.sky.cursus.aboutGrab;

import app.analytics.AnalyticsTracker;
import android.support.v4.app.FragmentPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.login.CursusLogin;
import com.welsanix.sky.grabsdk.StyledTextView;

import app.security.UserSession;
import app.ui.about.AboutFragment;
import app.ui.about.AboutFragment.ItemClickListener;

/**
 * Acts as listener for its own views, for clicks inside the page fragments and for pager page
 * changes.
 */
public class AboutGrabFragmentHolderActivity extends FragmentActivity implements AboutFragment.ItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener{

    public StyledTextView skipButton;
    public StyledTextView loginButton;
    public ImageView logoImageView;
    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_grab_fragment_holder);

        logoImageView = (ImageView)findViewById(R.id.grabLogoImage);

        skipButton = (StyledTextView) findViewById(R.id.skipButton);
        loginButton = (StyledTextView) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);

        // For a signed-in user the login view is removed from the layout entirely (GONE), so it
        // takes up no space.
        if(UserSession.isSignedIn(this))
        {
            loginButton.setVisibility(View.GONE);
        }

        skipButton.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        // The adapter is installed only if the pager has none, so an adapter that is already
        // present is kept.
        if (pager.getAdapter() == null) {
            AboutPagerAdapter adapter = new AboutPagerAdapter(getSupportFragmentManager());
            // The listener must be set before setAdapter, because the fragments are created from
            // the adapter's listener field when the pager requests them.
            adapter.setListener(this);
            pager.setAdapter(adapter);
        }
    }

    @Override
    public void itemClicked(View view) {
        handleButtonClick(view);
    }

    /**
     * Routes by view id. The same ids arrive from this activity's own views and from views inside
     * the fragments, and any unknown id is ignored.
     */
    private void handleButtonClick(View view)
    {
        switch (view.getId()) {
            case R.id.loginButton:
                // finish() does not stop this method, so the login activity is still started while
                // this screen closes.
                finish();
                startActivity(new Intent(this, CursusLogin.class));
                break;
            case R.id.skipButton:
                finish();
                break;
            case R.id.finishButton:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View view) {

        handleButtonClick(view);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Maps the selected page to a logo image and an event code. Position 0 falls into default, so
     * it shows about_letters_g and logs "4". Position 2 shows about_letters_gra and logs "2".
     */
    @Override
    public void onPageSelected(int position) {

        // A new tracker is created on every page selection.
        AnalyticsTracker analytics = new AnalyticsTracker();

        switch (position) {
            default:
                logoImageView.setImageResource(R.drawable.about_letters_g);
                analytics.logEvent(this, "4", "");
                break;
            case 1:
                logoImageView.setImageResource(R.drawable.about_letters_gr);
                analytics.logEvent(this, "1", "");
                break;
            case 2:
                logoImageView.setImageResource(R.drawable.about_letters_gra);
                analytics.logEvent(this, "2", "");
                break;
            case 3:
                logoImageView.setImageResource(R.drawable.about_letters_grab);
                analytics.logEvent(this, "3", "");
                break;
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * getCount is fixed at 4 and must stay in step with the cases in getItem and in onPageSelected.
     */
    public class AboutPagerAdapter extends FragmentPagerAdapter {

        /**
         * Passed to each fragment built in getItem. It stays null unless setListener is called
         * first.
         */
        public ItemClickListener listener;

        public AboutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        public ItemClickListener getListener() {
            return listener;
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty.
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Each valid position builds a fresh fragment whose "detailPosition" argument equals
            // that position and which shares the adapter's listener.
            AboutFragment frag = null;
            switch (position) {
                case 0:
                    frag = new AboutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("detailPosition", 0);
                    frag.setArguments(bundle);
                    frag.setListener(listener);

                    break;
                case 1:
                    frag = new AboutFragment();
                    bundle = new Bundle();
                    bundle.putInt("detailPosition", 1);
                    frag.setArguments(bundle);
                    frag.setListener(listener);

                    break;
                case 2:
                    frag = new AboutFragment();
                    bundle = new Bundle();
                    bundle.putInt("detailPosition", 2);
                    frag.setArguments(bundle);
                    frag.setListener(listener);

                    break;
                case 3:
                    frag = new AboutFragment();
                    bundle = new Bundle();
                    bundle.putInt("detailPosition", 3);
                    frag.setArguments(bundle);
                    frag.setListener(listener);

                    break;
                // A position outside 0–3 gets page-0 content without a listener. With getCount at
                // 4, the pager requests only 0–3.
                default:
                    frag = new AboutFragment();
                    bundle = new Bundle();
                    bundle.putInt("detailPosition", 0);
                    frag.setArguments(bundle);
                    break;
            }
            return frag;
        }

    }
}
