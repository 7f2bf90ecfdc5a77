/*
 * Point-click listener for a LineGraph whose callback does nothing; the constructor ignores its
 * widget argument.
 */
package info.selmevia.diary;

import com.echo.holographlibrary.LineGraph;

class EmptyGraphListener implements LineGraph.OnPointClickedListener {

    EmptyGraphListener(WordcountWidget wordcountwidget) {

    }

    @Override
    public void onClick(int lineIndex, int pointIndex) {

    }
}
