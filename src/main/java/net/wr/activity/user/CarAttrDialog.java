/*
 * Shows a titled grid dialog of car attribute sizes and hands the tapped CarAttrBean to a
 * listener. The constructor inflates the layout, sizes the window and finds the views, but sets no
 * adapter. showAttrData sets the title, builds a fresh adapter over the given list and shows the
 * dialog. The adapter pads an odd-length list with a trailing null so the grid has an even cell
 * count. A null cell renders blank with no click handler.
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

import java.util.List;

import net.wr.huoguitondriver.R;

/**
 * 
 * CarAttrDialog
 * 车的属性
 *
 */
public class CarAttrDialog extends Dialog {
    private OnClickAttrListener onClickListener;
    private GridView attr_gv;
    private TextView title_tv;

    private LayoutInflater inflater;

    public CarAttrDialog(Activity context, int theme) {
        super(context, theme);
        inflater = context.getLayoutInflater();
        setContentView(R.layout.dialog_car_attr);
        init();
        initView();
    }

    private void initView() {
        attr_gv = (GridView) findViewById(R.id.attr_gv);
        title_tv = (TextView) findViewById(R.id.title_tv);
    }

    /**
     * Title and data are supplied on every call. The list passed in may be changed in place by the
     * adapter constructor before it is displayed.
     */
    public void showAttrData(List<CarAttrBean> beans, String title) {
        title_tv.setText(title);
        attr_gv.setAdapter(new GridViewAdapter(beans));
        show();
    }

    private void init() {
        WindowManager manager = getWindow().getWindowManager();
        @SuppressWarnings("deprecation")
        int width = manager.getDefaultDisplay().getWidth();

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.gravity = Gravity.CENTER;
        // The dialog is 80% of the display width and centered, the same sizing as the other picker
        // dialogs.
        wl.width = (int) (width * 0.8);
        window.setWindowAnimations(R.style.anim_my_dialog);
        setCancelable(true);// 可取消
        setCanceledOnTouchOutside(true);// 点击外部可dismiss
    }

    public void setOnClickAttrListener(OnClickAttrListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private class GridViewAdapter extends BaseAdapter {
        private List<CarAttrBean> beans;

        public GridViewAdapter(List<CarAttrBean> beans) {
            // 补齐为偶数个格子
            if (null != beans && beans.size() % 2 != 0) {
                // This pads the caller's own list. Five beans become six, with a null as the last
                // item. An even-length list or a null list is left as it is, and passing the same
                // list again adds no second null because its size is now even.
                beans.add(null);
            }
            this.beans = beans;
        }

        @Override
        public int getCount() {
            return beans != null ? beans.size() : 0;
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
            final CarAttrBean bean = beans.get(position);
            // Padding cells keep the inflated layout's default text and get no listener, so
            // tapping them does nothing and the dialog stays open.
            if (bean != null) {
                // The label is the size string followed by the metre unit, so a size of 4.2 shows
                // as 4.2米.
                result.setText(bean.getSize() + "米");
                result.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();// 销毁弹出框
                        if (null != onClickListener) {
                            onClickListener.onClick(bean);
                        }
                    }
                });
            }
            return view;
        }
    }

    public interface OnClickAttrListener {
        public void onClick(CarAttrBean attr);
    }
}
