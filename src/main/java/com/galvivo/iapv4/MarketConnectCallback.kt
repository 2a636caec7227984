/*
 * Connects the IAP markets in two server steps followed by a fan-out. It is invoked with the
 * subscription market answer, requests the consumable answer, and only when both succeed does it
 * pick selectedMarket and store the select URL. It then gives each consumable market its matching
 * subscription product ids and a store implementation, registers that implementation in
 * IAPV4Impl.markets, and connects it with one shared counting listener. That listener reports to
 * the caller once every market has answered. isInitialized ends true only when at least one market
 * connected, and final results are posted to the given handler.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.prilerex.hiveprotocol.iapv4.Market
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.iapv4.amazon.Amazon
import com.galvivo.iapv4.facebook.FBCloudGame
import com.galvivo.iapv4.google.PlayStore
import com.galvivo.iapv4.huawei.Huawei
import com.galvivo.iapv4.lebi.LebiStore
import com.galvivo.iapv4.onestore.OneStore
import com.galvivo.iapv4.onestoreapi4.OneStoreApi4
import com.galvivo.iapv4.oppo.OppoStore
import com.galvivo.iapv4.samsung.GalaxyStore
import com.galvivo.iapv4.vivo.VivoStore
import com.galvivo.iapv4.xiaomi.XiaomiStore

/**
 * Callback for the subscription market request; it then requests consumable markets and connects
 * each consumable market once both answers are in.
 */
internal class MarketConnectCallback(private val handler: Handler, private val listener: IAPV4MarketInfoListener) : (ResultAPI, Market, ArrayList<IAPV4Impl.IAPV4Market>?, String?) -> Unit {
    /**
     * The subscription answer is only held in this closure; nothing is checked until the
     * consumable answer arrives, so both are judged together.
     */
    override fun invoke(subscriptionResultApi: ResultAPI, subscriptionMarket: Market, subscriptionMarketList: ArrayList<IAPV4Impl.IAPV4Market>?, subscriptionSelectUrl: String?) {
        // request consumable markets
        IAPV4Network.market("consumable") { consumableResultApi: ResultAPI, consumableMarket: Market, consumableMarketList: ArrayList<IAPV4Impl.IAPV4Market>?, selectUrl: String? ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_MARKET")
            // Cleared as soon as the consumable answer arrives, before any validation, so every
            // exit below leaves the connecting flag off.
            IAPV4Impl.isMarketConnecting = false
            // Both requests must succeed with non-null lists; either failing reports a
            // failure result and leaves IAP uninitialized.
            if (!consumableMarket.response.isSuccess || consumableMarketList == null || !subscriptionMarket.response.isSuccess || subscriptionMarketList == null) {
                IAPV4Impl.isInitialized = false
                // A failing request's own ResultAPI is preferred, consumable first. When both
                // transport results succeeded but a response or list is bad, a generic
                // IAPV4FailMarketConnect result is built. For example, a good consumable answer
                // with a subscription network error reports the subscription result.
                val failResult = when {
                    !consumableResultApi.isSuccess -> consumableResultApi
                    !subscriptionResultApi.isSuccess -> subscriptionResultApi
                    else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] ResponseMarket instance error")
                }
                // Posted to the handler, like the other final results, so the caller's listener
                // runs on the handler's thread.
                handler.post {
                    LoggerImpl.w("[HiveIAP] onMarketListener: ResponseMarket instance error $failResult")
                    listener.onIAPV4MarketInfo(failResult, null)
                }
                return@market
            }

            // select market
            if (consumableMarketList.size == 1) { // response 가 1개인 경우.
                LoggerImpl.i("[HiveIAP] Market list length: 1")
                // With one market the property is ignored and that market is taken as selected.
                IAPV4Impl.selectedMarket = consumableMarketList[0].iapType.value
            } else { // response 가 2개 이상인 경우.
                // A missing or non-numeric property falls back to 0, which matches no market, so
                // selection stays 0.
                val marketPropertyValue = Property.INSTANCE.getValue("iapv4.selected_market")?.toIntOrNull() ?: 0
                // For example, with property 2 and market types [1, 2], the first entry sets 0,
                // then the second matches, sets 2 and breaks.
                for (i in consumableMarketList) {
                    if (i.iapType.value == marketPropertyValue) {
                        IAPV4Impl.selectedMarket = marketPropertyValue
                        LoggerImpl.d("[HiveIAP] match with selected market property.")
                        break
                    } else {
                        // Reset on each non-matching entry, so only a match followed by break
                        // keeps a nonzero value; a list with no match ends at 0.
                        IAPV4Impl.selectedMarket = 0
                    }
                }
                // A zero here is only logged; connecting still goes ahead, and a single connected
                // market later overwrites selectedMarket.
                if (IAPV4Impl.selectedMarket == 0) {
                    LoggerImpl.d("[HiveIAP] mismatch between response market ids and selected market property.")
                }
            }
            LoggerImpl.i("[HiveIAP] selectedMarket: ${IAPV4Impl.selectedMarket}")

            // The stored select URL comes from the consumable answer.
            IAPV4Impl.marketSelectUrl = selectUrl
            LoggerImpl.i("[HiveIAP] marketSelectUrl: ${IAPV4Impl.marketSelectUrl}")

            // collects the connect results of all markets and answers the listener once
            val onMarketInfoListener : IAPV4MarketInfoListener = object : IAPV4MarketInfoListener {
                // Counts every answer, successful or not; completion is detected when it reaches
                // the consumable list size.
                var initializedMarketCount = 0
                // Ids of the markets that connected successfully, in the order their answers
                // arrived.
                var marketIds : ArrayList<IAPV4Type> = ArrayList()

                // Markets may answer from different threads, so the counter and id list are
                // updated under this object's lock.
                @Synchronized
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) {
                    LoggerImpl.i("[HiveIAP] onMarketListener: $result, market: $iapV4TypeList")
                    initializedMarketCount++
                    if (result.isSuccess && iapV4TypeList != null) {
                        // Only the first type of each successful answer is kept, so each market
                        // contributes at most one id.
                        marketIds.add(iapV4TypeList[0])
                    }

                    // handling onestore 3
                    if (result.errorCode == ResultAPI.RESPONSE_FAIL && result.code == ResultAPI.Code.IAPV4OneStoreNeedSignIn) {
                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: need Onestore SignIn")
                        // user onestore sign in required.
                        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreNeedSignIn, "[HiveIAP] ResponseMarket need Onestore login"), null)
                        // Returning here skips the completion check for this answer even though it
                        // was counted; if this was the last market, no final result is sent.
                        return
                    }

