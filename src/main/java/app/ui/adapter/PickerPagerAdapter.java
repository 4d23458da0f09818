/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with empty page
 * titles. On a data change, getItemPosition keeps MoreToolsActivity and FlashLightFragment pages
 * where they are and asks for every other fragment to be recreated.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltenex.flashlight.fragments.FlashLightFragment;
import com.teltenex.flashlight.fragments.MoreToolsActivity;

import java.util.List;

public class PickerPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private boolean[] flags;

    public PickerPagerAdapter(FragmentManager fm, List<Fragment> fragments, boolean[] flags) {
        super(fm);
        fragmentManager=fm;
        this.fragments = fragments;
        this.flags=flags;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo wraps an index past the end back into the list; position 5 with 3 fragments
        // returns index 2.
        return fragments.get(position % fragments.size());
    }


    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds each fragment's tag from this id, so using hashCode ties the
        // tag to the fragment instance rather than its position.
        return fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof MoreToolsActivity || object instanceof FlashLightFragment) {
            return POSITION_UNCHANGED;
        } else {
            return POSITION_NONE;
        }
    }
}
