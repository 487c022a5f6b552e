/*
 * Login screen for a phone number and an SMS-style verify code. LoginPresenter does the work.
 * Button taps go through click. The presenter then calls back into onCodeSent, onLoginSuccess,
 * showLoading, showError and hideLoading. The verify-code button stays disabled from the send
 * request until a 60-second countdown ends, or until showError re-enables it while no countdown is
 * running. The view fields are filled in by LoginActivity_ViewBinding.
 */
package com.norvevo.tms.driver.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvevo.tms.base.TmsBaseActivity;
import com.norvevo.tms.base.utils.AppUtils;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.login.LoginPresenter;

public class LoginActivity extends TmsBaseActivity<LoginPresenter> implements LoginPresenter.LoginView {

    @BindView(R.id.edt_phone)
    EditText edtPhone;
    @BindView(R.id.btn_verify_code)
    Button btnVerifyCode;
    @BindView(R.id.edt_verify_code)
    EditText edtVerifyCode;
    @BindView(R.id.lyt_back)
    LinearLayout lytBack;
    @BindView(R.id.tv_simple_title)
    TextView tvTitle;
    @BindView(R.id.btn_login)
    Button btnLogin;

    private ProgressDialog progressDialog;

    /**
     * Null means no countdown is running. showError uses this to decide whether the verify-code
     * button can be re-enabled.
     */
    private CountDownTimer countDownTimer = null;

    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

    }

    @Override
    protected void initView() {
        this.loginPresenter = new LoginPresenter(this);
    }

    @OnClick({R.id.btn_verify_code, R.id.btn_login})
    protected void click(View view) {
        // A tap that isFastClick() reports as too quick is dropped before the network check.
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_verify_code:
                if (!checkNetwork(this)) return;
                // The button is disabled before the request is sent, so a second send cannot
                // start. onCodeSent's countdown or showError turns it back on.
                this.btnVerifyCode.setEnabled(false);
                this.btnVerifyCode.setClickable(false);
                loginPresenter.sendVerifyCode(edtPhone.getText().toString());
                break;

            case R.id.btn_login:
                login();
                break;
        }
    }

    @Override
    public void onCodeSent() {
        hideLoading();
        // 1000 * 60 = 60000 ms in 1000 ms ticks. A tick with 59000 ms left shows "59s".
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnVerifyCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btnVerifyCode.setText(getString(R.string.str_get_verify_code));
                btnVerifyCode.setEnabled(true);
                btnVerifyCode.setClickable(true);
                // Cleared here so a later showError can re-enable the button.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the timer does not keep updating the button after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onLoginSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        // The login screen is finished, so pressing back from MainActivity does not return to it.
        finish();
    }

    public boolean checkNetwork(Context context) {
        boolean isNetOK = AppUtils.isNetworkConnected(context);
        if (!isNetOK) {
            // On failure, showError also re-enables the verify-code button if no countdown is
            // running.
            showError(getString(R.string.str_net_change_msg));
        }
        return isNetOK;
    }

    /**
     * Logs in with the entered phone number and verify code if the network is available.
     */
    public void login() {
        if (!checkNetwork(this)) return;
        loginPresenter.login(edtPhone.getText().toString(), edtVerifyCode.getText().toString());
    }

    @Override
    public void showLoading(String message) {
        // The dialog is created lazily with the first message. While it exists, later messages are
        // ignored.
        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(this, message);
        }
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    @Override
    public void showError(String message) {
        // The button is re-enabled only when no countdown is running, so a failure during the 60
        // seconds does not cut the countdown short.
        if (countDownTimer == null) {
            this.btnVerifyCode.setEnabled(true);
            this.btnVerifyCode.setClickable(true);
        }
        hideLoading();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Set to null so the next showLoading builds a new dialog with its new message.
            progressDialog = null;

        }
    }
}
