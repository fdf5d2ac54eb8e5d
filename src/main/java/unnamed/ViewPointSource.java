/*
 * Gives the window coordinates of the centre of a view, found either by id in an activity or by
 * child position in a grid. A view at (100, 200) that is 50 by 40 pixels yields (125, 220).
 */
package unnamed;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.GridView;

public class ViewPointSource implements PointSource{
    private final View view;

    public ViewPointSource(int viewId, Activity activity) {
        view=activity.findViewById(viewId);
    }

    public ViewPointSource(int position, GridView gridView) {
        // The position counts only the grid's current child views.
        view=gridView.getChildAt(position);
    }

    @Override
    public Point getPoint() {
        int[] viewPosition=new int[2];
        view.getLocationInWindow(viewPosition);
        int x=viewPosition[0]+view.getWidth()/2;
        int y=viewPosition[1]+view.getHeight()/2;
        return new Point(x,y);
    }
}
