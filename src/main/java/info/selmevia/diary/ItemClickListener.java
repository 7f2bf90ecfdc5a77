/*
 * Grid item-click adapter that passes only the tapped position on; the clicked view and row id are
 * ignored.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a tap on a grid position to MonthFragment.selectGridDay.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final MonthFragment owner;

    ItemClickListener(MonthFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MonthFragment.selectGridDay(owner, position);
    }
}
