package ua.com.velladex.velladex;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in: the stand-in starts once on
 * 127.0.0.1, before the app's AppController reads its settings, and every sandbox shares it.
 * The app is installed signed, as every installed app is.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static BackendServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startBackend();
    }

    static synchronized BackendServer startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("velladex.domain", server.getBaseUrl());
            System.setProperty("velladex.formUri",
                    server.getBaseUrl() + "/acra-myapp/_design/acra-storage/_update/report");
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return SignedApp.class;
    }

    public static class SignedApp extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            String name = RuntimeEnvironment.getApplication().getPackageName();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(name).signatures =
                    new Signature[] {new Signature("0123456789abcdef")};
        }
    }
}
