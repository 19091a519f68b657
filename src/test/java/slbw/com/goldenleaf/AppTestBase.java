package slbw.com.goldenleaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.LauncherActivity;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

/** Shared steps of the tests: the server replacement, waiting for replies, following screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StubServer.ensureStarted();
	}

	/**
	 * Frames run only as the clock moves (waitFor moves it): the home screen's ticker animates
	 * forever, and automatic frames would keep the looper from ever going idle.
	 */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/** The app's preferences live in a singleton that outlives a test: each test starts with none saved. */
	@Before
	public void clearPreferences() {
		SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).sp.edit().clear().commit();
	}

	/** Lets the requests of this test's screens end here: a reply coming in during the next test would reach a screen of this one. */
	@After
	public void finishRequests() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> (t.getName().equals("FinalHttp")
				|| t.getName().equals("ImageLoader")) && t.getState() != Thread.State.WAITING));
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the text view shows the given text. */
	public static void waitForText(View view, String text) {
		waitFor(() -> text.equals(((TextView) view).getText().toString()));
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	public static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	public static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** Opens the screen that the given one started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Opens the screen `from` started for a result, lets `act` work in it, and hands its result back. */
	public static <T extends Activity> void forResult(Activity from, Class<T> type, Consumer<T> act) {
		ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
		T child = follow(from, type);
		act.accept(child);
		waitFor(child::isFinishing);
		shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Logs in on the login screen that the given screen opened for a result (checkLogin); the seed accounts' password is 123456. */
	public static void logIn(Activity from, String account) {
		forResult(from, LoginActivity.class, login -> {
			((EditText) login.findViewById(R.id.userNameText)).setText(account);
			((EditText) login.findViewById(R.id.passWordText)).setText("123456");
			login.findViewById(R.id.login).performClick();
		});
	}

	/** A reply as HttpUtil hands it to a screen: message `what` holding the JSON body, or null for an empty body. */
	public static Message reply(int what, String json) {
		Message m = Message.obtain();
		m.what = what;
		try {
			m.obj = json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return m;
	}

	/** Destroys the screen with its state saved and opens it again from that state, as the system does after a rotation, say. */
	public static <T extends Activity> T recreate(ActivityController<T> c) {
		Bundle state = new Bundle();
		c.saveInstanceState(state).pause().stop().destroy();
		return Robolectric.buildActivity((Class<T>) c.get().getClass(), c.get().getIntent()).setup(state).get();
	}

	/**
	 * Shows each request that leaves the app (its address and headers) to `seen`, on the thread
	 * sending it, before it goes out; until the returned handle is closed.
	 */
	public static AutoCloseable onRequest(BiConsumer<URI, Map<String, List<String>>> seen) {
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				seen.accept(uri, headers);
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		return () -> ResponseCache.setDefault(null);
	}

	/** Opens a screen as the system does for a started intent. */
	public static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Opens the launcher and follows it to the home screen once it has moved on. */
	public static HomeActivity launch() {
		Activity launcher = open(LauncherActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		return follow(launcher, HomeActivity.class);
	}

	/**
	 * A finger pulls the list down from its top (SwipeRefreshLayout's refresh gesture). The spinner
	 * calls onRefresh when its view animation ends, which only a drawn frame reports; Robolectric
	 * runs the animation without drawing, so its end is reported here as a frame would.
	 */
	public static void pullDown(SwipeLayout s) {
		ListView list = listOf(s);
		list.setSelection(0);
		waitFor(() -> list.getTop() == 0 && !list.canScrollVertically(-1));
		drag(s, s.getHeight() / 10, s.getHeight() * 9 / 10);
		View spinner = s.getChildAt(s.getChildAt(0) == list ? 1 : 0);
		waitFor(() -> spinner.getAnimation() == null);
		try {
			Method end = View.class.getDeclaredMethod("onAnimationEnd");
			end.setAccessible(true);
			end.invoke(spinner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger scrolls the list to its end, then drags it up past the end (SwipeLayout's load-more gesture). */
	public static void pullUp(SwipeLayout s) {
		ListView list = listOf(s);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getTop() == 0 && !list.canScrollVertically(1));
		drag(s, s.getHeight() * 9 / 10, s.getHeight() / 10);
	}

	/** Runs the step and waits until the list's adapter reports a change (a reply has been shown). */
	public static void waitForChange(ListView list, Runnable step) {
		boolean[] changed = {false};
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		};
		list.getAdapter().registerDataSetObserver(observer);
		step.run();
		waitFor(() -> changed[0]);
		list.getAdapter().unregisterDataSetObserver(observer);
	}

	/** The refresh layout's list: its one ListView child. */
	private static ListView listOf(SwipeLayout s) {
		for (int i = 0; ; i++) {
			if (s.getChildAt(i) instanceof ListView) {
				return (ListView) s.getChildAt(i);
			}
		}
	}

	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
	}
}
