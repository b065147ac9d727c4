/*
 * Configures Robolectric's sandbox for the app tests. Classes under stub. and SystemExit are
 * loaded by the runner's own loader, so one copy serves every sandbox. net.wr.exception and
 * net.wr.constants are instrumented, so the interceptor can replace System.exit there. The
 * interceptor sends each such call to SystemExit.exit, which records the status and throws. After
 * each test, the sandbox's AppHost ends the app's process, and then the JVM's default
 * uncaught-exception handler is cleared.
 */
package net.wr;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Robolectric, with the servers of stubs/server loaded once per JVM, outside the Android sandbox, and the crash
 * handler's System.exit (net.wr.exception is instrumented) ending the calling thread with {@link SystemExit} instead
 * of the test JVM; net.wr.constants is instrumented too, so that {@link AppHost} can give each start the app's static
 * state as at class load. The app's process ends with each test.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from Robolectric's own configuration for the method, so its defaults stay and
		// these rules only add to them.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stub.").doNotAcquireClass(SystemExit.class.getName())
				.addInstrumentedPackage("net.wr.exception").addInstrumentedPackage("net.wr.constants").build();
	}

	/** The app's process ends with the test, in the test's sandbox: nothing of it reaches a later start. */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			// AppHost is loaded through the sandboxed test class's loader, so endProcess acts on
			// the sandbox's copy and its static state, not on one the runner's loader would make.
			Class.forName(AppHost.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
					.getMethod("endProcess").invoke(null);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// Runs even when endProcess fails, so Robolectric's own teardown is never skipped.
			super.afterTest(method, bootstrappedMethod);
		}
	}

	/** The app's crash handler is the JVM's default one once MyApplication ran: it doesn't outlive the test. */
	@Override
	protected void finallyAfterTest(FrameworkMethod method) {
		super.finallyAfterTest(method);
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
		interceptors.add(new ExitInterceptor());
		return interceptors;
	}

	/** Sends System.exit to {@link SystemExit#exit}; Robolectric makes it again, in the sandbox. */
	public static final class ExitInterceptor extends Interceptor {
		public ExitInterceptor() {
			super(new MethodRef(System.class, "exit"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			return (theClass, value, params) -> {
				// The status arrives boxed as the first parameter; nothing is returned because
				// exit always throws.
				SystemExit.exit((Integer) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// Looks up exit with the type Robolectric asks for; for System.exit that is (int)void,
			// which SystemExit.exit matches.
			return MethodHandles.lookup().findStatic(SystemExit.class, "exit", type);
		}
	}

	/** Thrown in place of System.exit; one class for the runner and the sandbox. */
	public static final class SystemExit extends Error {
		/**
		 * volatile because exit may run on the app's crashing thread while take runs on the test's
		 * thread.
		 */
		private static volatile Integer last;

		private SystemExit(int status) {
			super("System.exit(" + status + ")");
		}

		public static void exit(int status) {
			last = status;
			throw new SystemExit(status);
		}

		/** The status of the last System.exit since the last call, null if none. */
		public static Integer take() {
			Integer status = last;
			last = null;
			return status;
		}
	}
}
