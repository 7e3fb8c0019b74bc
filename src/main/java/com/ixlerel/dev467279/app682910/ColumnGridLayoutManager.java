/*
 * A GridLayoutManager that widens its column count to suit the RecyclerView's width. setSpanCount
 * records the requested count as the base. onAttachedToWindow keeps a weak reference to the view
 * and applies computeSpanCount to that base. If the view has no width yet, a one-shot global
 * layout listener recomputes after layout.
 */
package com.ixlerel.dev467279.app682910;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
	
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
	protected int spanCount;
	
	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
	
	/**
	 * Tries defSpanCount through defSpanCount+8 and keeps the count whose column width is closest
	 * to the reference width divided by defSpanCount. It stops once the difference starts to grow.
	 * Example: width 2000, reference 1200, base 3 gives a desired width of 400. The differences
	 * are 266, 100, 0, then 67, so the loop stops and returns 5. defSpanCount must be positive,
	 * because it is a divisor.
	 */
	protected final int computeSpanCount(int defSpanCount) {
		final RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null) {
			return defSpanCount;
		}
		
		int newSpanCount = defSpanCount;
	    // A width of 0 means the view is not laid out yet. The default is returned now, and the
	    // listener recomputes later.
	    if (recyclerView.getWidth() == 0) {
	    	recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
	    			new GlobalLayoutListener(recyclerView));
	    } else {
	    	final Context context = recyclerView.getContext();
	    	int minSpanCount = 9;
			if (DisplayUtils.useAdaptiveColumns(context)) {
		        final int availableWidth = recyclerView.getWidth();
		        final int desiredWidth = DisplayUtils.getReferenceWidth(context) / defSpanCount;
		        
		        int tmpSpanCount = 0;
		        int diffTmp = 0;
		        int diffGap = Integer.MAX_VALUE;
		        int diffNew = diffGap;
		        for (int i = 0; i < minSpanCount; i++) {
		        	tmpSpanCount = defSpanCount + i;
		        	diffTmp = Math.abs(availableWidth / tmpSpanCount - desiredWidth);
		        	if (diffTmp < diffNew) {
		        		newSpanCount = tmpSpanCount;
		        		diffNew = diffTmp;
		        	} else if (diffTmp > diffGap) {
		        		// assumption: as soon as diffTmp is greater than diffGap 
		        		// the differences grow bigger and bigger --> break loop        		
		        		break;
		        	}
		        	
		        	diffGap = diffTmp;
		        }
			} else {
	    		recyclerView.getWidth();
			}
	    }
	    
	    return newSpanCount;
	}
	
	protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		
		private RecyclerView recyclerView;
		
		public GlobalLayoutListener(final RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}
		
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
	    public final void onGlobalLayout() {
			// The listener removes itself first so it fires only once. Before Jelly Bean only the
			// deprecated removal method exists.
			View view = recyclerView;
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
	            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        } else{
	            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        }
	        
	        // Calls the superclass setter directly, so the computed count does not overwrite the
	        // base count kept in spanCount.
	        ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
	    }
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		this.recyclerViewRef = new WeakReference<RecyclerView>(view);
		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		// With the reference cleared, computeSpanCount returns the default while the view is
		// detached.
		this.recyclerViewRef = new WeakReference<RecyclerView>(null);
	}
	
	@Override
	public void setSpanCount(int spanCount) {
		// Records the caller's value as the base for later recomputation on attach or after
		// layout.
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}
}
