/*
 * Supplies the two pages of a saved-media tab pager: position 0 builds a SavedImagesFragment and
 * every other position a SavedVideosFragment, each given its own position. getCount fixes the page
 * count at 2, so positions stay 0 or 1, which keeps getPageTitle's lookup in tabTitle inside the
 * array.
 */
package kk.insta.saver.whatsappstory.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import kk.insta.saver.whatsappstory.fragments.SavedImagesFragment;
import kk.insta.saver.whatsappstory.fragments.SavedVideosFragment;

public class SavedGalleryFragmentAdapter extends FragmentPagerAdapter {


    /**
     * Indexed directly by page position, so its order must match getItem's order: images first,
     * videos second.
     */
    String[] tabTitle = new String[]{"Images","Videos"};

    Context contexts;

    public SavedGalleryFragmentAdapter(FragmentManager fragmentManager, Context context){
        super(fragmentManager);
        this.contexts = context;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return SavedImagesFragment.newInstance(position);
        }else {
            return SavedVideosFragment.newInstance(position);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  tabTitle[position];
    }

}
