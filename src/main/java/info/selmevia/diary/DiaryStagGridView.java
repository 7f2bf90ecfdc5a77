/*
 * Declares a LinearLayout that holds a diary entry list, an enabled flag and a MainActivity
 * reference, plus a row holder for a diary row's text views and layouts.
 */
package info.selmevia.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DiaryStagGridView extends LinearLayout {

    private List<DiaryEntry> diaries = new ArrayList<DiaryEntry>();
    private boolean enabled = true;
    private MainActivity mainActivity = null;

    public DiaryStagGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**Row holder for a diary entry.*/
    static class DiaryStagViewHolder {
        public TextView contentView;
        public TextView timeView;

        private TextView dateView;
        private TextView weekView;
        private TextView dayView;
        private RelativeLayout iconLayout;
        private LinearLayout contentLayout;

        /**
         * Looks each view up once by id so later binding can reuse the references; the ids are the
         * same ones DiaryListView's row holder reads.
         */
        public DiaryStagViewHolder(View row) {
            contentView = (TextView) row.findViewById(R.id.txtContent);
            timeView = (TextView) row.findViewById(R.id.txtTime);
            dateView = (TextView) row.findViewById(R.id.txtDate);
            weekView = (TextView) row.findViewById(R.id.tvIconWeek);
            dayView = (TextView) row.findViewById(R.id.tvIconDay);
            iconLayout = (RelativeLayout) row.findViewById(R.id.iconLayout);
            contentLayout = (LinearLayout) row.findViewById(R.id.contentLayout);
        }
    }
}
