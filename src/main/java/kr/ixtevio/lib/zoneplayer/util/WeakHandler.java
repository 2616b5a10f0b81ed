/*
 * Subclasses reach their owner through getOwner, which returns null once the owner has been
 * collected, so every use must check for null.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so a pending message does not keep the owner alive.
 */
public abstract class WeakHandler<T> extends Handler {

	private final WeakReference<T> owner;

	public WeakHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return owner.get();
	}
}
