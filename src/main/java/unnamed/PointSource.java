/*
 * Supplies a screen point; DEFAULT gives a fixed point far outside any screen.
 */
package unnamed;

import android.graphics.Point;

public interface PointSource {
    Point getPoint();

    PointSource DEFAULT=new OffscreenPointSource();
}
