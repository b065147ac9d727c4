/*
 * Lists the phone contacts of one yard, received as the "beans" parcelable list extra, showing
 * each contact's number and name; tapping a row passes that number to DialogUtils.callPhone.
 * Nothing is fetched here: the list is read once in initView and the adapter reads the beans field
 * directly.
 */
package net.wr.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.wr.activity.base.BaseActivity;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;

public class YardCallActivity extends BaseActivity {
    private ListView lv;

    /**
     * Contacts rebuilt from the intent extra; YardActivity always supplies a list, possibly empty.
     */
    private List<YardCallBean> beans;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        Helper.setStatusBarColor(this, R.color.blue_bt);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yard_call);
        initTilte();
        initView();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv);
        // getParcelableArrayListExtra rebuilds each entry through YardCallBean.CREATOR; the list
        // must be set before the adapter asks for its count.
        beans = getIntent().getParcelableArrayListExtra("beans");
        lv.setAdapter(new MyAdapter(this));
    }

    private void initTilte() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("堆场电话");

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private Activity context;

        public MyAdapter(Activity context) {
            inflater = context.getLayoutInflater();
            this.context = context;
        }

        @Override
        public int getCount() {
            return beans.size();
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
            ViewHolder holder;
            // Inflates a row only when none is recycled and caches its three views in a tagged
            // ViewHolder for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_lv_call, null);
                holder.call_num = (TextView) convertView
                        .findViewById(R.id.call_num_tv);
                holder.item_ll = (LinearLayout) convertView
                        .findViewById(R.id.item_ll);
                holder.phone_name_tv = (TextView) convertView
                        .findViewById(R.id.phone_name_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final YardCallBean bean = beans.get(position);
            // Number and name are set only for a non-null bean.
            if (bean != null) {
                holder.call_num.setText(bean.getTel_number());
                holder.phone_name_tv.setText(bean.getPhone_name());
            }
            // The listener is set again on every bind so it refers to this row's bean, not to a
            // bean a recycled row showed before.
            holder.item_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.callPhone(context, bean.getTel_number());
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView call_num, phone_name_tv;
            LinearLayout item_ll;
        }
    }
}
