/*
 * Login screen. It checks that both fields are filled and posts certNumber and password to the
 * server's Login endpoint. On result "1" it stores the user's details in SP, writes the returned
 * base64 photo as the face template at Config.path + certNumber + ".jpg", and opens MainActivity.
 * Any other result shows the server's errorMsg. Network errors and cancels show a long toast
 * through the application context.
 */
package zz.cn.appimbkm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.FileOutputStream;

import zz.cn.appimbkm.utils.Config;
import zz.cn.appimbkm.utils.JSONParser;
import zz.cn.appimbkm.utils.SP;
import zz.cn.appimbkm.utils.TispToastFactory;

public class LoginActivity extends Activity {

    private EditText etCertNumber;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etCertNumber = findViewById(R.id.login_cert);
        etPassword = findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The cert number is trimmed but the password is sent exactly as typed, spaces included.
        final String certNumber = etCertNumber.getText().toString().trim();
        String password = etPassword.getText().toString();
        // No request is made unless both fields have text.
        if (TextUtils.isEmpty(certNumber) || TextUtils.isEmpty(password)) {
            TispToastFactory.showToast(this, "请输入证件号和密码");
            return;
        }
        RequestParams params = new RequestParams(Config.SERVER_IP + "/Login");
        params.addBodyParameter("certNumber", certNumber);
        params.addBodyParameter("password", password);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // certNumber comes from the form, not the reply, so the stored user name is the
                // trimmed text the user typed.
                loginSuccess(certNumber, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    // 保存用户信息，人脸模板保存为Config.path + 证件号 + ".jpg"
    private void loginSuccess(String certNumber, String value) {
        // Any exception in this block, including one caused by a null obj when the reply is not a
        // JSON object, only prints a stack trace and leaves the screen open.
        JSONObject obj = new JSONParser(value).getJSONObject();
        try {
            if ("1".equals(obj.getString("result"))) {
                // resultData is itself a JSON array string, and only its first element is read.
                JSONObject user = new JSONParser(obj.getString("resultData")).getJSONObjectArray()[0];
                SP sp = new SP(this);
                // SP applies each write in the background, but the values are visible at once to
                // later SP reads.
                sp.setUserName(certNumber);
                sp.setUserRealName(user.getString("realName"));
                sp.setUserSchool(user.getString("school"));
                sp.setTempStatus(user.getString("tempStatus"));
                // Overwrites any earlier template for this cert number; LivingActivity later saves
                // its photo beside it with an "l" prefix.
                FileOutputStream out = new FileOutputStream(Config.path + certNumber + ".jpg");
                out.write(Base64.decode(user.getString("photo"), Base64.DEFAULT));
                out.close();
                // MainActivity opens only after the template is written, so the later face check
                // can find the file.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                // The server's errorMsg is shown unchanged.
                TispToastFactory.showToast(this, obj.getString("errorMsg"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
