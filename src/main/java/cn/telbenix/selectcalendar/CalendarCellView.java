/*
 * A day cell whose drawable state can carry the extra tsquare_state_selectable attribute.
 * setSelectable stores the flag and refreshes the state only when it changes, and
 * onCreateDrawableState merges the attribute in while the flag is set.
 */
package cn.telbenix.selectcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.wr.huoguitondriver.R;

/**
 * 月历里的一天。可选范围外的日子带不上 tsquare_state_selectable 状态，颜色由 calendar_text_selector 区分；
 * 选中的日子用 View 的 selected 状态。
 */
public class CalendarCellView extends TextView {
	private static final int[] STATE_SELECTABLE = { R.attr.tsquare_state_selectable };

	private boolean selectable;

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectable(boolean selectable) {
		if (this.selectable != selectable) {
			this.selectable = selectable;
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved, because mergeDrawableStates writes into free space at the
		// end of the array.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (selectable) {
			mergeDrawableStates(state, STATE_SELECTABLE);
		}
		return state;
	}
}
