/*
 * Keeps a MonthPagerFragment in step with its ViewPager. On each page selection it records the
 * page, clears the fragment's cache unless adapterUpdating is set, and collapses search in the
 * main activity when one is attached.
 */
package info.selmevia.diary;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MonthPagerFragment pageController;

    PageChangeListener(MonthPagerFragment monthpagerfragment) {
        pageController = monthpagerfragment;
    }

    @Override
    public void onPageSelected(int i)
    {
        pageController.currentPage = i;
        if(!pageController.adapterUpdating){
            pageController.clearCache();
        }

        MainActivity mainActivity = pageController.mainActivity;
        if(mainActivity != null) {
            mainActivity.collapseSearch();
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int j)
    {
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
    }
}
