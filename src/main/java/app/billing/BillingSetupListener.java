/*
 * Runs the purchase flow for StepTwoActivity after billing setup completes. A zero setup code
 * starts a query of owned in-app purchases. If that query reports code 7, the first purchase is
 * consumed, the wheel is unlocked in the activity's editor, and control moves to a warning dialog
 * or GuideActivity. Otherwise it queries details for the single SKU get_wheel_from_street, stores
 * its price, checks and builds the flow parameters, assembles a buy-intent Bundle and starts
 * ProxyBillingActivity with the returned PendingIntent. Each stage runs in a callback fired after
 * the client's asynchronous task. Every failure is either logged through the client's event logger
 * and handed to its s method, or shown as a purchase error dialog.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.fenrenor.GuideActivity;
import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

import logging.BillingEvents;
import tasks.BillingEventLogger;
import tasks.BillingRequestTask;
import tasks.BuyIntentTask;
import app.measurement.tasks.ConsumeParams;
import app.measurement.tasks.OnSetupFinishedListener;
import app.measurement.tasks.PurchasesResponseListener;
import tasks.PurchasesTimeoutTask;
import app.measurement.tasks.SkuDetailsResponseListener;
import tasks.SkuDetailsTimeoutTask;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import query.QueryTask;

/**
 * Holds no billing state of its own beyond wheelPrice; the billing client, preferences editor,
 * navigation flags and dialogs are all read from the StepTwoActivity passed in.
 */
public final class BillingSetupListener implements OnSetupFinishedListener {

    /**
     * Source of the billing client, acknowledgeListener, editor and navigation flags, and the
     * target of every dialog and startActivity call; it is also the Activity the purchase flow is
     * launched from.
     */
    public final StepTwoActivity activity;
    /**
     * Written from the details callback with the price of the first SKU named
     * get_wheel_from_street, before any launch checks run; it stays null until a details response
     * with a zero code arrives, and nothing in this class reads it back.
     */
    public String wheelPrice;

    public BillingSetupListener(StepTwoActivity activity) {
        this.activity = activity;
    }

