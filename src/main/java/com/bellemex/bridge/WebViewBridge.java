/*
 * Hosts a hidden WebView running the controller page and evaluates scripts in it on the main
 * thread. Construction configures the view, loads the controller URL, queues the bootstrap script
 * from assets, and exposes itself to the page as "sdk", so page calls to message reach the
 * listener. Scripts sent before the page first finishes loading are queued and then evaluated in
 * order by onPageFinished. Evaluation results go to the listener's onResult.
 */
package com.bellemex.bridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellemex.internal.logging.Logger;
import com.bellemex.internal.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class WebViewBridge {

    /**
     * The base comes from the ads.controller system property when it is set; only this origin may
     * be navigated to.
     */
    private static final String CONTROLLER_URL = System.getProperty("ads.controller", "https://sdk-controller.adnetwork.example") + "/controller.html";

    private WebView webView;

    private final JsListener listener;

    /**
     * Fed by send until ready is set, drained by onPageFinished.
     */
    private final MessageQueue pendingScripts;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Becomes true after the first page load completes and stays true.
     */
    private boolean ready = false;

    public WebViewBridge(Context context, JsListener listener) {
        this.listener = listener;
        pendingScripts = new MessageQueue();
        setUp(context);
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks; a null stream gives an empty string,
     * and an IOException mid-read returns the text read so far.
     */
    public static String readStream(InputStream is) {
        if (is == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setUp(Context context) {
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String appCachePath = context.getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Page debugging is turned on only for debuggable app builds. Below KitKat, the
            // receiver exposed as "adController" forwards page data to onResult instead.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } else {
            webView.addJavascriptInterface(new JsDataReceiver(listener), "adController");
        }
        // Loading starts before the interfaces and client are attached; the bootstrap script is
        // queued because ready is still false.
        loadBootstrap(context);
        webView.addJavascriptInterface(this, "sdk");
        webView.setWebViewClient(new PageClient());
    }

    private void loadBootstrap(Context context) {
        webView.loadUrl(CONTROLLER_URL);
        try {
            // If the asset cannot be opened, the IOException is printed and no bootstrap script is
            // queued.
            String code = readStream(context.getAssets().open("controller-bootstrap.js", AssetManager.ACCESS_BUFFER));
            send(code);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void evaluate(final String script) {
        // Posts to the main looper because WebView methods must be called on the UI thread; posted
        // scripts run in the order sent.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Before KitKat, scripts run through a javascript: URL, which reports no
                    // result, so onResult is not called from here.
                    webView.loadUrl("javascript:" + script);
                } else {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            listener.onResult(s);
                        }
                    });
                }

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void send(String code) {
        // Scripts are held back until the controller page has finished loading.
        if (ready) {
            evaluate(code);
        } else {
            pendingScripts.push(code);
        }
    }

    /**
     * Called by the page as sdk.message(...) on a WebView background thread; the listener gets the
     * raw string.
     */
    @JavascriptInterface
    public void message(String string) {
        listener.onMessage(string);
    }

    /**
     * Compares scheme, host and port only; Uri.getPort gives -1 when no port is written, so a URL
     * naming port 443 does not match a controller URL that names none.
     */
    private static boolean isControllerOrigin(String url) {
        Uri target = Uri.parse(url);
        Uri controller = Uri.parse(CONTROLLER_URL);
        return controller.getScheme().equalsIgnoreCase(target.getScheme())
                && controller.getHost().equalsIgnoreCase(target.getHost())
                && controller.getPort() == target.getPort();
    }


    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && isControllerOrigin(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Queued scripts are posted before ready is set, so any send after this goes straight
            // to evaluate and still runs after them.
            while (pendingScripts.hasItems()) {
                String code = pendingScripts.poll();
                evaluate(code);
            }
            ready = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    private class JsDataReceiver {
        private JsListener listener;

        public JsDataReceiver(JsListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onData(String data) {
            try {
                if (listener != null) {
                    // A script result of "undefined", in any case, is reported as an empty string;
                    // exceptions from the listener are swallowed.
                    String message = data.equalsIgnoreCase("undefined") ? "" : data;
                    listener.onResult(message);
                }
            } catch (Exception ex) {
            }
        }
    }
}
