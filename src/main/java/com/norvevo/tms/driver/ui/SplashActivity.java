/*
 * Launch screen: it records the cold-start time and attaches the WebViewManager web view to
 * mLytWeb on the first resume. After a one-second delay it either goes on to MainActivity or shows
 * three swipeable guide pages with a dot indicator. The guide's start button, shown on the last
 * page, leads to the same path as the delayed check: proceedToMain and enterMainActivity, which
 * start the SDKs, detach the web view and finish this screen.
 */
package com.norvevo.tms.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.norvevo.tms.base.TmsBaseActivity;
import com.norvevo.tms.base.WebViewManager;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.SplashAdapter;
import com.norvevo.tms.driver.common.Stopwatch;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

/**
 *启动页
 */
public class SplashActivity extends TmsBaseActivity {
    /**
     * Filled by initDots with three dot images; selectDot reads its children by index 0 to 2.
     */
    private LinearLayout dotsLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.btn_start_home)
    Button mBtnStartHome;
    @BindView(R.id.lyt_web)
    FrameLayout mLytWeb;
    /**
     * Lets onResume attach the web view once; without it every later resume would add it to
     * mLytWeb again.
     */
    private boolean firstResume = true;
    /**
     * Runs the delayed steps of this screen; they are dropped when it is destroyed.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stopped before the layout is inflated, so inflation is not part of the cold-start time.
        recordColdStartTime();
        setContentView(R.layout.activity_splash_new);
        scheduleStartCheck();
    }
    @Override
    protected void initView() {
    }
    private void recordColdStartTime() {
        long time = Stopwatch.stop("cold_time");
        Log.e("splashActivity","冷启动时间"+time);
        // A negative reading, e.g. -5, is stored as 0.
        Stopwatch.totalElapsed = time > 0 ? time : 0;
        Stopwatch.start("hot_time");// 触发热启动
    }
    @Override
    protected  void onResume() {
        super.onResume();
        if (firstResume) {
            // Full-size params, so the web view fills mLytWeb.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            WebViewManager.getInstance(this.getApplicationContext())
                    .addJsBridge()
                    .addToParent(mLytWeb, lp)
                    .load();// 初始化webview
            firstResume = false;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token matches every pending callback, including the delayed start check and a
        // pending start-button show.
        handler.removeCallbacksAndMessages(null);
    }

    //定时检测
    private void scheduleStartCheck() {
        RelativeLayout startLayout = findViewById(R.id.lyt_start);
        // The Handler is created on the main thread with this activity, so run() may touch views.
        // After 1000 ms, a returning user goes straight on to the main screen. A first launch shows
        // the three guide pages instead.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (PrefsUtils.isLaunched(getApplicationContext())) {
                    proceedToMain();
                }else{
                    setupViewPager();
                    // The launch layout is hidden only once the guide is set up.
                    startLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, 1000);
    }
    private void setupViewPager() {
        // Tapping the button leaves the guide for the main screen; DotPageListener decides when it
        // is visible.
        mBtnStartHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                proceedToMain();
            }
        });
        // The dots must exist before the listener is added, since onPageSelected calls selectDot,
        // which reads them.
        initDots();
        SplashAdapter adapter = new SplashAdapter(this);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new DotPageListener(this));
    }
    private void enterMainActivity() {
        // SDK start waits until the splash is left, on both the returning-user path and the
        // guide-button path.
        initThirdPartySdks();
        // Detached before finish, so the web view is no longer held by this screen's layout.
        WebViewManager.getInstance(this.getApplicationContext())
                .removeFromParent(mLytWeb);// 从启动页移除
        startActivity(new Intent(this, MainActivity.class));
        // Finishing drops the splash from the back stack, so back from MainActivity does not
        // return here.
        this.finish();
    }

    private void initThirdPartySdks() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            // Only logs the flag it gets; nothing waits for either callback.
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(this, cb);
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

    }
    public void proceedToMain() {
        enterMainActivity();
    }

    /**
     * Showing waits 50 ms on handler and so is dropped if the screen is destroyed first. Any value
     * other than VISIBLE hides the button at once.
     */
    public void showStartButton(final int visibility) {
        if (visibility == View.VISIBLE) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    mBtnStartHome.setVisibility(View.VISIBLE);
                }
            }, 50);
        } else {
            mBtnStartHome.setVisibility(View.INVISIBLE);
        }
    }

    private void initDots() {
        dotsLayout = findViewById(R.id.dots);
        // Converts 5 dp to pixels with rounding: density 2.0 gives 10.5, cast to 10; density 2.75
        // gives 14.25, cast to 14.
        int padding = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < 3; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.ic_dot_normal);
            dot.setAdjustViewBounds(true);
            dot.setPadding(padding, 0, padding, 0);
            dotsLayout.addView(dot);
        }
        // The first page starts selected.
        selectDot(0);
    }

    private void selectDot(int position) {
        ImageView dot;
        // Only the first three children are read; a position outside 0 to 2 leaves every dot
        // normal.
        for (int i=0; i<3; i++) {
            dot = (ImageView)dotsLayout.getChildAt(i);
            if (i == position) {
                dot.setImageResource(R.drawable.ic_dot_selected);
            } else {
                dot.setImageResource(R.drawable.ic_dot_normal);
            }
        }
    }

    /**
     * Forwards page changes to the activity: each selection moves the selected dot, and position
     * 2, the third page, shows the start button while any other page hides it.
     */
    private static class DotPageListener implements ViewPager.OnPageChangeListener {
        private SplashActivity activity;

        public DotPageListener(SplashActivity activity) {
            this.activity = activity;
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        public void onPageScrollStateChanged(int position) {
        }
        public void onPageSelected(int position) {
            activity.selectDot(position);
            if (position == 2) {
                activity.showStartButton(View.VISIBLE);
            } else {
                activity.showStartButton(View.INVISIBLE);
            }
        }
    }
}
