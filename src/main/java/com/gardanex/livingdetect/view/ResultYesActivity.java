/*
 * Result screen for a face spot check. It reads the Attendance, address, similarity value and two
 * image paths from the launching Intent and fills the result layout. It then posts the result to
 * the server's SaveNoticeResult endpoint straight away. A reply whose result is "1" sets
 * ImbApplication.isRefresh so the notice list reloads. Subclasses change only getResultText, and
 * because the save runs in every onCreate, a recreated screen posts again.
 */
package com.gardanex.livingdetect.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.utils.StringUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zz.cn.appimbkm.R;
import zz.cn.appimbkm.application.ImbApplication;
import zz.cn.appimbkm.entity.Attendance;
import zz.cn.appimbkm.utils.Config;
import zz.cn.appimbkm.utils.JSONParser;

public class ResultYesActivity extends Activity {

    /**
     * Protected so that ResultNoActivity can read errorMsg; it is set in onCreate before
     * getResultText and saveResult use it.
     */
    protected Attendance attendance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // The "attendance" extra must be present, because both getResultText overrides and
        // saveResult call methods on it.
        attendance = (Attendance) getIntent().getSerializableExtra("attendance");
        String address = getIntent().getStringExtra("address");
        String frvalue = getIntent().getStringExtra("frvalue");
        ((TextView) findViewById(R.id.result_state)).setText(getResultText());
        ((TextView) findViewById(R.id.result_value)).setText("相似度：" + frvalue + "%");
        ((TextView) findViewById(R.id.result_address)).setText(address);
        ((ImageView) findViewById(R.id.result_net)).setImageBitmap(
                StringUtil.getSmallBitmap(getIntent().getStringExtra("namenet")));
        ((ImageView) findViewById(R.id.result_local)).setImageBitmap(
                StringUtil.getSmallBitmap(getIntent().getStringExtra("namelocal")));
        // The button only closes the screen; the save already started and does not wait for it.
        findViewById(R.id.result_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called after the views are filled; its outcome shows only as an error toast or through
        // ImbApplication.isRefresh.
        saveResult(address, frvalue);
    }

    /**
     * Subclass hook; ResultNoActivity appends the notice's errorMsg.
     */
    protected String getResultText() {
        return "抽检通过";
    }

    /**
     * Posts the notice fields from the Attendance plus the address and similarity as form body
     * parameters.
     */
    private void saveResult(String address, String frvalue) {
        RequestParams params = new RequestParams(Config.SERVER_IP + "/SaveNoticeResult");
        params.addBodyParameter("certNumber", attendance.getCertNumber());
        params.addBodyParameter("noticeId", attendance.getNoticeId());
        params.addBodyParameter("noticeResult", attendance.getNoticeResult());
        params.addBodyParameter("operationType", attendance.getOperationType());
        params.addBodyParameter("errorMsg", attendance.getErrorMsg());
        params.addBodyParameter("address", address);
        params.addBodyParameter("frvalue", frvalue);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // getJSONObject returns null for text that is not a JSON object, hence the null
                // check.
                JSONObject obj = new JSONParser(result).getJSONObject();
                // 保存成功后，回到抽检通知列表时重新加载
                if (obj != null && "1".equals(obj.optString("result"))) {
                    ImbApplication.isRefresh = true;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app(), which outlives this activity, so the
                // toast can still show after the screen is closed.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
