package com.tallenia.seventeenlove;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import com.tallenia.seventeenlove.application.Urls;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points the app at a fresh backend replacement and clears what a previous test left in statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Drops the cached preferences helper so this test starts from its own application's
        // store.
        setStatic(SharedPreferencesUtil.class, "sharedUtil", null);
        server = newServer();
        // Both online addresses now lead to this test's server.
        Urls.BASE_URL_ONLINE = server.url();
        Urls.H5_URL_ONLINE = server.url();
    }

    /** The release the backend offers; the update check tests give their own. */
    protected BackendServer newServer() throws Exception {
        return new BackendServer(2, 0, "当前版本", null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as network replies arrive on other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of idle plus a 20 ms sleep, about 10 seconds, before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A field of the target, or a static field when the target is a class. */
    protected static Object get(Object target, String name) throws Exception {
        // A Class argument means a static field, which is read with a null instance.
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }
}
