package info.selmevia.diary;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Once the picker's grid has laid out its first row, makes the grid tall enough for every row
 * (a grid inside a wrap-content dialog is otherwise one row high) and marks the picker ready.
 */
class IconPickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final IconPickerView view;

    IconPickerLayoutListener(IconPickerView argument) {
        this.view = argument;
    }

    @Override
    public void onGlobalLayout() {
        GridView grid = view.grid;
        if (view.ready || grid.getChildCount() == 0 || grid.getNumColumns() < 1) {
            return;
        }
        View first = grid.getChildAt(0);
        int columns = grid.getNumColumns();
        int rows = (grid.getAdapter().getCount() + columns - 1) / columns;

        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = rows * first.getHeight() + (rows - 1) * grid.getVerticalSpacing()
                + grid.getPaddingTop() + grid.getPaddingBottom();
        grid.setLayoutParams(params);

        view.ready = true;
        grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
