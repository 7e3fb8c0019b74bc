/*
 * A RecyclerView that gives up its adapter each time it is detached from its window. Its
 * constructors pass straight through to the base class.
 */
package com.ixlerel.dev467279.app682910;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the base detach work. Passing true also removes and recycles the views
        // currently shown, so no child views stay bound to the old adapter.
        swapAdapter(null, true);
    }
}
