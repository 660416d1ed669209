package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mj.c.Constants;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: the stand-in servers, started once and pointed at, and a wait
 * that lets the main looper run.
 */
public final class TestHost {
	private static AdServerStub adServer;
	private static CollectorStub collector;

	public static synchronized AdServerStub adServer() throws IOException {
		if (adServer == null) {
			adServer = AdServerStub.start();
		}
		Constants.PROXY_URL = adServer.url();
		return adServer;
	}

	public static synchronized CollectorStub collector() throws IOException {
		if (collector == null) {
			collector = CollectorStub.start();
		}
		System.setProperty("eldato.collector.url", collector.url());
		return collector;
	}

	/** Runs the main looper until the condition holds; false when the time runs out. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
