/*
 * Picks what the WebView shows from the int extra "flag", which callers set to the view id of the
 * row that opened it. Each known id sets a title and loads a fixed server page, and any other
 * value renders HTML passed in the "content" extra. Only the platform agreement page shows an
 * agree button, which returns RESULT_OK to the caller.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.wr.activity.base.BaseActivity;
import net.wr.huoguitondriver.R;
import net.wr.utils.Helper;

/**
 * server加载webview
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webview_id;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.setStatusBarColor(this, R.color.blue_bt);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        webview_id = (WebView) findViewById(R.id.webview_id);
        // Applies to pages that do not declare their own charset.
        webview_id.getSettings().setDefaultTextEncodingName("UTF-8");

        // A missing flag reads as -1, which matches no id, so it falls through to the HTML content
        // branch.
        if (getIntent().getIntExtra("flag", -1) == R.id.turorial_ll) {
            tv_title.setText("使用教程");
            webview_id.loadUrl("https://api.freight.example/app/index.php?s=/Api/Info/getDriverAppInfo");
        } else if (getIntent().getIntExtra("flag", -1) == R.id.rule_ll) {
            tv_title.setText("司机守则");
            webview_id.loadUrl("https://api.freight.example/app/index.php?s=/Api/Info/getDriverRules");
        } else if (getIntent().getIntExtra("flag", -1) == R.id.fengchen_rule_ll) {
            tv_title.setText("司机分成规则");
            webview_id.loadUrl("https://api.freight.example/app/index.php?s=/Api/Info/getDriverSplilRule");
        } else if (getIntent().getIntExtra("flag", -1) == R.id.tvRule) {
            tv_title.setText("货运平台协议");
            // The agree button is made visible and wired only for this page, so operate_tv clicks
            // can happen only here.
            TextView operate_tv = (TextView) findViewById(R.id.operate_tv);
            operate_tv.setText("同意");
            operate_tv.setVisibility(View.VISIBLE);
            operate_tv.setOnClickListener(this);
            webview_id.loadUrl("https://api.freight.example/app/index.php?s=/Api/Info/getServiceStandards");
        } else {
            tv_title.setText("问题详情");
            String content = getIntent().getStringExtra("content");
            // The HTML comes only from the content extra; callers using a known flag need not
            // supply it.
            webview_id.loadData(content, "text/html;charset=UTF-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.operate_tv:
                // Hands back the launching intent so the caller's own extras return with
                // RESULT_OK; leaving through the back row sets no result.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            default:
                break;
        }
    }
}
