/*
 * Bar-click callback for a report bar graph. It keeps its report activity but ignores every tapped
 * index.
 */
package info.selmevia.diary;

import com.echo.holographlibrary.BarGraph;

class ReportBarListener implements BarGraph.OnBarClickedListener {
	final ReportActivity reportActivity ;
	ReportBarListener(ReportActivity act){
		reportActivity = act;
		}
	@Override
	public void onClick(int index) {
		
	}

}
