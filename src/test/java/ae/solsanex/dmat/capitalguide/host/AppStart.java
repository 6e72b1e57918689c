package ae.solsanex.dmat.capitalguide.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.provider.FirebaseInitProvider;

import ae.solsanex.dmat.capitalguide.ui.activity.SplashActivity;
import stubs.server.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: Robolectric plays Android. It starts the stand-in servers on
 * loopback, points the app at them, creates MallAppApplication (Robolectric does, from the
 * manifest) and launches SplashActivity from the launcher intent, or the given deep link or
 * activity. It then lets time pass on the main looper, brings each started activity to the front,
 * prints its name and saves a PNG of its screen under target/screens, and at the end one of each
 * screen still open. Run through ./run.
 *
 * System properties: start.uri (a deep link), start.activity (a class name) with
 * start.extras ("key=value,key=value"), start.signedIn=true (a stored sign-in of the seed user
 * alice@example.com on the stand-in server), start.seconds (how long to let the app run, default 8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File screens = new File("target/screens");
    private int shots;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private int serviceStarts;
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServers servers = AppHost.startServers(app);
        try {
            if (Boolean.getBoolean("start.signedIn")) {
                AppHost.signIn(app, servers, "alice@example.com");
            }
            // Android creates the manifest's providers at start; this one works only by being created
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
            ActivityController<? extends Activity> current = front(firstIntent(app));
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                runStartedServices(app);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    ActivityController<? extends Activity> previous = current;
                    // the next screen is created first, so the app never sees its last screen go
                    current = front(next);
                    previous.pause().stop();
                    if (previous.get().isFinishing()) previous.destroy();
                }
                Thread.sleep(50);
            }
            // each screen still open as it is now, with the images it has loaded meanwhile
            for (ActivityController<? extends Activity> screen : opened) {
                if (!screen.get().isDestroyed()) shot(screen.get(), "last-" + screen.get().getClass().getSimpleName());
            }
        } finally {
            servers.stop();
        }
    }

    /** Creates each service the app starts (once) and hands it each start, as Android does. */
    @SuppressWarnings("unchecked")
    private void runStartedServices(Application app) throws ClassNotFoundException {
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getComponent() == null) continue;
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, start).create();
                services.put(type, service);
                System.out.println("service: " + type.getName());
            }
            service.withIntent(start).startCommand(0, ++serviceStarts);
        }
    }

    private Intent firstIntent(Application app) throws ClassNotFoundException {
        String uri = System.getProperty("start.uri", "");
        String activity = System.getProperty("start.activity", "");
        Intent intent;
        if (!uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) throw new IllegalArgumentException("No activity takes " + uri);
            intent.setClassName(app, info.activityInfo.name);
        } else if (!activity.isEmpty()) {
            intent = new Intent(app, Class.forName(activity));
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashActivity.class);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> front(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        System.out.println("front: " + type.getName());
        shot(controller.get(), type.getSimpleName());
        return controller;
    }

    private void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
