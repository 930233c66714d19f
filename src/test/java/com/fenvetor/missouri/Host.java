/*
 * Keeps one ServiceController for each service class in services, created on first need by
 * service, so that start intents and binds reach the same instance. AsyncTask work goes to a
 * PausedExecutorService and runs only inside run. run cycles the main looper, the background tasks
 * and the delivery of started intents until a whole pass does nothing. A caller should use run or
 * idleFor after each action so its effects settle.
 */
package com.fenvetor.missouri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running the app under Robolectric, which stands in for Android: what the
 * system does between the app's parts, and no more. It launches a station's launcher entry, hands
 * an activity's bindService the real AudioService's binder, delivers startService intents to the
 * real services (one instance per service; an IntentService runs onHandleIntent per intent), runs
 * AsyncTasks' background work and the main looper. Used by the station tests and by Start.
 */
final class Host {
	private final Application application = RuntimeEnvironment.getApplication();
	private final Map<Class<?>, ServiceController<?>> services = new HashMap<Class<?>, ServiceController<?>>();
	/**
	 * Tasks queue here and run only when run calls runAll.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	/**
	 * Incremented for each startCommand, so every start of an ordinary service gets a new id.
	 */
	private int startId;

	Host() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The device reads an asset through a descriptor of the package; its offset names it.
		DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
		// The stations bind AudioService in onStart, and with the play intent when a tap comes first.
		bindable(AudioService.class, "com.fenvetor.missouri.audio.action.START", AudioService.ACTION_PLAY);
	}

	/**
	 * Registers the instance's binder under each action, so bindService with that action and class
	 * receives it.
	 */
	private void bindable(Class<? extends Service> type, String... actions) {
		Service service = service(type);
		for (String action : actions) {
			Intent intent = new Intent(action, null, application, type);
			shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(application, type), service.onBind(intent));
		}
	}

	/** The running instance of a service, created the first time it is needed. */
	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		// The controller is created on first use and reused afterwards, which keeps service state
		// across deliveries.
		ServiceController<?> controller = services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type).create();
			services.put(type, controller);
		}
		return (T) controller.get();
	}

	/** The data source under which the device's media framework knows a bundled asset. */
	DataSource asset(String path) throws IOException {
		// Offset and length pick the asset out of the package file; with the transform set in the
		// constructor, an asset at offset 1024 is named asset@1024.
		AssetFileDescriptor asset = application.getAssets().openFd(path);
		try {
			return DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		} finally {
			asset.close();
		}
	}

	/** Starts the launcher entry of the station (its activity's simple name), as a user would. */
	ActivityController<? extends Activity> launch(String station) throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(application.getPackageName());
		for (ResolveInfo entry : application.getPackageManager().queryIntentActivities(main, 0)) {
			// The match is on the class name suffix, so "Radio131480" finds
			// com.fenvetor.missouri.Radio131480.
			if (entry.activityInfo.name.endsWith("." + station)) {
				Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type,
						new Intent(main).setClassName(application, entry.activityInfo.name)).setup();
				// Lets the startup work settle before the controller is returned.
				run();
				return controller;
			}
		}
		// No launcher activity in the package ends with that name.
		throw new ClassNotFoundException("no launcher entry " + station);
	}

	/**
	 * Runs what is due until nothing is left: the main looper's messages, the services' intents and
	 * the AsyncTasks' background work.
	 */
	void run() {
		// done counts the background tasks and delivered intents of one pass. The loop stops only
		// after a pass in which neither ran, because either can queue more work; looper messages
		// alone do not extend the loop.
		int done;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			done = background.runAll();
			for (Intent intent = shadowOf(application).getNextStartedService(); intent != null;
					intent = shadowOf(application).getNextStartedService()) {
				deliver(intent);
				done++;
			}
		} while (done > 0);
	}

	/** Lets time pass, running what falls due. */
	void idleFor(Duration duration) {
		// Advances the clock and runs the messages that fall due, then run drains whatever they
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		run();
	}

	@SuppressWarnings("unchecked")
	private void deliver(Intent intent) {
		Class<?> type;
		try {
			// The class comes from the intent's explicit component; an intent without one fails at
			// getComponent.
			type = Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// An IntentService gets a fresh instance for each intent: created, handling that one
		// intent, then destroyed.
		if (IntentService.class.isAssignableFrom(type)) {
			Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
		} else {
			// Ensures the shared instance exists before its controller is looked up.
			service((Class<? extends Service>) type);
			((ServiceController<Service>) services.get(type)).withIntent(intent).startCommand(0, ++startId);
		}
	}
}
