/*
 * Assigns each of MainActivity's bound view fields from the view with the matching id under a
 * given root, and sets them back to null on unbind. One binding instance serves one activity and
 * can be unbound only once.
 */
package com.norvevo.tms.driver.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvevo.tms.driver.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Each lookup is required: findRequiredViewAsType throws, naming the quoted field, when the id
   * is missing or the view has another type.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mRoot = Utils.findRequiredViewAsType(source, R.id.frm_lyt, "field 'mRoot'", FrameLayout.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.lyt, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'mLoadingView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.tv_logs, "field 'textView'", TextView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvMsg'", TextView.class);
    target.tvMap = Utils.findRequiredViewAsType(source, R.id.tv_map, "field 'tvMap'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.tv_url, "field 'mEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind call throw, and setting each field to null means
    // the activity no longer holds its views.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mRelativeLayout = null;
    target.mLoadingView = null;
    target.textView = null;
    target.tvMsg = null;
    target.tvMap = null;
    target.mEditText = null;
  }
}
