// Stand-in for ShowcaseView's target: the point on the window that a tutorial hint points at.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

public interface Target {
    /** The point in window coordinates, or null when there is nothing to point at. */
    Point getPoint();
}
