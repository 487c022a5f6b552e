/*
 * Validates phone and code input from a LoginView, sends verification-code and login requests
 * through the RepoService, and reports results back to the view. Each request wraps a
 * LoginCallback in a CallbackAdapter, so server replies reach onSuccess and failures reach onError
 * asynchronously. A successful login stores the returned driverId through AppStorage before
 * telling the view.
 */
package com.norvevo.tms.driver.login;

import com.norvevo.tms.base.utils.ValidationUtils;
import com.norvevo.tms.driver.common.AppStorage;
import com.norvevo.tms.repos.RepoConfig;
import com.norvevo.tms.repos.RepoService;
import com.norvevo.tms.repos.ResponseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面业务处理
 *
 */
public class LoginPresenter extends RequestCallbacks {

    private LoginView view;
    private RepoService repository = RepoConfig.getService();

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    /**
     * 获取验证码操作
     *
     * @param phone 手机号码
     */
    public void sendVerifyCode(String phone) {
        // Checks run in order and stop at the first failure, so an empty phone reports only the
        // first message.
        if (ValidationUtils.isEmpty(phone)) {
            view.showError("请输入手机号");
        } else if (!ValidationUtils.isPhoneNumber(phone)) {
            view.showError("请输入有效手机号");
        } else {
            view.showLoading("获取中...");
            // Type 1 makes the callback read the reply as a plain string.
            requestVerifyCode(phone, new LoginCallback(view, 1));
        }
    }

    /**
     * 获取验证码的请求与回调管理
     *
     * @param phone    验证手机号码
     * @param callback 登录处理回调
     */
    public void requestVerifyCode(String phone, final ResultCallback callback) {
        // Public so a caller can supply its own ResultCallback; the adapter hands the String body
        // to it.
        repository.getVerifyCode(phone).enqueue(new CallbackAdapter<String>(callback));
    }

    /**
     * 登录操作
     *
     * @param phone   手机号
     * @param verCode 验证码
     */
    public void login(String phone, String verCode) {
        if (ValidationUtils.isEmpty(phone)) {
            view.showError("请输入手机号");
        } else if (!ValidationUtils.isPhoneNumber(phone)) {
            view.showError("请输入有效手机号");
        } else if (ValidationUtils.isEmpty(verCode)) {
            view.showError("请输入短信验证码");
        } else if (!ValidationUtils.isDigitsOfLength(verCode, 4)) {
            view.showError("请输入有效验证码");
        } else {
            view.showLoading("登录中...");
            // A capacity of 2 fits the two form fields sent in the login request.
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("phone", phone);
            params.put("verifyCode", verCode);
            repository.login(params).enqueue(new CallbackAdapter<ResponseBean<Map<String, String>>>(new LoginCallback(view, 2)));
        }
    }

    /**
     * 登录操作处理回调类
     */
    private static class LoginCallback<T> implements ResultCallback<T> {

        private LoginView view;
        /**
         * 1为验证码获取回调， 2为登录回调
         */
        private int type;

        /**
         * type selects how onSuccess reads the result: 1 for the code request, 2 for login.
         */
        public LoginCallback(LoginView view, int type) {
            this.view = view;
            this.type = type;
        }

        @Override
        public void onSuccess(T result) {
            // A null view drops the reply entirely, including the hideLoading call.
            if (view == null) {
                return;
            }

            view.hideLoading();
            // A type other than 1 or 2 only hides the loading indicator.
            if (type == 2) {
                if (result == null) {
                    view.showError("登录失败!");
                } else {
                    ResponseBean<Map<String, String>> resp = (ResponseBean<Map<String, String>>) result;
                    // Code 1 marks a successful login; any other code shows the generic failure
                    // message.
                    if (resp.getCode() == 1) {
                        // Requires AppStorage.getInstance to have run earlier, since saveDriverId
                        // writes through the static preferences that the constructor sets.
                        AppStorage.saveDriverId(resp.getData().get("driverId"));
                        view.onLoginSuccess();
                    } else {
                        view.showError("登录失败!");
                    }
                }
            } else if (type == 1) {
                if (result == null) {
                    view.showError("获取验证码失败!");
                } else {
                    String resp = (String) result;
                    // Only the exact string success counts as sent; onCodeSent runs before the
                    // success message is shown through showError.
                    if ("success".equals(resp)) {
                        view.onCodeSent();
                        view.showError("获取验证码成功");
                    } else {
                        view.showError("登录异常");
                    }
                }
            }
        }

        @Override
        public void onError(String msg) {
            // Only shows the message; hideLoading is not called on this path.
            if (view != null) {
                view.showError(msg);
            }
        }
    }

    /**
     * 登录状态改变显示接口
     */
    public interface LoginView {

        void showError(String msg);

        void showLoading(String msg);

        void hideLoading();

        void onCodeSent();

        void onLoginSuccess();
    }
}
