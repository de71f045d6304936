/*
 * Login screen. onClick checks that both fields are filled, then login posts them through
 * HttpClient.send with a String callback and parses the raw JSON by hand. check shows a loading
 * dialog only when a network is available, and both result callbacks dismiss it. A status of 200
 * stores data.token under login_token, routes to the main screen and finishes this activity. Any
 * other status shows the server's msg.
 */
package com.obveren.ldy.module.authentication;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.ui.LoadingDialog;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.library.router.Router;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号与密码提交到服务端，成功后保存 token 并进入主界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    /**
     * Holds the dialog created in check so that onSuccess and onFailure, which run later, can
     * dismiss it.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void initExtras(Bundle savedInstanceState) {
        // The layout is set here because initView's findViewById calls return null until it is
        // inflated.
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
    }

    @Override
    protected void initListener() {
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // The phone is trimmed but the password is not, so spaces around a password are sent as
        // typed.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Checks run in order, so an empty phone is reported alone even when the password is also
        // empty.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, "请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(context, "请输入密码");
        } else {
            login(phone, password);
        }
    }

    private void login(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        // String as type argument means the callback receives the raw body rather than a
        // Gson-parsed object.
        HttpClient.send(ApiUrls.loginUrl, params, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context context) {
                // The outer activity's context is used because the callback's own context
                // parameter shadows the inherited field.
                boolean isConnected = NetworkUtils.isNetworkAvailable(LoginActivity.this.context);
                if (isConnected) {
                    // A new dialog is made for each attempt and kept in the field for the result
                    // callbacks.
                    progressDialog = new LoadingDialog(LoginActivity.this.context, "登录中");
                    progressDialog.show();
                } else {
                    ToastUtils.showToast(LoginActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                // Returning false drops the request with no other callback, which is why the
                // dialog is only shown on the true path.
                return isConnected;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(LoginActivity.this.context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    // A missing status, data or token key throws here and lands in the catch,
                    // which shows the generic busy message.
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt("status");
                    if (200 == status) {
                        // The token is stored before routing so that the main screen can already
                        // read login_token.
                        SharedPrefUtils.getInstance().putString("login_token",
                                jsonObj.getJSONObject("data").getString("token"));
                        Router.build("activity://main").start();
                        // Finishing after starting main removes login from the back stack, so Back
                        // from main does not return here.
                        finish();
                    } else {
                        ToastUtils.showToast(LoginActivity.this.context, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(LoginActivity.this.context, "服务器繁忙，请稍后再试");
                }
            }
        }, context);
    }
}
