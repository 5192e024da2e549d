/*
 * Robolectric tests that resolve the activity the manifest marks as MAIN/LAUNCHER, let its splash
 * delay pass on the main looper, and check which screen it starts for zero, one or two stored
 * users. setUp gives each test a new database. launcher builds the resolved activity with the
 * caller's extras, and nextScreen advances the looper by KitoSplash.SPLASH_TIME and takes the
 * intent that was started. The no-user test builds HomeActivity from that intent, checks its four
 * buttons and saves a PNG screenshot of the drawn window.
 */
package com.evtarix.kito;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.dashboard.switchuser.HomeUserListActivity;
import com.evtarix.kito.middleware.DataLayerTestSupport;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.setup.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the manifest's launcher (KitoSplash) leads to the home screen with its four entries, or,
 * with stored users, to the user list or the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * The DAO over the database that setUp recreates before each test; createUser writes users
     * through it.
     */
    private AzyncDAO dao;

    @Before
    public void setUp() throws Exception {
        // A new database for every test, so users created in one test cannot change which screen
        // the launcher picks in another.
        dao = DataLayerTestSupport.freshDatabase();
    }

    @Test
    public void launcherWithNoUserOpensHomeWithItsFourEntries() throws Exception {
        // The intent the launcher started is reused to build HomeActivity, so the home screen
        // receives whatever extras the launcher passed on.
        Activity home = Robolectric.buildActivity(HomeActivity.class, nextScreen(launcher(new Intent()))).setup().get();
        List<String> texts = new ArrayList<>();
        // Button extends TextView, so the button labels are collected too; the printed list is
        // only for inspection and nothing asserts on it.
        visibleTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Home screen: " + texts);
        assertEquals("Log in", ((Button) home.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("Sign up", ((Button) home.findViewById(R.id.btnSignup)).getText().toString());
        assertEquals("Try it now", ((Button) home.findViewById(R.id.btnLikeToTry)).getText().toString());
        assertEquals("Expert mode", ((Button) home.findViewById(R.id.btnExpertMode)).getText().toString());
        // The bitmap takes the decor view's current size, so this relies on setup() having laid
        // out the window.
        screenshot(home, new File("target/screenshots/home.png"));
        home.findViewById(R.id.btnLogin).performClick();
        // getNextStartedActivity returns the recorded start and removes it, so clicking Log in
        // must have started exactly LoginActivity next.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherOpensTheOnlyUsersDashboardOrTheUserListForSeveral() throws Exception {
        // With exactly one user stored, the launcher goes straight to that user's dashboard; the
        // assertions below expect the email as an extra and the token "access-u1" for the user
        // created with "u1".
        DataLayerTestSupport.createUser(dao, "ann@example.com", "u1");
        Intent next = nextScreen(launcher(new Intent()));
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", next.getStringExtra("email"));
        assertEquals("access-u1", DBObjectHolder.getInstance().getAzyncAuthentication().getAccessToken());

        // A second user makes the plain launch land on the user list; the id kept here is used as
        // the userID extra below.
        int bob = DataLayerTestSupport.createUser(dao, "bob@example.com", "u2").getId();
        assertEquals(HomeUserListActivity.class.getName(), nextScreen(launcher(new Intent())).getComponent().getClassName());
        // the reminder notification names its user
        next = nextScreen(launcher(new Intent().putExtra("userID", bob)));
        assertEquals("bob@example.com", next.getStringExtra("email"));
    }

    /** Starts the activity the manifest declares as MAIN/LAUNCHER, with the given extras. */
    private Activity launcher(Intent extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when nothing matches, which the assertion turns into a
        // readable failure.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", info);
        // Setting the class name makes the intent explicit, and the caller's extras, such as
        // userID, travel with it.
        main.setClassName(app, info.activityInfo.name).putExtras(extras);
        // The launcher class is only known at run time; asSubclass throws ClassCastException if it
        // is not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    /** Lets the splash time pass and returns the screen the launcher started. */
    private Intent nextScreen(Activity launcher) {
        // Advances the main looper clock by the splash time and runs every task due by then, so
        // whatever the splash posted with that delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KitoSplash.SPLASH_TIME));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opened nothing", next);
        return next;
    }

    /**
     * Depth-first walk in child order; isShown is false when the view or any ancestor is not
     * VISIBLE, so hidden labels are left out.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the screenshot directory relative to the working directory; the result is
        // ignored, and an existing directory is fine.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for lossless formats such as PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
