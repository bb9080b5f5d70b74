/*
 * Manages Google Play Billing purchases for a fixed array of BillingItem products and mirrors
 * their state into persisted flags and a debug menu group. The constructor builds the menu rows
 * and may set up purchase verification. It then connects the client and, once setup succeeds,
 * queries purchases, purchase history and product details for each product type present. Query and
 * flow results go through processPurchases, which acknowledges or consumes purchases, unlocks
 * items and notifies a BillingListener. launchPurchase stores one pending item and listener, which
 * PurchaseListener reads and clears when the update arrives.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.ixtafen.billing.R
import com.ixtafen.event.EwEventSDK
import com.yifants.sdk.purchase.GIAPConfig
import com.yifants.sdk.purchase.GooglePurchase
import java.text.DecimalFormat

/**
 * Each instance owns its own BillingClient and menu group. BillingFacade.initialize creates one
 * and stores it as the shared instance, but the constructor can also be called directly.
 */
class BillingManager(
    private val context: android.content.Context,
    billingItemArray: Array<BillingItem>,
    enableVerify: Boolean,
    private val verifyCallback: VerifyCallback?
) {
    /**
     * Kept in caller order. Its indexes match itemGroups, so a product's menu group is always
     * found with commodities.indexOf(item).
     */
    private val commodities: Array<BillingItem> = billingItemArray
    /**
     * Read once at construction to set up PurchaseVerifier, and again by reportPurchase, which
     * sends nothing while this is false.
     */
    private var verifyEnabled = enableVerify
    private val billingClient: BillingClient
    /**
     * True from the first startConnection until setup finishes or the service disconnects. While
     * it is true, launchPurchase refuses to start a flow and reports the try-soon error.
     */
    private var setupPending = false
    /**
     * One object serves as the client's purchase-update listener and as the verifier's listener.
     */
    private val purchaseListener = PurchaseListener()
    /**
     * Set only when launchBillingFlow answers OK or already-owned, and cleared by every branch of
     * onPurchasesUpdated. Only one launch is tracked, so a second launch before the update
     * replaces the first.
     */
    private var pendingListener: BillingListener? = null
    /**
     * Used as the itemFilter when the update arrives, so only purchases of the launched product
     * are processed and reported to the pending listener.
     */
    private var pendingCommodity: BillingItem? = null
    /**
     * Set in init from item.isInapp. Together with hasSubscription it decides which product types
     * are queried after each successful setup.
     */
    private var hasConsumable = false
    private var hasSubscription = false
    /**
     * One debug subgroup per product, at the same index as in commodities. An entry is null when
     * the billing group could not be found. Row 0 shows ownership status and row 1 whether the
     * product was ever bought.
     */
    private val itemGroups: Array<MenuGroup?>
    /**
     * When null, processPurchases skips resetting rows to the not-owned state.
     */
    private val billingGroup: MenuGroup?
    private val forceModifySwitch: SwitchItem
    private val subscribeSwitch: SwitchItem
    /**
     * Only matters while forceModifySwitch is on. In that case isEntitled returns this switch's
     * value instead of the real flags.
     */
    private val vipSwitch: SwitchItem
    /**
     * Filled by unlockBySku. As a set it holds each item once, and nothing here removes entries.
     */
    private val ownedCommodities = hashSetOf<BillingItem>()

    /**
     * The menu groups and switches are built before the client connects, because the setup
     * callback's queries and processPurchases write into itemGroups.
     */
    init {
        val group = MenuGroup("GP内购:5.1.0.3")
        // The group is registered and then looked up again by the same key. If the lookup returns
        // null, every menu row below is skipped but billing itself still runs.
        GroupRegistry.addGroup("GP_billing", group)
        val tmpBillingGroup = GroupRegistry.findGroup("GP_billing")
        billingGroup = tmpBillingGroup
        // Master debug switch. Its value at construction also sets GIAPConfig debug mode when
        // verification is on.
        forceModifySwitch = SwitchItem("强制修改内购(总)", false, "gp_billing_switch", ForceSwitchTip)
        tmpBillingGroup?.add(forceModifySwitch)
        // The handler returns the value the switch should keep. With the master switch off it
        // shows a dialog and returns !newVal, undoing the change; otherwise it shows a toast and
        // keeps newVal. A null switchContext shows nothing but returns the same value.
        subscribeSwitch = SwitchItem("订阅", false, "gp_billing_sub_switch", SubscribeSwitchTip) { switchContext, newVal, _ ->
            if (!forceModifySwitch.value) {
                if (switchContext != null) {
                    AlertDialog.Builder(switchContext)
                        .setMessage("需先开启\"强制修改内购(总)\"方可启用")
                        .show()
                }
                !newVal
            } else {
                if (switchContext != null) {
                    Toast.makeText(switchContext, "已修改为" + (if (newVal) "" else "非") + "订阅状态", Toast.LENGTH_SHORT).show()
                }
                newVal
            }
        }
        tmpBillingGroup?.add(subscribeSwitch)
        // Same gating as the subscription switch. This switch's value is what isEntitled returns
        // while the master switch is on.
        vipSwitch = SwitchItem("vip", false, "gp_billing_vip_switch", VipSwitchTip) { switchContext, newVal, _ ->
            if (!forceModifySwitch.value) {
                if (switchContext != null) {
                    AlertDialog.Builder(switchContext)
                        .setMessage("需先开启\"强制修改内购(总)\"方可启用")
                        .show()
                }
                !newVal
            } else {
                if (switchContext != null) {
                    Toast.makeText(switchContext, "已修改为" + (if (newVal) "" else "非") + "vip内购状态", Toast.LENGTH_SHORT).show()
                }
                newVal
            }
        }
        tmpBillingGroup?.add(vipSwitch)
        // Built before the product loop so that itemGroups[index] lines up with
        // commodities[index]. Each subgroup is titled by its productId.
        itemGroups = Array(commodities.size) { index ->
            tmpBillingGroup?.let {
                val k = commodities[index].productId
                val subGroup = MenuGroup(k)
                it.add(subGroup)
                subGroup
            }
        }
        // Verification is set up only when enabled. reportPurchase checks the same flag, so
        // verifyPurchase is never reached without this init.
        if (verifyEnabled) {
            // Reads the master switch only at construction; later toggles don't change this
            // setting.
            GIAPConfig.setDebugAble(forceModifySwitch.value)
            GIAPConfig.setMaxVerifyTime(12)
            PurchaseVerifier.getInstance().init(context)
            // Verification results arrive at PurchaseListener.onVerifyFinish and onVerifyError.
            PurchaseVerifier.getInstance().setVerifyListener(purchaseListener)
        }
        // Formats with two decimals followed by a literal dollar sign. For example, 4.5 is shown
        // as "4.50$".
        val decimalFormat = DecimalFormat("0.00$")
        commodities.forEachIndexed { index, item ->
            if (item.isInapp) {
                // A single in-app item is enough for the in-app type to be queried after setup.
                hasConsumable = true
            } else {
                hasSubscription = true
            }
            val group2 = itemGroups[index]
            if (group2 != null) {
                // The local isConsumable holds item.isInapp, not item.isConsumable, so this branch
                // splits by product type.
                val isConsumable = item.isInapp
                if (isConsumable) {
                    // Row order matters. get(0) is the status row and get(1) the purchased-before
                    // row, and later code casts them by index. Tapping this row consumes the
                    // product's owned purchase, using the context the row hands to its click
                    // handler.
                    group2.add(InfoRowItem("内购状态", "待查询", onClick = {
                        consumeItem(it, item)
                    }))
                    group2.add(InfoRowItem("购买过", "待查询"))
                    val price = decimalFormat.format(item.defaultPrice)
                    group2.add(InfoRowItem("默认价格", price))
                    group2.add(InfoRowItem("是否可消耗", if (item.isConsumable) "是" else "否"))
                    val description = StringBuilder()
                    if (item.isGiftPack) {
                        description.append("一次性礼包，")
                    }
                    if (item.isNoAd) {
                        description.append("附带无广告")
                    }
                    // The extra row is added only for gift packs or no-ad items; otherwise the
                    // group has four rows.
                    if (description.isNotEmpty()) {
                        group2.add(InfoRowItem("其他", description.toString()))
                    }
                } else {
                    // Subscription groups get the same first two rows, status then
                    // purchased-before, so the index-based updates work for both product types.
                    group2.add(InfoRowItem("订阅状态", "待查询"))
                    group2.add(InfoRowItem("购买过", "待查询"))
                    val price2 = decimalFormat.format(item.defaultPrice)
                    group2.add(InfoRowItem("默认价格", price2))
                    group2.add(InfoRowItem("可试用", if (item.hasTrial) "是" else "否"))
                }
            }
        }

        // With pending purchases enabled, purchaseState 2 (PENDING) can show up in results.
        // processPurchases reports those as a failed buy only for a launched item.
        val clientBuilder = BillingClient.newBuilder(context).enablePendingPurchases()
        billingClient = clientBuilder.setListener(purchaseListener).build()
        // Set before startConnection so that a launchPurchase call during setup is refused.
        setupPending = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // A disconnect only clears the pending mark. Reconnecting is left to
                // launchPurchase, which starts a new connection when the client is not ready.
                setupPending = false
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Code 0 is BillingResponseCode.OK. On any other code nothing is queried, but
                // setupPending is still cleared.
                if (billingResult.responseCode == 0) {
                    if (hasConsumable) {
                        // The three queries per type are independent async calls. Their callbacks
                        // can arrive in any order, and each one updates menu rows and flags.
                        queryPurchases("inapp")
                        queryPurchaseHistory("inapp")
                        queryProductDetails("inapp")
                    }
                    if (hasSubscription) {
                        queryPurchases("subs")
                        queryPurchaseHistory("subs")
                        queryProductDetails("subs")
                    }
                    // A debug property makes startup consume every owned in-app purchase and reset
                    // the flags.
                    if (PropertyUtil.getBoolean(context, "gproperty.billing.consume")) {
                        consumeOwnedPurchases()
                    }
                }
                setupPending = false
            }
        })
    }

    /**
     * Marks a known product as bought and raises the flags that match its kind; an unknown id
     * returns without effect. It runs for every purchased product in processPurchases and for
     * every product in purchase history. History alone can therefore set vipFlag for a
     * non-consumable, or subscribedFlag for a subscription.
     */
    fun unlockBySku(sku: String) {
        val item = commodities.firstOrNull { it.productId == sku } ?: return
        item.hasPurchased = true
        ownedCommodities.add(item)
        // Row 1 is the purchased-before row. The is-check leaves groups whose row 1 is not an
        // InfoRowItem untouched.
        itemGroups[commodities.indexOf(item)]?.get(1)?.let {
            if (it is InfoRowItem) {
                it.value = "是"
            }
        }
        // Flags are only ever set to true here. consumeOwnedPurchases is the path that resets
        // them.
        if (item.isInapp) {
            BillingFacade.inappedFlag.value = true
            if (item.isGiftPack) {
                BillingFacade.giftedFlag.value = true
            }
            if (item.isNoAd) {
                BillingFacade.noAdFlag.value = true
            }
            if (!item.isConsumable) {
                BillingFacade.vipFlag.value = true
            }
        } else {
            // Any subscription in purchases or history also sets trialedFlag.
            BillingFacade.subscribedFlag.value = true
            BillingFacade.trialedFlag.value = true
        }
    }

    /**
     * Queries owned in-app purchases and consumes each purchased one that matches a known in-app
     * product, ignoring the consume results. After an OK answer it resets seven of the companion's
     * flags, all but subscribeUserFlag. This happens before the consumes finish and whatever their
     * outcome.
     */
    fun consumeOwnedPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType("inapp").build()
        billingClient.queryPurchasesAsync(params, PurchasesResponseListener { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) {
                purchases.forEach { purchase ->
                    for (sku in purchase.products) {
                        val item = commodities.firstOrNull { it.productId == sku }
                        // purchaseState 1 is PURCHASED; pending purchases are left alone.
                        if (item != null && purchase.purchaseState == 1 && item.isInapp) {
                            billingClient.consumeAsync(
                                ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                            ) { _, _ -> }
                            // One consume per purchase token: the loop stops after the first
                            // matching product of a multi-product purchase.
                            break
                        }
                    }
                }
                BillingFacade.vipFlag.value = false
                BillingFacade.noAdFlag.value = false
                BillingFacade.inappedFlag.value = false
                BillingFacade.trialedFlag.value = false
                BillingFacade.giftedFlag.value = false
                BillingFacade.subscribedFlag.value = false
                BillingFacade.purchasedFlag.value = false
            }
        })
    }

    /**
     * Debug action behind the status row. It finds an owned, purchased purchase containing this
     * product, consumes it, and then updates the row through onConsumeResult. If the query fails
     * or no purchase matches, nothing happens and no message is shown.
     */
    fun consumeItem(context: android.content.Context, item: BillingItem) {
        val params = QueryPurchasesParams.newBuilder().setProductType("inapp").build()
        billingClient.queryPurchasesAsync(params, PurchasesResponseListener { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) {
                for (purchase in purchases) {
                    if (purchase.products.contains(item.productId)) {
                        val found = commodities.firstOrNull { it.productId == item.productId }
                        if (found != null && purchase.purchaseState == 1 && found.isInapp) {
                            billingClient.consumeAsync(
                                ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                            ) { consumeResult, token ->
                                onConsumeResult(item, context, consumeResult, token)
                            }
                            // Returns from the listener lambda, so only the first matching
                            // purchase is consumed.
                            return@PurchasesResponseListener
                        }
                    }
                }
            }
        })
    }

    /**
     * Marks the product's row as not owned. Row 1 stays "是" because a consumed item was still
     * bought. The toast is posted through MainThread.
     */
    private fun onConsumeResult(item: BillingItem, context: android.content.Context, result: BillingResult, token: String) {
        // Products without a menu group end here, with no toast.
        val group = itemGroups[commodities.indexOf(item)] ?: return
        group.title = "${item.productId}--未拥有"
        (group.get(0) as InfoRowItem).value = "未拥有"
        (group.get(1) as InfoRowItem).value = "是"
        MainThread.post {
            Toast.makeText(context, "已消耗成功--" + item.productId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the first item with this productId, or null.
     */
    fun findCommodity(productId: String) = commodities.firstOrNull { productId == it.productId }

    /**
     * Central handler for purchase lists from queries, flow updates and the already-owned path.
     * With itemFilter set, only that product is handled and pay_ok is logged; without it, every
     * known product found is handled. querySubs and queryInapp name the types that were fully
     * queried, so their rows are reset before owned ones are marked.
     */
    fun processPurchases(purchases: List<Purchase>, querySubs: Boolean = false, queryInapp: Boolean = false, itemFilter: BillingItem? = null, billingListener: BillingListener? = null) {
        // Any non-empty list marks the user as having purchased, even if its purchases are only
        // pending.
        if (!BillingFacade.purchasedFlag.value && purchases.isNotEmpty()) {
            BillingFacade.purchasedFlag.value = true
        }
        // Rows are reset only for full queries, not for a single launched item, so unrelated rows
        // keep their state.
        if (itemFilter == null && billingGroup != null) {
            commodities.forEachIndexed { index, item ->
                if (item.isInapp && queryInapp || !item.isInapp && querySubs) {
                    itemGroups[index]?.let {
                        it.title = "${item.productId}--未拥有"
                        (it.get(0) as InfoRowItem).value = "未拥有"
                    }
                }
            }
        }
        var subscribed = false
        for (purchase in purchases) {
            // 先检查需要处理的商品
            for (sku in purchase.products) {
                // With a filter set, the other products of a multi-product purchase are skipped.
                if (itemFilter != null && itemFilter.productId != sku) continue
                val item = itemFilter ?: commodities.firstOrNull { it.productId == sku } ?: continue
                // purchaseState 1 is PURCHASED and 2 is PENDING. Every branch breaks, so each
                // purchase handles at most one product: the first that passes the filter and is
                // known.
                when (purchase.purchaseState) {
                    1 -> {
                        item.orderId = purchase.orderId
                        if (itemFilter != null && sku == itemFilter.productId) {
                            // pay_ok is logged only for a launched item, not for query results.
                            EwEventSDK.f().logEvent(context, "pay_ok", mapOf(
                                "item_type" to itemFilter.productType,
                                "item_id" to itemFilter.productId,
                                "price_set" to itemFilter.defaultPrice,
                                "order_id" to purchase.orderId
                            ))
                        }
                        // An unacknowledged consumable is consumed through reportPurchaseOf only
                        // when a listener exists, because consuming waits for the listener's
                        // consent. From startup queries, which pass no listener, it stays
                        // unconsumed. A non-consumable is acknowledged first and delivered in
                        // AcknowledgeCallback.
                        if (item.isInapp) {
                            if (!purchase.isAcknowledged) {
                                if (item.isConsumable) {
                                    if (billingListener != null) {
                                        reportPurchaseOf(purchase, item, billingListener)
                                    }
                                } else {
                                    acknowledgeInapp(purchase, item, billingListener)
                                }
                            } else if (item.isConsumable) {
                                if (billingListener != null) {
                                    reportPurchaseOf(purchase, item, billingListener)
                                }
                            } else if (itemFilter != null) {
                                deliverPurchaseOf(item, billingListener)
                            } else {
                                deliverPurchased(item, billingListener)
                            }
                            // Row 1 becomes "是" for every purchased in-app item. Title and status
                            // change only for non-consumables, since consumables don't stay owned.
                            itemGroups[commodities.indexOf(item)]?.let {
                                (it.get(1) as InfoRowItem).value = "是"
                                if (!item.isConsumable) {
                                    it.title = "${item.productId}--已购买"
                                    (it.get(0) as InfoRowItem).value = "已购买(点击消耗)"
                                }
                            }
                        } else {
                            itemGroups[commodities.indexOf(item)]?.let {
                                it.title = "${item.productId}--已订阅"
                                (it.get(0) as InfoRowItem).value = "已订阅"
                                (it.get(1) as InfoRowItem).value = "是"
                            }
                            // An unacknowledged subscription is delivered after acknowledgement
                            // succeeds. Only already-acknowledged ones count toward subscribed
                            // here.
                            if (purchase.isAcknowledged) {
                                deliverSubscribeOf(item, billingListener)
                                subscribed = true
                            } else {
                                acknowledgeSubscription(purchase, item, billingListener)
                            }
                        }
                        // The unlock runs for every purchased product, whatever the acknowledge or
                        // consume outcome.
                        unlockBySku(sku)
                        break
                    }
                    // A pending purchase of a launched item is reported to its listener as a
                    // failed buy. Pending purchases from queries are ignored.
                    2 -> {
                        if (itemFilter != null && billingListener != null) {
                            billingListener.onError(R.string.billing_msg_error_buy_fail)
                        }
                        break
                    }
                    else -> break
                }
            }
        }
        if (querySubs && subscribed != BillingFacade.subscribeUserFlag.value) {
            BillingFacade.subscribeUserFlag.value = false
            billingListener?.onUnsubscribed()
        }
    }

    /**
     * Logs pay_start, then launches a Play purchase flow if the client is ready and the item's
     * details and offer token have been loaded. It returns true when the flow launched or the item
     * was already owned. Every false return logs pay_error and passes an error string id to the
     * listener. Example: called before queryProductDetails has answered, productDetails is null,
     * so the call fails with billing_msg_error_fail_init_buy.
     */
    fun launchPurchase(activity: android.app.Activity, commodity: BillingItem, subOfferId: String?, billingListener: BillingListener?): Boolean {
        val map = mapOf(
            "item_type" to commodity.productType,
            "item_id" to commodity.productId,
            "price_set" to commodity.defaultPrice
        )
        EwEventSDK.f().logEvent(activity, "pay_start", map)
        // Refused while the first connection is still in setup.
        if (setupPending) {
            EwEventSDK.f().logEvent(activity, "pay_error", map)
            billingListener?.onError(R.string.billing_msg_error_try_soon)
            return false
        }
        // When the client isn't ready, this starts a reconnect that reloads product details and
        // fails the current call. The caller has to try again once the reconnect is done.
        if (!billingClient.isReady) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    setupPending = false
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == 0) {
                        if (hasConsumable) {
                            queryProductDetails("inapp")
                        }
                        if (hasSubscription) {
                            queryProductDetails("subs")
                        }
                    }
                    setupPending = false
                }
            })
            EwEventSDK.f().logEvent(activity, "pay_error", map)
            billingListener?.onError(R.string.billing_msg_error_play_store_not_installed)
            return false
        }
        // The lookup accepts the same object or any item with the same productId, so a caller's
        // own copy of an item works too.
        val item = commodities.firstOrNull { it == commodity || it.productId == commodity.productId }
        val productDetails = item?.productDetails
        // Without subOfferId the base offer token is used; with it, the token that
        // ProductDetailsCallback stored for that offer id. An id with no stored token gives null,
        // and the call fails.
        val offerToken = if (subOfferId == null) item?.offerToken else item?.offerTokens?.get(subOfferId)
        if (item != null && offerToken != null && productDetails != null) {
            // Subscriptions need the subscriptions feature to be supported; in-app items skip this
            // check.
            val supported = item.isInapp || billingClient.isFeatureSupported("subscriptions").responseCode == BillingResponseCode.OK
            if (supported) {
                val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build()
                val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build()
                val result = billingClient.launchBillingFlow(activity, flowParams).responseCode
                // 0 is OK and 7 is ITEM_ALREADY_OWNED. Any other code falls through to the failure
                // path below.
                when (result) {
                    0 -> {
                        pendingListener = billingListener
                        pendingCommodity = item
                        return true
                    }
                    // Already owned: the owned purchases of the same type are queried and
                    // processed with this item as the filter, so the listener still receives a
                    // delivery.
                    7 -> {
                        pendingListener = billingListener
                        pendingCommodity = item
                        val queryParams = QueryPurchasesParams.newBuilder().setProductType(productDetails.productType).build()
                        billingClient.queryPurchasesAsync(queryParams, PurchasesResponseListener { queryResult, purchases ->
                            queryOwnedAfterError(queryResult, purchases, item, billingListener)
                        })
                        return true
                    }
                }
            }
        }
        EwEventSDK.f().logEvent(activity, "pay_error", map)
        billingListener?.onError(R.string.billing_msg_error_fail_init_buy)
        return false
    }

    /**
     * Keeps only purchases that contain the item and processes them as if just bought. When the
     * query fails or nothing matches, no listener method is called.
     */
    private fun queryOwnedAfterError(result: BillingResult, purchases: List<Purchase>, item: BillingItem, billingListener: BillingListener?) {
        if (result.responseCode == 0) {
            val filtered = mutableListOf<Purchase>()
            purchases.forEach { purchase ->
                if (purchase.products.contains(item.productId)) {
                    filtered.add(purchase)
                }
            }
            if (filtered.isNotEmpty()) {
                processPurchases(filtered, itemFilter = item, billingListener = billingListener)
            }
        }
    }

    /**
     * The listener decides through onConsume whether to consume now. A false answer leaves the
     * purchase unconsumed and this returns false. When it is consumed, ConsumeCallback confirms to
     * the listener and sends the purchase to verification.
     */
    fun reportPurchaseOf(purchase: Purchase, billingEnum: BillingItem, billingListener: BillingListener): Boolean {
        return if (billingListener.onConsume(billingEnum)) {
            val listener = ConsumeCallback(purchase, billingEnum, billingListener)
            billingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(), listener
            )
            true
        } else {
            false
        }
    }

    /**
     * Delivery of a non-consumable waits for AcknowledgeCallback. If acknowledgement fails,
     * nothing is delivered.
     */
    fun acknowledgeInapp(purchase: Purchase, item: BillingItem, billingListener: BillingListener?) {
        val listener = AcknowledgeCallback(purchase, item, billingListener)
        billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(), listener
        )
    }

    /**
     * Differs from deliverPurchaseOf only in the listener method: onPurchased here, used for items
     * found by queries. Both set vipFlag. A null listener falls back to the default holder, and if
     * that is empty no one is told.
     */
    fun deliverPurchased(item: BillingItem, billingListener: BillingListener?) {
        BillingFacade.vipFlag.value = true
        item.isOwned = true
        val listener = billingListener ?: BillingFacade.defaultListenerHolder.get()
        listener?.onPurchased(item)
    }

    /**
     * Calls onPurchase. It is used for launched items and after a successful acknowledgement.
     */
    fun deliverPurchaseOf(item: BillingItem, billingListener: BillingListener?) {
        BillingFacade.vipFlag.value = true
        item.isOwned = true
        val listener = billingListener ?: BillingFacade.defaultListenerHolder.get()
        listener?.onPurchase(item)
    }

    /**
     * Delivery waits for SubAcknowledgeCallback, so a failed acknowledgement delivers nothing.
     */
    fun acknowledgeSubscription(purchase: Purchase, commodity: BillingItem, billingListener: BillingListener?) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        val listener = SubAcknowledgeCallback(purchase, commodity, billingListener)
        billingClient.acknowledgePurchase(params, listener)
    }

    /**
     * onSubscribe fires only when subscribeUserFlag changes from false to true, so repeated
     * queries don't notify again. subscribedFlag is set every time.
     */
    fun deliverSubscribeOf(commodity: BillingItem, billingListener: BillingListener?) {
        commodity.isOwned = true
        if (!BillingFacade.subscribeUserFlag.value) {
            BillingFacade.subscribeUserFlag.value = true
            val listener = billingListener ?: BillingFacade.defaultListenerHolder.get()
            listener?.onSubscribe(commodity)
        }
        BillingFacade.subscribedFlag.value = true
    }

    /**
     * Results go to processPurchases with only this type treated as fully queried, then to the
     * optional callback. For example, "subs" gives querySubs true and queryInapp false.
     */
    fun queryPurchases(productType: String, callback: QueryCallback<List<Purchase>>? = null) {
        val listener = PurchasesResponseListener { result, purchases ->
            onPurchasesQueried(productType, result, purchases, callback)
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
        billingClient.queryPurchasesAsync(params, listener)
    }

    /**
     * PurchaseHistoryCallback updates rows and unlocks products before it answers the optional
     * callback.
     */
    fun queryPurchaseHistory(skuType: String, callback: QueryCallback<List<PurchaseHistoryRecord>?>? = null) {
        val listener = PurchaseHistoryCallback(skuType, callback)
        val params = QueryPurchaseHistoryParams.newBuilder().setProductType(skuType).build()
        billingClient.queryPurchaseHistoryAsync(params, listener)
    }

    /**
     * Requests details for all commodities of the given type. When there are none, it returns
     * without calling the callback.
     */
    fun queryProductDetails(productType: String, callback: QueryCallback<List<ProductDetails>>? = null) {
        val products = ArrayList<QueryProductDetailsParams.Product>()
        for (item in commodities) {
            if (productType == item.productType) {
                products.add(item.productParams)
            }
        }
        if (products.isEmpty()) return
        val listener = ProductDetailsCallback(callback)
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params, listener)
    }

    /** The screens' form: the details of these products, their answer handed to the callback. */
    @Suppress("UNCHECKED_CAST")
    fun queryProductDetails(productIds: List<String>, callback: QueryCallback<*>?) {
        // Groups the requested ids by product type and runs one type query per type. Every product
        // of that type is refreshed, not only those requested. The callback can be answered once
        // per type, and never if no id matches.
        commodities.filter { it.productId in productIds }.map { it.productType }.toSet()
            .forEach { queryProductDetails(it, callback as QueryCallback<List<ProductDetails>>?) }
    }

    /**
     * Sends each product of the purchase to PurchaseVerifier with the price taken from the loaded
     * details. The whole method returns at the first product that is unknown or has no priceInfo
     * yet.
     */
    fun reportPurchase(gPurchase: Purchase) {
        if (!verifyEnabled) return
        for (sku in gPurchase.products) {
            val item = commodities.firstOrNull { it.productId == sku } ?: return
            val itemType = item.productType
            val priceInfo = item.priceInfo ?: return
            PurchaseVerifier.getInstance().verifyPurchase(itemType, sku, priceInfo.formattedPrice, priceInfo.priceAmountMicros, priceInfo.currencyCode, gPurchase.orderId, gPurchase.purchaseToken, gPurchase.purchaseTime, null)
        }
    }

    private fun onPurchasesQueried(productType: String, result: BillingResult, purchases: List<Purchase>, callback: QueryCallback<List<Purchase>>?) {
        if (result.responseCode == 0) {
            processPurchases(purchases, productType != "inapp", productType == "inapp")
            callback?.onQueryResponse(Result.success(purchases))
        } else {
            callback?.onQueryResponse(Result.failure(Throwable(result.debugMessage)))
        }
    }

    /**
     * Passed to SwitchItem as the switch's tip action; it opens a dialog with the view's context.
     */
    object ForceSwitchTip : (View) -> Unit {
        override fun invoke(view: View) {
            AlertDialog.Builder(view.context).setMessage("无视实际内购状态，避免内购干扰。比如，测广告").show()
        }
    }

    object SubscribeSwitchTip : (View) -> Unit {
        override fun invoke(view: View) {
            AlertDialog.Builder(view.context).setMessage("使用户处于订阅/非订阅状态，不可用于测订阅流程").show()
        }
    }

    object VipSwitchTip : (View) -> Unit {
        override fun invoke(view: View) {
            AlertDialog.Builder(view.context).setMessage("使用户处于vip内购/非vip内购状态，不可用于测内购流程").show()
        }
    }

    /**
     * Process-wide state: flags persisted by key, the current manager, the default listener and
     * the debug override. Manager instances read and write these flags directly.
     */
    companion object BillingFacade {
        private var instance: BillingManager? = null
        private var purchasedFlag = PersistentFlag("isPurchased", false)
        private var vipFlag = PersistentFlag("isVip", false)
        private var subscribeUserFlag = PersistentFlag("isSubscribeUser", false)
        private var inappedFlag = PersistentFlag("isInapped", false)
        private var trialedFlag = PersistentFlag("isTrialed", false)
        private var noAdFlag = PersistentFlag("isNoAd", false)
        private var giftedFlag = PersistentFlag("isGifted", false)
        private var subscribedFlag = PersistentFlag("isSubscribed", false)
        private val defaultListenerHolder = ListenerHolder<BillingListener>()
        /**
         * Set from a debug property in initialize. When not null, it takes the place of the real
         * flags in isEntitled and isPurchased.
         */
        private var debugOverride: Boolean? = null

        fun getInstance() = instance

        fun getPurchasedFlag() = purchasedFlag

        fun getVipFlag() = vipFlag

        @JvmStatic
        fun isEntitled(): Boolean {
            return if (getInstance()?.forceModifySwitch?.value == true) {
                getInstance()?.vipSwitch?.value == true
            } else {
                debugOverride ?: vipFlag.value
            }
        }

        fun isPurchased() = debugOverride ?: purchasedFlag.value

        /**
         * The property is trimmed and compared ignoring case, so " TRUE " turns the override on.
         * Any other value, or no value, clears it. Calling again replaces the stored instance with
         * a new, separately connected manager.
         */
        fun initialize(context: android.content.Context, billingSkuArray: Array<BillingItem>, enableVerify: Boolean, verifyCallback: VerifyCallback?) {
            val property = PropertyUtil.getString(context, "gproperty.billing")?.trim()
            debugOverride = when {
                "true".equals(property, ignoreCase = true) -> true
                "false".equals(property, ignoreCase = true) -> false
                else -> null
            }
            setInstance(BillingManager(context, billingSkuArray, enableVerify, verifyCallback))
        }

        /**
         * Accepts null, after which getInstance and the switch check in isEntitled see no manager.
         */
        fun setInstance(manager: BillingManager?) {
            instance = manager
        }
    }

    /**
     * Stores details, price and offer tokens on each matching item for launchPurchase and
     * reportPurchase to use. The callback reference is dropped after the first response, so it is
     * answered at most once.
     */
    inner class ProductDetailsCallback(
        private var listener: QueryCallback<List<ProductDetails>>?
    ) : ProductDetailsResponseListener {
        override fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>) {
            if (result.responseCode == 0) {
                for (productDetails in details) {
                    val isInapp = "inapp" == productDetails.productType
                    if (isInapp) {
                        commodities.firstOrNull { it.productId == productDetails.productId }?.let { item ->
                            item.productDetails = productDetails
                            productDetails.oneTimePurchaseOfferDetails?.let { price ->
                                item.priceInfo = PriceInfo("inapp", price.formattedPrice, price.priceAmountMicros, price.priceCurrencyCode)
                                item.offerToken = price.d()
                            }
                        }
                    } else {
                        commodities.firstOrNull { it.productId == productDetails.productId }?.let { item ->
                            item.productDetails = productDetails
                            // For subscriptions, an offer without an offerId is the base plan: its
                            // first pricing phase becomes priceInfo and its token becomes
                            // offerToken, with the last such offer winning. Offers with an id go
                            // into offerTokens and offerPrices under that id; the maps are created
                            // on first use.
                            val offers = productDetails.subscriptionOfferDetails
                            if (!offers.isNullOrEmpty()) {
                                for (offer in offers) {
                                    val token = offer.offerToken
                                    val pricingPhases = offer.pricingPhases.pricingPhaseList
                                    val offerId = offer.offerId
                                    if (offerId == null) {
                                        if (pricingPhases.isNotEmpty()) {
                                            val first = pricingPhases[0]
                                            item.priceInfo = PriceInfo("subs", first.formattedPrice, first.priceAmountMicros, first.priceCurrencyCode)
                                            item.offerToken = token
                                        }
                                    } else {
                                        val offerTokens = item.offerTokens ?: java.util.HashMap<String, String>().also { item.offerTokens = it }
                                        offerTokens[offerId] = token
                                        val priceInfo = item.offerPrices ?: java.util.HashMap<String, PriceInfo>().also { item.offerPrices = it }
                                        if (pricingPhases.isNotEmpty()) {
                                            val first = pricingPhases[0]
                                            priceInfo[offerId] = PriceInfo("subs", first.formattedPrice, first.priceAmountMicros, first.priceCurrencyCode)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                listener?.onQueryResponse(Result.success(details))
            } else {
                listener?.onQueryResponse(Result.failure(Throwable(result.debugMessage)))
            }
            listener = null
        }
    }

    /**
     * Resets row 1 to "否" for every item of the type, then unlocks each product found in history.
     * Any non-empty history sets purchasedFlag. A null history is still passed on as a success.
     */
    inner class PurchaseHistoryCallback(
        private val productType: String,
        private val queryCallback: QueryCallback<List<PurchaseHistoryRecord>?>?
    ) : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(result: BillingResult, history: List<PurchaseHistoryRecord>?) {
            if (result.responseCode == 0) {
                commodities.forEachIndexed { index, item ->
                    if (productType == item.productType) {
                        itemGroups[index]?.let {
                            (it.get(1) as? InfoRowItem)?.value = "否"
                        }
                    }
                }
                if (history != null) {
                    if (!BillingFacade.purchasedFlag.value && history.isNotEmpty()) {
                        BillingFacade.purchasedFlag.value = true
                    }
                    for (record in history) {
                        for (sku in record.products) {
                            unlockBySku(sku)
                        }
                    }
                }
                queryCallback?.onQueryResponse(Result.success(history))
            } else {
                queryCallback?.onQueryResponse(Result.failure(Throwable(result.debugMessage)))
            }
        }
    }

    /**
     * On OK it delivers through onPurchase and sends the purchase to verification; on any other
     * code nothing happens.
     */
    inner class AcknowledgeCallback(
        private val purchase: Purchase,
        private val commodity: BillingItem,
        private val listener: BillingListener?
    ) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(result: BillingResult) {
            if (result.responseCode == 0) {
                deliverPurchaseOf(commodity, listener)
                reportPurchase(purchase)
            }
        }
    }

    /**
     * On OK it delivers the subscription and sends it to verification; on any other code nothing
     * happens.
     */
    inner class SubAcknowledgeCallback(
        private val purchase: Purchase,
        private val commodity: BillingItem,
        private val listener: BillingListener?
    ) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(result: BillingResult) {
            if (result.responseCode == 0) {
                deliverSubscribeOf(commodity, listener)
                reportPurchase(purchase)
            }
        }
    }

    /**
     * On OK it confirms the consumption to the listener and sends the purchase to verification.
     */
    inner class ConsumeCallback(
        private val purchase: Purchase,
        private val commodity: BillingItem,
        private val listener: BillingListener
    ) : ConsumeResponseListener {
        override fun onConsumeResponse(result: BillingResult, token: String) {
            if (result.responseCode == 0) {
                listener.onConsumeConfirm(commodity)
                reportPurchase(purchase)
            }
        }
    }

    /**
     * Receives purchase-flow updates from the client and results from the verifier.
     */
    private inner class PurchaseListener : PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener, PurchaseVerifier.VerifyListener {
        /**
         * Every branch clears the pending pair, so the next launch starts with no leftover item or
         * listener.
         */
        override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
            when (result.responseCode) {
                0 -> {
                    val targetCommodity = pendingCommodity
                    val targetListener = pendingListener
                    // An OK update with no purchases counts as a failed buy for the pending
                    // listener.
                    val listToProcess = if (purchases.isNullOrEmpty()) {
                        pendingListener?.onError(R.string.billing_msg_error_buy_fail)
                        pendingCommodity = null
                        pendingListener = null
                        return
                    } else if (targetCommodity != null) {
                        purchases.filter { it.products.contains(targetCommodity.productId) }
                    } else {
                        purchases
                    }
                    processPurchases(listToProcess, itemFilter = targetCommodity, billingListener = targetListener)
                    pendingCommodity = null
                    pendingListener = null
                }
                // 1 is USER_CANCELED. It logs pay_cancel for the pending item and reports a failed
                // buy.
                1 -> {
                    pendingCommodity?.let {
                        EwEventSDK.f().logEvent(context, "pay_cancel", mapOf(
                            "item_type" to it.productType,
                            "item_id" to it.productId,
                            "price_set" to it.defaultPrice
                        ))
                    }
                    pendingListener?.onError(R.string.billing_msg_error_buy_fail)
                    pendingCommodity = null
                    pendingListener = null
                }
                7 -> {
                    // Already owned: processed without the pending item filter and listener
                    if (purchases.isNullOrEmpty()) {
                        pendingListener?.onError(R.string.billing_msg_error_buy_fail)
                        pendingCommodity = null
                        pendingListener = null
                        return
                    }
                    processPurchases(purchases)
                    pendingCommodity = null
                    pendingListener = null
                }
                else -> {
                    // Other codes clear the pending pair without telling the listener.
                    pendingCommodity = null
                    pendingListener = null
                }
            }
        }

        /**
         * Only logs, and only while DebugFlag is enabled.
         */
        override fun onVerifyError(code: Int, message: GooglePurchase?) {
            if (DebugFlag.isEnabled()) {
                Log.i("BillingHelperGoogleTag", message?.toString() ?: "\t$code")
            }
        }

        override fun onConsumeResponse(result: BillingResult, token: String) {
        }

        override fun onAcknowledgePurchaseResponse(result: BillingResult) {
            result.responseCode
        }

        /**
         * Passes the verified product to verifyCallback only if it is a known item. A null message
         * or an unknown id returns from this method, which skips the debug log too. When
         * verifyCallback is null, only the log runs.
         */
        override fun onVerifyFinish(message: GooglePurchase?) {
            verifyCallback?.let { callback ->
                val foundItem = commodities.firstOrNull { it.productId == message?.productId } ?: return
                callback.onVerified(foundItem)
            }
            if (DebugFlag.isEnabled()) {
                Log.i("BillingHelperGoogleTag", message?.toString() ?: "")
            }
        }
    }
}
