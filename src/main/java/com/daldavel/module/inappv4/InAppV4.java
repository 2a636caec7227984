/*
 * Bridges the IAPV4 in-app purchase API to native code. Each public request method calls
 * IAPV4.INSTANCE with a listener, and the listener passes the ResultAPI and its payload to a
 * private send helper, or handles it inline. The helpers copy SDK products, receipts and market
 * types into ProductInfo arrays, ReceiptInfo arrays or int arrays. They then queue a Runnable on
 * the shared static glView that calls the matching native cs*CB method with the caller's cbRef.
 * glView is set only by the wrapper constructor, which also runs jniInAppV4Initialize, so that
 * constructor must run before any result can reach native code; otherwise results are only logged.
 */
package com.daldavel.module.inappv4;

import android.text.TextUtils;

import com.daldavel.module.view.SurfaceViewWrapper;
import com.prilerex.hivecore.Logger;
import com.galvivo.HiveActivity;
import com.galvivo.IAPV4;
import com.galvivo.IAPV4.IAPV4BalanceInfoListener;
import com.galvivo.IAPV4.IAPV4MarketInfoListener;
import com.galvivo.IAPV4.IAPV4Product;
import com.galvivo.IAPV4.IAPV4PurchaseListener;
import com.galvivo.IAPV4.IAPV4Receipt;
import com.galvivo.IAPV4.IAPV4RestoreListener;
import com.galvivo.IAPV4.IAPV4TransactionFinishListener;
import com.galvivo.IAPV4.IAPV4Type;
import com.galvivo.ResultAPI;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.standalone.HiveLifecycle;
import com.galvivo.standalone.HiveLifecycle.HiveLifecycleListener;

import java.util.ArrayList;

public class InAppV4
{
    /**
     * onProcessUri compares the incoming uri to this exact string with equals. Only a match is
     * forwarded to native code; a different scheme, host or path is only logged.
     */
    private static final String IAPV4_LIFE_CYCLE_ON_PROCESS_URI_SCHEME_IAP_UPDATED = "interwork://hive/iapupdated";

    /**
     * Lazily creates the singleton on the first call and returns that same object on every later
     * call, because instance is assigned nowhere else. The wrapper constructor is chosen only if
     * static glView was already set by an earlier direct InAppV4(SurfaceViewWrapper) construction.
     * A directly constructed object is not stored in instance, so this path builds a second one
     * and runs jniInAppV4Initialize again. If glView is still null, the no-arg constructor runs
     * and native callbacks stay disabled.
     */
    public static InAppV4 getInstance()
    {
    	if (instance == null)
    	{
    		if (glView != null)
    		{
    			instance = new InAppV4(glView);
    		}
    		else
    		{
    			instance = new InAppV4();
    		}
    	}

        return instance;
    }

    /**
     * Reads the version from ConfigurationImpl; nothing in this class holds or changes it.
     */
    public static String getVersion()
    {
    	Logger.INSTANCE.d("[IAPV4 Plugin] InApp getVersion");
        return ConfigurationImpl.INSTANCE.getModuleVersion();
    }

