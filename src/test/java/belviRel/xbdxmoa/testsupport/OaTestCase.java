/*
 * Base for the app's Robolectric tests. Before each test it starts an OaServer loaded from
 * script() and points the HTTP proxy settings at that server's port; after each test it clears the
 * settings and stops the server. The static helpers drive the app synchronously: every action is
 * followed by idling the main looper. waitFor polls a condition while idling, so callbacks for
 * answers from background threads get to run.
 */
package belviRel.xbdxmoa.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import oaserver.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belviRel.services.LoginServices;
import belviRel.xbdxmoa.Func_HyglActivity;
import belviRel.xbdxmoa.LoginActivity;
import belviRel.xbdxmoa.R;

/** Each test gets a new stand-in OA server, reached through the proxy settings, and a logged-out app. */
@RunWith(RobolectricTestRunner.class)
public abstract class OaTestCase {

	/**
	 * Replaced by restartServer, so a test should read this field again after any restart.
	 */
	protected OaServer server;

	/** The SQL script the stand-in loads; a test class may give its own. */
	protected String script() {
		return OaServer.SAMPLE;
	}

	@Before
	public void startServer() throws Exception {
		server = new OaServer(script());
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy settings send the app's plain HTTP calls to this local port, whatever host the
		// app names. The host stays fixed; only the port differs from one server to the next.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		LoginServices.SetNBBM("00000-000-0000-0000-000");
	}

	@After
	public void stopServer() throws Exception {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Starts the stand-in again, loaded from another script. */
	protected void restartServer(String script) throws Exception {
		server.stop();
		server = new OaServer(script);
		// Only the port needs updating, because the proxy host set in startServer still applies.
		// The old server is stopped first, so its database is gone and the new one holds only what
		// the new script loads.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is checked only after the condition fails, so a condition that is already
		// true returns at once without idling.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Idling runs main-thread work already posted. The 20 ms sleep gives other threads,
			// such as the HTTP server's, time to answer before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity the app starts, checked for its class, then created and shown. */
	public static <T extends Activity> T next(Class<T> type) {
		waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent off the queue, so each started screen is
		// consumed once and the next call sees the one after it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Class names are compared, so a wrong screen fails here instead of being built as type.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in from the start screen and gives the home grid. */
	public static Func_HyglActivity login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserName)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		click(login.findViewById(R.id.btnLogin));
		// Login finishes only on success, so a refused login ends in the ten-second time-out.
		waitFor("login", login::isFinishing);
		return next(Func_HyglActivity.class);
	}

	/** A finger drawn slowly from fromY to toY over the view, then lifted. */
	public static void drag(View view, float fromY, float toY) {
		long start = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves are sent 100 ms apart. For fromY 0 and toY 500 they land at 50, 100, up to
			// 500, and the lift comes 2000 ms after the press, so the gesture reads as a slow drag
			// rather than a fling.
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 2000, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
