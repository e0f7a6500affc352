package com.talvirix.mealtemple.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/****************************************************************
 * Class Name: AbsolutefitLayourManager.java
 * Purpose: a GridLayoutManager whose items fit the list exactly along the scroll direction:
 *          fitCount items fill the visible width of a horizontal grid (the height of a vertical
 *          one), e.g. (2 rows, HORIZONTAL, 4) shows 2 x 4 categories per screen.
 *          The items are sized only when the list has an exact size in that direction
 *          (match_parent or fixed); a wrap_content list keeps the items' own size.
 ****************************************************************/
public class AbsolutefitLayourManager extends GridLayoutManager {

    /**
     * 0 or less turns fitting off, and the items keep their own size.
     */
    private final int fitCount;

    public AbsolutefitLayourManager(Context context, int spanCount, int orientation, boolean reverseLayout, int fitCount) {
        super(context, spanCount, orientation, reverseLayout);
        this.fitCount = fitCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // All three generators go through fit, so every params object gets the fitted size once it
        // is known.
        return fit(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return fit(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return fit(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Returning false makes RecyclerView replace the params through generateLayoutParams,
        // which fits them.
        if (!super.checkLayoutParams(lp)) {
            return false;
        }
        int size = fittedSize();
        if (size <= 0) {
            // While the size is unknown, any params pass, so nothing is regenerated before the
            // list is measured.
            return true;
        }
        // A stale size, such as after a width change, fails here, so the item is fitted again.
        return getOrientation() == HORIZONTAL ? lp.width == size : lp.height == size;
    }

    // The size of one item along the scroll direction, or 0 when it is not known (yet).
    private int fittedSize() {
        if (fitCount <= 0) {
            return 0;
        }
        if (getOrientation() == HORIZONTAL) {
            // Only an exact width gives a size. Under wrap_content the width would depend on the
            // items themselves.
            if (getWidthMode() != View.MeasureSpec.EXACTLY) {
                return 0;
            }
            int space = getWidth() - getPaddingLeft() - getPaddingRight();
            // For example, width 1080 minus padding 16 + 16 is 1048, and fitCount 4 gives 262.
            // Rounding can miss by a few pixels: 1000 / 3 gives 333, which is 999 in all.
            return space > 0 ? Math.round(space / (float) fitCount) : 0;
        } else {
            if (getHeightMode() != View.MeasureSpec.EXACTLY) {
                return 0;
            }
            int space = getHeight() - getPaddingTop() - getPaddingBottom();
            return space > 0 ? Math.round(space / (float) fitCount) : 0;
        }
    }

    private RecyclerView.LayoutParams fit(RecyclerView.LayoutParams lp) {
        int size = fittedSize();
        if (size > 0) {
            // Only the scroll-direction size is set. The other side is left to the span sizing.
            if (getOrientation() == HORIZONTAL) {
                lp.width = size;
            } else {
                lp.height = size;
            }
        }
        return lp;
    }
}
