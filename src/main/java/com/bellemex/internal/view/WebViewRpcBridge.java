package com.bellemex.internal.view;

import java.util.Locale;

import org.json.JSONException;

import com.bellemex.rpc.channel.ChannelListener;
import com.bellemex.message.RpcMessage;
import com.bellemex.rpc.util.StringEscaper;
import com.bellemex.internal.logging.Logger;
import com.bellemex.internal.logging.LoggerFactory;

/**
 * Bridge between the RpcChannel and the WebView
 * 
 */
class WebViewRpcBridge implements ChannelListener {

	Logger logger = LoggerFactory.getLogger(ChannelListener.class);
	/** The single object that is added to address the channel. */
	private static final Object RPC_OBJECT_NAME = "wisp.rpc.message";

	/** The MraidWebView reference. */
	private MraidWebView webView;

	/**
	 * Simple constructor
	 * 
	 * @param webView
	 *            The webview that will contain the rpc layer.
	 */
	public WebViewRpcBridge(final MraidWebView webView) {
		this.webView = webView;
	}

	/** {@inheritDoc} */
	@Override
	public void onMessageReceived(final RpcMessage message) {
		try {
			logger.debug("<======== Received : " + message.toJsonString());
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void sendToWebView(final String message) {
		// With no web view attached, the message is dropped without being logged.
		if (webView != null) {
			// The escaped message is wrapped in single quotes so the page receives it as one
			// string argument to wisp.rpc.message(...). Locale.US keeps the formatting the same
			// whatever the device locale is.
			final String script = String.format(Locale.US, "%s(%s)",
					RPC_OBJECT_NAME, "'" + StringEscaper.escape(message) + "'");
			webView.loadUrl("javascript:" + script);
			logger.debug("========> loading on webview : " + script);
		}

	}

}
