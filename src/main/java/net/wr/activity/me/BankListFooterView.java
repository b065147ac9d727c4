/*
 * A ListView that, when built from XML, always carries one footer inflated from banklistfooter;
 * getfooter exposes it within the package.
 */
package net.wr.activity.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import net.wr.huoguitondriver.R;

public class BankListFooterView extends ListView {

	private LayoutInflater inflater;
	private View footer;

	public BankListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initfooterView();
	}

	private void initfooterView() {
		// attachToRoot is false, so the footer gets list layout params and is added only by
		// addFooterView.
		footer = inflater.inflate(R.layout.banklistfooter, this, false);
		addFooterView(footer);
	}

	View getfooter() {
		return footer;
	}

}
