package com.galvivo.iapv4;

import android.webkit.WebView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.util.H5PayResultModel;
import com.galvivo.ui.Scheme;

/**
 * Keeps the scheme, dialog and web view together for the payment callback interface, with the
 * WebViewCallBack whose onH5PayResult handles the result.
 */
public final class IAPWebPayCallback implements H5PayCallback {
	public final IAPWebViewDialog.WebViewCallBack callBack;
	public final Scheme scheme;
	public final IAPWebViewDialog dialog;
	public final WebView webView;

	/**
	 * Stores all four references as given.
	 */
	public IAPWebPayCallback(IAPWebViewDialog.WebViewCallBack callBack, Scheme parent, IAPWebViewDialog dialog, WebView webView) {
		super();
		this.callBack = callBack;
		this.scheme = parent;
		this.dialog = dialog;
		this.webView = webView;
	}

	@Override
	public void onPayResult(H5PayResultModel result) {
		callBack.onH5PayResult(scheme, dialog, webView, result);
	}
}
