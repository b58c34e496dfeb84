package com.calbedor.dealers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What every test shares: a fresh start (server state and the app's singletons) and waiting for replies. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Resets the replacement server to its seed and drops the app's singletons (static fields of their own type, the Application's aside), which
	 * would otherwise keep the previous test's Application and its closed databases.
	 */
	public static StubServer reset() {
		StubServer server = StubServer.start();
		server.reset();
		MyDadabase.destroy();
		try {
			dropSingletons(new File("target/classes/com/calbedor/dealers"), "com.calbedor.dealers");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return server;
	}

	private static void dropSingletons(File dir, String pkg) throws Exception {
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory()) {
				dropSingletons(f, pkg + "." + name);
			} else if (name.endsWith(".class")) {
				Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, TestSupport.class.getClassLoader());
				for (Field field : c.getDeclaredFields()) {
					int m = field.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c && !Application.class.isAssignableFrom(c)) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}

	/** Runs the main looper, its clock going on, until the condition holds: replies come on Volley's threads, then the main looper. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
