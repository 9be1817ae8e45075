package com.melneza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melneza.activity.LoginActivity;
import com.melneza.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Starts the stand-ins once per test JVM: prosody (stubs/xmpp) and the back-end (stubs/backend). */
public final class TestEnv {
	public static final String XMPP_HOST = "127.0.0.1";
	private static BackendServer backend;

	private TestEnv() {
	}

	public static synchronized BackendServer start() {
		if (backend == null) {
			try {
				File work = new File("target/xmpp").getAbsoluteFile();
				if (!running(work)) {
					Process p = new ProcessBuilder("bash", "stubs/xmpp/start.sh", work.getPath(), XMPP_HOST)
							.inheritIO().start();
					if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
						throw new IllegalStateException("prosody did not start");
					}
				}
				// the last test JVM that uses this prosody stops it
				File users = new File(work, "users");
				users.mkdirs();
				File me = new File(users, String.valueOf(ProcessHandle.current().pid()));
				me.createNewFile();
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					me.delete();
					for (File u : users.listFiles()) {
						if (ProcessHandle.of(Long.parseLong(u.getName())).isPresent()) {
							return;
						}
						u.delete();
					}
					try {
						new ProcessBuilder("bash", "stubs/xmpp/stop.sh", work.getPath()).inheritIO().start().waitFor();
					} catch (Exception ignored) {
					}
				}));
				backend = BackendServer.start();
				BackendServer.installProxyAndTrust(backend, new File(work, "xmpp.crt"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
	}

	/** The next screen the app started, or null when none came within millis. */
	public static Intent nextStarted(long millis) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** Logs in through LoginActivity as the app does; returns the started MainActivity intent. */
	public static Intent login(String userName, String password) {
		start();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText(userName);
		((EditText) a.findViewById(R.id.et_psw)).setText(password);
		a.findViewById(R.id.bt_login).performClick();
		Intent next = nextStarted(15000);
		if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
			throw new IllegalStateException("login failed: " + next);
		}
		return next;
	}

	/** A prosody left running in the same folder (another test JVM's) is shared. */
	private static boolean running(File work) {
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", 5222)) {
			return new File(work, "server.pid").exists();
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** Runs the main looper until cond holds or the time is up; returns cond. */
	public static boolean waitFor(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return cond.getAsBoolean();
	}
}
