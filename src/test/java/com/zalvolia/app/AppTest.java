/*
 * Base for the Robolectric tests. Before each test it starts the stub portal server if needed,
 * resets its data to the seed, and writes its address and push address into the app's settings,
 * which also repoints ApiClient. After each test it joins the threads the test started. waitFor
 * and tap drive the main looper by hand, because the screens post results from worker threads and
 * those only run when the looper is idled.
 */
package com.zalvolia.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvolia.appconfig.AppContext;
import com.zalvolia.stub.PortalServer;

/**
 * Starts the stub portal server once, puts its state back to the seed before each test, points the
 * app at it, and waits for the screens' worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static and started only while null, so later tests reuse the same server.
	 */
	protected static PortalServer server;
	protected AppContext app;
	private Set<Thread> running;

	@Before
	public void pointAppAtServer() throws Exception {
		// A snapshot of the threads alive before the test, so that only those started during it
		// are waited for.
		running = Thread.getAllStackTraces().keySet();
		if (server == null)
			server = PortalServer.start();
		server.reset();
		app = (AppContext) RuntimeEnvironment.getApplication();
		// Goes through setProperty, so ApiClient switches at once rather than at the next app
		// start.
		app.setProperty(AppContext.CONF_SERVER, server.url());
		app.setProperty(AppContext.CONF_PUSH_SERVER, server.pushAddress());
	}

	/** Waits for the workers that the test started, so that none posts to the next test's looper. */
	@After
	public void waitForWorkers() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!running.contains(t) && t.getName().startsWith("Thread-"))
				t.join(Math.max(1, end - System.currentTimeMillis()));
	}

	/** Idles the main looper until the condition holds; the workers post to it from their threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything posted to the main looper so far, including handler messages from
			// workers.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Taps the view as a finger does: a touch at the centre of what it shows, through its window. */
	public static void tap(View v) {
		waitFor(() -> true);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Centre in window coordinates; a 200×80 view at (40, 300) is touched at (140, 340).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		waitFor(() -> true);
	}
}
