/*
 * Builds four tabs over a ViewPager. The fragments are created once, with the activity, and
 * returned by position; each tab's title comes from the titles array at the same index. All pages
 * are kept alive, and a drag from the left edge closes the screen. Between onCreate and onDestroy
 * it listens on the EventBus for avatar changes and writes the new file name into the expert held
 * by Common.
 */
package com.cylaza.yidingexpert.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.events.UpdateAvatarEvent;
import com.cylaza.yidingexpert.fragments.TakeThreadsFragment;
import com.cylaza.yidingexpert.fragments.ThreadsFragment;
import com.cylaza.yidingexpert.fragments.ThreadsHistoryFragment;
import com.cylaza.yidingexpert.fragments.ThreadsRepliedFragment;
import com.cylaza.yidingexpert.helpers.Common;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The main screen: open threads to take, my threads waiting for a reply, replied ones and the
 * history, one tab each. The home button (set by TakeThreadsFragment) opens the profile.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Kept in the same order as titles: index i of one belongs to index i of the other, and the
     * pager's page count is this array's length.
     */
    private final Fragment[] fragments = {new TakeThreadsFragment(), new ThreadsFragment(),
            new ThreadsRepliedFragment(), new ThreadsHistoryFragment()};
    private final int[] titles = {R.string.tab_take, R.string.tab_threads, R.string.tab_replied,
            R.string.tab_history};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With a limit of length minus one (here 3), no page is ever out of range, so every tab's
        // view stays alive when another tab is shown.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        // FragmentPagerAdapter keeps the fragments it has added in the fragment manager, so
        // getItem is only asked for a position that has none there yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only the home item is handled here; anything else gets the default handling.
            startActivity(new Intent(this, UserInfoActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the signed-in expert's avatar current, so the profile shows the new one next time.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UpdateAvatarEvent event) {
        // Relies on Common already holding an expert, which LoginActivity sets before opening this
        // screen.
        Common.getExpert().setAvatar(event.getFileName());
    }
}
