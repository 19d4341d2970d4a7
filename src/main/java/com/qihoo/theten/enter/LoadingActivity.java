/*
 * Loading screen that decides, from the stored time of its last visit, whether to play the tag
 * wave animation, then checks for an app update before fetching content. One second after
 * creation, it runs the update check if the network is up; otherwise it tries cached data through
 * LoadingDataTask. When an update is found, a popup appears and either of its buttons ends the
 * screen. With no update, it requests tags on a first load of the day and home data on later
 * loads. On a first load, home opens only after tryFinish has been called twice, and the wave
 * ending is one of those calls.
 */
package com.qihoo.theten.enter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.home.HomeBean;
import com.qihoo.theten.home.HomeFragmentActivity;
import com.qihoo.theten.prefs.Prefs;
import com.qihoo.theten.settings.UpdateChecker;
import com.qihoo.theten.utils.MiscUtils;
import com.qihoo.theten.utils.NetworkUtils;
import com.qihoo.theten.widget.TagWaveView;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.client.HttpRequest;

public class LoadingActivity extends BasicActivity implements View.OnClickListener, UpdateChecker.UpdateCallback,
        TagWaveView.OnFinishListener {
	TagWaveView tagWaveView;
	UpdateChecker upgradeChecker;
	HttpUtils httpUtils;
	HomeBean homeData;
    /**
     * Built when the class initializes, so it uses the value of commonParams at that moment.
     */
    private static final String homeUrl = "http://plus.newsapp.example/api/home?" + TheTenApplication.commonParams;
	/**
	 * Same strings LoadingDataTask reads from JsonCache as literals, so the two must stay equal.
	 */
	private static final String mainDataKey = "Loading_main_data";
	private static final String surpriseKey = "Loading_surprise";
	private PopupWindow upgradePopup;
	private Handler mainHandler;

    private View rootView;

    /**
     * Preference key holding the wall-clock time of the previous visit to this screen.
     */
    private static final String lastLoadKey = "com.qihoo.theten.enter.LoadingActivity.KEY_LAST_LOAD";

    /**
     * 当天首次加载时为 true
     */
    private boolean needsRefresh = true;

    /**
     * Reads the previous visit time, then commits the current time before comparing. If
     * MiscUtils.getTodayStartMillis() returns T, a previous visit at T-1 gives true and one at T
     * gives false. A missing value reads as 0.
     */
    private static boolean isFirstLoadToday() {
        SharedPreferences pre = Prefs.getPreferences();
        long last =  pre.getLong(lastLoadKey, 0);
        pre.edit().putLong(lastLoadKey, System.currentTimeMillis()).commit();
        return last < MiscUtils.getTodayStartMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also records this visit, so recreating the activity later that day takes the text-only
        // branch.
        needsRefresh = isFirstLoadToday();
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_loading, null);
        setContentView(rootView);

        tagWaveView = (TagWaveView) findViewById(R.id.tagView);
        if (needsRefresh) {
            tagWaveView.setVisibility(View.VISIBLE);
            tagWaveView.setOnFinishListener(this);
            tagWaveView.start();
        } else {
            tagWaveView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text)).setText("正在加载...");
        }

        httpUtils = TheTenApplication.getInstance().getHttpUtils();
        mainHandler = new Handler(Looper.getMainLooper());
        // Starts the update check one second later on the main thread; the runnable keeps a
        // reference to this activity until then.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpgradeCheck();
            }
        }, 1000);
    }

    /**
     * Only hasUpdate decides the branch. With an update, it shows a centered popup with the
     * details and waits for onClick. Without one, it continues loading: tags on a first load of
     * the day, home data otherwise.
     */
    @Override
	public final void onCheckFinished(boolean needUpdate, boolean hasUpdate, String details) {
        if (hasUpdate) {
            View popupView = getLayoutInflater().inflate(R.layout.part_settings_upgrade_need,
                    null);
            popupView.findViewById(R.id.upgrade_yes).setOnClickListener(this);
            popupView.findViewById(R.id.upgrade_no).setOnClickListener(this);
            TextView title = (TextView) popupView.findViewById(R.id.title);
            title.setText(getString(R.string.loading_new_version));
            TextView desctxt = (TextView) popupView.findViewById(R.id.desctxt);
            desctxt.setText(details);
            upgradePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            upgradePopup.setOutsideTouchable(false);
            upgradePopup.setFocusable(true);
            upgradePopup.setTouchable(true);
            upgradePopup.update();
            upgradePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else {
            if (needsRefresh) {
                requestTags();
            }
            else {
                requestHomeData();
            }
        }
    }


    @Override
    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.upgrade_yes: {
				if (upgradeChecker != null) {
					upgradeChecker.openDownloadPage(this);
                    upgradeChecker = null;
                }
                break;
            }
			default:
				break;
		}
        // upgradePopup is set by then, because these buttons are reachable only once
        // onCheckFinished has shown the popup.
        upgradePopup.dismiss();
        finish();
    }

    private void startUpgradeCheck() {
        // When offline, skips both the update check and the network fetch and falls back to cached
        // data.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            upgradeChecker = new UpdateChecker();
            upgradeChecker.checkUpdate(this);
        } else {
            new LoadingDataTask(this).execute();
        }
    }

	private void startUpgradeCheckDirect() {
		upgradeChecker = new UpdateChecker();
		upgradeChecker.checkUpdate(this);
	}

	/**
	 * 请求主要内容
	 */
	final void requestHomeData() {
		// The HTTP helper is fetched again from the application on each call. HomeCallback
		// receives the reply with this activity bound to it.
		httpUtils = TheTenApplication.getInstance().getHttpUtils();
		String logMessage = "request home data with url ___" + homeUrl;
		httpUtils.send(HttpRequest.HttpMethod.POST, homeUrl, new HomeCallback(this));
	}

	void runFetchTask(String homeUrl, String surpriseUrl) {
		// The single null element satisfies execute's varargs parameter.
		new LoadDataTask(this, homeUrl, surpriseUrl).execute(new Void[]{null});
	}

    void requestSurprise() {
		// Uses the httpUtils field set in onCreate or requestHomeData.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://plus.newsapp.example/api/surprise?" + TheTenApplication.commonParams,
				new SurpriseCallback(this));
	}

    /**
     * After the first load of the day, opens home at once. On a first load it acts as a two-event
     * latch: the first call only sets firstEventDone, and the second call opens home.
     */
    final void tryFinish() {
		if (!needsRefresh) {
			openHome();
		} else {
			if (firstEventDone) {
				openHome();
			} else {
				firstEventDone = true;
			}
		}
	}

	/**
	 * Stops the wave even if it is hidden. Starts home with a fade only while visible, and
	 * finishes in either case.
	 */
	final void openHome() {
        tagWaveView.stop();
        if (!inBackground) {
            startActivity(new Intent(this, HomeFragmentActivity.class));
            overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_hide);
        }
        finish();
    }

	void openFailPage() {
        // Same visibility rule as openHome, but it leads to the failure screen.
        tagWaveView.stop();
        if (!inBackground) {
            startActivity(new Intent(this, LoadingFailActivity.class));
        }
        finish();
    }

	/**
	 * Set by the first tryFinish call on a first load of the day.
	 */
	private boolean firstEventDone = false;
    /**
     * True between onStop and the next onStart. It is package-private so LoadingDataTask can read
     * it.
     */
    boolean inBackground = false;

    @Override
    public void onStop() {
        super.onStop();
        inBackground = true;
    }

    @Override
    protected void onStart() {
        inBackground = false;
        super.onStart();
    }

    @Override
    public final void onWaveFinished() {
		this.tryFinish();
    }

    private void requestTags() {
        // Only requested on a first load of the day; TagsCallback handles the reply.
        String tagsUrl = "http://plus.newsapp.example/api/tags?" + TheTenApplication.commonParams;
        httpUtils.send(HttpRequest.HttpMethod.POST, tagsUrl, new TagsCallback(this));
    }


}