                    // Fires once all markets have answered; e.g. 3 markets answer with 2
                    // successes, so marketIds has 2 entries and the else branch reports both.
                    if (initializedMarketCount == consumableMarketList.size) {
                        // Posted so the final result and the isInitialized change reach the caller
                        // through the handler.
                        handler.post {
                            when (marketIds.size) {
                                // When no market connected, the report uses a NETWORK error,
                                // whatever failures the individual markets returned.
                                0 -> {
                                    IAPV4Impl.isInitialized = false
                                    LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: market initialize error")
                                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] ResponseMarket market initialize error"), null)
                                }
                                1 -> {
                                    // selected market 정보를 내부 Impl 이 가짐.
                                    IAPV4Impl.selectedMarket = marketIds[0].value
                                    val sendIapV4TypeList = ArrayList<IAPV4Type>(1)
                                    sendIapV4TypeList.add(0, marketIds[0])

                                    IAPV4Impl.isInitialized = true
                                    LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success, market: ${IAPV4Impl.selectedMarket}")
                                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), sendIapV4TypeList)

                                    // Log sending starts only after a successful initialization
                                    // has been reported.
                                    IAPV4LogSender.doWork()
                                }
                                else -> {
                                    // The loop copies marketIds in order; i runs from 0 to size
                                    // minus 1, so each add(i) appends at the end.
                                    val sendIapV4TypeList = ArrayList<IAPV4Type>(marketIds.size)
                                    var i = 0
                                    marketIds.forEach {
                                        sendIapV4TypeList.add(i++, it)
                                    }

                                    // With several connected markets, the earlier selection from
                                    // the property is kept.
                                    IAPV4Impl.isInitialized = true
                                    LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success")
                                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), sendIapV4TypeList)

                                    IAPV4LogSender.doWork()
                                }
                            }
                        }
                    }
                }
            }

            // market connect

            if (consumableMarketList.isEmpty()) {
                // With no markets, no connect would start and the counter could never reach
                // completion, so the caller is answered here instead.
                IAPV4Impl.isInitialized = false
                handler.post {
                    LoggerImpl.e("[HiveIAP] initialize : No response market data in IAP Server.")
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] initialize : No response market data in IAP Server."), null)
                }
                return@market
            }

            // Connects start one after another in list order, and their answers may arrive in any
            // order through the shared listener.
            consumableMarketList.forEach { market ->
                // 1. subscription 정보 통합
                LoggerImpl.i("[HiveIAP] Market: $market")
                // If several subscription entries share a type, the last one wins, because each
                // match overwrites marketSubscriptionPidList.
                subscriptionMarketList.forEach { submkt ->
                    if (submkt.iapType == market.iapType) {
                        // A matching subscription entry gives this market its subscription product
                        // ids; with no match the field is left untouched.
                        market.marketSubscriptionPidList = submkt.marketPidList
                    }
                }

                // 2. 각 마켓별 지원 마켓 확인
                when (market.iapType) {
                    IAPV4Type.GOOGLE_PLAYSTORE -> {
                        // apply sets market on PlayStore and returns PlayStore itself, so the same
                        // instance is both registered and connected.
                        val googleInstance = PlayStore.apply {
                            this.market = market
                        }
                        // Registered before connecting, so the market is already in the map when
                        // its answer arrives.
                        IAPV4Impl.markets[IAPV4Type.GOOGLE_PLAYSTORE.value] = googleInstance
                        googleInstance.marketConnect(onMarketInfoListener)
                    }
                    IAPV4Type.ONESTORE -> {
                        // Receipt level 4 uses the OneStoreApi4 implementation; every other level
                        // uses OneStore.
                        val onestoreInstance = when (market.receiptLevel) {
                            4 -> {
                                OneStoreApi4.apply {
                                    this.market = market
                                }
                            }
                            else -> {
                                OneStore.apply {
                                    this.market = market
                                }
                            }
                        }
                        // Both OneStore variants use the ONESTORE key, so lookups by that key find
                        // whichever implementation the receipt level chose.
                        IAPV4Impl.markets[IAPV4Type.ONESTORE.value] = onestoreInstance
                        onestoreInstance.marketConnect(onMarketInfoListener)
                    }
                    IAPV4Type.AMAZON_APPSTORE -> {
                        val amazonInstance = Amazon.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.AMAZON_APPSTORE.value] = amazonInstance
                        amazonInstance.marketConnect(onMarketInfoListener)
                    }
                    // Every branch keys markets by the type's value, the same kind of value that
                    // selectedMarket is compared with.
                    IAPV4Type.SAMSUNG_GALAXYSTORE -> {
                        val samsungInstance = GalaxyStore.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.SAMSUNG_GALAXYSTORE.value] = samsungInstance
                        samsungInstance.marketConnect(onMarketInfoListener)
                    }
                    IAPV4Type.HUAWEI_APPGALLERY -> {
                        val huaweiInstance = Huawei.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.HUAWEI_APPGALLERY.value] = huaweiInstance
                        huaweiInstance.marketConnect(onMarketInfoListener)
                    }
                    IAPV4Type.OPPO_APPMARKET -> {
                        val oppoInstance = OppoStore.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.OPPO_APPMARKET.value] = oppoInstance
                        oppoInstance.marketConnect(onMarketInfoListener)
                    }
                    IAPV4Type.VIVO_APPSTORE -> {
                        val vivoInstance = VivoStore.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.VIVO_APPSTORE.value] = vivoInstance
                        vivoInstance.marketConnect(onMarketInfoListener)
                    }
                    IAPV4Type.XIAOMI_APPSTORE -> {
                        val xiaomiInstance = XiaomiStore.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.XIAOMI_APPSTORE.value] = xiaomiInstance
                        xiaomiInstance.marketConnect(onMarketInfoListener)
                    }

                    // for china: the same Huawei market, connected like the global one.
                    IAPV4Type.HUAWEI_APPGALLERY_CHINA -> {
                        // If both Huawei types are listed, both keys point to the one Huawei
                        // instance, whose market is the one assigned last. Its two answers are
                        // still counted separately.
                        val huaweiCnInstance = Huawei.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.HUAWEI_APPGALLERY_CHINA.value] = huaweiCnInstance
                        huaweiCnInstance.marketConnect(onMarketInfoListener)
                    }

                    // for Facebook
                    IAPV4Type.FACEBOOK_CLOUD_GAME -> {
                        val fbInstance = FBCloudGame.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.FACEBOOK_CLOUD_GAME.value] = fbInstance
                        fbInstance.marketConnect(onMarketInfoListener)
                    }

                    // for lebi
                    IAPV4Type.HIVE_LEBI -> {
                        val lebiInstance = LebiStore.apply {
                            this.market = market
                        }
                        IAPV4Impl.markets[IAPV4Type.HIVE_LEBI.value] = lebiInstance
                        lebiInstance.marketConnect(onMarketInfoListener)
                    }

                    else -> {
                        // Unknown types are registered as NotSupportMarket and answered at once
                        // with a failure, so they still count toward completion.
                        IAPV4Impl.markets[market.iapType.value] = NotSupportMarket
                        // The unsupported type is passed in the list, but because the result is
                        // not a success it is not added to marketIds.
                        val sendIapV4TypeList = ArrayList<IAPV4Type>()
                        sendIapV4TypeList.add(market.iapType)
                        // Called directly on this thread, so it can complete the count
                        // synchronously. For example, a list of only unsupported types reaches
                        // completion inside this loop and posts the no-market failure.
                        onMarketInfoListener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] initialize not supported market"), sendIapV4TypeList)
                    }
                }
            }
        }
    }
}
