/*
 * Tracks whether any activity of the application is started, by counting its own onActivityStarted
 * and onActivityStopped callbacks, and exposes the result as a Lifecycle. The first start moves
 * the state to STARTED with ON_START, and the stop that brings the count back to zero moves it to
 * CREATED with ON_STOP. Each added observer is paired with a generated adapter found by class
 * name, and moveTo passes every event to the adapters. The other activity callbacks are empty.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lifecycle of this process's activities taken together: STARTED while any activity is
 * started, ON_STOP when the last one stops. Observers get their events through their generated
 * {@code <Observer>_LifecycleAdapter}.
 */
public class MultiProcessLifecycleOwner implements LifecycleOwner, Application.ActivityLifecycleCallbacks {
	/**
	 * One instance per Application: get() builds a new one when the stored instance belongs to a
	 * different application.
	 */
	private static MultiProcessLifecycleOwner sInstance;

	private final Application application;
	private final ProcessLifecycle lifecycle = new ProcessLifecycle();
	/**
	 * Example: A starts (1, ON_START), B starts (2), B stops (1), A stops (0, ON_STOP).
	 */
	private int startedCount = 0;

	public static synchronized MultiProcessLifecycleOwner get(Context context) {
		Application app = (Application) context.getApplicationContext();
		if (sInstance == null || sInstance.application != app) {
			sInstance = new MultiProcessLifecycleOwner(app);
		}
		return sInstance;
	}

	private MultiProcessLifecycleOwner(Application application) {
		this.application = application;
		// Callbacks are counted only from here on, so activities started before creation are not
		// counted.
		application.registerActivityLifecycleCallbacks(this);
	}

	@Override
	public Lifecycle getLifecycle() {
		return lifecycle;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
		if (startedCount == 1) {
			lifecycle.moveTo(Lifecycle.State.STARTED, Lifecycle.Event.ON_START);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The positive check keeps the count at zero when a stop arrives without a counted start,
		// so no extra ON_STOP is sent.
		if (startedCount > 0 && --startedCount == 0) {
			lifecycle.moveTo(Lifecycle.State.CREATED, Lifecycle.Event.ON_STOP);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	private class ProcessLifecycle extends Lifecycle {
		/**
		 * LinkedHashMap delivers events in the order observers were added; adding the same
		 * observer again replaces its adapter but keeps its position.
		 */
		private final Map<LifecycleObserver, GeneratedAdapter> observers = new LinkedHashMap<>();
		/**
		 * Starts at CREATED; addObserver does not send the current state to a new observer.
		 */
		private State state = State.CREATED;

		@Override
		public void addObserver(LifecycleObserver observer) {
			observers.put(observer, adapterFor(observer));
		}

		@Override
		public void removeObserver(LifecycleObserver observer) {
			observers.remove(observer);
		}

		@Override
		public State getCurrentState() {
			return state;
		}

		void moveTo(State newState, Event event) {
			state = newState;
			// Iterates over a copy, so an observer that adds or removes observers inside its
			// callback does not cause a ConcurrentModificationException.
			for (GeneratedAdapter adapter : observers.values().toArray(new GeneratedAdapter[0])) {
				adapter.callMethods(MultiProcessLifecycleOwner.this, event, false, null);
			}
		}

		private GeneratedAdapter adapterFor(LifecycleObserver observer) {
			try {
				// Needs a class named after the observer's full class name plus
				// "_LifecycleAdapter", with a constructor taking that exact class: observer Foo
				// needs Foo_LifecycleAdapter(Foo). Any failure surfaces from addObserver as
				// IllegalArgumentException.
				Class<?> adapterClass = Class.forName(observer.getClass().getName() + "_LifecycleAdapter");
				Constructor<?> constructor = adapterClass.getDeclaredConstructor(observer.getClass());
				constructor.setAccessible(true);
				return (GeneratedAdapter) constructor.newInstance(observer);
			} catch (Exception e) {
				throw new IllegalArgumentException("No generated lifecycle adapter for " + observer.getClass(), e);
			}
		}
	}
}
