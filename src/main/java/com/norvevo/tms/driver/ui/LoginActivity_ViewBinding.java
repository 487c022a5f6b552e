/*
 * Binds LoginActivity's view fields from a source view by resource id and sends taps on the
 * verify-code and login buttons to target.click. unbind clears every field it set, and can run
 * only once.
 */
package com.norvevo.tms.driver.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvevo.tms.driver.R;

/**
 * Provides unbinding from Butter Knife lib.
 */

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept so that unbind can clear them.
   */
  private View verifyCodeView;
  private View loginView;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.lytBack = Utils.findRequiredViewAsType(source, R.id.lyt_back, "field 'lytBack'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_simple_title, "field 'tvTitle'", TextView.class);
    target.edtVerifyCode = Utils.findRequiredViewAsType(source, R.id.edt_verify_code, "field 'edtVerifyCode'", EditText.class);

        view = Utils.findRequiredView(source, R.id.btn_verify_code, "field 'btnVerifyCode' and method 'click'");
        target.btnVerifyCode = Utils.castView(view, R.id.btn_verify_code, "field 'btnVerifyCode'", Button.class);
        verifyCodeView = view;
      // The debouncing listener drops taps that follow too closely, before click applies its own
      // isFastClick check.
      view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.click(p0);
      }
    });


        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'click'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
        loginView = view;
      // The login button shares click with the verify-code button. click tells them apart by view
      // id.
      view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.click(p0);
      }
    });

    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", EditText.class);

  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target was cleared to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lytBack = null;
    target.tvTitle = null;
    target.edtVerifyCode = null;
    target.btnVerifyCode = null;
    target.btnLogin = null;
    target.edtPhone = null;


      verifyCodeView = null;
      loginView = null;

  }
}
