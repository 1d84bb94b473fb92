/*
 * Extends the fragment state pager adapter so that callers can reach the live fragment at a page
 * position. instantiateItem records each fragment it returns in a sparse array and destroyItem
 * drops it, so the array holds only instantiated pages. fetchFragmentByPosition returns the
 * recorded fragment or creates one.
 */
package com.veltevik.collabo;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**@noinspection CanBeFinal*/
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{

    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public SmartFragmentStatePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object object)
    {
        registeredFragments.remove(position);
        super.destroyItem(collection, position, object);
    }



    /**
     * On a miss it calls instantiateItem, which records the new fragment, so a second call returns
     * the same one.
     */
    public Fragment fetchFragmentByPosition(ViewGroup container, int position)
    {
        Fragment fragment = registeredFragments.get(position);
        if (fragment != null)
        {
            return fragment;
        }

        return (Fragment) instantiateItem(container, position);

    }
}
