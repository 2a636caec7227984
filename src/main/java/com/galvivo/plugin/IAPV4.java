/*
 * Bridges a game engine to the com.galvivo.IAPV4 purchase singleton, answering each request with a
 * JSON string. executeNative is the entry point: it answers getSelectedMarket at once on the
 * calling thread, and it posts every other recognized method to the UI thread of the recent
 * HiveActivity. Each posted method reads its inputs from jsonParam, calls the singleton with an
 * anonymous listener and returns an empty string. When the listener fires, it starts from
 * HivePlugin.createResponse, adds its payload keys and passes the text to callEngine with the same
 * targetObject. The only state kept between calls is the callEngine given to the constructor.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPV4 {
    /**
     * Receives every asynchronous response: each listener in this class calls it with the
     * targetObject of the request that created it.
     */
    private ICallEngine callEngine;

    public IAPV4(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Calls the singleton's checkPromotePurchase and, once its listener fires, sends the response
     * with the marketPid that the listener received. If adding that key throws, the key is left
     * out and the response is still sent.
     */
    public String checkPromotePurchase(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.checkPromotePurchase(new com.galvivo.IAPV4.IAPV4CheckPromotePurchaseListener() {
            @Override
            public void onIAPV4CheckPromotePurchase(ResultAPI resultAPI, String marketPid) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                try {
                    jsonResult.put("marketPid", marketPid);
                } catch (JSONException e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    public String executeNative(String method, final String targetObject, final JSONObject jsonParam) {
        // getSelectedMarket is handled before the activity check, so it answers even when no
        // activity is initialized, and its JSON is the return value instead of a callback.
        if ("getSelectedMarket".equals(method)) {
            return this.getSelectedMarket(targetObject, jsonParam);
        } else {
            // Without an initialized activity the request is only logged, no listener is
            // registered, and the engine never gets a callback for this targetObject.
            if (!HiveActivity.INSTANCE.isActivityInitialized()) {
                com.galvivo.Logger.INSTANCE.e("Plugin", "HiveActivity.getRecentActivity() == null");
            } else {
                // The chosen method runs later on the UI thread, so executeNative has already
                // returned "" by the time the singleton is called.
                HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if ("marketConnect".equals(method)) {
                            IAPV4.this.marketConnect(targetObject, jsonParam);
                        } else if ("getProductInfo".equals(method)) {
                            IAPV4.this.getProductInfo(targetObject, jsonParam);
                        } else if ("purchase".equals(method)) {
                            IAPV4.this.purchase(targetObject, jsonParam);
                        } else if ("restore".equals(method)) {
                            IAPV4.this.restore(targetObject, jsonParam);
                        } else if ("getSubscriptionProductInfo".equals(method)) {
                            IAPV4.this.getSubscriptionProductInfo(targetObject, jsonParam);
                        } else if ("purchaseSubscriptionUpdate".equals(method)) {
                            IAPV4.this.purchaseSubscriptionUpdate(targetObject, jsonParam);
                        } else if ("restoreSubscription".equals(method)) {
                            IAPV4.this.restoreSubscription(targetObject, jsonParam);
                        } else if ("transactionFinish".equals(method)) {
                            IAPV4.this.transactionFinish(targetObject, jsonParam);
                        } else if ("transactionMultiFinish".equals(method)) {
                            IAPV4.this.transactionMultiFinish(targetObject, jsonParam);
                        } else if ("showMarketSelection".equals(method)) {
                            IAPV4.this.showMarketSelection(targetObject, jsonParam);
                        } else if ("getBalanceInfo".equals(method)) {
                            IAPV4.this.getBalanceInfo(targetObject, jsonParam);
                        } else if ("showCharge".equals(method)) {
                            IAPV4.this.showCharge(targetObject, jsonParam);
                        } else if ("checkPromotePurchase".equals(method)) {
                            // A method name that matches none of these branches does nothing and
                            // produces no callback.
                            IAPV4.this.checkPromotePurchase(targetObject, jsonParam);
                        }

                    }
                });
            }

            return "";
        }
    }

    /**
     * Sends the integer balance that the listener reports under the key balance, on top of the
     * base response.
     */
    public String getBalanceInfo(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.getBalanceInfo(new com.galvivo.IAPV4.IAPV4BalanceInfoListener() {
            @Override
            public void onIAPV4Balance(ResultAPI resultAPI, int balance) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                try {
                    jsonResult.put("balance", balance);
                } catch (JSONException e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * Serializes each product with its own toJSON into iapV4ProductList and adds the balance that
     * came in the same listener call.
     */
    public String getProductInfo(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.getProductInfo(new com.galvivo.IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(ResultAPI resultAPI, ArrayList<com.galvivo.IAPV4.IAPV4Product> productList, int balance) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                JSONArray productArray = new JSONArray();

                // Both puts come after the loop, so a null productList or a failing toJSON, caught
                // as any Exception, leaves out both keys while the response is still sent.
                try {
                    for (com.galvivo.IAPV4.IAPV4Product product : productList) {
                        productArray.put(product.toJSON());
                    }

                    jsonResult.put("iapV4ProductList", productArray);
                    jsonResult.put("balance", balance);
                } catch (Exception e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * Synchronous: targetObject is not used, createResponse gets a null ResultAPI, and the JSON
     * comes back as the return value.
     */
    public String getSelectedMarket(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.IAPV4Type market = com.galvivo.IAPV4.INSTANCE.getSelectedMarket();
        JSONObject jsonResult = HivePlugin.createResponse((ResultAPI)null, jsonParam);
        // With no selected market the iapv4Type key is omitted; otherwise it holds the enum
        // constant's name() text.
        if (market != null) {
            try {
                jsonResult.put("iapv4Type", market.name());
            } catch (Exception e) {
            }
        }

        return jsonResult.toString();
    }

    /**
     * Same response shape and keys as getProductInfo, so the engine can parse subscription and
     * regular product lists the same way.
     */
    public String getSubscriptionProductInfo(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.getSubscriptionProductInfo(new com.galvivo.IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(ResultAPI resultAPI, ArrayList<com.galvivo.IAPV4.IAPV4Product> productList, int balance) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                JSONArray productArray = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Product product : productList) {
                        productArray.put(product.toJSON());
                    }

                    jsonResult.put("iapV4ProductList", productArray);
                    jsonResult.put("balance", balance);
                } catch (Exception e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * Sends the connected markets as their enum name() strings under iapV4TypeList; for example,
     * two markets give a two-element string array in listener order.
     */
    public String marketConnect(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.marketConnect(new com.galvivo.IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(ResultAPI resultAPI, ArrayList<com.galvivo.IAPV4.IAPV4Type> marketList) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                JSONArray marketArray = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Type market : marketList) {
                        marketArray.put(market.name());
                    }

                    jsonResult.put("iapV4TypeList", marketArray);
                } catch (Exception e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * optString turns a missing marketPid or additionalInfo into an empty string, so the singleton
     * is still called when the engine leaves either key out.
     */
    public String purchase(String targetObject, JSONObject jsonParam) {
        final String marketPid = jsonParam.optString("marketPid");
        String additionalInfo = jsonParam.optString("additionalInfo");
        com.galvivo.IAPV4.INSTANCE.purchase(marketPid, additionalInfo, new com.galvivo.IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI resultAPI, com.galvivo.IAPV4.IAPV4Receipt iapv4Receipt) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                // A null receipt leaves iapV4Receipt out of the response; the engine then has only
                // the base fields to judge the outcome.
                if (iapv4Receipt != null) {
                    try {
                        jsonResult.put("iapV4Receipt", iapv4Receipt.toJSON());
                    } catch (JSONException e) {
                    }
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * Like purchase, but also reads oldMarketPid for the subscription being replaced; a missing
     * key becomes an empty string. The response shape matches purchase.
     */
    public String purchaseSubscriptionUpdate(String targetObject, JSONObject jsonParam) {
        final String marketPid = jsonParam.optString("marketPid");
        String oldMarketPid = jsonParam.optString("oldMarketPid");
        String additionalInfo = jsonParam.optString("additionalInfo");
        com.galvivo.IAPV4.INSTANCE.purchaseSubscriptionUpdate(marketPid, oldMarketPid, additionalInfo, (com.galvivo.IAPV4.IAPV4PurchaseListener)(new com.galvivo.IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI resultAPI, com.galvivo.IAPV4.IAPV4Receipt iapv4Receipt) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                if (iapv4Receipt != null) {
                    try {
                        jsonResult.put("iapV4Receipt", iapv4Receipt.toJSON());
                    } catch (JSONException e) {
                    }
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        }));
        return "";
    }

    /**
     * Null receipts are skipped, so the array can be shorter than the list: [r1, null, r2] yields
     * two entries. The key is spelled iapv4ReceiptList with a lower-case v, unlike
     * iapV4ProductList.
     */
    public String restore(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.restore(new com.galvivo.IAPV4.IAPV4RestoreListener() {
            @Override
            public void onIAPV4Restore(ResultAPI resultAPI, ArrayList<com.galvivo.IAPV4.IAPV4Receipt> iapv4ReceiptList) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                JSONArray receiptArray = new JSONArray();

                // A null receipt list throws inside the loop and is caught, so iapv4ReceiptList is
                // missing rather than empty.
                try {
                    for (com.galvivo.IAPV4.IAPV4Receipt iapV4Receipt : iapv4ReceiptList) {
                        if (iapV4Receipt != null) {
                            receiptArray.put(iapV4Receipt.toJSON());
                        }
                    }

                    jsonResult.put("iapv4ReceiptList", receiptArray);
                } catch (Exception e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * Same filtering, key and failure handling as restore, applied to the subscription restore
     * call.
     */
    public String restoreSubscription(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.restoreSubscription(new com.galvivo.IAPV4.IAPV4RestoreListener() {
            @Override
            public void onIAPV4Restore(ResultAPI resultAPI, ArrayList<com.galvivo.IAPV4.IAPV4Receipt> iapv4ReceiptList) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                JSONArray receiptArray = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Receipt iapV4Receipt : iapv4ReceiptList) {
                        if (iapV4Receipt != null) {
                            receiptArray.put(iapV4Receipt.toJSON());
                        }
                    }

                    jsonResult.put("iapv4ReceiptList", receiptArray);
                } catch (Exception e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * Reports the balance with the same key and shape as getBalanceInfo, so both callbacks can
     * share one parser.
     */
    public String showCharge(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.showCharge(new com.galvivo.IAPV4.IAPV4BalanceInfoListener() {
            @Override
            public void onIAPV4Balance(ResultAPI resultAPI, int balance) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                try {
                    jsonResult.put("balance", balance);
                } catch (JSONException e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * Same response shape as marketConnect, with the market list under iapV4TypeList.
     */
    public String showMarketSelection(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.showMarketSelection(new com.galvivo.IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(ResultAPI resultAPI, ArrayList<com.galvivo.IAPV4.IAPV4Type> marketList) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                JSONArray marketArray = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Type market : marketList) {
                        marketArray.put(market.name());
                    }

                    jsonResult.put("iapV4TypeList", marketArray);
                } catch (Exception e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    /**
     * The marketPid read here is only what is passed to the singleton. The listener parameter of
     * the same name shadows it, so the response carries the value the singleton reports.
     */
    public String transactionFinish(String targetObject, JSONObject jsonParam) {
        final String marketPid = jsonParam.optString("marketPid");
        com.galvivo.IAPV4.INSTANCE.transactionFinish(marketPid, new com.galvivo.IAPV4.IAPV4TransactionFinishListener() {
            @Override
            public void onIAPV4TransactionFinish(ResultAPI resultAPI, String marketPid) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                try {
                    jsonResult.put("marketPid", marketPid);
                } catch (JSONException e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    public String transactionMultiFinish(String targetObject, JSONObject jsonParam) {
        ArrayList<String> marketPidList = new ArrayList<String>();
        // A missing or non-array marketPidList throws JSONException, and the singleton then gets
        // an empty list; a failure partway keeps the entries already copied.
        try {
            JSONArray jsonList = jsonParam.getJSONArray("marketPidList");
            for (int i = 0; i < jsonList.length(); i++) {
                marketPidList.add(jsonList.getString(i));
            }
        } catch (JSONException e) {
        }

        com.galvivo.IAPV4.INSTANCE.transactionMultiFinish(marketPidList, new com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener() {
            @Override
            public void onIAPV4TransactionMultiFinish(ArrayList<ResultAPI> arrayList, ArrayList<String> arrayList1) {
                // There is no single ResultAPI for the batch, so the base response is built with
                // null and each result goes into resultList through its own toJson.
                JSONObject jsonResult = HivePlugin.createResponse((ResultAPI)null, jsonParam);

                try {
                    JSONArray resultArray = new JSONArray();

                    for (ResultAPI result : arrayList) {
                        resultArray.put(result.toJson());
                    }

                    // Both arrays keep the order in which the listener supplies its two lists. If
                    // the result loop throws, marketPidList is never added.
                    jsonResult.put("resultList", resultArray);
                    JSONArray marketPidArray = new JSONArray();

                    for (String marketPid : arrayList1) {
                        marketPidArray.put(marketPid);
                    }

                    jsonResult.put("marketPidList", marketPidArray);
                } catch (Exception e) {
                }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }
}
