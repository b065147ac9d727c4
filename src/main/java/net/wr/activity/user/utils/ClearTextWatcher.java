package net.wr.activity.user.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 清除按钮的点击监听
 */
public class ClearTextWatcher implements TextWatcher {
	private ImageView close;//清除按钮的方框

	public ClearTextWatcher(final EditText et, ImageView close) {
		this.close = close;
		this.close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et != null) {
					et.setText("");//如果监听到清除按钮已被按下，则用户输入框的内容将要被清空
				}
			}
		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	public void afterTextChanged(Editable s) {
		if (s != null) {
			String str = s.toString();
			if (str != null && !str.equals("") && str.length() > 0) {
				if (close != null) {
					close.setVisibility(View.VISIBLE);//输入框有内容时显示清除按钮
					close.setClickable(true);
					return;
				}
			}
		}
		close.setVisibility(View.GONE);//输入框为空时隐藏清除按钮
		close.setClickable(false);
	}
}
