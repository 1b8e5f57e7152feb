/*
 * Places the child directly below an AppBarLayout inside a CoordinatorLayout. layoutDependsOn ties
 * the child to any AppBarLayout sibling, so the parent calls onDependentViewChanged when the bar
 * moves or resizes. onMeasureChild takes the bar's height off the child's space, while
 * onLayoutChild and onDependentViewChanged set the child's top to the bar's bottom.
 */
package io.valralor.android.utils;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Keeps the content below the AppBarLayout; the toolbar never scrolls away.
 */
public class CustomScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
                                  int parentHeightMeasureSpec, int heightUsed) {
        View appBar = findAppBar(parent, child);
        if (appBar == null) {
            // With no bar, returning false lets the parent measure the child in its default way.
            return false;
        }
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec,
                heightUsed + appBar.getMeasuredHeight());
        return true;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // The child is laid out in the normal way first and then only moved down by setting Y,
        // with its size left as it is.
        parent.onLayoutChild(child, layoutDirection);
        View appBar = findAppBar(parent, child);
        if (appBar != null) {
            child.setY(appBar.getBottom());
        }
        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        child.setY(dependency.getBottom());
        // Returning true tells the parent that the child's position has changed.
        return true;
    }

    private static View findAppBar(CoordinatorLayout parent, View child) {
        for (View dependency : parent.getDependencies(child)) {
            if (dependency instanceof AppBarLayout) {
                return dependency;
            }
        }
        return null;
    }
}
