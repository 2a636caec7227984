package com.galvivo.iapv4;

import android.webkit.WebView;

import com.alipay.sdk.app.H5PayCallback;
import com.galvivo.ui.Scheme;

/**
 * Keeps the scheme, dialog and web view together for the payment callback interface.
 */
public final class IAPWebPayCallback implements H5PayCallback {
	public final Scheme scheme;
	public final IAPWebViewDialog dialog;
	public final WebView webView;

	/**
	 * Stores all three references as given.
	 */
	public IAPWebPayCallback(Scheme parent, IAPWebViewDialog dialog, WebView webView) {
		super();
		this.scheme = parent;
		this.dialog = dialog;
		this.webView = webView;
	}
	
}
