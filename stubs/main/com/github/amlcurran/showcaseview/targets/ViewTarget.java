// Stand-in for ShowcaseView's view target: points at the centre of a view, found directly or by id.
package com.github.amlcurran.showcaseview.targets;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseViewType;

public class ViewTarget implements Target {
    private final View view;
    private final ShowcaseViewType type;

    public ViewTarget(View view, ShowcaseViewType type) {
        this.view = view;
        this.type = type;
    }

    public ViewTarget(int viewId, Activity activity, ShowcaseViewType type) {
        this(activity.findViewById(viewId), type);
    }

    public ViewTarget(int viewId, Activity activity) {
        this(viewId, activity, ShowcaseViewType.CIRCLE);
    }

    public ShowcaseViewType getType() {
        return type;
    }

    @Override
    public Point getPoint() {
        // A missing view gives null here, so no ring is drawn; the library's ViewTarget would
        // throw.
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
