package com.qihoo.theten;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qihoo.theten.enter.EnterActivity;
import com.qihoo.theten.enter.LoadingActivity;
import com.qihoo.theten.home.HomeFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app on the stand-in servers and follows it from the launcher to the
 * home screen, printing what each screen shows and writing its screenshot to target/screens/.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int screens = 0;

    @Test
    public void start() throws Exception {
        Host.startServers();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        show(Robolectric.buildActivity(EnterActivity.class, launch).setup().get());
        final LoadingActivity loading = Host.next(LoadingActivity.class);
        Host.until(100, () -> Host.news.requests.toString().contains("/api/home"));
        show(loading);
        HomeFragmentActivity home = Host.next(HomeFragmentActivity.class);
        Host.until(100, () -> Host.news.requests.toString().contains("/img/header"));
        show(home);
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("== " + name + ": " + Host.texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
