package com.talnotia.ckdictionary;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talnotia.ckdictionary.fragments.FirstFragment;
import com.talnotia.ckdictionary.fragments.SecondFragment;
import com.talnotia.ckdictionary.fragments.ThirdFragment;
import com.talnotia.ckdictionary.utils.MyNavigation;
import com.talnotia.ckdictionary.utils.WordItem;

import talnotia.com.kode4ulib.TalnoTiaMainV2018Version2;

/**
 * Shows the word list, the detail page and the third page as the pages of one screen, and starts
 * the ads, the app list and the update prompt of the base activity.
 */
public class MainActivity extends TalnoTiaMainV2018Version2 implements MyNavigation.MyNavigationDef {

    ViewPager pager;
    final Fragment[] pages = {new FirstFragment(), new SecondFragment(), new ThirdFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        pager = findViewById(R.id.pager);
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            // After a restart the pager reuses the restored fragments, so pages points at them.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return pages[position] = (Fragment) super.instantiateItem(container, position);
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            log(e.toString());
        }
        loadAsync(versionCode, getString(R.string.app_id), getString(R.string.banner_ad_unit_id),
                getString(R.string.interstitial_ad_unit_id), findViewById(R.id.adView));
    }

    @Override
    public void setDefinition(WordItem item) {
        ((SecondFragment) pages[1]).setDetail(item);
        pager.setCurrentItem(1);
    }
}