    /**
     * Only a zero setup code leads to the purchase query; any other code shows the purchase error
     * dialog, unless the activity is already finishing.
     */
    @Override
    public final void onBillingSetupFinished(c_2 billingResult) {
        if (billingResult.a == 0) {
            // Captured once here for the query below; the nested callbacks read
            // activity.billingClient again when they run, so they use whatever client the activity
            // holds at that time.
            a_2 billingClient = activity.billingClient;
            // Runs when the purchase query answers, or is called directly below when the query
            // could not be started; it decides between consuming an owned wheel and starting a new
            // purchase.
            final PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
                @Override
                public final void onQueryPurchasesResponse(c_2 purchasesResult, List<Purchase> purchases) {
                    // The response code is the same for every purchase, so with code 7 only the
                    // first purchase is handled before the return; an empty list, or any other
                    // code, falls through to the SKU details query.
                    for (Purchase purchase : purchases) {
                        // Response code 7: the wheel is already owned, so consume it and continue.
                        if (purchasesResult.a == 7) {
                            String purchaseToken = purchase.b();
                            if (purchaseToken == null) {
                                // A purchase without a token cannot be consumed, so this throws
                                // from inside the callback instead of writing the unlock flags.
                                throw new IllegalArgumentException("Purchase token must be set");
                            } else {
                                ConsumeParams consumeParams = new ConsumeParams();
                                consumeParams.a = purchaseToken;
                                // Consumption is started here, but the preference writes and
                                // navigation below do not wait for acknowledgeListener to report
                                // the outcome.
                                activity.billingClient.n(consumeParams, activity.acknowledgeListener);
                                // Clears the pay flag and sets purchasedWheelsCounter to 1 rather
                                // than incrementing it, so repeated consumptions still leave the
                                // counter at 1.
                                activity.editor.putBoolean("isUserNeedToPay", false).putInt("purchasedWheelsCounter", 1).apply();
                                activity.fenrenor.guideShown = false;
                                // The warning dialog appears only when both isDemoShown and
                                // usesPngEngineInput are false; if either one is true, the user
                                // goes straight to the guide.
                                if (!activity.fenrenor.isDemoShown && !activity.fenrenor.usesPngEngineInput) {
                                    activity.showWarningDialog();
                                } else {
                                    Intent intent = new Intent(activity.appContext, GuideActivity.class);
                                    // These five flags tell GuideActivity which step led here and
                                    // what detection produced, so it can render the same state
                                    // that StepTwoActivity had.
                                    intent.putExtra("isReachedFromStepOne", activity.isReachedFromStepOne);
                                    intent.putExtra("isReachedFromStepThree", activity.isReachedFromStepThree);
                                    intent.putExtra("isSuccessfullyDetected", activity.isSuccessfullyDetected);
                                    intent.putExtra("isOneWheelDetected", activity.isOneWheelDetected);
                                    intent.putExtra("isError", activity.isError);
                                    activity.startActivity(intent);
                                    // Finishing removes StepTwoActivity from the back stack, so
                                    // pressing back from the guide does not return to the payment
                                    // step.
                                    activity.finish();
                                }
                                // Ends the callback so that the SKU details query below is not
                                // started for a wheel that was already owned.
                                return;
                            }
                        }
                    }
                    final ArrayList<String> skuList = new ArrayList<>();
                    skuList.add("get_wheel_from_street");
                    // The details query receives the copy skuList1, which holds the single product
                    // id.
                    final ArrayList<String> skuList1 = new ArrayList<>(skuList);

                    final a_2 billingClient = activity.billingClient;
                    // Runs when the details query answers, or is called directly with a null list
                    // when the query could not be started; for each matching SKU it builds and
                    // launches a billing flow.
                    SkuDetailsResponseListener skuListener = new SkuDetailsResponseListener() {
                        @Override
                        public final void onSkuDetailsResponse(c_2 detailsResult, List<SkuDetails> detailsList) {
                            // Both a zero code and a non-null list are required; the direct calls
                            // below pass null, which always leads to the error dialog branch.
                            if (detailsResult.a == 0 && detailsList != null) {
                                Log.i("DANA Debug", "Sku Details: " + detailsList.toString());
                                for (SkuDetails skuDetails : detailsList) {
                                    String sku = skuDetails.a();
                                    String price = skuDetails.b.optString("price");
                                    // Only this SKU is handled; other entries in the list are
                                    // skipped without any effect.
                                    if ("get_wheel_from_street".equals(sku)) {
                                        wheelPrice = price;
                                        Log.i("DANA Debug", "Wheel from street price: " + wheelPrice);

                                        // The flow always carries exactly one SkuDetails, so the
                                        // size checks below see a list of length 1.
                                        ArrayList<SkuDetails> productDetailsList = new ArrayList<>();
                                        SkuDetails productDetails = skuDetails;
                                        productDetailsList.add(productDetails);

                                        boolean hasProducts;
                                        hasProducts = !productDetailsList.isEmpty();

                                        if (!hasProducts) {
                                            throw new IllegalArgumentException("Details of the products must be provided.");
                                        } else {
                                            if (!hasProducts) {
                                                throw null;
                                            }
                                        }

                                        if (productDetailsList.contains(null)) {
                                            throw new IllegalArgumentException("SKU cannot be null.");
                                        }

                                        // These consistency checks apply only to multi-item lists.
                                        // For example, types inapp and subs throw, while
                                        // play_pass_subs paired with subs passes, because either
                                        // side being play_pass_subs skips the comparison.
                                        if (productDetailsList.size() > 1) {
                                            String firstType = ((SkuDetails) productDetailsList.get(0)).b();
                                            int size = productDetailsList.size();
                                            int index = 0;
                                            while (index < size) {
                                                SkuDetails skuDetails2 = (SkuDetails) productDetailsList.get(index);
                                                if (!firstType.equals("play_pass_subs") && !skuDetails2.b().equals("play_pass_subs") && !firstType.equals(skuDetails2.b())) {
                                                    throw new IllegalArgumentException("SKUs should have the same type.");
                                                }
                                                index = index + 1;
                                            }

                                            // The package-name check uses the same play_pass_subs
                                            // exemption as the type check, with c() as the value
                                            // that must match the first entry.
                                            String firstPackageName = ((SkuDetails) productDetailsList.get(0)).c();
                                            int i = 0;
                                            int i2 = productDetailsList.size();
                                            while (i < i2) {
                                                SkuDetails skuDetails2 = (SkuDetails) productDetailsList.get(i);
                                                if (!firstType.equals("play_pass_subs") && !skuDetails2.b().equals("play_pass_subs") && !firstPackageName.equals(skuDetails2.c())) {
                                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                                }
                                                i = i + 1;
                                            }
                                        }
                                        b_2 billingFlowParams = new b_2();
                                        // Flag a becomes true whenever the SKU's c() is non-empty.
                                        // That alone makes hasExtraParams true below, which then
                                        // requires client flag k.
                                        billingFlowParams.a = hasProducts && !((SkuDetails) productDetailsList.get(0)).c().isEmpty();
                                        billingFlowParams.b = null;
                                        billingFlowParams.c = null;
                                        boolean hasOldSkuInfo = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
                                        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                                        if (hasOldSkuInfo && hasExternalTransactionId) {
                                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                                        }
                                        // Every update field is zero or null, so no proration
                                        // mode, old-SKU token or external transaction id reaches
                                        // the bundle from here.
                                        final b_2.b_3 updateParams = new b_2.b_3();
                                        updateParams.a = null;
                                        updateParams.c = 0;
                                        updateParams.d = 0;
                                        updateParams.b = null;
                                        billingFlowParams.d = updateParams;
                                        // The SkuDetails list is copied into f; field e receives
                                        // the value of zzu.zzk() and is later read as the
                                        // product-params list.
                                        billingFlowParams.f = new ArrayList(productDetailsList);
                                        billingFlowParams.g = false;
                                        billingFlowParams.e = zzu.zzk();

                                        a_2 billingClient = activity.billingClient;
                                        // When p() is false, the client logs an event built from
                                        // 2, 2 and preset result d.i, passes that result to s, and
                                        // continues with the next SkuDetails instead of launching.
                                        if (!billingClient.p()) {
                                            BillingEventLogger logger = billingClient.f;
                                            c_2 purchaseResult = com.android.billingclient.api.d.i;
                                            zzfb event = BillingEvents.create(2, 2, purchaseResult);
                                            logger.log(event);
                                            billingClient.s(purchaseResult);
                                            continue;
                                        }

                                        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                                        skuDetailsList.addAll(billingFlowParams.f);

                                        List productParamsList = billingFlowParams.e;
                                        // Picks the first element of each list, with null as the
                                        // default for an empty list; the SkuDetails entry then
                                        // supplies the id, type and package name for the launch.
                                        SkuDetails skuDetails1 = (SkuDetails) zzz.zza(skuDetailsList, null);
                                        b_2.a_2 offerParams = (b_2.a_2) zzz.zza(productParamsList, null);

                                        if (skuDetails1 == null) {
                                            Objects.requireNonNull(offerParams);
                                            throw null;
                                        }
                                        // a() returns the value compared with
                                        // get_wheel_from_street above, and b() returns the value
                                        // compared with "subs"; both are passed on to the request
                                        // task.
                                        String skuType = skuDetails1.a();
                                        String productType = skuDetails1.b();
                                        // The launch goes through four checks in order. Each
                                        // failure is logged with its own event code and preset
                                        // result, then passed to s. Order: subs support via i,
                                        // extra params via k, multi-item via p, product params via
                                        // q.
                                        if (!productType.equals("subs") || billingClient.i) {
                                            boolean hasExtraParams;
                                            // Any set account id, profile id, transaction id,
                                            // proration mode, flag a or flag g counts as extra
                                            // params. With the values set above, only flag a can
                                            // be true.
                                            if (billingFlowParams.b == null && billingFlowParams.c == null
                                                    && billingFlowParams.d.b == null && billingFlowParams.d.c == 0
                                                    && billingFlowParams.d.d == 0 && !billingFlowParams.a && !billingFlowParams.g) {
                                                hasExtraParams = false;
                                            } else {
                                                hasExtraParams = true;
                                            }
                                            if (hasExtraParams && !billingClient.k) {
                                                zzb.zzj("BillingClient", "Current client doesn't support extra params for buy intent.");
                                                BillingEventLogger logger = billingClient.f;
                                                c_2 purchaseResult = com.android.billingclient.api.d.f;
                                                zzfb event = BillingEvents.create(18, 2, purchaseResult);
                                                logger.log(event);
                                                billingClient.s(purchaseResult);
                                            } else if (skuDetailsList.size() <= 1 || billingClient.p) {
                                                if (productParamsList.isEmpty() || billingClient.q) {
                                                    Activity activity1 = activity;
                                                    int failureReason;
                                                    c_2 failureResult;

                                                    // Breaking out of this labeled block, or leaving it
                                                    // through a catch, reaches the shared failure
                                                    // logging below; both success and error responses
                                                    // use continue, so they skip that logging.
                                                    launch:
                                                    {
                                                        Callable callable;
                                                        // With k set, a full Bundle is built for
                                                        // BuyIntentTask; otherwise BillingRequestTask is
                                                        // created with the id and type and argument 1, and
                                                        // no bundle is built.
                                                        if (billingClient.k) {
                                                            boolean pendingPurchasesEnabled = billingClient.l;
                                                            boolean enableAltBilling = billingClient.s;

                                                            String libraryVersion = billingClient.b;

                                                            Bundle bundle = new Bundle();

                                                            // The client's field b is always sent under
                                                            // playBillingLibraryVersion, whatever the other
                                                            // parameters are.
                                                            bundle.putString("playBillingLibraryVersion", libraryVersion);

                                                            b_2.b_3 subscriptionUpdateParams = billingFlowParams.d;
                                                            int prorationMode = subscriptionUpdateParams.d;
                                                            // A non-zero d takes priority over c. For example, d
                                                            // = 0 and c = 3 sends 3. Here both are zero, so no
                                                            // prorationMode key is added.
                                                            if (prorationMode != 0) {
                                                                bundle.putInt("prorationMode", prorationMode);
                                                            } else {
                                                                int replaceSkusProrationMode = subscriptionUpdateParams.c;
                                                                if (replaceSkusProrationMode != 0) {
                                                                    bundle.putInt("prorationMode", replaceSkusProrationMode);
                                                                }
                                                            }
                                                            if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                                                bundle.putString("accountId", billingFlowParams.b);
                                                            }
                                                            if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                                                bundle.putString("obfuscatedProfileId", billingFlowParams.c);
                                                            }
                                                            // Flag g was set to false above, so this key is
                                                            // added only if that assignment is changed.
                                                            if (billingFlowParams.g) {
                                                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                                            }
                                                            if (!TextUtils.isEmpty(null)) {
                                                                bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList((String) null)));
                                                            }
                                                            if (!TextUtils.isEmpty(billingFlowParams.d.a)) {
                                                                bundle.putString("oldSkuPurchaseToken", billingFlowParams.d.a);
                                                            }
                                                            if (!TextUtils.isEmpty(null)) {
                                                                bundle.putString("oldSkuPurchaseId", null);
                                                            }
                                                            if (!TextUtils.isEmpty(billingFlowParams.d.b)) {
                                                                bundle.putString("originalExternalTransactionId", billingFlowParams.d.b);
                                                            }
                                                            if (!TextUtils.isEmpty(null)) {
                                                                bundle.putString("paymentsPurchaseParams", null);
                                                            }
                                                            // Both booleans come from client fields read at the
                                                            // top of this block, so they reflect the client's
                                                            // state at launch time, not when the listener was
                                                            // created.
                                                            if (pendingPurchasesEnabled) {
                                                                bundle.putBoolean("enablePendingPurchases", true);
                                                            }
                                                            if (enableAltBilling) {
                                                                bundle.putBoolean("enableAlternativeBilling", true);
                                                            }
                                                            // The per-SKU lists stay aligned by index and keep
                                                            // empty entries; each list is added only when at
                                                            // least one entry is non-empty. For example, two
                                                            // SKUs where only the second has offer_id send ["",
                                                            // "x"] under SKU_OFFER_ID_LIST.
                                                            if (!skuDetailsList.isEmpty()) {
                                                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                                                ArrayList<String> offerIds = new ArrayList<>();
                                                                ArrayList<Integer> offerTypes = new ArrayList<>();
                                                                ArrayList<String> serializedDocids = new ArrayList<>();
                                                                boolean hasOfferIdTokens = false;
                                                                boolean hasOfferIds = false;
                                                                boolean hasOfferTypes = false;
                                                                boolean hasSerializedDocids = false;
                                                                for (SkuDetails details : skuDetailsList) {
                                                                    // skuDetailsToken is read twice from the JSON; an
                                                                    // empty value adds nothing, so this list is not
                                                                    // index-aligned with the others.
                                                                    if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                                                        skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                                                    }
                                                                    String offerIdToken = details.b.optString("offerIdToken");
                                                                    // Falls back from the camelCase key offerIdToken to
                                                                    // offer_id_token, so details that carry either
                                                                    // spelling supply a token.
                                                                    if (offerIdToken.isEmpty()) {
                                                                        offerIdToken = details.b.optString("offer_id_token");
                                                                    }

                                                                    String offerId = details.b.optString("offer_id");
                                                                    int optInt = details.b.optInt("offer_type");

                                                                    String serializedDocid = details.b.optString("serializedDocid");

                                                                    offerIdTokens.add(offerIdToken);
                                                                    hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);

                                                                    offerIds.add(offerId);
                                                                    hasOfferIds |= !TextUtils.isEmpty(offerId);

                                                                    offerTypes.add(Integer.valueOf(optInt));
                                                                    // An offer_type of 0 counts as absent. A list of all
                                                                    // zeros is therefore never sent, although zeros are
                                                                    // kept as placeholders when some other entry is
                                                                    // non-zero.
                                                                    hasOfferTypes |= optInt != 0;
                                                                    hasSerializedDocids |= !TextUtils.isEmpty(serializedDocid);
                                                                    serializedDocids.add(serializedDocid);
                                                                }
                                                                if (!skuDetailsTokens.isEmpty()) {
                                                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                                }
                                                                if (hasOfferIdTokens) {
                                                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                                }
                                                                if (hasOfferIds) {
                                                                    bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                                                }
                                                                if (hasOfferTypes) {
                                                                    bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                                                }
                                                                if (hasSerializedDocids) {
                                                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                                                }
                                                                // The first SkuDetails is the main item; entries
                                                                // from index 1 onward go to additionalSkus and
                                                                // additionalSkuTypes. With the single-item list
                                                                // built above this block is skipped.
                                                                if (skuDetailsList.size() > 1) {
                                                                    ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                                                    for (int i3 = 1; i3 < skuDetailsList.size(); i3++) {
                                                                        additionalSkus.add(skuDetailsList.get(i3).a());
                                                                        additionalSkuTypes.add(skuDetailsList.get(i3).b());
                                                                    }
                                                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                                }
                                                            } else {
                                                                ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                                                                ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                                                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                                                ArrayList<String> serializedDocids = new ArrayList<>();
                                                                if (productParamsList.size() > 0) {
                                                                    Objects.requireNonNull((b_2.a_2) productParamsList.get(0));
                                                                    throw null;
                                                                }
                                                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                                if (!skuDetailsTokens.isEmpty()) {
                                                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                                }
                                                                if (!serializedDocids.isEmpty()) {
                                                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                                                }
                                                                if (!additionalSkus.isEmpty()) {
                                                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                                }
                                                            }
                                                            // A bundle carrying offer id tokens needs client
                                                            // flag n. Without it, the block exits with failure
                                                            // reason 21 and preset result d.m.
                                                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.n) {
                                                                failureReason = 21;
                                                                failureResult = com.android.billingclient.api.d.m;
                                                                break launch;
                                                            }
                                                            boolean hasSkuPackageName;
                                                            // A non-empty package name from c() is sent as
                                                            // skuPackageName and enables the buy mode 15 branch
                                                            // below.
                                                            if (!TextUtils.isEmpty(skuDetails1.c())) {
                                                                bundle.putString("skuPackageName", skuDetails1.c());
                                                                hasSkuPackageName = true;
                                                            } else {
                                                                if (offerParams != null) {
                                                                    throw null;
                                                                }
                                                                hasSkuPackageName = false;
                                                            }
                                                            if (!TextUtils.isEmpty(null)) {
                                                                bundle.putString("accountName", null);
                                                            }
                                                            // The launching activity's intent may name a proxy
                                                            // package. If so, its name and versionName are
                                                            // added, with "package not found" as the version
                                                            // when the PackageManager lookup fails.
                                                            Intent intent1 = activity.getIntent();

                                                            if (intent1 == null) {
                                                                zzb.zzj("BillingClient", "Activity's intent is null.");
                                                            } else {
                                                                String proxyPackage = intent1.getStringExtra("PROXY_PACKAGE");
                                                                if (!TextUtils.isEmpty(proxyPackage)) {
                                                                    proxyPackage = intent1.getStringExtra("PROXY_PACKAGE");
                                                                    bundle.putString("proxyPackage", proxyPackage);
                                                                    try {
                                                                        bundle.putString("proxyPackageVersion", billingClient.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                                                    } catch (PackageManager.NameNotFoundException e) {
                                                                        bundle.putString("proxyPackageVersion", "package not found");
                                                                    }
                                                                }
                                                            }
                                                            // The buy mode is chosen in order of precedence. For
                                                            // example, q false, o true with a package name gives
                                                            // 15; q and o false with l true gives 9; all false
                                                            // gives 6.
                                                            int buyMode = billingClient.q && !productParamsList.isEmpty() ? 17
                                                                    : billingClient.o && hasSkuPackageName ? 15 : billingClient.l ? 9 : 6;
                                                            callable = new BuyIntentTask(billingClient, buyMode, skuType, productType, billingFlowParams, bundle);
                                                        } else {
                                                            callable = new BillingRequestTask(billingClient, skuType, productType, 1);
                                                        }

                                                        // Submits the task to v with a 5000 ms value and the
                                                        // client's field c; a 5000 ms get follows, so the UI
                                                        // thread waits at most about five seconds for the
                                                        // bundle.
                                                        Future future = billingClient.v(callable, 5000L, null, billingClient.c);
                                                        try {
                                                            Bundle buyIntentBundle = (Bundle) future.get((long) 5000, TimeUnit.MILLISECONDS);
                                                            // The response code and debug message are read from
                                                            // the returned bundle by zzb helpers, using
                                                            // BillingClient as the tag.
                                                            int responseCode = zzb.zzb(buyIntentBundle, "BillingClient");
                                                            String debugMessage = zzb.zzf(buyIntentBundle, "BillingClient");
                                                            // A non-zero code is wrapped in a new c_2 with the
                                                            // debug message, logged with event code 3, passed to
                                                            // s, and the loop moves on without starting any
                                                            // activity.
                                                            if (responseCode != 0) {
                                                                zzb.zzj("BillingClient", "Unable to buy item, Error response code: " + responseCode);

                                                                c_2 errorResult = new c_2();
                                                                errorResult.a = responseCode;
                                                                errorResult.b = debugMessage;

                                                                billingClient.f.log(BillingEvents.create(3, 2, errorResult));

                                                                billingClient.s(errorResult);
                                                                continue;
                                                            } else {
                                                                // ProxyBillingActivity receives the PendingIntent
                                                                // under BUY_INTENT and is started from
                                                                // StepTwoActivity; the purchase outcome is not
                                                                // handled in this method.
                                                                Intent intent2 = new Intent(activity1, ProxyBillingActivity.class);
                                                                intent2.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                                                activity1.startActivity(intent2);
                                                                continue;
                                                            }
                                                        } catch (TimeoutException | CancellationException e) {
                                                            zzb.zzk("BillingClient", "Time out while launching billing flow. Try to reconnect", e);

                                                            // A timeout or a cancelled future gives reason 4
                                                            // with preset result d.j; any other exception gives
                                                            // reason 5 with d.i. Both end at the shared logging
                                                            // after the block.
                                                            failureReason = 4;
                                                            failureResult = com.android.billingclient.api.d.j;
                                                        } catch (Exception e) {
                                                            zzb.zzk("BillingClient", "Exception while launching billing flow. Try to reconnect", e);

                                                            failureReason = 5;
                                                            failureResult = com.android.billingclient.api.d.i;
                                                        }
                                                    }

                                                    // Reached only through break launch or one of the
                                                    // catches, so failureReason and failureResult are
                                                    // always assigned by then.
                                                    billingClient.f.log(BillingEvents.create(failureReason, 2, failureResult));

                                                    billingClient.s(failureResult);
                                                } else {
                                                    zzb.zzj("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                                    BillingEventLogger logger = billingClient.f;
                                                    c_2 purchaseResult = com.android.billingclient.api.d.n;
                                                    zzfb event = BillingEvents.create(20, 2, purchaseResult);
                                                    logger.log(event);
                                                    billingClient.s(purchaseResult);
                                                }
                                            } else {
                                                zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
                                                BillingEventLogger logger = billingClient.f;
                                                c_2 purchaseResult = com.android.billingclient.api.d.l;
                                                zzfb event = BillingEvents.create(19, 2, purchaseResult);
                                                logger.log(event);
                                                billingClient.s(purchaseResult);
                                            }
                                        } else {
                                            zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
                                            BillingEventLogger logger = billingClient.f;
                                            c_2 purchaseResult = com.android.billingclient.api.d.k;
                                            zzfb event = BillingEvents.create(9, 2, purchaseResult);
                                            logger.log(event);
                                            billingClient.s(purchaseResult);
                                        }
                                    }
                                }
                            } else {
                                // A failed or empty details response shows the same purchase error
                                // dialog as a setup failure, skipped when the activity is already
                                // finishing.
                                Log.i("DANA Debug", "Error " + detailsResult.b);
                                if (!activity.isFinishing()) {
                                    Log.i("DANA", "HERE 3");
                                    activity.showMessageDialog(activity.getString(R.string.purchase_error));
                                }
                            }
                        }
                    };

                    BillingEventLogger logger;
                    int i;
                    c_2 skuDetailsResponse;

                    // When the query cannot be started, a code and preset result are chosen,
                    // logged with category 8, and the listener is called at once with a null list.
                    if (!billingClient.p()) {
                        logger = billingClient.f;
                        skuDetailsResponse = com.android.billingclient.api.d.i;
                        i = 2;
                    } else if (TextUtils.isEmpty("inapp")) {
                        zzb.zzj("BillingClient", "Please fix the input params. SKU type can't be empty.");
                        logger = billingClient.f;
                        skuDetailsResponse = com.android.billingclient.api.d.d;
                        i = 49;
                    } else {
                        // QueryTask runs with a 30000 ms value. SkuDetailsTimeoutTask wraps the
                        // same listener, and the client's r() result is the last argument.
                        Future future = billingClient.v(new QueryTask(billingClient, "inapp", skuList1, skuListener), 30000L,
                                new SkuDetailsTimeoutTask(billingClient, skuListener, 0), billingClient.r());
                        // A null future means v did not schedule the task. The result of t() is
                        // then reported with code 25 through the direct listener call below.
                        if (future == null) {
                            c_2 timeoutResult = billingClient.t();
                            logger = billingClient.f;
                            skuDetailsResponse = timeoutResult;
                            i = 25;
                        } else {
                            // A scheduled query calls skuListener on its own, so returning here
                            // avoids a second, failing callback.
                            return;
                        }
                    }
                    logger.log(BillingEvents.create(i, 8, skuDetailsResponse));
                    // Called synchronously on this thread, with the null list that routes to the
                    // error dialog.
                    skuListener.onSkuDetailsResponse(skuDetailsResponse, null);
                }
            };

            BillingEventLogger logger;
            int i;
            String skuType;
            c_2 queryResult;
            // Mirrors the details query: when the purchase query cannot be started, a code and
            // preset result are chosen and the listener is called directly.
            if (!billingClient.p()) {
                logger = billingClient.f;
                c_2 purchaseResult = com.android.billingclient.api.d.i;
                i = 2;
                queryResult = purchaseResult;

            } else {
                skuType = "inapp";
                if (TextUtils.isEmpty(skuType)) {
                    zzb.zzj("BillingClient", "Please provide a valid product type.");
                    logger = billingClient.f;
                    c_2 purchaseResult = com.android.billingclient.api.d.e;
                    i = 50;
                    queryResult = purchaseResult;


                } else {
                    // Passes the type inapp, the listener and argument 2 to BillingRequestTask;
                    // PurchasesTimeoutTask wraps the same listener for the 30000 ms value.
                    Future future = billingClient.v(new BillingRequestTask(billingClient, skuType, purchasesListener, 2), 30000L, new PurchasesTimeoutTask(billingClient, purchasesListener, 0), billingClient.r());
                    if (future != null) {
                        // A scheduled query calls purchasesListener itself, so nothing more
                        // happens here.
                        return;
                    }
                    // With no future, the result of t() is logged with code 25 and given to the
                    // listener instead of purchase data.
                    queryResult = billingClient.t();
                    logger = billingClient.f;
                    i = 25;
                }
            }
            logger.log(BillingEvents.create(i, 9, queryResult));
            // Uses the value of zzu.zzk() as the purchase list. Unless that list has entries and
            // the result code is 7, the listener goes on to the details query, which checks p()
            // again on its own.
            purchasesListener.onQueryPurchasesResponse(queryResult, zzu.zzk());

        } else if (!activity.isFinishing()) {
            // Setup failure shows the generic purchase error without retrying setup; a finishing
            // activity is left without a dialog.
            Log.i("DANA", "HERE 2");
            activity.showMessageDialog(activity.getString(R.string.purchase_error));
        }
    }
}
