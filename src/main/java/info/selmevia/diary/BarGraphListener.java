package info.selmevia.diary;

import com.echo.holographlibrary.BarGraph;

/**
 * Bar graph callback of the life-quality widget that receives an index and ignores it.
 */
class BarGraphListener implements BarGraph.OnBarClickedListener {
	final LifequalityWidget widget;
	BarGraphListener(LifequalityWidget argument){
		widget = argument;
	}
	@Override
	public void onClick(int index) {

	}

}
