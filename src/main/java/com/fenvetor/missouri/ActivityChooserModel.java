/*
 * Keeps, per history file, a ranked list of the activities that handle one intent, and records
 * each choice so the ranking persists. get hands out one shared model per file name. setIntent
 * queries the package manager, loads the history once and sorts. chooseActivity and
 * setDefaultActivity append a weighted record, rewrite the file and sort again, and every sort
 * gives both lists to the sorter and then notifies the DataSetObservers.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The activities that take an intent, ranked by the choices made among them. There is one model
 * per history file, in the app's private files: each choice is added there, so the ranking
 * outlives the process. Its DataSetObservers hear of every change to the list or its order.
 */
public class ActivityChooserModel extends DataSetObservable {
	/** The most choices the history file keeps; older ones are dropped. */
	private static final int HISTORY_SIZE = 50;

	/**
	 * One model per history file name for the whole process, guarded by synchronizing on the map
	 * itself.
	 */
	private static final Map<String, ActivityChooserModel> models =
			new HashMap<String, ActivityChooserModel>();

	private final Context context;
	private final String historyFileName;
	/**
	 * The activities for the current intent; after a sort, index 0 is the default.
	 */
	private final List<ScoredResolveInfo> activities = new ArrayList<ScoredResolveInfo>();
	/**
	 * Choice records in the order they were added, oldest first, capped at HISTORY_SIZE.
	 */
	private final List<WeightedActivity> history = new ArrayList<WeightedActivity>();
	/**
	 * Given the activity list and the history on every sort.
	 */
	private final PlaylistListener sorter = new PackageRanker(this, (byte) 0);
	/**
	 * Set on the first read attempt, so the file is parsed at most once per model, even when it is
	 * missing or fails to parse.
	 */
	private boolean historyRead;
	private Intent intent;
	private ChooserModelObserver observer;

	private ActivityChooserModel(Context context, String historyFileName) {
		// The application context is kept, so a model held in the static map holds on to no
		// activity.
		this.context = context.getApplicationContext();
		this.historyFileName = historyFileName;
	}

	/**
	 * The model kept in historyFileName, made on first use.
	 */
	public static ActivityChooserModel get(Context context, String historyFileName) {
		// Locking the map makes two first callers for the same name share a single model.
		synchronized (models) {
			ActivityChooserModel model = models.get(historyFileName);
			if (model == null) {
				model = new ActivityChooserModel(context, historyFileName);
				models.put(historyFileName, model);
			}
			return model;
		}
	}

	/**
	 * Lists the activities that take intent, in the history's order.
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;
		activities.clear();
		// Flags 0: every matching activity, not only those that take the default category.
		for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
			activities.add(new ScoredResolveInfo(resolveInfo));
		}
		// The history is read after the list is filled and before sorting, so the first sort
		// already reflects saved choices.
		readHistory();
		sort();
	}

	public int getActivityCount() {
		return activities.size();
	}

	public ResolveInfo getActivity(int index) {
		return activities.get(index).resolveInfo;
	}

	/**
	 * @return the index of activity, or -1 when it is not listed
	 */
	public int getActivityIndex(ResolveInfo activity) {
		for (int i = 0; i < activities.size(); i++) {
			// Compared by reference, so only the very objects returned by getActivity match.
			if (activities.get(i).resolveInfo == activity) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first activity, the one ranked highest; null when none is listed.
	 */
	public ResolveInfo getDefaultActivity() {
		return activities.isEmpty() ? null : activities.get(0).resolveInfo;
	}

	/**
	 * Records the choice of the activity at index and gives the intent that starts it, or null
	 * when the observer handled the choice.
	 */
	public Intent chooseActivity(int index) {
		ComponentName chosen = componentOf(activities.get(index));
		Intent choice = new Intent(intent);
		choice.setComponent(chosen);
		// The observer gets its own copy of the intent, so changes it makes do not reach the
		// returned one; when it returns true, no history record is added.
		if (observer != null && observer.onChooseActivity(this, new Intent(choice))) {
			return null;
		}
		addHistory(new WeightedActivity(chosen, System.currentTimeMillis(), 1.0f));
		return choice;
	}

	/**
	 * Makes the activity at index the first one, by a choice that weighs just more than the gap
	 * between it and the first.
	 */
	public void setDefaultActivity(int index) {
		ScoredResolveInfo newDefault = activities.get(index);
		// Example: a first score of 3.0 and a chosen score of 1.5 give a weight of 2.5; choosing
		// index 0 itself gives 1.0.
		float weight = activities.get(0).score - newDefault.score + 1.0f;
		addHistory(new WeightedActivity(componentOf(newDefault), System.currentTimeMillis(), weight));
	}

	/**
	 * The one observer told of each choice.
	 */
	public void registerObserver(ChooserModelObserver observer) {
		this.observer = observer;
	}

	private static ComponentName componentOf(ScoredResolveInfo activity) {
		ActivityInfo info = activity.resolveInfo.activityInfo;
		return new ComponentName(info.packageName, info.name);
	}

	private void addHistory(WeightedActivity record) {
		// Loads the saved records first, so the file rewritten below keeps them rather than
		// holding only the new one.
		readHistory();
		history.add(record);
		// Drops from the front: with 50 records, adding one makes 51 and the oldest goes.
		while (history.size() > HISTORY_SIZE) {
			history.remove(0);
		}
		writeHistory();
		sort();
	}

	private void sort() {
		sorter.onListsUpdated(activities, history);
		// Observers hear of every sort, whether or not the order changed.
		notifyChanged();
	}

	private void readHistory() {
		if (historyRead) {
			return;
		}
		historyRead = true;
		FileInputStream in;
		try {
			in = context.openFileInput(historyFileName);
		} catch (FileNotFoundException e) {
			// nothing chosen yet
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
					history.add(new WeightedActivity(parser.getAttributeValue(null, "activity"),
							Long.parseLong(parser.getAttributeValue(null, "time")),
							Float.parseFloat(parser.getAttributeValue(null, "weight"))));
				}
			}
		} catch (XmlPullParserException e) {
			// A malformed file leaves the history empty rather than partly read.
			history.clear();
		} catch (IOException e) {
			history.clear();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// read already
			}
		}
	}

	private void writeHistory() {
		try {
			// MODE_PRIVATE replaces the file, so each write holds the whole current history.
			FileOutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (WeightedActivity record : history) {
					serializer.startTag(null, "historical-record");
					serializer.attribute(null, "activity", record.component.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// the ranking still holds until the process ends
		}
	}
}
