/*
 * Runs one of several deferred tasks, chosen by an integer kind. The tasks are: report a failed
 * consume request, bring a newly added lifecycle callback up to a fragment's state, query an
 * install referrer service, save default event parameters, set or clear a conditional user
 * property, log an event (optionally through an EES runtime), fetch the app instance id, or finish
 * a job. Whoever builds the runner fills three untyped slots, and run casts each slot according to
 * kind, so the slot contents must match the case. Each case does its work and returns.
 */
package app.measurement.tasks;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.measurement.zzad;
import com.google.android.gms.internal.measurement.zzb;
import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzc;
import com.google.android.gms.internal.measurement.zzdg;
import com.google.android.gms.internal.measurement.zzfn;
import com.google.android.gms.internal.measurement.zzjk;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import analytics.AppInfo;
import analytics.Components;
import analytics.ConditionalProperty;
import analytics.ConfigStore;
import analytics.EventParams;
import analytics.EventRecord;
import analytics.InstallReferrerConnection;
import analytics.InstallReferrerReader;
import analytics.JobHost;
import analytics.JobServiceHelper;
import analytics.LogChannel;
import analytics.MeasurementHub;
import analytics.MeasurementLog;
import analytics.MeasurementService;
import analytics.MeasurementStore;
import analytics.ProtoUtils;
import analytics.RemoteMeasurementService;
import analytics.ServiceClient;

import common.Checks;

import lifecycle.CallbackFragment;

import util.LogEntries;

/**
 * Runnable that performs one of several deferred tasks; {@link #kind} selects the task
 * and the three object slots carry its arguments.
 */
public final class MeasurementTaskRunner implements Runnable {
    /**
     * Picks the branch in run. Values 0 to 6 have their own cases, and any other value falls to
     * the default, which finishes a job. Being final, it cannot change after construction.
     */
    public final int kind;
    /**
     * Per kind, this slot holds the billing client (0), the lifecycle callback (1), the referrer
     * service or null (2), the measurement service (3), the conditional property (4), the event
     * record (5), the app info (6), or the job service helper (default).
     */
    public Object first;
    /**
     * Per kind, this slot holds the consume callback (0), the saved-state key (1), the app id (3),
     * the app info (4, 5), the result listener (6), or the measurement log (default). Kind 2 does
     * not read it.
     */
    public Object second;
    /**
     * Per kind, this slot holds the consume request (0), the callback fragment (1), the referrer
     * connection (2), the parameter bundle (3), the measurement service (4, 5), the service client
     * (6), or the job parameters (default).
     */
    public Object third;

