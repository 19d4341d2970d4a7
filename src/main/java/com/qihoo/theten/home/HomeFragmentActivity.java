/*
 * Hosts the home screen: a pager holding one HomeFragment, plus an update prompt, back-to-exit
 * handling and touch metrics. onCreate stores the tids of the cached home data in shared
 * preferences, builds the pager and schedules an update check five seconds later on the main
 * thread; onCheckFinished then shows the upgrade popup, whose buttons route back to onClick. Every
 * touch passes through dispatchTouchEvent, which queues swipe distance and press duration on the
 * EventBus, and onStop flushes that queue.
 */
package com.qihoo.theten.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.frameworks.Activity.ActivityStack;
import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.settings.UpdateChecker;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.task.SwipeDistanceEvent;
import com.qihoo.theten.task.TapDurationEvent;
import com.qihoo.theten.utils.NetworkUtils;
import com.qihoo.theten.widget.CustomViewPager;
import com.qihoo.theten.widget.MiniTenCirclesView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentActivity extends BasicActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        UpdateChecker.UpdateCallback {
    private static final String TAG = "HomeFragmentActivity";
    private static final int ACTIVE_COLOR = 0xFFC53335;
    private static final int INACTIVE_COLOR = 0xFF9FA1A5;
    /**
     * Counts back presses inside the two-second exit window; a delayed task posted in onKeyUp
     * resets it to 0.
     */
    int backPressCount = 0;
    /**
     * Set by the delayed task in onCreate and cleared once the user answers the upgrade popup.
     */
    UpdateChecker upgradeChecker;
    PopupWindow upgradePopup;
    private Handler handler;

    private HomePagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private HomeFragment homeFragment;
    private View rootView;
    private ImageView missTabIcon;
    private ImageView userTabIcon;
    private TextView missTabText;
    private TextView userTabText;
    private MiniTenCirclesView circlesView;
    /**
     * Pointer position and time are recorded on ACTION_DOWN and read back on ACTION_UP to derive
     * the gesture metrics.
     */
    private float downX;
    private float downY;
    private long downTime;

    private static float square(float f) {
        return f * f;
    }

    private static View showProgress() {
        return null;
    }

    private static void logMessage(String message) {
    }

    private static void trackEventWithValue(String key, String value) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept because onCheckFinished anchors the upgrade popup to it.
        this.rootView = getLayoutInflater().inflate(R.layout.activity_home, null);
        setContentView(this.rootView);
        this.viewPager = (CustomViewPager) findViewById(R.id.pager);
        List<Fragment> fragmentList = new ArrayList();
        this.homeFragment = new HomeFragment();

        HomeBean homeBean = TheTenApplication.getInstance().getHomeData();
        String localtids = "";
        // Without cached home data nothing is saved, so any stored value stays unchanged.
        if(homeBean!=null){
            for (int i = 0; i < homeBean.list.size(); i++) {
                // Every tid is followed by a comma, including the last, e.g. tids 3 and 7 give
                // "3,7,".
                localtids += homeBean.list.get(i).tid + ",";
            }

            //保存本地tids
            SharedPreferences sharedPreferences = getSharedPreferences("DeviceNameLookup",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("localtids", localtids);
            editor.commit();
            logMessage("save tids "+localtids);
        }

        fragmentList.add(this.homeFragment);
        this.pagerAdapter = new com.qihoo.theten.home.HomePagerAdapter(this.getSupportFragmentManager(), fragmentList);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setCurrentItem(0, false);
        // Bound to the main looper so the delayed update check and the back-press reset both run
        // on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        // The check starts after 5000 ms, and the checker reports back through onCheckFinished
        // with this activity as its callback.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeFragmentActivity.this.upgradeChecker = new UpdateChecker();
                HomeFragmentActivity.this.upgradeChecker.checkUpdate(HomeFragmentActivity.this);
            }
        }, 5000);

        if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.home_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Forwards to the pager's swipe switch; true allows swiping between pages.
     */
    public final void setPagingEnabled(boolean isResponse) {
        this.viewPager.setSwipeEnabled(isResponse);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Only page 0 changes the tab bar: its icon and text take the active colour, the user tab
        // takes the inactive colour and the circles view loses focus.
        switch (position) {
            case 0:
                this.missTabIcon.setImageResource(R.drawable.ico_navbar_miss_hover);
                this.missTabText.setTextColor(ACTIVE_COLOR);
                this.userTabIcon.setImageResource(R.drawable.ico_navbar_user);
                this.userTabText.setTextColor(INACTIVE_COLOR);
                this.circlesView.setFocused(false);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * Measures every touch before the views see it and always forwards it, so no event is
     * consumed. Only down and up are measured; moves and cancels are ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                // Straight-line distance in pixels is divided by display density to get dp, e.g.
                // dx 180 and dy 240 give 300 px, which is 150 at density 2.0.
                int distance = (int) Math.sqrt((double) (square(upX - this.downX) + square(upY - this.downY)));
                int dpi = (int) (distance / this.getResources().getDisplayMetrics().density);
                long duration = System.currentTimeMillis() - this.downTime;
                EventBus.getInstance().enqueue(new SwipeDistanceEvent(dpi));
                EventBus.getInstance().enqueue(new TapDurationEvent(duration));
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The fragment gets the first chance: if collapseSlide returns true for back, the key
        // counts as handled and the exit logic is skipped.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.homeFragment.collapseSlide()) {
            // Post-increment, reached only for the back key through short-circuiting: the first
            // press sees 0, shows a toast and arms a two-second reset; a second press within that
            // window sees 1 and exits.
            if (keyCode == KeyEvent.KEYCODE_BACK && this.backPressCount++ <= 0) {
                Toast.makeText(this, "\u518d\u6b21\u70b9\u51fb\uff0c\u9000\u51fa\u5e94\u7528", Toast.LENGTH_SHORT).show();
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeFragmentActivity.this.backPressCount = 0;
                    }
                }, 2000);
            } else if (keyCode == KeyEvent.KEYCODE_BACK && this.backPressCount != 0) {
                // Finishes this activity, then every activity on the stack, then asks the
                // application to exit.
                finish();
                ActivityStack.getInstance().finishAllExcept(new Class[0]);
                TheTenApplication.getInstance().exitApp();
            } else {
                // Keys other than back fall through to the default handling.
                handled = super.onKeyUp(keyCode, event);
            }
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // upgrade_yes opens the download page once; no and confirm only close the popup. Every
        // path clears the checker reference.
        switch (v.getId()) {
            case R.id.upgrade_yes:
                this.upgradePopup.dismiss();
                if (upgradeChecker != null) {
                    upgradeChecker.openDownloadPage(HomeFragmentActivity.this);
                    upgradeChecker = null;
                }
                break;
            case R.id.upgrade_no:
            case R.id.upgrade_confirm:
                this.upgradePopup.dismiss();
                upgradeChecker = null;
                break;
        }
    }

    /**
     * Mirrors onPageSelected for page 0; pages 1 and 2 leave the tab bar unchanged.
     */
    private void updateTabs(int position) {
        switch (position) {
            case 0:
                this.missTabIcon.setImageResource(R.drawable.ico_navbar_miss_hover);
                this.missTabText.setTextColor(ACTIVE_COLOR);
                this.userTabIcon.setImageResource(R.drawable.ico_navbar_user);
                this.userTabText.setTextColor(INACTIVE_COLOR);
                this.circlesView.setFocused(false);
                break;
            case 1:
                break;
            case 2:
                break;
        }//end switch

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public final void onCheckFinished(boolean update, boolean forceUpgrade, String desc) {
        // An available update gets a centred, focusable popup showing the description, and its yes
        // and no buttons route to onClick.
        if (update) {
            View layout = this.getLayoutInflater().inflate(R.layout.part_settings_upgrade_need, null);
            layout.findViewById(R.id.upgrade_yes).setOnClickListener(this);
            layout.findViewById(R.id.upgrade_no).setOnClickListener(this);
            ((TextView) layout.findViewById(R.id.desctxt)).setText(desc);
            this.upgradePopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.upgradePopup.setBackgroundDrawable(new ColorDrawable(0));
            this.upgradePopup.setOutsideTouchable(false);
            this.upgradePopup.setFocusable(true);
            this.upgradePopup.setTouchable(true);
            this.upgradePopup.update();
            this.upgradePopup.showAtLocation(this.rootView, Gravity.CENTER, 0, 0);
        } else {
            View layout = this.getLayoutInflater().inflate(R.layout.part_settings_upgrade_no_need, null);
            layout.findViewById(R.id.upgrade_confirm).setOnClickListener(this);
        }
    }

    @Override
    public void onStop() {
        // Flushes the EventBus queue that dispatchTouchEvent fills, each time the activity leaves
        // the screen.
        EventBus.getInstance().flush();
        super.onStop();
    }
}
