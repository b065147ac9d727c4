/*
 * One list row per month, each holding a title and a grid of up to six weeks of day cells. init
 * truncates the range to whole days, builds the month list and attaches the adapter; the returned
 * FluentInitializer can preselect a day and scroll to its month. Rows are built once by
 * newMonthView and refilled by bindMonth on every bind. A click reads the Date from the cell's
 * tag, updates selectedCal, and rebinds all rows through notifyDataSetChanged before the listeners
 * run.
 */
package cn.telbenix.selectcalendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.wr.huoguitondriver.R;

/**
 * 选日期的月历：从最早日期所在的月到最晚日期所在的月，每月一项。
 * 可选范围为 [min, max) 的整天；点范围内的日子选中它，点范围外的日子交给 OnInvalidDateSelectedListener。
 */
public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		/** 只选一天，新选的替换旧的 */
		SINGLE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	public interface OnInvalidDateSelectedListener {
		void onInvalidDateSelected(Date date);
	}

	private final MonthAdapter adapter = new MonthAdapter();
	/** 每月第一天的零点 */
	private final List<Calendar> months = new ArrayList<Calendar>();
	private final int dayBackground;
	private final ColorStateList dayTextColor;
	private final SimpleDateFormat monthFormat;
	private final SimpleDateFormat dayNameFormat;
	/**
	 * Set by init at midnight; minCal is the first selectable day and maxCal the first day after
	 * the range.
	 */
	private Calendar minCal, maxCal;
	/**
	 * The one selected day at midnight, or null.
	 */
	private Calendar selectedCal;
	private OnDateSelectedListener dateListener;
	private OnInvalidDateSelectedListener invalidDateListener;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Style attributes override the divider colour, cell background and text colour; otherwise
		// the calendar_* resources are used.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarPickerView);
		int dividerColor = a.getColor(R.styleable.CalendarPickerView_tsquare_dividerColor,
				getResources().getColor(R.color.calendar_divider));
		dayBackground = a.getResourceId(R.styleable.CalendarPickerView_tsquare_dayBackground,
				R.drawable.calendar_bg_selector);
		dayTextColor = getResources().getColorStateList(a.getResourceId(
				R.styleable.CalendarPickerView_tsquare_dayTextColor, R.color.calendar_text_selector));
		a.recycle();
		if (getBackground() == null) {
			setBackgroundResource(R.color.calendar_bg);
		}
		setDivider(new ColorDrawable(dividerColor));
		setDividerHeight(1);
		// 列表不取焦点，否则非触摸模式下它会把整个月设为选中，所有日子都显示成选中
		setFocusable(false);
		monthFormat = new SimpleDateFormat(context.getString(R.string.month_name_format), Locale.getDefault());
		dayNameFormat = new SimpleDateFormat(context.getString(R.string.day_name_format), Locale.getDefault());
	}

	/**
	 * @param minDate 可选的第一天
	 * @param maxDate 可选范围的结束，这一天本身不可选
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		// Both ends are cut to midnight, so times of day never affect range checks.
		minCal = dayOf(minDate);
		maxCal = dayOf(maxDate);
		selectedCal = null;
		months.clear();
		// Walks month starts from minDate's month while they fall before maxCal. With minDate on
		// the 15th of month M and maxDate on the 1st of M+2, months M and M+1 are listed; maxDate
		// on the 2nd of M+2 adds M+2 as well. If maxCal is not after the first month start, the
		// list stays empty.
		Calendar month = (Calendar) minCal.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (month.before(maxCal)) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		// Setting the adapter again makes the list rebuild from the new month list.
		setAdapter(adapter);
		return new FluentInitializer();
	}

	public class FluentInitializer {

		/** 只有单选一种模式 */
		public FluentInitializer inMode(SelectionMode mode) {
			return this;
		}

		public FluentInitializer withSelectedDate(Date date) {
			// The range is not checked, so a preselected day outside [min, max) is still drawn as
			// selected.
			selectedCal = dayOf(date);
			adapter.notifyDataSetChanged();
			// Scrolls to the row of the selected day's month; if that month is not listed, the
			// position stays as it is.
			for (int i = 0; i < months.size(); i++) {
				if (sameMonth(months.get(i), selectedCal)) {
					setSelection(i);
				}
			}
			return this;
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
		invalidDateListener = listener;
	}

	private final View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Date date = (Date) v.getTag();
			Calendar cal = dayOf(date);
			// A day outside the range only goes to the invalid-date listener; the selection stays
			// unchanged.
			if (!inRange(cal)) {
				if (invalidDateListener != null) {
					invalidDateListener.onInvalidDateSelected(date);
				}
				return;
			}
			Calendar old = selectedCal;
			selectedCal = cal;
			// All visible rows are rebound, so the old cell loses the selected state and the new
			// one gains it.
			adapter.notifyDataSetChanged();
			if (dateListener != null) {
				// Unselect fires only when a different day was selected before; clicking the
				// selected day again reports onDateSelected alone.
				if (old != null && old.getTimeInMillis() != cal.getTimeInMillis()) {
					dateListener.onDateUnselected(old.getTime());
				}
				dateListener.onDateSelected(date);
			}
		}
	};

	private static Calendar dayOf(Date date) {
		// Uses the default time zone. The same truncation applies to bounds, selection and clicked
		// days, so their millisecond values can be compared directly.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static boolean sameMonth(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
	}

	private boolean inRange(Calendar day) {
		// Half-open: minCal is included and maxCal is excluded.
		return !day.before(minCal) && day.before(maxCal);
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already has its week rows and click listeners, so only bindMonth runs
			// on it.
			View view = convertView != null ? convertView : newMonthView(parent);
			bindMonth(view, months.get(position));
			return view;
		}
	}

	/** calendar_month 的表格第一行是星期，下面加 6 行 calendar_week */
	private View newMonthView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.calendar_month, parent, false);
		ViewGroup grid = (ViewGroup) view.findViewById(R.id.calendar_grid);
		ViewGroup header = (ViewGroup) grid.getChildAt(0);
		Calendar day = Calendar.getInstance();
		// Weekday headers start from the locale's first day of week, the same start that bindMonth
		// uses to lay out the grid.
		day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
		for (int i = 0; i < 7; i++) {
			((TextView) header.getChildAt(i)).setText(dayNameFormat.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
		// Six rows cover any month, because up to 6 lead-in days plus 31 days fit in 42 cells.
		for (int r = 0; r < 6; r++) {
			ViewGroup week = (ViewGroup) inflater.inflate(R.layout.calendar_week, grid, false);
			for (int i = 0; i < 7; i++) {
				CalendarCellView cell = (CalendarCellView) week.getChildAt(i);
				cell.setBackgroundResource(dayBackground);
				cell.setTextColor(dayTextColor);
				cell.setOnClickListener(cellClickListener);
			}
			grid.addView(week);
		}
		return view;
	}

	private void bindMonth(View view, Calendar month) {
		((TextView) view.findViewById(R.id.title)).setText(monthFormat.format(month.getTime()));
		ViewGroup grid = (ViewGroup) view.findViewById(R.id.calendar_grid);
		// 从本月第一天所在那周的第一天开始
		Calendar day = (Calendar) month.clone();
		// Steps back to the start of the week. With Sunday as the first day and the 1st on a
		// Wednesday (4), it goes back (4-1+7)%7 = 3 days.
		day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
		// Grid child 0 is the weekday header, so week rows are children 1 to 6.
		for (int r = 1; r <= 6; r++) {
			ViewGroup week = (ViewGroup) grid.getChildAt(r);
			// 整行都在下个月的不显示
			week.setVisibility(r == 1 || sameMonth(day, month) ? VISIBLE : GONE);
			for (int i = 0; i < 7; i++) {
				CalendarCellView cell = (CalendarCellView) week.getChildAt(i);
				// 别的月的日子留空
				cell.setVisibility(sameMonth(day, month) ? VISIBLE : INVISIBLE);
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				// cellClickListener reads this Date back.
				cell.setTag(day.getTime());
				// Drives the custom drawable state; cells outside the range still receive clicks.
				cell.setSelectable(inRange(day));
				// Comparing milliseconds works because both sides are at midnight.
				cell.setSelected(selectedCal != null && day.getTimeInMillis() == selectedCal.getTimeInMillis());
				day.add(Calendar.DATE, 1);
			}
		}
	}
}
