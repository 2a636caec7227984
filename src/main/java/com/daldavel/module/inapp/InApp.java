/*
 * Maps the legacy in-app calls onto IAPV4. iapInitialize must run first, because it sets the
 * target that toReceipt uses and connects the market. lastPurchasedPid links a purchase or restore
 * to the next iapBuyFinish. PENDING_PURCHASE_KEY keeps the pid in persistent properties until the
 * market confirms the finish. iapSelectTarget can change the target, and with it the receipt
 * layout.
 */
package com.daldavel.module.inapp;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.base.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * The legacy in-app library, over IAPV4: the store is the market the SDK connects to, products
 * come from the market's product info, and receipts are IAPV4 receipts laid out in the legacy
 * String[] form (see InAppCallback). Store numbers: 2 T store, 5 third party, 8 Lebi, 9 Plasma,
 * 10 Amazon, 15 Google Play, 16 Galaxy Store.
 */
public class InApp {
	private static final String TAG = "InApp";

	/** Property key of a purchase that succeeded and was not finished yet (the restore data). */
	public static final String PENDING_PURCHASE_KEY = "c2s.inapp.pending_pid";

	/**
	 * The receipt array has slots 0 to 46; slot 46, the last one, holds the bypass info.
	 */
	private static final int RECEIPT_SIZE = 47;
	private static final int INDEX_BYPASS_INFO = 46;
	/**
	 * Holds the Google Play signature, next to slot 35 where the Google Play receipt goes.
	 */
	private static final int INDEX_GOOGLEPLAY_SIGNATURE = 36;

	private final InAppCallback callback;
	private boolean isLogged = false;
	private boolean useTestServer = false;
	private int target = 15;
	private List<String> pidList = new ArrayList<String>();
	/**
	 * Only the newest pid is held, so a second purchase before a finish replaces the first.
	 */
	private String lastPurchasedPid = null;

	public InApp(Activity activity, InAppCallback callback) {
		this.callback = callback;
	}

	public void setLogged(boolean isLogged) {
		this.isLogged = isLogged;
	}

	/**
	 * The market follows the SDK's zone (Configuration.zone); this only marks the library's
	 * requests as test requests in its log.
	 */
	public void iapUseTestServer() {
		useTestServer = true;
	}

	public int getBillingTargetNumber() {
		return target;
	}

	/**
	 * Connects the market, then reports the products of pidList (all of the market's when the list
	 * is empty) through GET_ITEM_LIST; a failure is reported as an empty list. The app id and
	 * autoVerify are the SDK's: the market is the one configured for its app id, and receipts are
	 * verified by the server.
	 */
	public void iapInitialize(int target, String[] pidList, String appId, boolean autoVerify) {
		// The target is stored before connecting, so receipts from later purchases use it.
		this.target = target;
		this.pidList = new ArrayList<String>();
		// Null pids are skipped, but the array itself must not be null.
		for (String pid : pidList) {
			if (pid != null) {
				this.pidList.add(pid);
			}
		}
		log("iapInitialize target=" + target + " pids=" + this.pidList);

		IAPV4.INSTANCE.marketConnect(new IAPV4.IAPV4MarketInfoListener() {
			@Override
			public void onIAPV4MarketInfo(ResultAPI result, ArrayList<IAPV4.IAPV4Type> iapV4TypeList) {
				if (!result.isSuccess()) {
					log("marketConnect failed: " + result);
					// A connect failure reports an empty array, never null.
					callback.GET_ITEM_LIST(null, 0, null, null, new InAppCallback.ItemList[0]);
					return;
				}
				IAPV4.INSTANCE.getProductInfo(new IAPV4.IAPV4ProductInfoListener() {
					@Override
					public void onIAPV4ProductInfo(ResultAPI result, ArrayList<IAPV4.IAPV4Product> products, int balance) {
						ArrayList<InAppCallback.ItemList> items = new ArrayList<InAppCallback.ItemList>();
						if (result.isSuccess() && products != null) {
							for (IAPV4.IAPV4Product product : products) {
								// For example, pidList ["a"] keeps only the product whose market
								// pid is "a", while an empty pidList keeps every product.
								if (!InApp.this.pidList.isEmpty() && !InApp.this.pidList.contains(product.getMarketPid())) {
									continue;
								}
								InAppCallback.ItemList item = new InAppCallback.ItemList();
								item.productID = product.getMarketPid();
								item.formattedString = product.getDisplayPrice();
								item.localizedDescription = product.getDescription();
								item.localizedTitle = product.getTitle();
								item.currencyCode = product.getCurrency();
								// The price is scaled to micros and rounded, so 1.99 becomes
								// 1990000.
								item.amountMicros = Math.round(product.getPrice() * 1000000);
								items.add(item);
							}
						} else {
							log("getProductInfo failed: " + result);
						}
						callback.GET_ITEM_LIST(null, 0, null, null, items.toArray(new InAppCallback.ItemList[items.size()]));
					}
				});
			}
		});
	}

