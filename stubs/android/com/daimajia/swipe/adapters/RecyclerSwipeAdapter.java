package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the swipe rows' RecyclerView adapter (com.daimajia.swipe.adapters.RecyclerSwipeAdapter):
 * its item manager remembers which positions are open, so a recycled row shows its own state, and
 * closes rows on demand.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	protected final ItemManager mItemManger = new ItemManager();

	public abstract int getSwipeLayoutResourceId(int position);

	/** Open rows by position, and the layouts now shown open. */
	public class ItemManager {
		/**
		 * Any number of rows may stay open here. The real item manager defaults to single mode,
		 * where opening one row closes the others.
		 */
		private final Set<Integer> openPositions = new HashSet<>();
		private final Set<SwipeLayout> shownLayouts = new HashSet<>();
		private final Map<SwipeLayout, Integer> positions = new HashMap<>();

		/** Binds the row's SwipeLayout to position and gives it that position's open state. */
		public void bindView(View itemView, int position) {
			SwipeLayout layout = (SwipeLayout) itemView.findViewById(getSwipeLayoutResourceId(position));
			if (layout == null)
				return;
			if (!positions.containsKey(layout)) {
				layout.addSwipeListener(new SwipeLayout.SwipeListener() {
					@Override
					public void onOpen(SwipeLayout l) {
						openPositions.add(positions.get(l));
						shownLayouts.add(l);
					}

					@Override
					public void onClose(SwipeLayout l) {
						openPositions.remove(positions.get(l));
						shownLayouts.remove(l);
					}
				});
			}
			positions.put(layout, position);
			if (openPositions.contains(position))
				layout.open();
			else
				layout.close();
		}

		public void removeShownLayouts(SwipeLayout layout) {
			shownLayouts.remove(layout);
		}

		public void closeAllItems() {
			openPositions.clear();
			for (SwipeLayout layout : new HashSet<>(shownLayouts))
				layout.close();
			shownLayouts.clear();
		}
	}
}
