package com.privatro.weact;

import static com.privatro.weact.AppRun.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.framework.ui.splash.GuideNewPagesActivity;
import com.privatro.weact.functions.footprint.FootprintsTest;
import com.privatro.weact.user.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not a test): starts the backend stand-in, launches the app from its
 * launcher as Android would, follows the screens it opens (doing the user's part: through the
 * guide, registering a demo account, which a friend invites to a private activity and sends a
 * footprint, logging in, visiting each tab) and saves each screen as
 * target/screens/NN-Screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartApp {
    private final File dir = new File("target/screens");
    private int shots;

    @Test
    public void run() throws IOException {
        // Native graphics set up their JNI constants on first use, and two threads meeting there at once
        // abort the JVM ("JniConstants: Class not found"); the image loaders decode on their own threads,
        // so the first use is made here, on the main thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        System.out.println("backend stand-in at " + TestBackend.start());
        dir.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        save(open(activityClass(launcher.activityInfo.name), launch).get(), "");

        GuideNewPagesActivity guide = follow(GuideNewPagesActivity.class);
        save(guide, "");
        click(guide, R.id.guide_start_btn);
        ActivityController<LoginActivity> login = open(LoginActivity.class, started(LoginActivity.class));
        save(login.get(), "");
        String mobile = "138" + String.format("%08d", System.currentTimeMillis() % 100000000);
        StartTest.passThreeScreens(login, mobile, "demo", "secret1", false);
        // A friend invites the demo user to a private activity (tab 约) and sends him a footprint (tab 足迹).
        long demo = ((ActUserBean) TestUser.login(mobile, "secret1")).getEntityId();
        TestUser friend = TestUser.registerAndLogin("friend", "secret1");
        FootprintsTest.publishTo(friend, demo, (byte) 1, "周末聚餐");
        FootprintsTest.publishTo(friend, demo, (byte) 2, "海边散步");
        StartTest.logIn(login.get(), mobile, "secret1");
        MainActivity main = follow(MainActivity.class);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            save(main, "-tab" + i);
        }
        System.out.println(shots + " screens saved in " + dir.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save(Activity activity, String suffix) throws IOException {
        // Two seconds pass: the tabs sync their lists from the server after a short delay, and the
        // pictures come from the stand-in on the loaders' threads.
        long until = System.currentTimeMillis() + 2000;
        waitFor("screen shown", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return System.currentTimeMillis() > until;
        });
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s%s.png", ++shots, activity.getClass().getSimpleName(), suffix));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
