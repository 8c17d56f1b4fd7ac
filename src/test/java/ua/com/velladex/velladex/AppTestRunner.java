package ua.com.velladex.velladex;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import backend.BackendServer;
import ua.com.velladex.velladex.app.AppController;

/**
 * Runs the app under Robolectric against the backend stand-in: the stand-in starts once on
 * 127.0.0.1, before the app's AppController reads its settings, and every sandbox shares it.
 * The app is installed signed, as every installed app is. As on a device, the app's own crash
 * handler is the default one while it runs, and its System.exit ends the app, not the host's JVM.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static BackendServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startBackend();
    }

    public static synchronized BackendServer startBackend() {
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
                // Host.backend() in every sandbox must reach this class's one server.
                .doNotAcquireClass(AppTestRunner.class.getName())
                .addInstrumentedClass("org.acra.ErrorReporter")
                .build();
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
        all.add(new NoExit());
        return all;
    }

    /** Makes the app's System.exit (ACRA's end after a crash report) a no-op. */
    public static class NoExit extends Interceptor {
        public NoExit() {
            super(new MethodRef("java.lang.System", "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> null;
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) {
            return MethodHandles.dropArguments(MethodHandles.constant(Void.class, null)
                    .asType(MethodType.methodType(void.class)), 0, type.parameterArray());
        }
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return SignedApp.class;
    }

    public static class SignedApp extends DefaultTestLifecycle {
        /** The crash handler that this sandbox's app installed (ACRA installs it once per sandbox). */
        private static Thread.UncaughtExceptionHandler crashHandler;

        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            String name = RuntimeEnvironment.getApplication().getPackageName();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(name).signatures =
                    new Signature[] {new Signature("0123456789abcdef")};
            // Each test starts the app anew, as a new process would: the statics that the app
            // keeps across its screens start empty.
            AppController.token = "";
            AppController.detalsId = 0;
            AppController.userLatitude = 0;
            AppController.userLongitude = 0;
            try {
                Field rows = CompaniesList.class.getDeclaredField("crestoranList");
                rows.setAccessible(true);
                ((List<?>) rows.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            if (crashHandler == null) {
                crashHandler = Thread.getDefaultUncaughtExceptionHandler();
            }
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }
}
