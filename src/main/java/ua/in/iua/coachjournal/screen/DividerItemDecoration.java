/*
 * getItemOffsets reserves space under each item, and onDraw paints the divider into that space;
 * the gap is the divider's intrinsic height. Both steps leave out the last item, and a null
 * drawable turns the decoration off entirely.
 */
package ua.in.iua.coachjournal.screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a horizontal divider below every row of a vertical list except the last one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    /**
     * Uses the theme's list divider.
     */
    public DividerItemDecoration(Context context) {
        // If the theme attribute resolves to nothing, mDivider stays null, and both override
        // methods check for that.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = attributes.getDrawable(0);
        attributes.recycle();
    }

    public DividerItemDecoration(Context context, @DrawableRes int dividerDrawable) {
        mDivider = ContextCompat.getDrawable(context, dividerDrawable);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Loops over the laid-out children, not the adapter items, and stops one short of the last
        // child.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the bottom margin puts the line in the gap that getItemOffsets
            // reserves; for example, a child ending at 200 with a margin of 8 and a 2 pixel
            // divider fills 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, positions 0 to 3 get the bottom gap and position 4 gets none; a view being
        // removed reports -1 and so still gets the gap.
        if (mDivider != null && parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.setEmpty();
        }
    }
}
