/*
 * Long-press counterpart of the grid click: it selects the same day through
 * MonthFragment.selectGridDay.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final MonthFragment owner;

    ItemLongClickListener(MonthFragment monthfragment) {
        owner = monthfragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        MonthFragment.selectGridDay(owner, position);
        // Returning false leaves the long press unconsumed, so the grid's item-click listener may
        // also fire on release.
        return false;
    }
}
