/*
 * Resets a password in two server steps. First it requests an SMS code for a mobile number, then
 * it submits the number, the typed code and an MD5 hash of the new password. Requesting a code
 * starts a 60-second MyCount timer that disables the button. The number is remembered in
 * codeMobile only when the server answers code "0", and doreg refuses to submit unless that number
 * equals the one now entered. Every failure of the code request cancels the timer and restores the
 * button, and the screen closes once the reset succeeds.
 */
package com.galrirel.haoapp.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.MD5Util;
import com.galrirel.haoapp.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alnovik.util.NetUtil;
import net.alnovik.util.Util;
import net.alnovik.util.XLog;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPassWordFragment extends BaseActivity implements
        View.OnClickListener{
    private ImageButton image;
    private LinearLayout titlebar_linear_left;
    /**
     * Holds the number that last received a code successfully. It is null until then and is not
     * cleared when the phone field is edited.
     */
    private String codeMobile;
    private TextView check_num_edit;
    private Button check_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget);
        initView();
        //验证码输入框
        check_num_edit = (TextView) findViewById(R.id.check_num_edit);

        //确认 按钮 点击事件
        setViewClick(this, R.id.ok_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All input checks happen in doreg before anything is sent.
                doreg();
            }
        });

        //获取验证码 按钮 点击事件
        check_num = (Button) findViewById(R.id.request_check_num_button);
        setViewClick(this, R.id.request_check_num_button,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears any code typed earlier before a new one is requested.
                        check_num_edit.setText("");
                        //获取手机号
                        String mobile = getViewText(R.id.phone_edit);
                        // An empty number, a malformed number (see isMobileNO) or no network shows
                        // a toast and sends nothing. In these cases the timer is not started.
                        if (Util.empty(mobile)) {
                            App.getApp().showToast(getString(R.string.input_username));
                        } else if (isMobileNO(mobile) == false) {
                            App.getApp().showToast(getString(R.string.input_not_username));
                        } else {
                            //判断是否连接网络
                            if (!NetUtil.isConnected(App.getApp())) {
                                App.getApp().showToast(getString(R.string.not_net));
                                return;
                            }
                            //“获取验证码”按钮倒计时
                            final MyCount mc = new MyCount(60000, 1000);
                            mc.start();


                            RequestParams params = new RequestParams();
                            // sms_type "2" is a fixed value sent as is for this request.
                            params.addQueryStringParameter("sms_type", "2");
                            params.addQueryStringParameter("mobile", mobile);


                            String url = "https://app.neighborhood.example/home/user/mobilecode";
                            HttpUtils http = new HttpUtils();
                            http.configTimeout(5000);
                            http.configSoTimeout(5000);
                            http.send(HttpRequest.HttpMethod.POST, url, params,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onFailure(HttpException exception,
                                                              String msg) {
                                            // On a network failure the countdown stops and the
                                            // button is restored at once, so the user can ask
                                            // again.
                                            App.getApp().showToast(getString(R.string.tip_intent));
                                            mc.cancel();
                                            check_num.setText(getString(R.string.request_check_num));
                                            check_num.setBackgroundResource(R.drawable.button);
                                            check_num.setClickable(true);
                                        }

                                        @Override
                                        public void onSuccess(
                                                ResponseInfo<String> responseInfo) {
                                            App.getApp().disMissDialog();
                                            try {
                                                JSONObject json = new JSONObject(
                                                        responseInfo.result);
                                                String code = json.getString("code");
                                                // 消息
                                                String msg = json.getString("message");

                                                // The server's message is shown whether the request
                                                // succeeded or failed.
                                                App.getApp().showToast(msg);// 提示消息
                                                if ("0".equals(code)) {
                                                    // 验证码由服务器在重置密码时校验，这里只记下收码的手机号
                                                    codeMobile = mobile;
                                                } else {

                                                    // A non-zero code restores the button in the same
                                                    // way as onFailure, and codeMobile keeps its earlier
                                                    // value.
                                                    mc.cancel();
                                                    check_num.setText(getString(R.string.request_check_num));
                                                    check_num.setBackgroundResource(R.drawable.button);
                                                    check_num.setClickable(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // An unreadable reply is treated like a failure and
                                                // also frees the button.
                                                mc.cancel();
                                                check_num.setText(getString(R.string.request_check_num));
                                                check_num.setBackgroundResource(R.drawable.button);
                                                check_num.setClickable(true);
                                            }
                                        }
                                    });
                        }
                    }
                }
        );


    }

    //获取验证码CountDownTiemer
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the 60 seconds the text, background and clickability return to their
            // initial state.
            check_num.setText(getString(R.string.request_check_num));
            check_num.setBackgroundResource(R.drawable.button);
            check_num.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and gray and shows whole seconds left. For
            // example, 59400 ms divided by 1000 shows "(59)".
            check_num.setClickable(false);
            check_num.setBackgroundResource(R.drawable.gray);
            check_num.setText("60秒后可重新获取验证码(" + millisUntilFinished / 1000
                    + ")...");
        }
    }

    /**
     * Hides the title bar's right image, sends back clicks to onClick in this class, and sets the
     * title.
     */
    private void initView() {
        // 隐藏搜索按钮
        image = (ImageButton) findViewById(R.id.titlebar_right_image);
        image.setVisibility(View.GONE);

        titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
        titlebar_linear_left.setOnClickListener(this);

        // 设置标题
        TextView titlie = (TextView) findViewById(R.id.titlebar_mid_text);
        titlie.setText(getString(R.string.get_password_again));
    }

    /**
     * 重置密码
     */
    private void doreg() {
        // 手机号
        String mobile = getViewText(R.id.phone_edit);
        // 密码
        String pwd = getViewText(R.id.password_edit);
        //验证码
        String mobileCode = getViewText(R.id.check_num_edit);

        // Checks run in this order, and the first failure shows its toast and returns: empty
        // number, bad format, empty code, no code received, number changed since the code was
        // sent, empty password, password length.
        if (Util.empty(mobile)) {
            App.getApp().showToast(getString(R.string.input_username));
            return;
        }

        if (isMobileNO(mobile) == false) {
            App.getApp().showToast(getString(R.string.input_not_username));
            return;
        }

        if (Util.empty(mobileCode)) {
            App.getApp().showToast(getString(R.string.input_check_number));
            return;
        }

        // codeMobile is set only after a successful code request, so the reset cannot be submitted
        // before one.
        if (Util.empty(codeMobile)) {
            App.getApp().showToast(getString(R.string.not_check_number));
            return;
        }

        // For example, a code requested for one number followed by an edit of the phone field ends
        // here with check_num_error.
        if (codeMobile.equals(mobile) == false) {
            App.getApp().showToast(getString(R.string.check_num_error));
            return;
        }

        if (Util.empty(pwd)) {
            App.getApp().showToast(getString(R.string.input_password));
            return;
        }

        // Lengths 4 through 12 inclusive pass. A 3-character password fails here.
        if (pwd.length() < 4 || pwd.length() > 12) {        //密码长度限制为4到12位
            App.getApp().showToast(getString(R.string.password_length));
            return;
        }


        XLog.d("register: mobile=", mobile);
        // 密码字符串转md5
        String password = MD5Util.getMD5Str(pwd);


        // The progress dialog is dismissed in both callbacks below.
        App.getApp().showProgressDialog(getString(R.string.loading), this);
        RequestParams params = new RequestParams();
        // 用户名
        params.addQueryStringParameter("mobile", mobile);
        // 密码
        params.addBodyParameter("newpassword", password);
        //验证码
        params.addQueryStringParameter("mobilecode", mobileCode);


        String url = "https://app.neighborhood.example/home/user/forgetpassword";
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);
        http.configSoTimeout(5000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        App.getApp().disMissDialog();
                        App.getApp().showToast(getString(R.string.tip_intent));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        App.getApp().disMissDialog();
                        try {

                            JSONObject json = new JSONObject(responseInfo.result);
                            String code = json.getString("code");
                            String msg = json.getString("message");

                            // The server's message is always shown. Only code "0" closes the
                            // screen, and a JSONException leaves it open with the dialog already
                            // dismissed.
                            App.getApp().showToast(msg);

                            if ("0".equals(code)) {
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onClick(View view) {
        // Only the title bar's back area is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.titlebar_linear_left:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 判断手机号
     */
    public boolean isMobileNO(String mobiles) {
        // The pattern matches "1" followed by exactly ten digits, 11 digits in all. A 10-digit
        // number, or one starting with 2, does not match.
        Pattern p = Pattern.compile("^((1))\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

}
