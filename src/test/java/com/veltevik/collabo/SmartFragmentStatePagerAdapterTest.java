/*
 * Tests SmartFragmentStatePagerAdapter.fetchFragmentByPosition on a ViewPager with five pages. A
 * live page returns the fragment already registered with the fragment manager. A page that is not
 * live is instantiated once and then returned again. After destroyItem, a new fragment is made for
 * that page.
 */
package com.veltevik.collabo;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartFragmentStatePagerAdapterTest
{
    @Test
    public void fetchGivesTheLiveFragmentOrRegistersANewOne()
    {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        // Five positions, each backed by a new Fragment, so a repeated fetch returning the same
        // instance proves it was kept.
        SmartFragmentStatePagerAdapter adapter = new SmartFragmentStatePagerAdapter(activity.getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return 5;
            }

            @Override
            public Fragment getItem(int position)
            {
                return new Fragment();
            }
        };
        pager.setAdapter(adapter);
        TestSupport.idle();

        // Positions 0 and 1 are live after the first layout.
        Fragment first = adapter.fetchFragmentByPosition(pager, 0);
        assertTrue(activity.getSupportFragmentManager().getFragments().contains(first));

        // Position 3 is not live: it is instantiated once, then kept.
        adapter.startUpdate(pager);
        Fragment fourth = adapter.fetchFragmentByPosition(pager, 3);
        assertSame(fourth, adapter.fetchFragmentByPosition(pager, 3));

        adapter.destroyItem(pager, 3, fourth);
        // destroyItem drops the stored fragment, so the next fetch instantiates a new one.
        assertNotSame(fourth, adapter.fetchFragmentByPosition(pager, 3));
        adapter.finishUpdate(pager);
        // Destroying position 3 left position 0's fragment in place.
        assertSame(first, adapter.fetchFragmentByPosition(pager, 0));
    }
}