    /**
     * Asks IAPV4 whether a promoted purchase is pending. The synchronized lock covers only issuing
     * the request; the listener runs later, whenever IAPV4 answers, outside the lock. Success and
     * failure reach the same csCheckPromotePurchaseCB call with the result codes, the message and
     * marketPid; the two branches differ only in their log text.
     */
    public synchronized void checkPromotePurchase(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp checkPromotePurchase");
        IAPV4.INSTANCE.checkPromotePurchase(new IAPV4.IAPV4CheckPromotePurchaseListener()
        {
			@Override
			public void onIAPV4CheckPromotePurchase(ResultAPI resultApi, String marketPid)
			{
				if (resultApi.getCode() == ResultAPI.Code.Success)
                {
                    // Native delivery needs both a non-zero cbRef and a non-null glView. With
                    // cbRef 0, or before the wrapper constructor has run, the outcome is logged
                    // and dropped.
                    if (cbRef != 0 && glView != null)
                    {
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp checkPromotePurchase, arrayList is null, c plugin callback ready");
                        // The native call is handed to glView.queueEvent rather than made directly
                        // on the thread that delivered the IAPV4 result. resultApi and marketPid
                        // are captured by the Runnable and read when it runs.
                        glView.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                csCheckPromotePurchaseCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), marketPid);
                            }
                        });
                    }
                    else
                    {
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp checkPromotePurchase, arrayList is null, java callback ready");
                    }
                }
                else
                {
                    if (cbRef != 0 && glView != null)
                    {
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp checkPromotePurchase, response fail, c plugin callback ready");
                        glView.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                csCheckPromotePurchaseCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), marketPid);
                            }
                        });
                    }
                    else
                    {
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp checkPromotePurchase, response fail, java plugin callback ready");
                    }
                }
			}
        });
    }

    /**
     * The credit reported by IAPV4 goes through sendBalance, the same helper showCharge uses, so
     * both answer through csGetBalanceInfoCB.
     */
    public synchronized void getBalanceInfo(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp getBalanceInfo");
    	IAPV4.INSTANCE.getBalanceInfo(new IAPV4BalanceInfoListener()
    	{
			@Override
			public void onIAPV4Balance(ResultAPI resultApi, int credit)
			{
				Logger.INSTANCE.d("[IAPV4 Plugin] InApp getBalanceInfo, onIAPV4MarketInfo");
				sendBalance(cbRef, resultApi, credit);
			}
    	});
    }

    /**
     * Regular and subscription product queries share sendProductInfo and csGetProductInfoCB.
     * Native code can tell the two answers apart only by the cbRef it passed in.
     */
    public synchronized void getProductInfo(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp getProductInfo");
        IAPV4.INSTANCE.getProductInfo(new IAPV4.IAPV4ProductInfoListener()
        {
			@Override
			public void onIAPV4ProductInfo(ResultAPI resultApi, ArrayList<IAPV4Product> arrayList, int count)
			{
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp getProductInfo, onIAPV4ProductInfo");
				sendProductInfo(cbRef, resultApi, arrayList, count);
			}
        });
    }

    /**
     * Synchronous, unlike the other requests: it returns the selected market's enum value
     * directly. Any exception, including one raised by calling getValue on a null market, is
     * printed and leaves the 0 default as the result.
     */
    public int getSelectedMarket()
    {
        int type = 0;
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp getSelectedMarket");
        try
        {
            type = IAPV4.INSTANCE.getSelectedMarket().getValue();
            Logger.INSTANCE.d("[IAPV4 Plugin] selectedMarket : " + type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Same delivery path as getProductInfo: the list and count go to sendProductInfo.
     */
    public synchronized void getSubscriptionProductInfo(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp getSubscriptionProductInfo");
        IAPV4.INSTANCE.getSubscriptionProductInfo(new IAPV4.IAPV4ProductInfoListener()
        {
			@Override
			public void onIAPV4ProductInfo(ResultAPI resultApi,	ArrayList<IAPV4Product> arrayList, int count)
			{
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp getSubscriptionProductInfo, onIAPV4ProductInfo");
				sendProductInfo(cbRef, resultApi, arrayList, count);
			}
        });
    }

    /**
     * InAppV4Util.getInstance().setWechatPay() is always called before the connect request is
     * issued. The connectable market list then goes through sendConnectableMarket, which
     * showMarketSelection also uses.
     */
    public synchronized void marketConnect(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp marketConnect");
        InAppV4Util.getInstance().setWechatPay();
        IAPV4.INSTANCE.marketConnect(new IAPV4MarketInfoListener()
        {
			@Override
			public void onIAPV4MarketInfo(ResultAPI resultApi, ArrayList<IAPV4Type> arrayList)
			{
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp marketConnect, onIAPV4MarketInfo");
                sendConnectableMarket(cbRef, resultApi, arrayList);
			}
        });
    }


    /**
     * id and developerPayload are passed to IAPV4 unchanged. sendReceipt packs the single returned
     * receipt into a one-element ReceiptInfo array for csPurchaseCB.
     */
    public synchronized void purchase(final String id, final String developerPayload, final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp purchase");
        IAPV4.INSTANCE.purchase(id, developerPayload, new IAPV4PurchaseListener()
        {
			@Override
			public void onIAPV4Purchase(ResultAPI resultApi, IAPV4Receipt receipt)
			{
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp purchase, onIAPV4Purchase");
                sendReceipt(cbRef, resultApi, receipt);
			}
        });
    }

    /**
     * Calls purchaseSubscriptionUpdate with the old and new product ids. It answers through the
     * same sendReceipt and csPurchaseCB path as purchase, so native code sees the same payload
     * shape for both.
     */
    public synchronized void purchaseSubscription(final String oldProductId, final String newProductId, final String developerPayload, final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp purchaseSubscription");
        IAPV4.INSTANCE.purchaseSubscriptionUpdate(oldProductId, newProductId, developerPayload, new IAPV4PurchaseListener()
        {
			@Override
			public void onIAPV4Purchase(ResultAPI resultApi, IAPV4Receipt receipt)
			{
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp purchaseSubscription, onIAPV4Purchase");
                sendReceipt(cbRef, resultApi, receipt);
			}
        });
    }

    /**
     * Receipt lists from restore and restoreSubscription both go through sendReceiptList, which
     * answers with csRestoreCB.
     */
    public synchronized void restore(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp restore");
        IAPV4.INSTANCE.restore(new IAPV4RestoreListener()
        {
			@Override
			public void onIAPV4Restore(ResultAPI resultApi,	ArrayList<IAPV4Receipt> arrayList)
			{
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp restore, onIAPV4Restore");
                sendReceiptList(cbRef, resultApi, arrayList);
			}
        });
    }

    public synchronized void restoreSubscription(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp restoreSubscription");
        IAPV4.INSTANCE.restoreSubscription(new IAPV4RestoreListener()
        {
            @Override
            public void onIAPV4Restore(ResultAPI resultApi, ArrayList<IAPV4Receipt> arrayList)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp restoreSubscription, onIAPV4Restore");
                sendReceiptList(cbRef, resultApi, arrayList);
            }
        });
    }

    /**
     * Unlike most public methods here, this one is not synchronized. Each call passes a new
     * listener to registerHiveLifecycleListeners. Every listener keeps the cbRef it was given and
     * uses it for every later matching URI. Only onProcessUri does more than log.
     */
    public void setIapV4LifecycleListener(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp setIapV4LifecycleListener");
        HiveLifecycle.INSTANCE.registerHiveLifecycleListeners(new HiveLifecycleListener()
        {
            @Override
            public void onInitializeFinished()
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp setIapV4LifecycleListener, onInitializeFinished");
            }

            @Override
            public void onSetupFinished()
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp setIapV4LifecycleListener, onSetupFinished");
            }

            @Override
            public void onSignIn(HiveLifecycle.HiveAccount account)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp setIapV4LifecycleListener, onSignIn");
            }

            @Override
            public void onSignOut()
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp setIapV4LifecycleListener, onSignOut");
            }

            @Override
            public void onReset()
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp setIapV4LifecycleListener, onReset");
            }

            @Override
            public void onProcessUri(final String uri)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp setIapV4LifecycleListener, onProcessUri, uri : " + uri);
                if (uri.equals(IAPV4_LIFE_CYCLE_ON_PROCESS_URI_SCHEME_IAP_UPDATED))
                {
                    // Same delivery rule as the other callbacks: with cbRef 0 or a null glView, a
                    // matching URI is silently ignored.
                    if (cbRef != 0 && glView != null)
                    {
                        glView.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                csIapV4LifecycleCB(cbRef, 4, uri); // event id for onProcessUri
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * IAPV4.showCharge is started inside runOnUiThread on HiveActivity's most recent activity.
     * This method may therefore return before the charge UI is requested. The resulting credit
     * goes through sendBalance, exactly as for getBalanceInfo.
     */
    public synchronized void showCharge(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp showCharge");
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
		        IAPV4.INSTANCE.showCharge(new IAPV4BalanceInfoListener()
		        {
					@Override
					public void onIAPV4Balance(ResultAPI resultApi, int credit) {
						Logger.INSTANCE.d("[IAPV4 Plugin] InApp showCharge, onIAPV4MarketInfo");
						sendBalance(cbRef, resultApi, credit);
					}
		        });
			}
		});
    }

    /**
     * Same UI-thread handoff as showCharge. The chosen markets then follow the marketConnect path
     * through sendConnectableMarket and csMarketListCB.
     */
    public synchronized void showMarketSelection(final long cbRef)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp showMarketSelection");
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
		        IAPV4.INSTANCE.showMarketSelection(new IAPV4MarketInfoListener()
		        {
					@Override
					public void onIAPV4MarketInfo(ResultAPI resultApi, ArrayList<IAPV4Type> arrayList)
					{
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp showMarketSelection, onIAPV4MarketInfo");
                        sendConnectableMarket(cbRef, resultApi, arrayList);
					}
		        });
			}
		});
    }

    /**
     * Same two-branch shape as checkPromotePurchase. Both success and failure call
     * csTransactionFinishCB with the error code, the code value, the message and the reqPid
     * returned by IAPV4.
     */
    public synchronized void transactionFinish(String transactionId, final long cbRef)
    {
    	Logger.INSTANCE.d("[IAPV4 Plugin] InApp transactionFinish");
        IAPV4.INSTANCE.transactionFinish(transactionId, new IAPV4TransactionFinishListener()
        {
			@Override
			public void onIAPV4TransactionFinish(ResultAPI resultApi, String reqPid)
			{
                if (resultApi.getCode() == ResultAPI.Code.Success)
                {
                    if (cbRef != 0 && glView != null)
                    {
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp transactionFinish, arrayList is null, c plugin callback ready");
                        glView.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                csTransactionFinishCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), reqPid);
                            }
                        });
                    }
                    else
                    {
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp transactionFinish, arrayList is null, java callback ready");
                    }
                }
                else
                {
                    if (cbRef != 0 && glView != null)
                    {
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp transactionFinish, response fail, c plugin callback ready");
                        glView.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                csTransactionFinishCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), reqPid);
                            }
                        });
                    }
                    else
                    {
                        Logger.INSTANCE.d("[IAPV4 Plugin] InApp transactionFinish, response fail, java plugin callback ready");
                    }
                }
			}
        });
    }

    public synchronized void transactionMultiFinish(ArrayList<String> transactionIds, final long cbRef)
    {
    	Logger.INSTANCE.d("[IAPV4 Plugin] InApp transactionMultiFinish, not supported");
    }

    ////////////////////////////// Inner Classes ////////////////////////////
    public class ReceiptInfo
    {
        /**
         * ReceiptInfo is the flat record handed to native code inside a ReceiptInfo array. type
         * holds receipt.getType().getValue(); the other fields mirror the receipt and its product.
         * Strings start as empty and numbers as 0, so fields left unset stay at those values.
         */
        public int type = 0;
        public String additionalInfo = "";
        public String bypassInfo = "";
        public String hiveiapReceipt = "";
        public String productType = "";
        public String marketPid = "";
        public String currency = "";
        public double price = 0;
        public String displayPrice = "";
        public String title = "";
        public String description = "";
        public String originalJson = "";
        public String displayOriginalPrice = "";
        public double originalPrice = 0;
        public String iconUrl = "";
        /**
         * Package-private, unlike the other fields, but the send helpers still fill it from
         * getCoinsReward().
         */
        int coinsReward = 0;
    }

    /**
     * ProductInfo has the same product fields as ReceiptInfo, without the four receipt-only ones.
     * sendProductInfo fills it and passes it to native code as a ProductInfo array. Both records
     * are inner, non-static classes, so each object holds a reference to its enclosing InAppV4.
     */
    public class ProductInfo
    {
        public String productType = "";
        public String marketPid = "";
        public String currency = "";
        public double price = 0;
        public String displayPrice = "";
        public String title = "";
        public String description = "";
        public String originalJson = "";
        public String displayOriginalPrice = "";
        public double originalPrice = 0;
        public String iconUrl = "";
        int coinsReward = 0;
    }

    ////////////////////////////// Native Methods ////////////////////////////
    public static native void jniInAppV4Initialize(InAppV4 thiz);
    /**
     * In every cs*CB call, recode receives resultApi.getErrorCode() and retcode receives
     * resultApi.getCode().getValue(). The Object payloads are a ProductInfo array, an int array or
     * a ReceiptInfo array, or null when there is no data or the call failed.
     */
    public static native void csGetProductInfoCB(long cbRef, int recode, int retcode, String erroMessage, Object productInfos);
    public static native void csGetBalanceInfoCB(long cbRef, int recode, int retcode, String erroMessage, int balance);
    public static native void csMarketListCB(long cbRef, int recode, int retcode, String erroMessage, Object marketList);
    public static native void csCheckPromotePurchaseCB(long cbRef, int recode, int retcode, String erroMessage, String reqPid);
    public static native void csTransactionFinishCB(long cbRef, int recode, int retcode, String erroMessage, String reqPid);
    public static native void csPurchaseCB(long cbRef, int recode, int retcode, String erroMessage, Object receipts);
    public static native void csRestoreCB(long cbRef, int recode, int retcode, String erroMessage, Object receipts);
    public static native void csIapV4LifecycleCB(long cbRef, int event, String onProcessUri);

    ////////////////////////////// Constructors ////////////////////////////
    public InAppV4(SurfaceViewWrapper _glView)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp Constructor with _glView");

        // glView is static, so this assignment applies to every instance and to all later
        // callbacks. jniInAppV4Initialize runs only after glView is set, with this object as its
        // argument.
        glView = _glView;
        jniInAppV4Initialize(this);
    }

    /**
     * Leaves glView unchanged and skips jniInAppV4Initialize. Results reach native code only if a
     * wrapper constructor has set glView elsewhere.
     */
    public InAppV4()
    {
    	Logger.INSTANCE.d("[IAPV4 Plugin] InApp Constructor");
    }

    /**
     * Maps each IAPV4Type to getValue() in list order. For example, a two-market list yields an
     * int array of length 2, and an empty list yields a zero-length array, not null.
     */
    private int[] getMarketList (ArrayList<IAPV4Type> marketList)
    {
    	Logger.INSTANCE.d("[IAPV4 Plugin] InApp getMarketList");
    	int[] arrayMarket = new int [marketList.size()];
        for (int i = 0; i < marketList.size(); i++)
        {
            arrayMarket[i] = marketList.get(i).getValue();
        }
        return arrayMarket;
    }

    /**
     * Success and failure both call csGetBalanceInfoCB with the credit; only the log text differs.
     * The parameter is copied into the final local balance so that the anonymous Runnable can
     * capture it.
     */
    private void sendBalance(final long cbRef, final ResultAPI resultApi, int credit)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendBalance");

        final int balance = credit;
        if (resultApi.getCode() == ResultAPI.Code.Success)
        {
            if (cbRef != 0 && glView != null)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendBalance, arrayList is null, c plugin callback ready");
                glView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        csGetBalanceInfoCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), balance);
                    }
                });
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendBalance, arrayList is null, java callback ready");
            }
        }
        else
        {
            if (cbRef != 0 && glView != null)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendBalance, response fail, c plugin callback ready");
                glView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        csGetBalanceInfoCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), balance);
                    }
                });
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendBalance, response fail, java plugin callback ready");
            }
        }
    }

    /**
     * Has three outcomes. Success with a list sends an int array of market values. Success with a
     * null list sends null, and so does any failure, so native code sees the same null payload in
     * both cases.
     */
    private void sendConnectableMarket(final long cbRef, final ResultAPI resultApi, final ArrayList<IAPV4Type> arrayList)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendConnectableMarket");
        if (resultApi.getCode() == ResultAPI.Code.Success)
        {
            if (arrayList == null)
            {
                if (cbRef != 0 && glView != null)
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendConnectableMarket, arrayList is null, c plugin callback ready");
                    glView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            csMarketListCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), null);
                        }
                    });
                }
                else
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendConnectableMarket, arrayList is null, java callback ready");
                }
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendConnectableMarket, get arrayList");
                if (cbRef != 0 && glView != null)
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendConnectableMarket, get arrayList, c plugin callback ready");
                    glView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The conversion runs inside the Runnable, on glView's queue, after
                            // this method has returned. sendProductInfo differs: it builds its
                            // array before queuing.
                            int[] marketList = getMarketList(arrayList);
                            csMarketListCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), marketList);
                        }
                    });
                }
                else
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendConnectableMarket, get arrayList, java plugin callback ready");
                }
            }
        }
        else
        {
            if (cbRef != 0 && glView != null)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendConnectableMarket, response fail, c plugin callback ready");
                glView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        csMarketListCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), null);
                    }
                });
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendConnectableMarket, response fail, java plugin callback ready");
            }
        }
    }

    /**
     * On success with a list, each IAPV4Product is copied into a ProductInfo. TextUtils.isEmpty
     * turns both null and empty strings into an empty string, so native code never receives a null
     * field. A null list or a failed result sends null. The count parameter is not read.
     */
    private void sendProductInfo(final long cbRef, final ResultAPI resultApi, final ArrayList<IAPV4Product> arrayList, int count)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendProductInfo");
        if (resultApi.getCode() == ResultAPI.Code.Success)
        {
            if (arrayList == null)
            {
                if (cbRef != 0 && glView != null)
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendProductInfo, arrayList is null, c plugin callback ready");
                    glView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            csGetProductInfoCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), null);
                        }
                    });
                }
                else
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendProductInfo, arrayList is null, java callback ready");
                }
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendProductInfo, get arrayList");
                // The array length always equals the list size. An empty list therefore sends a
                // zero-length array, not null.
                ProductInfo[] productInfos = new ProductInfo [arrayList.size()];
                try
                {
                    for (int i = 0; i< arrayList.size(); i++)
                    {
                        productInfos[i] = new ProductInfo();
                        productInfos[i].productType = TextUtils.isEmpty(arrayList.get(i).getProductType()) ? "" : arrayList.get(i).getProductType();
                        productInfos[i].marketPid = TextUtils.isEmpty(arrayList.get(i).getMarketPid()) ? "" : arrayList.get(i).getMarketPid();
                        productInfos[i].currency = TextUtils.isEmpty(arrayList.get(i).getCurrency()) ? "" : arrayList.get(i).getCurrency();
                        productInfos[i].price = arrayList.get(i).getPrice();
                        productInfos[i].displayPrice = TextUtils.isEmpty(arrayList.get(i).getDisplayPrice()) ? "" : arrayList.get(i).getDisplayPrice();
                        productInfos[i].title = TextUtils.isEmpty(arrayList.get(i).getTitle()) ? "" : arrayList.get(i).getTitle();
                        productInfos[i].description = TextUtils.isEmpty(arrayList.get(i).getDescription()) ? "" : arrayList.get(i).getDescription();
                        productInfos[i].originalJson = TextUtils.isEmpty(arrayList.get(i).getOriginalJson()) ? "" : arrayList.get(i).getOriginalJson();
                        productInfos[i].displayOriginalPrice = TextUtils.isEmpty(arrayList.get(i).getDisplayOriginalPrice()) ? "" : arrayList.get(i).getDisplayOriginalPrice();
                        productInfos[i].originalPrice = arrayList.get(i).getOriginalPrice();
                        productInfos[i].iconUrl = TextUtils.isEmpty(arrayList.get(i).getIconURL()) ? "" : arrayList.get(i).getIconURL();
                        productInfos[i].coinsReward = arrayList.get(i).getCoinsReward();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception drops the whole array, not only the bad entry. For example,
                    // with 3 products and a throw while copying the second, native code receives
                    // null rather than a partly filled array.
                    productInfos = null;
                }

                // Copied into a final local so that the anonymous Runnable can capture it; the
                // catch above may reassign productInfos.
                final ProductInfo[] checkedProductInfo = productInfos;

                if (cbRef != 0 && glView != null)
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendProductInfo, get arrayList, c plugin callback ready");
                    glView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            csGetProductInfoCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), checkedProductInfo);
                        }
                    });
                }
                else
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendProductInfo, get arrayList, java plugin callback ready");
                }
            }
        }
        else
        {
            if (cbRef != 0 && glView != null)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendProductInfo, response fail, c plugin callback ready");
                glView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        csGetProductInfoCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), null);
                    }
                });
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendProductInfo, response fail, java plugin callback ready");
            }
        }
    }

    /**
     * Same three-way split as the other helpers, always answering through csPurchaseCB. A null
     * receipt on success, or a failed result, sends a null payload.
     */
    private void sendReceipt (final long cbRef, final ResultAPI resultApi, final IAPV4Receipt receipt)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt");
        if (resultApi.getCode() == ResultAPI.Code.Success)
        {
            if (receipt == null)
            {
                if (cbRef != 0 && glView != null)
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, arrayList is null, c plugin callback ready");
                    glView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            csPurchaseCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), null);
                        }
                    });
                }
                else
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, arrayList is null, java callback ready");
                }
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, get arrayList");
                ReceiptInfo receiptInfo;
                try
                {
                    receiptInfo = new ReceiptInfo();
                    receiptInfo.type = receipt.getType().getValue();
                    receiptInfo.additionalInfo = TextUtils.isEmpty(receipt.getAdditionalInfo()) ? "" : receipt.getAdditionalInfo();
                    receiptInfo.bypassInfo = TextUtils.isEmpty(receipt.getBypassInfo()) ? "" : receipt.getBypassInfo();
                    receiptInfo.hiveiapReceipt = TextUtils.isEmpty(receipt.getHiveiapReceipt()) ? "" : receipt.getHiveiapReceipt();
                    // getProduct() is not null-checked here. A receipt without a product throws
                    // NullPointerException inside the try, and the catch sets receiptInfo to null.
                    receiptInfo.productType = TextUtils.isEmpty(receipt.getProduct().getProductType()) ? "" : receipt.getProduct().getProductType();
                    receiptInfo.marketPid = TextUtils.isEmpty(receipt.getProduct().getMarketPid()) ? "" : receipt.getProduct().getMarketPid();
                    receiptInfo.currency = TextUtils.isEmpty(receipt.getProduct().getCurrency()) ? "" : receipt.getProduct().getCurrency();
                    receiptInfo.price = receipt.getProduct().getPrice();
                    receiptInfo.displayPrice = TextUtils.isEmpty(receipt.getProduct().getDisplayPrice()) ? "" : receipt.getProduct().getDisplayPrice();
                    receiptInfo.title = TextUtils.isEmpty(receipt.getProduct().getTitle()) ? "" : receipt.getProduct().getTitle();
                    receiptInfo.description = TextUtils.isEmpty(receipt.getProduct().getDescription()) ? "" : receipt.getProduct().getDescription();
                    receiptInfo.originalJson = TextUtils.isEmpty(receipt.getProduct().getOriginalJson()) ? "" : receipt.getProduct().getOriginalJson();
                    receiptInfo.displayOriginalPrice = TextUtils.isEmpty(receipt.getProduct().getDisplayOriginalPrice()) ? "" : receipt.getProduct().getDisplayOriginalPrice();
                    receiptInfo.originalPrice = receipt.getProduct().getOriginalPrice();
                    receiptInfo.iconUrl = TextUtils.isEmpty(receipt.getProduct().getIconURL()) ? "" : receipt.getProduct().getIconURL();
                    receiptInfo.coinsReward = receipt.getProduct().getCoinsReward();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    receiptInfo = null;
                }

                // Always a one-element array. If the conversion failed, it holds a single null
                // element, so csPurchaseCB receives a non-null array of length 1.
                final ReceiptInfo[] receiptArr = {receiptInfo};

                if (cbRef != 0 && glView != null)
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, get arrayList, c plugin callback ready");
                    glView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            csPurchaseCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), receiptArr);
                        }
                    });
                }
                else
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, get arrayList, java plugin callback ready");
                }
            }

        }
        else
        {
            if (cbRef != 0 && glView != null)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, response fail, c plugin callback ready");
                glView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        csPurchaseCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), null);
                    }
                });
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, response fail, java plugin callback ready");
            }
        }
    }

    /**
     * Same as sendReceipt but over a list, answering through csRestoreCB. Its log lines reuse the
     * sendReceipt label, so logs do not show which helper ran.
     */
    private void sendReceiptList (final long cbRef, final ResultAPI resultApi, final ArrayList<IAPV4Receipt> arrayList)
    {
        Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt");
        if (resultApi.getCode() == ResultAPI.Code.Success)
        {
            if (arrayList == null)
            {
                if (cbRef != 0 && glView != null)
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, arrayList is null, c plugin callback ready");
                    glView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            csRestoreCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), null);
                        }
                    });
                }
                else
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, arrayList is null, java callback ready");
                }
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, get arrayList");
                // Sized to the list, so a successful restore with no receipts sends a zero-length
                // array rather than null.
                ReceiptInfo[] receiptInfos = new ReceiptInfo [arrayList.size()];
                try
                {
                    for (int i = 0; i< arrayList.size(); i++)
                    {
                        receiptInfos[i] = new ReceiptInfo();
                        receiptInfos[i].type = arrayList.get(i).getType().getValue();
                        receiptInfos[i].additionalInfo = TextUtils.isEmpty(arrayList.get(i).getAdditionalInfo()) ? "" : arrayList.get(i).getAdditionalInfo();
                        receiptInfos[i].bypassInfo = TextUtils.isEmpty(arrayList.get(i).getBypassInfo()) ? "" : arrayList.get(i).getBypassInfo();
                        receiptInfos[i].hiveiapReceipt = TextUtils.isEmpty(arrayList.get(i).getHiveiapReceipt()) ? "" : arrayList.get(i).getHiveiapReceipt();

                        // A receipt without a product keeps its product fields at their defaults,
                        // an empty string or 0, instead of failing the whole list.
                        if (arrayList.get(i).getProduct() != null)
                        {
                            receiptInfos[i].productType = TextUtils.isEmpty(arrayList.get(i).getProduct().getProductType()) ? "" : arrayList.get(i).getProduct().getProductType();
                            receiptInfos[i].marketPid = TextUtils.isEmpty(arrayList.get(i).getProduct().getMarketPid()) ? "" : arrayList.get(i).getProduct().getMarketPid();
                            receiptInfos[i].currency = TextUtils.isEmpty(arrayList.get(i).getProduct().getCurrency()) ? "" : arrayList.get(i).getProduct().getCurrency();
                            receiptInfos[i].price = arrayList.get(i).getProduct().getPrice();
                            receiptInfos[i].displayPrice = TextUtils.isEmpty(arrayList.get(i).getProduct().getDisplayPrice()) ? "" : arrayList.get(i).getProduct().getDisplayPrice();
                            receiptInfos[i].title = TextUtils.isEmpty(arrayList.get(i).getProduct().getTitle()) ? "" : arrayList.get(i).getProduct().getTitle();
                            receiptInfos[i].description = TextUtils.isEmpty(arrayList.get(i).getProduct().getDescription()) ? "" : arrayList.get(i).getProduct().getDescription();
                            receiptInfos[i].originalJson = TextUtils.isEmpty(arrayList.get(i).getProduct().getOriginalJson()) ? "" : arrayList.get(i).getProduct().getOriginalJson();
                            receiptInfos[i].displayOriginalPrice = TextUtils.isEmpty(arrayList.get(i).getProduct().getDisplayOriginalPrice()) ? "" : arrayList.get(i).getProduct().getDisplayOriginalPrice();
                            receiptInfos[i].originalPrice = arrayList.get(i).getProduct().getOriginalPrice();
                            receiptInfos[i].iconUrl = TextUtils.isEmpty(arrayList.get(i).getProduct().getIconURL()) ? "" : arrayList.get(i).getProduct().getIconURL();
                            receiptInfos[i].coinsReward= arrayList.get(i).getProduct().getCoinsReward();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure makes the whole payload null. sendReceipt differs: on failure it
                    // sends a one-element array holding null.
                    receiptInfos = null;
                }

                // Copied into a final local for capture by the Runnable, because the catch above
                // may reassign receiptInfos.
                final ReceiptInfo[] checkedReceiptInfo = receiptInfos;

                if (cbRef != 0 && glView != null)
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, get arrayList, c plugin callback ready");
                    glView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            csRestoreCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), checkedReceiptInfo);
                        }
                    });
                }
                else
                {
                    Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, get arrayList, java plugin callback ready");
                }
            }
        }
        else
        {
            if (cbRef != 0 && glView != null)
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, response fail, c plugin callback ready");
                glView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        csRestoreCB(cbRef, resultApi.getErrorCode(), resultApi.getCode().getValue(), resultApi.getErrorMessage(), null);
                    }
                });
            }
            else
            {
                Logger.INSTANCE.d("[IAPV4 Plugin] InApp sendReceipt, response fail, java plugin callback ready");
            }
        }
    }

	/**
	 * Static and shared by all instances. Only the wrapper constructor writes it, and every
	 * callback path and getInstance read it. While it is null, every result is logged and never
	 * reaches native code.
	 */
	private static SurfaceViewWrapper glView = null;
    /**
     * Singleton slot, assigned only inside getInstance and never cleared.
     */
    private static InAppV4 instance = null;
}
