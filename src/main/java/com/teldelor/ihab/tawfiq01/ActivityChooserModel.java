/*
 * Keeps one shared model per history file name, listing the activities that can handle an intent
 * in an order set by a sorter from a list of past choices. getInstance creates or reuses a model
 * from a static registry and, on first use, queues a HistoryLoader on one shared background
 * thread. setIntent fills the activity list from the package manager and sorts it. chooseActivity
 * and setDefaultActivity each add a weighted record, which trims the history to its limit, queues
 * a HistorySaver on that same thread and re-sorts. Loads and saves run one at a time, in the order
 * they were queued.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
    static final String TAG = ActivityChooserModel.class.getSimpleName();
    private static final Object LOCK = new Object();
    /**
     * Keyed by the file name exactly as passed to getInstance, before any ".xml" is added; read
     * and written only while holding LOCK.
     */
    private static final Map sRegistry = new HashMap();
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    final Object mInstanceLock = new Object();
    final Context mContext;
    final String mHistoryFileName;
    private final List mActivities = new ArrayList();
    final List mHistoricalRecords = new ArrayList();
    private ActivitySorter mActivitySorter = new AppRanker(this, (byte) 0);
    /**
     * Upper bound on stored history records; pruneHistory drops the earliest-added records beyond
     * it.
     */
    private int mHistoryMaxSize = 50;
    private boolean mCanReadHistory = true;
    private boolean mReadHistoryCalled = false;
    /**
     * Starts true so a new model's first getInstance call queues a load; new records set it again,
     * and it is cleared once a save is queued.
     */
    boolean mHistoryPending = true;
    private Intent mIntent;
    private ChoicePolicy mPolicy;
    final Handler mHandler = new Handler();

    private ActivityChooserModel(Context context, String historyFileName) {
        this.mContext = context.getApplicationContext();
        // For example "share_history" becomes "share_history.xml"; an empty or null name is kept
        // as it is, and then no file is loaded or saved.
        if(!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.mHistoryFileName = historyFileName + ".xml";
        } else {
            this.mHistoryFileName = historyFileName;
        }

    }

    public static ActivityChooserModel getInstance(Context context, String historyFileName) {
        synchronized(LOCK) {
            ActivityChooserModel model = (ActivityChooserModel)sRegistry.get(historyFileName);
            if(model == null) {
                model = new ActivityChooserModel(context, historyFileName);
                sRegistry.put(historyFileName, model);
            }

            // A load is queued only while both flags are set; clearing mCanReadHistory makes later
            // calls skip it, and mReadHistoryCalled records the load step that addHistoricalRecord
            // requires.
            synchronized(model.mInstanceLock) {
                if(model.mCanReadHistory && model.mHistoryPending) {
                    model.mCanReadHistory = false;
                    model.mReadHistoryCalled = true;
                    if(!TextUtils.isEmpty(model.mHistoryFileName)) {
                        sExecutor.execute(new HistoryLoader(model, (byte) 0));
                    }
                }

                return model;
            }
        }
    }

    private boolean addHistoricalRecord(ComponentTimeWeight record) {
        synchronized(this.mInstanceLock) {
            // ArrayList.add returns true, so the prune, save and sort below run for each record.
            boolean added = this.mHistoricalRecords.add(record);
            if(added) {
                this.mHistoryPending = true;
                this.pruneHistory();
                // Taking mInstanceLock again is allowed because Java monitors are reentrant.
                synchronized(this.mInstanceLock) {
                    if(!this.mReadHistoryCalled) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    // The add and pruneHistory both leave mHistoryPending true, so a save is
                    // queued for each new record whenever a file name is set.
                    if(this.mHistoryPending) {
                        this.mHistoryPending = false;
                        this.mCanReadHistory = true;
                        if(!TextUtils.isEmpty(this.mHistoryFileName)) {
                            sExecutor.execute(new HistorySaver(this, (byte) 0));
                        }
                    }
                }

                // Sorting comes last so the sorter sees the trimmed history including the new
                // record.
                this.sortActivities();
            }

            return added;
        }
    }

    final void sortActivities() {
        synchronized(this.mInstanceLock) {
            if(this.mActivitySorter != null && !this.mActivities.isEmpty()) {
                // The sorter receives the activity list and a read-only view of the history;
                // observers are notified only when there were activities to sort.
                this.mActivitySorter.sort(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
                this.notifyChanged();
            }
        }
    }

    final void pruneHistory() {
        List historicalRecords = this.mHistoricalRecords;
        // Example: 53 records against the limit of 50 gives an excess of 3, so index 0 is removed
        // three times, dropping the three earliest-added records.
        int excess = historicalRecords.size() - this.mHistoryMaxSize;
        if(excess > 0) {
            this.mHistoryPending = true;

            for(int i = 0; i < excess; ++i) {
                historicalRecords.remove(0);
            }

        }
    }

    public final int getActivityCount() {
        synchronized(this.mInstanceLock) {
            return this.mActivities.size();
        }
    }

    /**
     * Compares by reference against each wrapped ResolveInfo, not by equals; returns -1 when there
     * is no match.
     */
    public final int getActivityIndex(ResolveInfo info) {
        List activities = this.mActivities;
        int size = activities.size();

        for(int i = 0; i < size; ++i) {
            WeightedResolveInfo activity = (WeightedResolveInfo)activities.get(i);
            if(activity.resolveInfo == info) {
                return i;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized(this.mInstanceLock) {
            return ((WeightedResolveInfo)this.mActivities.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized(this.mInstanceLock) {
            // Only a different Intent reference rebuilds the list; passing the same object again
            // changes nothing.
            if(this.mIntent != intent) {
                this.mIntent = intent;
                this.mActivities.clear();
                if(this.mIntent != null) {
                    PackageManager packageManager = this.mContext.getPackageManager();
                    // Each match is wrapped in a WeightedResolveInfo and the list is then sorted;
                    // an empty result is skipped by sortActivities, so no notification follows.
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(this.mIntent, 0);
                    int size = resolveInfos.size();

                    for(int i = 0; i < size; ++i) {
                        ResolveInfo info = resolveInfos.get(i);
                        WeightedResolveInfo activity = new WeightedResolveInfo(this, info);
                        this.mActivities.add(activity);
                    }

                    this.sortActivities();
                } else {
                    // With a null intent the list stays empty and observers are told directly.
                    this.notifyChanged();
                }
            }

        }
    }

    public final void setPolicy(ChoicePolicy policy) {
        this.mPolicy = policy;
    }

    public final Intent chooseActivity(int index) {
        WeightedResolveInfo activity = (WeightedResolveInfo)this.mActivities.get(index);
        // Builds an explicit copy of the current intent, aimed at the chosen activity's package
        // and class.
        ComponentName component = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(this.mIntent);
        choiceIntent.setComponent(component);
        // When a policy is set and consumeChoice returns true, null is returned and no history
        // record is added.
        if(this.mPolicy != null) {
            new Intent(choiceIntent);
            if(this.mPolicy.consumeChoice()) {
                return null;
            }
        }

        // A normal choice adds a record of weight 1.0, stamped with the current time.
        ComponentTimeWeight record = new ComponentTimeWeight(component, System.currentTimeMillis(), 1.0F);
        this.addHistoricalRecord(record);
        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized(this.mInstanceLock) {
            // After sorting, index 0 is the default; null when no activities are known.
            return !this.mActivities.isEmpty()?((WeightedResolveInfo)this.mActivities.get(0)).resolveInfo:null;
        }
    }

    public final void setDefaultActivity(int index) {
        WeightedResolveInfo activity = (WeightedResolveInfo)this.mActivities.get(index);
        WeightedResolveInfo oldDefault = (WeightedResolveInfo)this.mActivities.get(0);
        float weight;
        if(oldDefault != null) {
            // The record weight is the gap between the first activity and the chosen one, plus 5:
            // first at 3.0 and chosen at 1.0 gives 3.0 - 1.0 + 5.0 = 7.0.
            weight = oldDefault.weight - activity.weight + 5.0F;
        } else {
            weight = 1.0F;
        }

        ComponentName component = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
        ComponentTimeWeight record = new ComponentTimeWeight(component, System.currentTimeMillis(), weight);
        this.addHistoricalRecord(record);
    }
}
