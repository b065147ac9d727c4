/*
 * Centered dialog offering four parts of the day, numbered 1 to 4, for a chosen date. The
 * constructor sets the layout, then works out from the current clock which parts are already past
 * when the date is today. It then sizes the window, wires the buttons and shows itself. Past parts
 * are greyed and get no click listener, so only the remaining buttons report their number through
 * OnSelectTimeListener.
 */
package net.wr.activity.backcar;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import net.wr.huoguitondriver.R;

public class SelectTimeDialog extends Dialog implements View.OnClickListener
{
	private Activity context;
	/**
	 * Earliest part of the day still open, from handleDate: 0 when the date is not today,
	 * otherwise 1 to 4.
	 */
	private int result = 0;
	private OnSelectTimeListener mListener;

	public SelectTimeDialog(Activity context, int theme, Calendar selectCalendar)
	{
		super(context, theme);
		setContentView(R.layout.dialog_select_time);
		this.context = context;
		// Must run before initView, which reads result. setContentView has already run, so
		// initView's findViewById calls find the buttons.
		result = handleDate(selectCalendar);
		init();
		initView();
		show();
	}

	/**
	 * Only month and day of month are compared with now. At 14:00 today the hour falls in 13 to
	 * 18, giving 3. Hours 17 and 18 match the afternoon range first, so 4 comes only from 19 to
	 * 23. For any other day the result stays 0.
	 */
	public int handleDate(Calendar selectCalendar)
	{
		// 1:上午 2:中午 3:下午 4:晚上
		int result = 0;
		int morningStart = 0;
		int morningEnd = 6;
		int noonStart = 7;
		int noonEnd = 12;
		int afternoonStart = 13;
		int afternoonEnd = 18;
		int nightStart = 17;
		int nightEnd = 23;

		boolean isEquals = false;
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (selectCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
		{
			if (selectCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))
			{
				isEquals = true;
			}
		}
		if (isEquals)
		{
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (morningStart <= hour && morningEnd >= hour)
			{
				result = 1;
			} else if (noonStart <= hour && noonEnd >= hour)
			{
				result = 2;
			} else if (afternoonStart <= hour && afternoonEnd >= hour)
			{
				result = 3;
			} else if (nightStart <= hour && nightEnd >= hour)
			{
				result = 4;
			}
		}
		return result;
	}

	private void initView()
	{
		Button morning_bt = (Button) findViewById(R.id.morning_bt);
		Button afternoon_bt = (Button) findViewById(R.id.afternoon_bt);
		Button night_bt = (Button) findViewById(R.id.night_bt);
		Button noon_bt = (Button) findViewById(R.id.noon_bt);
		// Values 0 and 1 both enable all four buttons. Each higher value greys one more earlier
		// button and leaves it without a listener; for example, 3 greys morning and noon.
		if (result == 0)
		{
			morning_bt.setOnClickListener(this);
			afternoon_bt.setOnClickListener(this);
			noon_bt.setOnClickListener(this);
			night_bt.setOnClickListener(this);
		} else if (1 == result)
		{
			morning_bt.setOnClickListener(this);
			noon_bt.setOnClickListener(this);
			afternoon_bt.setOnClickListener(this);
			night_bt.setOnClickListener(this);
		} else if (2 == result)
		{
			morning_bt.setBackgroundResource(R.drawable.gray_et);
			morning_bt.setTextColor(context.getResources().getColor(R.color.gray_tab_line));
			noon_bt.setOnClickListener(this);
			afternoon_bt.setOnClickListener(this);
			night_bt.setOnClickListener(this);
		} else if (3 == result)
		{
			morning_bt.setBackgroundResource(R.drawable.gray_et);
			morning_bt.setTextColor(context.getResources().getColor(R.color.gray_tab_line));
			noon_bt.setBackgroundResource(R.drawable.gray_et);
			noon_bt.setTextColor(context.getResources().getColor(R.color.gray_tab_line));
			afternoon_bt.setOnClickListener(this);
			night_bt.setOnClickListener(this);
		} else if (4 == result)
		{
			morning_bt.setBackgroundResource(R.drawable.gray_et);
			morning_bt.setTextColor(context.getResources().getColor(R.color.gray_tab_line));
			noon_bt.setBackgroundResource(R.drawable.gray_et);
			noon_bt.setTextColor(context.getResources().getColor(R.color.gray_tab_line));
			afternoon_bt.setBackgroundResource(R.drawable.gray_et);
			afternoon_bt.setTextColor(context.getResources().getColor(R.color.gray_tab_line));
			night_bt.setOnClickListener(this);
		}
	}

	private void init()
	{
		WindowManager m = getWindow().getWindowManager();
		int width = m.getDefaultDisplay().getWidth();
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		// Eighty percent of the default display width, so 1080 px becomes 864.
		wl.width = (int) (width * 0.8);
		window.setWindowAnimations(R.style.anim_my_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void setOnSelectTimeListener(OnSelectTimeListener listener)
	{
		this.mListener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// The flag numbering matches handleDate's result codes. The dialog is not dismissed here;
		// what follows is up to the listener.
		int flag = 0;
		switch (v.getId())
		{
		case R.id.morning_bt:
			flag = 1;
			break;
		case R.id.noon_bt:
			flag = 2;
			break;
		case R.id.afternoon_bt:
			flag = 3;
			break;
		case R.id.night_bt:
			flag = 4;
			break;
		}
		if (mListener != null)
		{
			mListener.onSelectTime(flag);
		}
	}

	/**
	 * 选定时间接口
	 * 
	 */
	public interface OnSelectTimeListener
	{
		public void onSelectTime(int flag);
	}
}
