package unnamed;

import android.graphics.Point;

final class OffscreenPointSource implements PointSource {
    /**
     * The point returned by this source is far off the screen.
     */
    @Override
    public Point getPoint() {
        // Returns a fresh Point on each call, so callers may change it.
        return new Point(1000000, 1000000);
    }
}
