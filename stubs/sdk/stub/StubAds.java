/* Shared helper for this project's ad SDK stand-ins (stubs/sdk), written for the tests: not vendor code. */
package stub;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class StubAds {

	private StubAds() {
	}

	/**
	 * Answers a load later on the main thread: onAd when the key is non-empty, onFailure otherwise.
	 * The listener is read at delivery time; when it is null by then, nothing is delivered.
	 */
	public static <L> void answer(String key, Supplier<L> listener, Consumer<L> onAd, Consumer<L> onFailure) {
		final boolean hasKey = key != null && key.length() > 0;
		new Handler(Looper.getMainLooper()).post(() -> {
			L l = listener.get();
			if(l == null){
				return;
			}
			if(hasKey){
				onAd.accept(l);
			}else{
				onFailure.accept(l);
			}
		});
	}
}
