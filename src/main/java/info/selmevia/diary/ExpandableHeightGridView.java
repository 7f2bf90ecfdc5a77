/*
 * A GridView that, when expanded is true, measures itself tall enough to hold every row instead of
 * taking the height its parent offers.
 */
package info.selmevia.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView
{

  boolean expanded = false;

  public ExpandableHeightGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // MEASURED_SIZE_MASK is the largest size a measure spec can carry, so with AT_MOST the grid
    // lays out every row and reports their full height.
    if (expanded) {
      // Calculate entire height by providing a very large height hint.
      int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
