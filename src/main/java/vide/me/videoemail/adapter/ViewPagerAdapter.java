/*
 * Supplies view pager pages: position 0 is a FlicksFragment, 1 a ReceivedFragment and 2 a
 * SentFragment. Each gets its title from the locations array under the "label" argument key, and
 * the page count is the array length.
 */
package vide.me.videoemail.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vide.me.videoemail.FlicksFragment;
import vide.me.videoemail.ReceivedFragment;
import vide.me.videoemail.SentFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private String[] locations;

    public ViewPagerAdapter(FragmentManager fm, String[] locations) {
        super(fm);
        this.locations = locations;
    }

    @Override
    public int getCount() {
        // Any position of 3 or more reaches the default branch and throws, so locations must hold
        // at most three titles; a shorter array just leaves out the later pages.
        return locations.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment = new FlicksFragment();
                Bundle flicksBundle = new Bundle();
                flicksBundle.putString("label", locations[position]);
                fragment.setArguments(flicksBundle);
                break;
            case 1:
                fragment = new ReceivedFragment();
                Bundle receivedBundle = new Bundle();
                receivedBundle.putString("label", locations[position]);
                fragment.setArguments(receivedBundle);
                break;
            case 2:
                fragment = new SentFragment();
                Bundle sentBundle = new Bundle();
                sentBundle.putString("label", locations[position]);
                fragment.setArguments(sentBundle);
                break;
            default:
                throw new IllegalArgumentException("The item position should be less or equal to:");
        }

        return fragment;
    }
}
