/*
 * Drives the settings screen: each row is wired to onClick, which dispatches by view id to cache
 * clearing, push toggling, update checks, sharing, and the agreement and about screens. Background
 * work runs in CacheSizeTask and ClearCacheTask. These read and write this activity's
 * package-private fields: cacheSizeText for the size label, contentView as the popup anchor,
 * handler for delayed UI work, and cacheTask as a single-run guard. Update checks go through
 * UpdateChecker, whose result arrives in onCheckFinished and opens upgradePopup. The popup's
 * buttons route back into onClick, which dismisses the popup and drops the checker.
 */
package com.qihoo.theten.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.utils.ObjectStore;
import com.qihoo.theten.utils.PushSettings;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class SettingsActivity extends BasicActivity implements View.OnClickListener, UpdateChecker.UpdateCallback {
    /**
     * Size label, written by CacheSizeTask after measuring and set to 0B by ClearCacheTask.
     */
    TextView cacheSizeText;
    /**
     * Set by onCheckFinished; the upgrade buttons in onClick dismiss it, so those clicks rely on a
     * check having already shown it.
     */
    PopupWindow upgradePopup;
    /**
     * The inflated root, kept so ClearCacheTask and onCheckFinished can anchor their popups to it.
     */
    View contentView;
    /**
     * Non-null while a ClearCacheTask is running or its popup is still closing; the cleancache
     * click does nothing until ClearCacheTask resets it.
     */
    AsyncTask<Void, Void, Void> cacheTask = null;
    /**
     * Bound to the main looper, so the delayed popup dismissal posted by ClearCacheTask runs on
     * the UI thread.
     */
    Handler handler;
    /**
     * Created on the first version check and set back to null when the upgrade popup closes, so
     * the next check after that uses a new instance.
     */
    private UpdateChecker updateChecker;
    private TextView pushStatusText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // The layout is inflated here rather than passed by resource id, so the root view can be
        // kept in contentView.
        contentView = getLayoutInflater().inflate(R.layout.activity_setting, null);
        setContentView(contentView);
        findViewById(R.id.setting_close).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.cleancache).setOnClickListener(this);
        findViewById(R.id.checkversion).setOnClickListener(this);
        findViewById(R.id.shareapp).setOnClickListener(this);
        findViewById(R.id.agreements).setOnClickListener(this);
        findViewById(R.id.aboutus).setOnClickListener(this);
        findViewById(R.id.rl_open_push).setOnClickListener(this);
        cacheSizeText = (TextView) findViewById(R.id.cache_size);
        // The push row starts from the stored state: on shows setting_notification_on with
        // open_push, and off shows the off drawable with close_push.
        boolean isOpen = PushSettings.isPushOpen();
        pushStatusText = (TextView) findViewById(R.id.tv_open_push);
        if (isOpen) {
            pushStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_notification_on, 0);
            pushStatusText.setText(getString(R.string.open_push));
        } else {
            pushStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_notification_off, 0);
            pushStatusText.setText(getString(R.string.close_push));
        }
        // Because cacheTask is still null at this point, measuring the cache starts each time the
        // screen is created.
        if (cacheTask == null) {
            new CacheSizeTask(this).execute(new Void[] {
                null
            });
        }
    }

    private void showPushStatus() {
        boolean isOpen = PushSettings.isPushOpen();

        pushStatusText = (TextView) findViewById(R.id.tv_open_push);
        if (isOpen) {
            pushStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_notification_on, 0);
            pushStatusText.setText(getString(R.string.open_push));
        } else {
            pushStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_notification_off, 0);
            pushStatusText.setText(getString(R.string.close_push));
        }
    }

    private void togglePush() {
        boolean isOpen = PushSettings.isPushOpen();
        if (pushStatusText != null) {
            if (isOpen) {
                pushStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.setting_notification_off, 0);
                pushStatusText.setText(getString(R.string.close_push));
            } else {
                pushStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.setting_notification_on, 0);
                pushStatusText.setText(getString(R.string.open_push));
            }
            SharedPreferences sharedPreferences = null;
            boolean openPush = !isOpen;
            // 设置打开关闭状态
            if (Build.VERSION.SDK_INT < 11) {
                sharedPreferences = TheTenApplication.getInstance().getApplicationContext()
                        .getSharedPreferences("push_settings", Context.MODE_WORLD_WRITEABLE);
            } else {
                sharedPreferences = TheTenApplication.getInstance().getApplicationContext()
                        .getSharedPreferences("push_settings", Context.MODE_PRIVATE | 4 // Context.MODE_MULTI_PROCESS
                        );
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("key_openPush", openPush);
            editor.commit();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
        // Applies anim_hold to the incoming screen and zoom_exit to this one for the transition
        // that is pausing it.
        overridePendingTransition(R.anim.anim_hold, R.anim.zoom_exit);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void startCacheSizeTask() {
        if (cacheTask == null) {
            new CacheSizeTask(this).execute(new Void[] {
                null
            });
        }
    }

    @Override
    public void onClick(final View view) {
        // Every row and every button of the upgrade popup shares this listener, so the view id
        // alone decides the action.
        switch (view.getId()) {
            case R.id.setting_close:
                finish();
                break;
            case R.id.feedback:
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                break;
            case R.id.cleancache:
                // A clear starts only when no ClearCacheTask is pending; the task is stored before
                // execute, so a second tap during its run finds cacheTask non-null.
                if (cacheTask == null) {
                    cacheTask = new ClearCacheTask(this);
                    cacheTask.execute(new Void[] {
                        null
                    });
                }
                break;
            case R.id.rl_open_push:
                // The label is flipped from the state read at tap time, and the negation is saved.
                // If push was open, the row shows the off drawable with close_push, and false is
                // written to key_openPush in push_settings.
                boolean isOpen = PushSettings.isPushOpen();
                if (pushStatusText != null) {
                    if (isOpen) {
                        pushStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.setting_notification_off, 0);
                        pushStatusText.setText(getString(R.string.close_push));
                    } else {
                        pushStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.setting_notification_on, 0);
                        pushStatusText.setText(getString(R.string.open_push));
                    }
                    SharedPreferences sharedPreferences = null;
                    boolean openPush = !isOpen;
                    // 设置打开关闭状态
                    if (Build.VERSION.SDK_INT < 11) {
                        sharedPreferences = TheTenApplication
                                .getInstance()
                                .getApplicationContext()
                                .getSharedPreferences("push_settings",
                                        Context.MODE_WORLD_WRITEABLE);
                    } else {
                        // From API 11 the multi-process flag is added, which makes
                        // getSharedPreferences in another process recheck the file on disk and
                        // pick up this change.
                        sharedPreferences = TheTenApplication
                                .getInstance()
                                .getApplicationContext()
                                .getSharedPreferences(
                                        "push_settings",
                                        Context.MODE_PRIVATE | 4 // Context.MODE_MULTI_PROCESS
                                        );
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("key_openPush", openPush);
                    // commit writes synchronously on the UI thread and returns only once the write
                    // has finished.
                    editor.commit();
                }
                break;
            case R.id.checkversion:
                // The checker is kept while its result popup is open; this activity is passed as
                // the UpdateCallback, so the result can come back through onCheckFinished.
                if (updateChecker == null) {
                    updateChecker = new UpdateChecker();
                }
                updateChecker.checkUpdate(this);
                break;
            case R.id.shareapp:
                // The share parameters go through ObjectStore under ShareActivity.PARAMS_KEY
                // instead of Intent extras; ShareActivity reads them in onCreate, so they must be
                // stored before startActivity.
                final Intent shareIntent = new Intent(this, ShareActivity.class);
                final ShareActivity.ShareParams params = new ShareActivity.ShareParams();
                // Weibo gets a single text with the app link appended, while WeChat gets the
                // title, description and link as separate fields.
                params.weiboContent = getString(R.string.share_weibo_app_content) + getString(R.string.share_uri);
                params.weixinTitle = getString(R.string.share_weichat_app_title);
                params.weixinContent = getString(R.string.share_weichat_app_content);
                params.weixinUrl = getString(R.string.share_uri);
                params.bitmap = ShareActivity.getDefaultShareImage();
                ObjectStore.putValue(ShareActivity.PARAMS_KEY, params);
                startActivity(shareIntent);
                break;
            case R.id.agreements:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.aboutus:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.upgrade_no:
            case R.id.upgrade_confirm:
                // Both closing buttons dismiss the popup and drop the checker, so the next version
                // check starts with a new UpdateChecker.
                upgradePopup.dismiss();
                updateChecker = null;
                break;
            case R.id.upgrade_yes:
                upgradePopup.dismiss();
                // The download page opens only while a checker is held, and the checker is dropped
                // afterwards, as with the other two buttons.
                if (updateChecker != null) {
                    updateChecker.openDownloadPage(this);
                    updateChecker = null;
                }
                break;
            default:
                break;
        }
    }

    private void shareApp() {
        final Intent shareIntent = new Intent(this, ShareActivity.class);
        final ShareActivity.ShareParams params = new ShareActivity.ShareParams();
        params.weiboContent = getString(R.string.share_weibo_app_content) + getString(R.string.share_uri);
        params.weixinTitle = getString(R.string.share_weichat_app_title);
        params.weixinContent = getString(R.string.share_weichat_app_content);
        params.weixinUrl = getString(R.string.share_uri);
        params.bitmap = ShareActivity.getDefaultShareImage();
        ObjectStore.putValue(ShareActivity.PARAMS_KEY, params);
        startActivity(shareIntent);
    }

    private void startClearCache() {
        if (cacheTask == null) {
            cacheTask = new ClearCacheTask(this);
            cacheTask.execute(new Void[] {
                null
            });
        }
    }

    private void checkForUpdate() {
        if (updateChecker == null) {
            updateChecker = new UpdateChecker();
        }
        updateChecker.checkUpdate(this);
    }

    /**
     * Builds the result popup. With an update, it shows desc and wires upgrade_yes and upgrade_no;
     * without one, it wires only upgrade_confirm. All of these buttons go to this activity's
     * onClick.
     */
    @Override
    public final void onCheckFinished(final boolean hasUpdate, final boolean forceUpdate, final String desc) {
        View v = null;
        if (hasUpdate) {
            v = getLayoutInflater().inflate(R.layout.part_settings_upgrade_need, null);
            v.findViewById(R.id.upgrade_yes).setOnClickListener(this);
            v.findViewById(R.id.upgrade_no).setOnClickListener(this);
            ((TextView) v.findViewById(R.id.desctxt)).setText(desc);
        } else {
            v = getLayoutInflater().inflate(R.layout.part_settings_upgrade_no_need, null);
            v.findViewById(R.id.upgrade_confirm).setOnClickListener(this);
        }
        // The popup wraps its content and takes focus, outside touches are not delivered to it,
        // and it is centered over contentView with no offset.
        upgradePopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        upgradePopup.setOutsideTouchable(false);
        upgradePopup.setFocusable(true);
        upgradePopup.setTouchable(true);
        upgradePopup.update();
        upgradePopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
}
