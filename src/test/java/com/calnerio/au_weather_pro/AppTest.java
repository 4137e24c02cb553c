package com.calnerio.au_weather_pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calnerio.au_weather_pro.data.DatabaseUtil;
import com.calnerio.au_weather_pro.func.Network;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * Base of the app's tests: a fresh app per test, the stand-in server answering from this test's
 * data folder, and AsyncTasks run in order on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    protected Context context;

    @Before
    public void startApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandInServer.start(data.getRoot());
        // execute then runs the task on the caller's thread, so, for example, a broadcast sent
        // from doInBackground has been sent before execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The app keeps its database handle and caches in statics, which outlive one test's app. */
    @After
    public void resetStatics() throws Exception {
        // Closed before the reference is dropped, so no file handle from this test is left open.
        if (Database.database != null) Database.database.close();
        Database.database = null;
        // Reset with the handle, because DatabaseTest shows that open and close calls nest; a
        // count left over would change how the next test's first close behaves.
        setStatic(Database.class, "openCount", 0);
        setStatic(DataBaseHelper.class, "instance", null);
        setStatic(Network.class, "apiKey", null);
        setStatic(Network.class, "aupiSites", null);
        Common.cachedList = null;
        setStatic(Common.class, "initDone", false);
        Common.appContext = null;
        // The Room handle is private, so it is read and cleared through reflection, and closed
        // first when one exists.
        Field room = DatabaseUtil.class.getDeclaredField("instance");
        room.setAccessible(true);
        if (room.get(null) != null) ((androidx.room.RoomDatabase) room.get(null)).close();
        room.set(null, null);
        // Remote settings that tests set directly, such as "aupi" in BrowserPagesTest, are cleared
        // here.
        com.appbrain.AppBrain.getSettings().set("aupi", null);
        com.appbrain.AppBrain.getSettings().set("failover_updates", null);
    }

    /**
     * Works for private static fields; a misspelt name throws NoSuchFieldException and fails the
     * test in its teardown.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Writes a data file of the stand-in server. */
    protected void serve(String file, String... lines) throws Exception {
        // Parent folders are created, so names with subfolders work.
        File f = new File(data.getRoot(), file);
        f.getParentFile().mkdirs();
        // Lines are joined with \n plus a final \n: serve("a.tsv", "x", "y") writes "x\ny\n", and
        // serve("a.tsv") with no lines writes a file holding only "\n".
        Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        // Runs the tasks due at the current time without moving the clock, so work posted with a
        // delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
