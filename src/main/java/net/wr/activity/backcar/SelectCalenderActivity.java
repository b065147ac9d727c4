/*
 * Lets the user pick a loading date from today up to seven days ahead, then a part of the day, and
 * returns both to the calling activity. Picking a date opens SelectTimeDialog for that day. The
 * dialog's callback writes time_type (1 to 4) and loading_time (the date in epoch milliseconds)
 * into the launching intent, sets RESULT_OK and finishes.
 */
package net.wr.activity.backcar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telbenix.selectcalendar.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

import net.wr.activity.base.BaseActivity;
import net.wr.huoguitondriver.R;
import net.wr.utils.Helper;

public class SelectCalenderActivity extends BaseActivity implements View.OnClickListener, CalendarPickerView.OnDateSelectedListener
{
	private CalendarPickerView pickerView;
	

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Helper.setStatusBarColor(this,R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_calender_activity);
		initTilte();
		initView();
	}
	
	private void initTilte()
	{
		((TextView) findViewById(R.id.tv_title)).setText("选择日期");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	private void initView()
	{
		// Upper bound of the selectable range, seven days after the current moment.
		Calendar nextWeek = Calendar.getInstance();
		nextWeek.add(Calendar.DAY_OF_MONTH,7);

		pickerView = (CalendarPickerView) findViewById(R.id.calendar_view);
		pickerView = (CalendarPickerView) findViewById(R.id.calendar_view);
		// Single-selection mode with today preselected.
		pickerView.init(new Date(), nextWeek.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());
		pickerView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener()
		{
			// No action is taken here for taps on dates outside the range.
			@Override
			public void onInvalidDateSelected(Date date)
			{

			}
		});
		pickerView.setOnDateSelectedListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onDateSelected(final Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The dialog shows itself from its constructor, so no show() call follows. The listener is
		// attached right after it appears.
		SelectTimeDialog dialog = new SelectTimeDialog(this, R.style.MyDialogStyle, calendar);
		dialog.setOnSelectTimeListener(new SelectTimeDialog.OnSelectTimeListener()
		{
			@Override
			public void onSelectTime(int flag)
			{
				// Reusing the launching intent means any extras it already carried are returned
				// with the result.
				Intent intent = getIntent();
				intent.putExtra("time_type", flag);
				intent.putExtra("loading_time", date.getTime());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onDateUnselected(Date date)
	{

	}

}
