/*
 * Single shared counter giving ids 1, 2, 3 and so on; the atomic increment keeps concurrent calls
 * from getting the same value.
 */
package utils;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewId {

	private static ViewId INSTANCE = new ViewId();

	private AtomicInteger seq;

	private ViewId() {
		seq = new AtomicInteger(0);
	}

	public int getUniqueId() {
		return seq.incrementAndGet();
	}

	public static ViewId getInstance() {
		return INSTANCE;
	}
}