    /**
     * Stores the slots in the same order as the parameters. Compare the second constructor, which
     * takes them in a different order.
     */
    public MeasurementTaskRunner(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Declared outside the switch so the finally block of case 6 can deliver it. It stays null
        // unless the remote call returns an id.
        String appInstanceId = null;
        // Stays null unless case 5 finds a runtime for the package. A null value selects the "EES
        // not loaded" log path.
        zzb eesRuntime = null;
        // Never assigned, so it is the null passed to onCreate in case 1 when the fragment has no
        // saved state.
        Bundle bundle = null;
        switch (kind) {
            case 0:
                {
                    // Billing client: report a failed consume request
                    com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) this.first;
                    PurchaseConsumeCallback callback = (PurchaseConsumeCallback) this.second;
                    ConsumeRequest request = (ConsumeRequest) this.third;
                    // Records a failure entry through the client's logger. The request token is
                    // read afterwards.
                    client.f.d(LogEntries.failureEntry(24, 4, com.android.billingclient.api.d.j));
                    String purchaseToken = request.purchaseToken;
                    // Throws NullPointerException if the runner was built without a callback.
                    Objects.requireNonNull(callback);
                    return;
                }
            case 1:
                {
                    // Replay the fragment's lifecycle state to a newly added callback
                    CallbackFragment fragment = (CallbackFragment) this.third;
                    // A state above zero means the fragment has been created. The callback's
                    // onCreate receives the sub-bundle stored under the key in the second slot, or
                    // null when the fragment kept no saved state.
                    if (fragment.lifecycleState > 0) {
                        LifecycleCallback callback = (LifecycleCallback) this.first;
                        Bundle savedState = fragment.savedState;
                        callback.onCreate(savedState != null ? savedState.getBundle((String) this.second) : bundle);
                    }
                    // Each check re-reads the fragment's state, and the calls run in ascending
                    // order. For example, state 3 gives onCreate, onStart and onResume, state 1
                    // gives only onCreate, and state 5 gives all five calls.
                    if (((CallbackFragment) this.third).lifecycleState >= 2) {
                        ((LifecycleCallback) this.first).onStart();
                    }
                    if (((CallbackFragment) this.third).lifecycleState >= 3) {
                        ((LifecycleCallback) this.first).onResume();
                    }
                    if (((CallbackFragment) this.third).lifecycleState >= 4) {
                        ((LifecycleCallback) this.first).onStop();
                    }
                    if (((CallbackFragment) this.third).lifecycleState >= 5) {
                        ((LifecycleCallback) this.first).onDestroy();
                    }
                    return;
                }
            case 2:
                {
                    // Query the Install Referrer Service
                    InstallReferrerConnection connection = (InstallReferrerConnection) this.third;
                    InstallReferrerReader reader = connection.owner;
                    String packageName = connection.packageName;
                    zzbz referrerService = (zzbz) this.first;
                    // Asserts that the caller is on the worker thread before the service is
                    // touched.
                    reader.hub.zzl().checkOnWorkerThread();
                    // A null service means no connection is available. In that case a warning is
                    // logged and no request is sent.
                    if (referrerService != null) {
                        Bundle request = new Bundle();
                        request.putString("package_name", packageName);
                        try {
                            // The request carries only the package name. Only a null response is
                            // reported here.
                            if (referrerService.zza(request) == null) {
                                reader.hub.zzj().error.log("Install Referrer Service returned a null response");
                            }
                        } catch (Exception e) {
                            // Any exception from the call is logged with its message rather than
                            // rethrown, so the finishing step below still runs.
                            reader.hub.zzj().error.log("Exception occurred while retrieving the Install Referrer", e.getMessage());
                        }
                    } else {
                        reader.hub.zzj().warning.log("Attempting to use Install Referrer Service while it is not initialized");
                    }
                    reader.hub.zzl().checkOnWorkerThread();
                    // Reached on every path (no service, null response, exception or success), so
                    // the pending referrer request is always closed out on the worker thread.
                    reader.hub.finishReferrerRequest();
                    return;
                }
            case 3:
                {
                    // Store the default event parameters for an app
                    MeasurementService service = (MeasurementService) this.first;
                    String appId = (String) this.second;
                    Bundle params = (Bundle) this.third;
                    MeasurementStore store = service.engine.store;
                    // The store must be initialized and called on the worker thread before it is
                    // read or written.
                    Components.ensureInitialized(store);
                    store.checkOnWorkerThread();
                    store.checkInitialized();
                    MeasurementHub hub = (MeasurementHub) store.hub;
                    // An empty app id is rejected by Checks.checkNotEmpty before any parameter
                    // work begins.
                    Checks.checkNotEmpty(appId);
                    Checks.checkNotEmpty("dep");
                    TextUtils.isEmpty("");
                    EventParams eventParams;
                    // Null or empty input still produces an empty EventParams. An empty parameter
                    // set is therefore serialized and stored, not skipped.
                    if (params != null && !params.isEmpty()) {
                        // Filtering works on a copy, so removing keys leaves the caller's bundle
                        // unchanged.
                        Bundle copy = new Bundle(params);
                        Iterator<String> iterator = copy.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (key == null) {
                                hub.zzj().error.log("Param name can't be null");
                            } else {
                                // Each value is normalized first. A non-null result is written
                                // back and the loop continues. A null key or a null normalized
                                // value is logged and then falls through to iterator.remove,
                                // dropping that entry.
                                Object value = hub.paramUtils().normalizeParamValue(key, copy.get(key));
                                if (value != null) {
                                    hub.paramUtils().putParam(copy, key, value);
                                    continue;
                                }
                                hub.zzj().warning.log("Param value can't be null", hub.logFormatter.formatParamName(key));
                            }
                            iterator.remove();
                        }
                        eventParams = new EventParams(copy);
                    } else {
                        eventParams = new EventParams(new Bundle());
                    }
                    ProtoUtils protoUtils = store.protoUtils();
                    // Builds one event message with a zero field, then adds one parameter message
                    // per surviving key.
                    zzfn.zzf.zza eventBuilder = zzfn.zzf.zze().zza(0L);
                    for (String key : eventParams.bundle.keySet()) {
                        zzfn.zzh.zza paramBuilder = zzfn.zzh.zze().zza(key);
                        Object value = eventParams.get(key);
                        // Filtering above removed null values, so every value reaching this check
                        // should be present.
                        Checks.checkNotNull(value);
                        protoUtils.setParamValue(paramBuilder, value);
                        eventBuilder.zza(paramBuilder);
                    }
                    // Serializes the built event to the byte array stored in the "parameters"
                    // column.
                    byte[] data = ((zzfn.zzf) (zzjk) eventBuilder.zzai()).zzbz();
                    store.zzj().verbose.log("Saving default event parameters, appId, data size", store.logFormatter().format(appId), data.length);
                    ContentValues values = new ContentValues();
                    values.put("app_id", appId);
                    values.put("parameters", data);
                    try {
                        // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a
                        // conflicting existing row is replaced instead of failing. A return of -1
                        // signals an insert error.
                        if (store.getDatabase().insertWithOnConflict("default_event_params", null, values, 5) == -1L) {
                            store.zzj().error.log("Failed to insert default event parameters (got -1). appId", MeasurementLog.wrapAppId(appId));
                        }
                    } catch (SQLiteException e) {
                        // Database errors are logged with the wrapped app id and not rethrown, so
                        // run returns normally.
                        store.zzj().error.log("Error storing default event parameters. appId", MeasurementLog.wrapAppId(appId), e);
                    }
                    return;
                }
            case 4:
                // Set or clear a conditional user property depending on whether it has a value
                ((MeasurementService) this.third).engine.ensureStarted();
                // A null value means clear and a non-null value means set. For example, a property
                // whose value is null is removed for the app in the second slot.
                if (((ConditionalProperty) this.first).property.getValue() == null) {
                    ((MeasurementService) this.third).engine.clearConditionalProperty((ConditionalProperty) this.first, (AppInfo) this.second);
                } else {
                    ((MeasurementService) this.third).engine.setConditionalProperty((ConditionalProperty) this.first, (AppInfo) this.second);
                }
                return;
            case 5:
                {
                    // Log an event, running it through the EES runtime when one is configured
                    MeasurementService service = (MeasurementService) this.third;
                    EventRecord event = (EventRecord) this.first;
                    Objects.requireNonNull(service);
                    // Only events named "_cmp" are candidates for filtering.
                    boolean isCampaign = "_cmp".equals(event.name);
                    boolean applied = false;
                    int filtered;
                    if (isCampaign) {
                        EventParams params = event.params;
                        if (params != null && params.bundle.size() != 0) {
                            String source = event.params.getString("_cis");
                            // A campaign event whose "_cis" parameter is "referrer broadcast" or
                            // "referrer API" is re-created as "_cmpx" with the same params, origin
                            // and timestamp. A "_cmp" event without params keeps its name.
                            if ("referrer broadcast".equals(source) || "referrer API".equals(source)) {
                                filtered = 1;
                            } else {
                                filtered = 0;
                            }
                        } else {
                            filtered = 0;
                        }
                    } else {
                        filtered = 0;
                    }
                    if (filtered != 0) {
                        service.engine.zzj().debug.log("Event has been filtered ", event.toString());
                        event = new EventRecord("_cmpx", event.params, event.origin, event.timestamp);
                    }
                    MeasurementService target = (MeasurementService) this.third;
                    AppInfo appInfo = (AppInfo) this.second;
                    ConfigStore configStore = target.engine.configStore;
                    Components.ensureInitialized(configStore);
                    // The EES path runs only when the config store reports a config for this
                    // package. Otherwise the event goes straight to logEvent below.
                    if (configStore.hasEesConfig(appInfo.packageName)) {
                        target.engine.zzj().verbose.log("EES config found for", appInfo.packageName);
                        ConfigStore eesStore = target.engine.configStore;
                        Components.ensureInitialized(eesStore);
                        String packageName = appInfo.packageName;
                        // An empty package name skips the lookup, leaving the runtime null.
                        if (!TextUtils.isEmpty(packageName)) {
                            eesRuntime = (zzb) eesStore.eesRuntimes.get(packageName);
                        }
                        LogChannel channel;
                        String logArg;
                        String message;
                        if (eesRuntime == null) {
                            channel = target.engine.zzj().verbose;
                            logArg = appInfo.packageName;
                            message = "EES not loaded for";
                        } else {
                            try {
                                if (false) {
                                    throw (zzc) null;
                                }
                                ProtoUtils protoUtils = target.engine.protoUtils;
                                Components.ensureInitialized(protoUtils);
                                // Converts params to a map. The event name is replaced by the
                                // LogEntries mapping when one exists, otherwise the original name
                                // is used.
                                Map<String, Object> paramMap = protoUtils.toParamMap(event.params.toBundle(), true);
                                String mappedName = LogEntries.eventNameFor(event.name);
                                String eventName = mappedName == null ? event.name : mappedName;
                                // The runtime's boolean result decides whether EES applied. A zzc
                                // thrown by the call is logged, and applied stays false.
                                applied = eesRuntime.zza(new zzad(eventName, event.timestamp, paramMap));
                            } catch (zzc e) {
                                target.engine.zzj().error.log("EES error. appId, eventName", appInfo.appId, event.name);
                            }
                            if (applied) {
                                // When the runtime reports an edit, the logged event is rebuilt
                                // from the runtime's edited event instead of the original.
                                if (eesRuntime.zzd()) {
                                    target.engine.zzj().verbose.log("EES edited event", event.name);
                                    ProtoUtils protoUtils = target.engine.protoUtils;
                                    Components.ensureInitialized(protoUtils);
                                    event = protoUtils.toEvent(eesRuntime.zza().zzb());
                                }
                                target.logEvent(event, appInfo);
                                // Events created by the runtime are logged after the main event,
                                // each with the same app info.
                                if (eesRuntime.zzc()) {
                                    for (zzad createdEvent : eesRuntime.zza().zzc()) {
                                        target.engine.zzj().verbose.log("EES logging created event", createdEvent.zzb());
                                        ProtoUtils protoUtils = target.engine.protoUtils;
                                        Components.ensureInitialized(protoUtils);
                                        target.logEvent(protoUtils.toEvent(createdEvent), appInfo);
                                    }
                                }
                                // Returning here keeps the fallback logEvent below from logging
                                // the event a second time.
                                return;
                            }
                            channel = target.engine.zzj().verbose;
                            logArg = event.name;
                            message = "EES was not applied to event";
                        }
                        // The "not loaded" and "not applied" paths share this one log call, then
                        // log the event unchanged.
                        channel.log(message, logArg);
                    }
                    // Reached when there is no EES config, no loaded runtime, or the runtime did
                    // not apply. The event is logged as is, apart from any "_cmpx" rename.
                    target.logEvent(event, appInfo);
                    return;
                }
            case 6:
                // Fetch the app instance id from the remote service and hand it to the listener
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    // Without analytics storage consent, the stored id is cleared in both identity
                    // and preferences. Whichever branch runs, including a RemoteException, the
                    // finally block hands appInstanceId (null unless the remote call returned one)
                    // to the listener in the second slot.
                    if (!((ServiceClient) this.third).preferences().consentSettings().isAnalyticsStorageGranted()) {
                        ((ServiceClient) this.third).zzj().info.log("Analytics storage consent denied; will not get app instance id");
                        ((ServiceClient) this.third).identity().setAppInstanceId(null);
                        ((ServiceClient) this.third).preferences().appInstanceId.set(null);
                    } else {
                        Object client = this.third;
                        RemoteMeasurementService remote = ((ServiceClient) client).service;
                        // With no remote service, the error is logged and the listener receives
                        // null.
                        if (remote == null) {
                            ((ServiceClient) client).zzj().error.log("Failed to get app instance id");
                        } else {
                            Checks.checkNotNull((AppInfo) this.first);
                            // A non-null id is saved to identity and preferences, while a null id
                            // leaves the stored values untouched. The connection is refreshed
                            // after every attempted call.
                            appInstanceId = remote.getAppInstanceId((AppInfo) this.first);
                            if (appInstanceId != null) {
                                ((ServiceClient) this.third).identity().setAppInstanceId(appInstanceId);
                                ((ServiceClient) this.third).preferences().appInstanceId.set(appInstanceId);
                            }
                            ((ServiceClient) this.third).refreshConnection();
                        }
                    }
                } catch (RemoteException e) {
                    ((ServiceClient) this.third).zzj().error.log("Failed to get app instance id", e);
                } finally {
                    ((ServiceClient) this.third).utils().deliverResult((zzdg) this.second, appInstanceId);
                }
                return;
            default:
                {
                    // Upload job finished; release the job
                    JobServiceHelper helper = (JobServiceHelper) this.first;
                    MeasurementLog log = (MeasurementLog) this.second;
                    JobParameters params = (JobParameters) this.third;
                    // Throws NullPointerException when no helper was supplied.
                    Objects.requireNonNull(helper);
                    // Logs completion, then asks the helper's host to finish the job with the
                    // given parameters.
                    log.verbose.log("AppMeasurementJobService processed last upload request.");
                    ((JobHost) helper.host).finishJob(params);
                    return;
                }
        }
    }

    /**
     * Assigns the slots in the order third, first, second, unlike the first constructor. The fifth
     * argument is not stored.
     */
    public MeasurementTaskRunner(Object third, Object first, Object second, int kind, android.support.v4.media.b_2 marker) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }
}
