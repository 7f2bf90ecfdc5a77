package info.selmevia.diary;

import com.echo.holographlibrary.LineGraph;

/**
 * Line graph callback that receives a current and previous value and ignores both.
 */
class ReportLineListener implements LineGraph.a{
	final ReportActivity reportActivity ;
	ReportLineListener(ReportActivity act){
		reportActivity = act;
	}
	@Override
	public void a(int curVal, int preVal) {
		
	}
}
