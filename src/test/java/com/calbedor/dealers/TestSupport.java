package com.calbedor.dealers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** What every test shares: a fresh start (server state and the app's singletons) and waiting for replies. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Resets the replacement server to its seed and drops the app's singletons (static fields of their own type, the Application's aside), which
	 * would otherwise keep the previous test's Application and its closed databases, and their open counts.
	 */
	public static StubServer reset() {
		StubServer server = StubServer.start();
		server.reset();
		MyDadabase.destroy();
		try {
			// Scans the compiled app classes on disk. The path is relative to the working
			// directory, so tests must run from the project root.
			dropSingletons(new File("target/classes/com/calbedor/dealers"), "com.calbedor.dealers");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return server;
	}

	private static void dropSingletons(File dir, String pkg) throws Exception {
		// The directory must exist: listFiles returns null otherwise and this loop throws.
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory()) {
				dropSingletons(f, pkg + "." + name);
			} else if (name.endsWith(".class")) {
				// Strips ".class" (6 characters). Passing false loads each class without running
				// its static initializer just for this scan.
				Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, TestSupport.class.getClassLoader());
				for (Field field : c.getDeclaredFields()) {
					int m = field.getModifiers();
					// Only non-final static fields typed as their own class (the getInstance
					// pattern) are nulled, and never in Application subclasses.
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c && !Application.class.isAssignableFrom(c)) {
						field.setAccessible(true);
						field.set(null, null);
					} else if (Modifier.isStatic(m) && field.getType() == AtomicInteger.class) {
						// Static AtomicInteger counters are zeroed in place, even final ones,
						// since the object changes, not the field.
						field.setAccessible(true);
						((AtomicInteger) field.get(null)).set(0);
					}
				}
			}
		}
	}

	/** Runs the main looper, its clock going on, until the condition holds: replies come on Volley's threads, then the main looper. */
	public static void waitUntil(Callable<Boolean> condition) {
		// The 20 s limit is wall-clock time. The looper's own clock moves 100 ms per round.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				// idleFor advances Robolectric's clock so delayed main-thread posts come due.
				// Replies that Volley threads post run on a later round.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// The real sleep gives the background threads time to finish their work.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown as is, so a timeout or a failed assertion inside the condition is not
			// wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Like waitUntil, for what animates by posting itself again at once (PullView's bar until its Scroller ends), which idleFor's frozen clock
	 * never lets end: runs the main looper a task at a time, the clock going on 5 ms a step.
	 */
	public static void waitStepping(Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 20 s of real time, in nanoseconds.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			// 0 means nothing is queued. A task due later than now waits while the clock creeps
			// forward below.
			long next = looper.getNextScheduledTaskTime().toMillis();
			if (next > 0 && next <= SystemClock.uptimeMillis()) {
				looper.runOneTask();
			} else {
				Thread.sleep(2);
			}
			// 5 ms per step lets a self-reposting animation see time pass, so its Scroller
			// finishes after finitely many steps.
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
		}
	}

	/** Logs in through LoginActivity as the user does: the intent of the screen it opens next (MainActivity), or null when it shows a message instead. */
	public static Intent login(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etphone)).setText(phone);
		// Focus is set on both the view and the shadow's current focus, so the password field
		// counts as focused however the activity asks.
		EditText etPwd = (EditText) login.findViewById(R.id.etpwd);
		etPwd.requestFocus();
		shadowOf(login).setCurrentFocus(etPwd);
		etPwd.setText(pwd);
		login.findViewById(R.id.btnlogin).performClick();
		TextView prompt = (TextView) login.findViewById(R.id.txtprompt);
		// Either outcome ends the wait: a started activity or text in the prompt.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || prompt.getText().length() > 0);
		// getNextStartedActivity consumes the intent. It is null when only the prompt appeared.
		return shadowOf(login).getNextStartedActivity();
	}

	/** A GET through the app's HttpRequest, as the screens send it: the Response it delivers, or the RequestError. */
	public static Object get(String url, Class<? extends JsonParser> parser) {
		// An array lets the anonymous listener hand back its reply. The wait stops at the first
		// callback.
		final Object[] reply = new Object[1];
		new HttpRequest(RuntimeEnvironment.getApplication(), new HttpRequest.RequestListener() {
			public void onRequestSucceed(int requestCode, Response response, Object... args) {
				reply[0] = response;
			}

			public void onRequestError(int requestCode, RequestError error, Object... args) {
				reply[0] = error;
			}
		}).doGetRequest(0, url, parser);
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}
}
