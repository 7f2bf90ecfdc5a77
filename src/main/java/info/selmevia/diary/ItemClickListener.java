package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a tap on grid position i to MonthFragment.selectGridDay.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final MonthFragment owner;

    ItemClickListener(MonthFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        MonthFragment.selectGridDay(owner, i);
    }
}
