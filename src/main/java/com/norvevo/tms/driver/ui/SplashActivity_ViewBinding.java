/*
 * Binds SplashActivity's three view fields to views found by id in the source view and clears them
 * on unbind. findRequiredViewAsType fails when a view is missing or of another type, naming the
 * field in its message.
 */
package com.norvevo.tms.driver.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvevo.tms.driver.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mBtnStartHome = Utils.findRequiredViewAsType(source, R.id.btn_start_home, "field 'mBtnStartHome'", Button.class);
    target.mLytWeb = Utils.findRequiredViewAsType(source, R.id.lyt_web, "field 'mLytWeb'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mBtnStartHome = null;
    target.mLytWeb = null;
  }
}
