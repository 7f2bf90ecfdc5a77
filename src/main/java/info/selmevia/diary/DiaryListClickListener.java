/*
 * Click handler for a DiaryListView that asks the list's main activity, when one is set, to open
 * the add-diary screen.
 */
package info.selmevia.diary;

import android.view.View;

class DiaryListClickListener implements View.OnClickListener{
	final DiaryListView listView;
	DiaryListClickListener(DiaryListView listView){
		this.listView = listView;
	}
	
	@Override
	public void onClick(View v) {
		if(listView.mainActivity != null) {
			listView.mainActivity.openAddDiary();
		}
	}

}
