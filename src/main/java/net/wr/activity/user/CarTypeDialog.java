/*
 * Shows a centered grid dialog that lists car types by their size string and reports the tapped
 * CarTypeBean to OnClickCarTypeListener. It uses the dialog_car_type layout. The constructor
 * installs an adapter over an empty list, and showCarTypeData replaces the list, rebuilds the
 * adapter and shows the dialog. A tapped cell dismisses the dialog before the listener is called.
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

import java.util.ArrayList;
import java.util.List;

import net.wr.huoguitondriver.R;

/**
 * 
 * CarTypeDialog
 * 车的类型
 *
 */
public class CarTypeDialog extends Dialog {
    private OnClickCarTypeListener onClickListener;
    private GridView attr_gv;
    private LayoutInflater inflater;
    /**
     * Empty until showCarTypeData runs, so the adapter built in the constructor shows no cells. A
     * null list also counts as zero cells.
     */
    private List<CarTypeBean> carTypeBeans = new ArrayList<CarTypeBean>();

    public CarTypeDialog(Activity context, int theme) {
        super(context, theme);
        inflater = context.getLayoutInflater();
        setContentView(R.layout.dialog_car_type);
        init();
        initView();
        // attr_gv is only found in initView, so that call has to come first.
        attr_gv.setAdapter(new GridViewAdapter());
    }

    private void initView() {
        attr_gv = (GridView) findViewById(R.id.attr_gv);

    }

    public void showCarTypeData(List<CarTypeBean> carTypeBeans) {
        // The caller's list is kept by reference. A fresh adapter makes the grid re-query getCount
        // for the new data.
        this.carTypeBeans = carTypeBeans;
        attr_gv.setAdapter(new GridViewAdapter());
        show();
    }

    private void init() {
        WindowManager manager = getWindow().getWindowManager();
        @SuppressWarnings("deprecation")
        int width = manager.getDefaultDisplay().getWidth();

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.gravity = Gravity.CENTER;
        // The width is 80% of the display, for example 576 pixels on a 720-pixel display.
        wl.width = (int) (width * 0.8);
        window.setWindowAnimations(R.style.anim_my_dialog);
        setCancelable(true);// 可取消
        setCanceledOnTouchOutside(true);// 点击外部可dismiss
    }

    public void setOnClickCarTypeListener(OnClickCarTypeListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickCarTypeListener {
        public void onClick(CarTypeBean carTypeBean);
    }

    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carTypeBeans != null ? carTypeBeans.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_item_attr, null);
            TextView result = (TextView) view.findViewById(R.id.tv);
            final CarTypeBean bean = carTypeBeans.get(position);
            // Only the size string is shown. The other bean fields travel to the listener
            // unchanged.
            result.setText(bean.getSize());
            result.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes on every cell tap. The listener is called only if one has
                    // been registered.
                    dismiss();// 销毁弹出框
                    if (null != onClickListener) {
                        onClickListener.onClick(bean);
                    }
                }
            });
            return view;
        }
    }

}
