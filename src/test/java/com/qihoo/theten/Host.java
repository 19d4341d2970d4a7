/*
 * Static state ties the helpers together: the two server handles and services, which holds one
 * controller per started service. startServers must begin each test, since it refreshes all of
 * this and clears a stale EventBus flag. Every wait goes through until, which pumps the looper and
 * runs newly started services on each round. nextIntent and next consume started activities one at
 * a time, in order.
 */
package com.qihoo.theten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.theten.task.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.NewsServer;
import stubs.PushServer;

/**
 * Runs the app under Robolectric as a device would: the stand-in servers, the main looper with its
 * clock, the services the app starts, and the activities it opens.
 */
public final class Host {
    public static NewsServer news;
    public static PushServer push;

    public static void startServers() throws Exception {
        news = NewsServer.start();
        push = PushServer.start();
        news.reset();
        // Dropping controllers from an earlier test means each service is created afresh.
        services.clear();
        // An upload whose answer came after the last test ended would block the stats for good.
        Field uploading = EventBus.class.getDeclaredField("uploading");
        uploading.setAccessible(true);
        // Found by name through reflection; renaming the field makes every test fail here with
        // NoSuchFieldException.
        uploading.set(EventBus.getInstance(), false);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, letting stepMs of its clock pass each round while worker threads (HTTP
     * and push) answer, until the condition holds; fails after 20 s of real time.
     */
    public static void until(long stepMs, Callable<Boolean> condition) throws Exception {
        // The 20 s limit is real time; the looper clock can run far ahead of it.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true) {
            // The main looper is paused, so its clock moves only here, by stepMs, running whatever
            // falls due.
            shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS);
            // Services started by those tasks receive their start command before the condition is
            // read.
            runStartedServices();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met in the last round still passes.
            if (System.nanoTime() > deadline) {
                throw new AssertionError("condition not reached");
            }
            // Gives the HTTP and push threads real time to answer between rounds.
            Thread.sleep(10);
        }
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        until(10, condition);
    }

    /** The next intent the app started an activity with, waited for. */
    public static Intent nextIntent() throws Exception {
        final Intent[] started = new Intent[1];
        // The array lets the lambda keep what it saw. getNextStartedActivity removes the intent
        // from the queue, so each intent is returned only once.
        until(100, () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The next activity the app started, waited for, created and resumed. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = nextIntent();
        // Needs an explicit intent; an implicit one has no component and throws here.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs each service the app started, as the system would. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            // resolveService supplies the class name only for intents without a component.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : info.serviceInfo.name;
            @SuppressWarnings("unchecked")
            Class<Service> type = (Class<Service>) Class.forName(name);
            // One controller per class name, created once, so later starts reach the running
            // instance, as on a device.
            ServiceController<Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    private static final java.util.Map<String, ServiceController<Service>> services =
            new java.util.HashMap<String, ServiceController<Service>>();

    /** The text of every shown TextView under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, in child index order rather than by position on screen.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