	/**
	 * The market sells one unit per purchase; quantity is reported back as given. The transaction
	 * id goes to the market as the purchase's additional info.
	 */
	public void iapBuyItem(final String pid, final int quantity, String uid, final String transactionId) {
		log("iapBuyItem pid=" + pid + " transactionId=" + transactionId);
		IAPV4.INSTANCE.purchase(pid, transactionId, new IAPV4.IAPV4PurchaseListener() {
			@Override
			public void onIAPV4Purchase(ResultAPI result, IAPV4.IAPV4Receipt receipt) {
				if (result.isSuccess() && receipt != null) {
					lastPurchasedPid = pid;
					// The pid is saved before BUY_SUCCESS, so isExistRestoreData is already true
					// while the game handles the success.
					Property.Companion.getINSTANCE().setValue(PENDING_PURCHASE_KEY, pid, Property.PropertySaveOption.SaveEmptyString);
					// transactionId fills both id arguments.
					callback.BUY_SUCCESS(pid, quantity, transactionId, transactionId, toReceipt(receipt));
				} else if (result.getErrorCode() == ResultAPI.Companion.getCANCELED()) {
					callback.BUY_CANCELED(pid, quantity, transactionId, transactionId, result.getMessage());
				} else {
					callback.BUY_FAILED(pid, quantity, transactionId, transactionId,
							new InAppCallback.ErrorStateValue(result.getMessage(), result.getErrorCode(), result.getCode().getValue()));
				}
			}
		});
	}

	/** Finishes the last successful purchase; the restore data is cleared once the market confirms. */
	public void iapBuyFinish() {
		final String pid = lastPurchasedPid;
		// Without a purchase in this instance, nothing is sent to the market.
		if (pid == null) {
			return;
		}
		// Cleared before the market answers, so repeating the call after a failed finish does
		// nothing, while the persistent key remains.
		lastPurchasedPid = null;
		IAPV4.INSTANCE.transactionFinish(pid, new IAPV4.IAPV4TransactionFinishListener() {
			@Override
			public void onIAPV4TransactionFinish(ResultAPI result, String marketPid) {
				log("transactionFinish " + marketPid + ": " + result);
				if (result.isSuccess()) {
					Property.Companion.getINSTANCE().removeValue(PENDING_PURCHASE_KEY);
				}
			}
		});
	}

	/** Lets the user choose the market; the answer is the chosen store's number. */
	public void iapSelectTarget(final SelectTargetCallback selectCallback) {
		IAPV4.INSTANCE.showMarketSelection(new IAPV4.IAPV4MarketInfoListener() {
			@Override
			public void onIAPV4MarketInfo(ResultAPI result, ArrayList<IAPV4.IAPV4Type> iapV4TypeList) {
				if (result.isSuccess() && iapV4TypeList != null && !iapV4TypeList.isEmpty()) {
					// Only the first market in the list is used; toTarget maps it to a store
					// number.
					target = toTarget(iapV4TypeList.get(0));
					selectCallback.TARGETING_SUCCESS(target);
				} else {
					selectCallback.TARGETING_FAILED(result.getErrorCode());
				}
			}
		});
	}

