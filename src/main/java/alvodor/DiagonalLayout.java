/*
 * Sizes a container to fit its largest child and stacks its children in one corner. The preferred
 * size takes the widest and tallest preferred child sizes and adds the insets. Layout stretches
 * the last child over the area inside the insets and places each earlier child at its preferred
 * size flush with that area's bottom-right corner.
 */
package alvodor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the last component over the whole content area and each earlier one at its preferred size
 * in the bottom-right corner, so that the toolbar (added first) lies over the view.
 */
public class DiagonalLayout implements LayoutManager {

    /**
     * Nothing is recorded here because the layout reads the parent's children directly on every
     * call.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Width and height are maxima taken separately, so a 100x20 child and a 30x80 child ask for
     * 100x80 before insets.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        Dimension d = new Dimension();
        for (Component c : parent.getComponents()) {
            Dimension p = c.getPreferredSize();
            d.width = Math.max(d.width, p.width);
            d.height = Math.max(d.height, p.height);
        }
        d.width += in.left + in.right;
        d.height += in.top + in.bottom;
        return d;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        // This is the area left inside the insets; it can be negative when the parent is smaller
        // than its insets.
        int cx = parent.getWidth() - (in.left + in.right);
        int cy = parent.getHeight() - (in.top + in.bottom);
        int n = parent.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            if (i == n - 1) {
                c.setBounds(in.left, in.top, cx, cy);
            } else {
                Dimension p = c.getPreferredSize();
                // In a 200x100 area with zero insets, a 40x20 child gets bounds (160, 80, 40, 20).
                // A child wider than the area gets a negative x and runs past the left edge.
                c.setBounds(in.left + cx - p.width, in.top + cy - p.height, p.width, p.height);
            }
        }
    }
}
