/*
 * Click handler that shows a this-month snackbar on the fragment's root view and then calls the
 * fragment's refresh directly on the click thread.
 */
package info.selmevia.diary;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

class ThisMonthClickListener implements View.OnClickListener {

        final MonthFragment fragment;

        ThisMonthClickListener(MonthFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Snackbar.make(fragment.rootView, fragment.getString(R.string.this_month), Snackbar.LENGTH_SHORT).show();

            fragment.refresh();
        }
    }
