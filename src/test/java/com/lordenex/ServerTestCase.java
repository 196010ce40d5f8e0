package com.lordenex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Starts the replacement server (stubs/server) once per JVM, through the system class loader so
 * that every Robolectric sandbox talks to the same one, and waits for Volley's answers on the main
 * looper.
 */
public abstract class ServerTestCase {

	@BeforeClass
	public static void startServer() throws Exception {
		server("start");
	}

	/** Crouton's queue outlives a test: a message left in it would hold back the next test's. */
	@After
	public void clearCroutons() {
		Crouton.cancelAllCroutons();
	}

	protected static Object server(String method) throws Exception {
		return ClassLoader.getSystemClassLoader().loadClass("server.StubServer").getMethod(method).invoke(null);
	}

	/** Gives the application a Volley queue that sends its requests through this network. */
	protected static void useNetwork(Network network) throws Exception {
		RequestQueue queue = new RequestQueue(new NoCache(), network);
		queue.start();
		Field field = CustomApplication.class.getDeclaredField("mVolleyRequestQueue");
		field.setAccessible(true);
		field.set(RuntimeEnvironment.getApplication(), queue);
	}

	/** Requests reach the server only once the returned gate is released. */
	protected static Semaphore holdAnswers() throws Exception {
		final Semaphore gate = new Semaphore(0);
		final BasicNetwork server = new BasicNetwork(new HurlStack());
		useNetwork(request -> {
			gate.acquireUninterruptibly();
			gate.release();
			return server.performRequest(request);
		});
		return gate;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
