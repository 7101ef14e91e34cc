// Host runner for the README's start command. Under Robolectric it plays the part of the Android
// system around the app and no more: it reports the device on Wi-Fi and the app's process in the
// foreground, opens the launcher activity, starts the services and activities the app asks for,
// lets the app run for a few seconds beside the player's stand-in, then prints the texts of the
// screen that shows and writes a PNG of its window to target/app-host.png. Its name keeps it out of
// Surefire's default test set.
package com.lannolio.ampwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PlayerPluginStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    static final long RUN_MILLIS = 3000;

    final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // The player's web plug-in stand-in (stubs/server) is started here, beside the app: on a free
        // port of 127.0.0.1, with an empty library folder, announcing itself to 127.0.0.1.
        File library = new File("target/app-host-library");
        library.mkdirs();
        PlayerPluginStandIn player = PlayerPluginStandIn.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                library, null, null, InetAddress.getLoopbackAddress());
        System.out.println("Player stand-in on 127.0.0.1:" + player.port());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        Activity screen = Robolectric.buildActivity(ActivityFirstLaunch.class).setup().get();
        for (long end = System.currentTimeMillis() + RUN_MILLIS; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            startRequestedServices(app);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = open(next, screen);
            }
        }

        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        View window = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/app-host.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Window written to target/app-host.png");
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        player.stop();
    }

    void startRequestedServices(Application app) throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each requested intent builds and creates a new service instance here, even for a
            // class that is already running; Android instead hands a repeated start to the running
            // instance's onStartCommand without creating it again.
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1));
        }
    }

    // An activity the app starts that is not in the build yet leaves the current screen showing.
    static Activity open(Intent intent, Activity current) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("Not in the build yet: " + intent.getComponent().getClassName());
            return current;
        }
    }

    static void printTexts(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
