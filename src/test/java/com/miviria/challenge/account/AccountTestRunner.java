package com.miviria.challenge.account;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric's runner with two additions for the account tests.
 *
 * <p>MWMainActivity ends the process with System.exit(0) after an expired signature has logged the
 * user out and scheduled the restart. Under Robolectric that call would end the test JVM. This
 * runner instruments MWMainActivity (and its inner classes) and intercepts their System.exit calls:
 * the status is recorded in the system property {@link #EXIT_STATUS} and the process goes on, so a
 * test sees everything the app did before the exit and that it asked to exit.
 *
 * <p>Facebook's GraphRequest is instrumented as well, so a test can register
 * {@link FacebookGraphHost.Shadow} to send the SDK's Graph requests to a stand-in on 127.0.0.1.
 */
public class AccountTestRunner extends RobolectricTestRunner {

    /** System property set to the status of the last System.exit call that was intercepted. */
    public static final String EXIT_STATUS = "challenge.test.exitStatus";

    public AccountTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> list = new ArrayList<>(super.findInterceptors());
        list.add(new ExitInterceptor());
        return list;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Prefixes of class names: the activity with its inner classes, and GraphRequest with its own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.miviria.challenge.MWMainActivity")
                .addInstrumentedPackage("com.facebook.GraphRequest")
                .build();
    }

    /** Runs in place of System.exit(status) in the instrumented classes. */
    public static void exitCalled(int status) {
        System.setProperty(EXIT_STATUS, String.valueOf(status));
    }

    /** Public: Robolectric makes its own instance of it inside the sandbox. */
    public static final class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            super(new MethodRef("java.lang.System", "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return (theClass, value, params) -> {
                exitCalled((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(AccountTestRunner.class, "exitCalled",
                    MethodType.methodType(void.class, int.class));
        }
    }
}
