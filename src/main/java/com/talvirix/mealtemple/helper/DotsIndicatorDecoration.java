/*
 * An item decoration that reserves dotsHeight pixels below every item. After the items are drawn,
 * it paints a row of dots centred over indicatorWidth inside that reserved strip. A page holds as
 * many items as are currently attached as children. The current page comes from the first visible
 * position reported by the LinearLayoutManager.
 */
package com.talvirix.mealtemple.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dots under a paged list, one per page of visible items, the current page's dot in the active
 * colour.
 */
public class DotsIndicatorDecoration extends RecyclerView.ItemDecoration {

    private final int radius;
    private final int indicatorWidth;
    private final int dotsHeight;
    private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsIndicatorDecoration(int radius, int indicatorWidth, int dotsHeight, int colorInactive, int colorActive) {
        this.radius = radius;
        this.indicatorWidth = indicatorWidth;
        this.dotsHeight = dotsHeight;
        inactive.setColor(colorInactive);
        // Alpha 96 of 255 dims the inactive dots to about 38 percent. It must come after setColor,
        // because setColor also sets the alpha from the colour.
        inactive.setAlpha(96);
        active.setColor(colorActive);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0 || !(parent.getLayoutManager() instanceof LinearLayoutManager))
            return;
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        // Items per page is the number of attached children, which can include partly visible
        // ones.
        int perPage = Math.max(1, parent.getChildCount());
        // This is ceiling division: 10 items at 3 per page gives (10 + 2) / 3 = 4 pages.
        int pages = (adapter.getItemCount() + perPage - 1) / perPage;
        // findFirstVisibleItemPosition returns -1 when nothing is visible, and max clamps that to
        // page 0. Position 7 at 3 per page is page 2.
        int current = Math.max(0, manager.findFirstVisibleItemPosition()) / perPage;
        // The dots spread evenly across indicatorWidth, so 4 pages over 90 px are 30 px apart. A
        // single page puts its one dot at start.
        float step = pages > 1 ? (float) indicatorWidth / (pages - 1) : 0;
        float start = (parent.getWidth() - indicatorWidth) / 2f;
        // Vertical middle of the strip reserved at the bottom by getItemOffsets.
        float y = parent.getHeight() - dotsHeight / 2f;
        for (int page = 0; page < pages; page++)
            canvas.drawCircle(start + page * step, y, radius, page == current ? active : inactive);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = dotsHeight;
    }
}
