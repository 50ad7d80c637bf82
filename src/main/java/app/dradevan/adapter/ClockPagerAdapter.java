/*
 * Supplies the home pager's five clock preview pages by position, creating a fresh fragment
 * through each page's newInstance.
 */
package app.dradevan.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dradevan.fragment.ClockForFragment;
import app.dradevan.fragment.ClockThreeFragment;
import app.dradevan.fragment.ClockTwoFragment;
import app.dradevan.fragment.DradeVanOneFragment;
import app.dradevan.fragment.SquareClockOneFragment;

/**
 * The home pager's clock pages, in the order HomeFragment.startClockService maps to services.
 */
public class ClockPagerAdapter extends FragmentPagerAdapter {

    public ClockPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map one to one, and every other position, including 4, falls to
        // ClockForFragment, so getCount must stay in step with these cases.
        switch (position) {
            case 0:
                return DradeVanOneFragment.newInstance();
            case 1:
                return ClockTwoFragment.newInstance();
            case 2:
                return SquareClockOneFragment.newInstance();
            case 3:
                return ClockThreeFragment.newInstance();
            default:
                return ClockForFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Five pages: the four explicit cases plus the default.
        return 5;
    }
}
