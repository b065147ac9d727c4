/*
 * Shows a grid dialog of single-character plate prefixes and passes the tapped one, as a String,
 * to OnClickPlateListener. The 36-entry array is fixed, so the adapter is attached once in the
 * constructor and the dialog only needs show() to appear. The first 31 entries become clickable
 * cells. The remaining positions render as blank cells with no listener and fill out the grid.
 * Tapping a cell dismisses the dialog before the listener is notified.
 */
package net.wr.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import net.wr.huoguitondriver.R;

/**
 * 
 * CarPlateDialog
 * 车牌省份
 *
 */
public class CarPlateDialog extends Dialog {
    private OnClickPlateListener onClickListener;
    private GridView attr_gv;
    private LayoutInflater inflater;
    /**
     * Holds 36 entries: 31 prefixes followed by five fillers. getView uses the fixed bound 31, so
     * adding or removing prefixes also means changing that bound.
     */
    private String[] arr = new String[] {"粤", "皖", "闽", "甘", "京", "桂", "琼", "贵", "冀", "豫", "黑", "鄂", "湘", "吉", "苏", "辽", "赣", "蒙", "宁", "鲁", "青", "晋", "陕", "沪", "川", "津","藏", "新", "云", "浙","渝","","","","",""};

    public CarPlateDialog(Activity context, int theme) {
        super(context, theme);
        inflater = context.getLayoutInflater();
        setContentView(R.layout.dialog_car_plate);
        init();
        initView();
        attr_gv.setAdapter(new GridViewAdapter());
    }

    private void initView() {
        attr_gv = (GridView) findViewById(R.id.attr_gv);

    }
    private void init() {
        WindowManager manager = getWindow().getWindowManager();
        @SuppressWarnings("deprecation")
        int width = manager.getDefaultDisplay().getWidth();

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.gravity = Gravity.CENTER;
        wl.width = (int) (width * 0.8);
        window.setWindowAnimations(R.style.anim_my_dialog);
        setCancelable(true);// 可取消
        setCanceledOnTouchOutside(true);// 点击外部可dismiss
    }
    
    public void setOnClickPlateListener(OnClickPlateListener onClickListener) {
        this.onClickListener = onClickListener;
    }
    
    public interface OnClickPlateListener {
        public void onClick(String plate);
    }

    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts all 36 entries, fillers included, so the grid always draws the full block of
            // cells.
            return arr!=null?arr.length:0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_item_attr, null);
            TextView result = (TextView) view.findViewById(R.id.tv);
            // 只有前31项是省份，其余为空白占位
            if (position < 31) {
                result.setText(arr[position]);
                result.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();// 销毁弹出框
                        if (null != onClickListener) {
                            // position is final so that this callback reads the same entry that
                            // the cell displays.
                            onClickListener.onClick(arr[position]);
                        }
                    }
                });
            }
            return view;
        }
    }

}
