package info.selmevia.diary;

import com.echo.holographlibrary.LineGraph;

/**
 * Line graph callback that receives the tapped line and point and ignores both.
 */
class ReportLineListener implements LineGraph.OnPointClickedListener {
	final ReportActivity reportActivity ;
	ReportLineListener(ReportActivity act){
		reportActivity = act;
	}
	@Override
	public void onClick(int lineIndex, int pointIndex) {
		
	}
}
