/*
 * Sets a ListView's or GridView's height to the sum of its rows' measured heights plus its
 * padding. Both methods build every row through the adapter, measure it without limits and write
 * the total into the view's layout params. A view without an adapter is left unchanged. Call them
 * again after the adapter's data changes.
 */
package com.dravitec.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives lists and grids inside a ScrollView the height that shows all their rows.
 */
public class Utility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh row from getView with no convertView is measured for each position, so cost
			// grows with the row count.
			height += measuredHeight(adapter.getView(i, null, listView));
		}
		// n rows have n - 1 dividers between them; an empty list gets height 0 plus padding.
		height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		setHeight(listView, height);
	}

	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(1, gridView.getNumColumns());
		int height = 0;
		// Only the first item of each grid row is measured, so a row's height is taken from that
		// item, e.g. 7 items in 3 columns measure items 0, 3 and 6; no vertical spacing is added.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			height += measuredHeight(adapter.getView(i, null, gridView));
		}
		setHeight(gridView, height);
	}

	private static int measuredHeight(View item) {
		// UNSPECIFIED in both directions lets each row take its natural size.
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The view must already have layout params, i.e. sit in a layout; padding is added on top
		// of the rows' height.
		params.height = height + view.getPaddingTop() + view.getPaddingBottom();
		view.setLayoutParams(params);
	}
}