	/**
	 * Blocks until the market answers, so it must not run on the main thread. Returns -1 when the
	 * balance could not be read.
	 */
	public int iapRequestBalance(String uid) throws InterruptedException {
		// A one-element array lets the listener write the result, which stays -1 on failure; await
		// has no time limit.
		final int[] balance = {-1};
		final CountDownLatch done = new CountDownLatch(1);
		IAPV4.INSTANCE.getBalanceInfo(new IAPV4.IAPV4BalanceInfoListener() {
			@Override
			public void onIAPV4Balance(ResultAPI result, int value) {
				if (result.isSuccess()) {
					balance[0] = value;
				}
				done.countDown();
			}
		});
		done.await();
		return balance[0];
	}

	/** Each restored receipt comes through RESTORE_SUCCESS, then one with an empty pid ends it. */
	public void iapRestoreItem() {
		IAPV4.INSTANCE.restore(new IAPV4.IAPV4RestoreListener() {
			@Override
			public void onIAPV4Restore(ResultAPI result, ArrayList<IAPV4.IAPV4Receipt> receipts) {
				if (!result.isSuccess()) {
					callback.RESTORE_FAILED(null, 0, null, null,
							new InAppCallback.ErrorStateValue(result.getMessage(), result.getErrorCode(), result.getCode().getValue()));
					return;
				}
				if (receipts != null) {
					for (IAPV4.IAPV4Receipt receipt : receipts) {
						String pid = receipt.getProduct().getMarketPid();
						// Each receipt replaces lastPurchasedPid, so iapBuyFinish then finishes
						// the last restored pid.
						lastPurchasedPid = pid;
						callback.RESTORE_SUCCESS(pid, 1, receipt.getAdditionalInfo(), receipt.getAdditionalInfo(), toReceipt(receipt));
					}
				}
				// The end marker is always sent after a successful restore, even when receipts is
				// null.
				callback.RESTORE_SUCCESS("", 0, null, null, null);
			}
		});
	}

	private String[] toReceipt(IAPV4.IAPV4Receipt receipt) {
		String[] values = new String[RECEIPT_SIZE];
		// Unused slots hold "" rather than null.
		Arrays.fill(values, "");
		values[0] = String.valueOf(target);
		// For example, target 10 puts the receipt in slot 23, and target 15 puts it in slot 35
		// with the signature in slot 36.
		values[receiptIndex(target)] = receipt.getHiveiapReceipt();
		if (target == 15) {
			try {
				// optString gives "" when there is no signature; a parse failure leaves the slot
				// as "" and is only logged.
				values[INDEX_GOOGLEPLAY_SIGNATURE] = new JSONObject(receipt.getHiveiapReceipt()).optString("signature");
			} catch (Exception e) {
				log("receipt without signature: " + e);
			}
		}
		values[INDEX_BYPASS_INFO] = receipt.getBypassInfo();
		return values;
	}

	private static int receiptIndex(int target) {
		switch (target) {
			case 2:
				return 4;
			case 5:
				return 9;
			case 8:
				return 12;
			case 9:
				return 14;
			case 10:
				return 23;
			case 16:
				return 42;
			default:
				// 15, 99 and any unlisted store all use slot 35.
				return 35;
		}
	}

	private static int toTarget(IAPV4.IAPV4Type type) {
		switch (type) {
			case GOOGLE_PLAYSTORE:
				return 15;
			case HIVE_LEBI:
				return 8;
			case ONESTORE:
				return 2;
			case AMAZON_APPSTORE:
				return 10;
			case SAMSUNG_GALAXYSTORE:
				return 16;
			default:
				// Any market not listed above becomes 5.
				return 5;
		}
	}

	private void log(String message) {
		if (isLogged) {
			// Messages are written only when logging is on, with a "[test] " prefix after
			// iapUseTestServer.
			Log.d(TAG, (useTestServer ? "[test] " : "") + message);
		}
	}
}
