/*
 * Robolectric tests of BaseApplication's bookkeeping. The first test drives a stub activity and
 * fragment through their lifecycles and checks that the application's lookup methods find them
 * while they are live and lose them once they are removed. The second starts the real App with
 * mounted storage and sends an exception through CrashHandler. It then checks that one log file
 * lands in the project directory's crash folder and that cleanCache deletes the whole directory.
 */
package com.cydavio.library.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.utils.CrashHandler;
import com.ralrevik.ledong.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * Activity with empty hook bodies, so Robolectric can build it and only the base class's
     * lifecycle handling runs.
     */
    public static class Screen extends BaseActivity {
        public void onCreate(Bundle savedInstanceState, String tag) { }
        public void findView() { }
        public void initialize() { }
    }

    public static class Part extends BaseFragment {
    }

    /** The real App, started with external storage mounted. */
    public static class MountedApp extends App {
        @Override
        public void onCreate() {
            // Set before super.onCreate, so anything App resolves during creation already sees
            // mounted external storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    @Test
    public void stacksHoldLiveActivitiesAndFragments() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // setup runs the whole start-up lifecycle, so the activity is registered by the time of
        // the lookup.
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        assertSame(screen.get(), app.getActivity(Screen.class));
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        Part part = new Part();
        // commitNow applies the transaction synchronously, so the fragment lookup on the next line
        // already sees the change.
        fragments.beginTransaction().add(part, "part").commitNow();
        assertSame(part, app.getFragment(Part.class));
        fragments.beginTransaction().remove(part).commitNow();
        assertNull(app.getFragment(Part.class));
        screen.destroy();
        assertFalse(app.containActivity(Screen.class));
    }

    @Test
    @Config(application = MountedApp.class)
    public void crashLogGoesToTheProjectDirAndCleanCacheRemovesIt() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        String projectDir = app.getProjectDir();
        assertEquals(Environment.getExternalStorageDirectory() + "/com.ralrevik.ledong", projectDir);
        // A one-element array lets the lambda record the callback, since a captured local must be
        // effectively final.
        boolean[] heard = {false};
        CrashHandler.getInstance().init(app.getCrashLogDir(), () -> heard[0] = true);
        // Calls the default handler directly, the one init installed, instead of letting a thread
        // actually die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(heard[0]);
        File[] logs = new File(projectDir, "crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("IllegalStateException: boom"));
        assertTrue(app.cleanCache());
        assertFalse(new File(projectDir).exists());
    }
}
