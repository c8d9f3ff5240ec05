/*
 * Drives the controller RPC channel end to end through the manager that RpcManager.initialize sets
 * up. setUp resets the RpcManager singleton and initializes it against a Robolectric application
 * that has a connected Wi-Fi network and a SIM operator set. It then uses reflection to reach the
 * manager's webBridge and that bridge's pendingScripts queue. Tests push JSON requests into the
 * bridge's message method and read each answer back as a script queued for the controller web
 * view, unwrapped by reply and unescape. A WebView shadow records the remote-debugging switch, and
 * a separate test checks the wire form of the message classes directly.
 */
package com.bellemex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.bellemex.message.EventBuilder;
import com.bellemex.message.MessageParser;
import com.bellemex.message.Request;
import com.bellemex.message.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * S14: the controller channel as AdSpace builds it (RpcManager.initialize), fed through the
 * controller page's "sdk" interface, answering through the controller web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RpcManagerTest.DebugSwitch.class)
public class RpcManagerTest {

    /**
     * The WebViewBridge read from the manager's private webBridge field; its message method is
     * where every test request enters.
     */
    private WebViewBridge page;
    /**
     * The items list of the bridge's pendingScripts queue, held by reference rather than copied,
     * so each answer the manager queues appears here in order and tests can index it by position.
     */
    private List<String> scripts;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is what makes the connectionType request answer "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The mcc and mnc answers come from this operator code: the test expects its first three
        // characters, "240", and the remaining two, "01".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("24001");

        // Null means setWebContentsDebuggingEnabled was never called, so the debugging test sees
        // only what this initialization set.
        DebugSwitch.enabled = null;
        // Clearing the static instance makes each test initialize its own manager instead of
        // reusing one left by an earlier test.
        RpcManager.instance = null;
        RpcManager manager = RpcManager.getInstance();
        manager.initialize(app);
        // Reflection is needed because the tests must hold the exact bridge and queue objects the
        // manager uses, not new ones.
        page = (WebViewBridge) field(manager, "webBridge");
        scripts = ((MessageQueue) field(page, "pendingScripts")).items;
        // After this, index i of scripts is the answer to the i-th request a test sends.
        scripts.clear(); // the bootstrap script, if any
    }

    @Test
    public void answersDeviceAndNetworkPropertiesAndReportsUnknownMethods() throws Exception {
        // The handshake goes first and is answered with an empty string result; the six property
        // calls follow, and each gets one answer in order.
        page.message("{\"id\":\"h\",\"method\":\".handshake\",\"params\":[]}");
        page.message("{\"id\":\"1\",\"method\":\"wisp.device.system.properties.screenSize\",\"params\":[]}");
        page.message("{\"id\":\"2\",\"method\":\"wisp.device.system.properties.manufacturer\",\"params\":[]}");
        page.message("{\"id\":\"3\",\"method\":\"wisp.device.network.properties.connectionType\",\"params\":[]}");
        page.message("{\"id\":\"4\",\"method\":\"wisp.device.network.properties.mcc\",\"params\":[]}");
        page.message("{\"id\":\"5\",\"method\":\"wisp.device.network.properties.mnc\",\"params\":[]}");
        // batteryLevel gets no value: the manager answers it as an unknown method, which the last
        // reply checks.
        page.message("{\"id\":\"6\",\"method\":\"wisp.device.system.properties.batteryLevel\",\"params\":[]}");

        // Seven requests give seven queued scripts, so every request, including the failing one,
        // gets exactly one answer.
        assertEquals(7, scripts.size());
        assertEquals("", reply(0, "h").getString("result"));
        JSONObject size = reply(1, "1").getJSONObject("result");
        // Only positivity is checked, because the size comes from whatever display Robolectric
        // reports.
        assertTrue(size.getInt("width") > 0 && size.getInt("height") > 0);
        assertEquals(Build.MANUFACTURER, reply(2, "2").getString("result"));
        assertEquals("wifi", reply(3, "3").getString("result"));
        assertEquals("240", reply(4, "4").getString("result"));
        assertEquals("01", reply(5, "5").getString("result"));

        // An error reply carries no result key; its error object names METHOD_NOT_FOUND and has
        // domain 2.
        JSONObject error = reply(6, "6");
        assertFalse(error.has("result"));
        assertEquals("METHOD_NOT_FOUND", error.getJSONObject("error").getString("name"));
        assertEquals(2, error.getJSONObject("error").getInt("domain"));
    }

    @Test
    public void controllerPageIsClosedToRemoteDebuggingInABuildThatIsNotDebuggable() {
        // FALSE means initialize switched web view debugging off; null would mean it never touched
        // the switch.
        assertEquals(Boolean.FALSE, DebugSwitch.enabled);
    }

    @Test
    public void messagesKeepTheirWireForm() throws Exception {
        // a response that carries an error object is read
        assertTrue(new MessageParser().parse(new JSONObject("{\"id\":\"7\",\"result\":\"\","
                + "\"error\":{\"code\":-32601,\"domain\":2,\"name\":\"METHOD_NOT_FOUND\"}}")) instanceof Response);
        // a request without params is written with an empty params array
        assertEquals("{\"id\":\"\",\"method\":\"\",\"params\":[]}", new Request().toJsonString());
        // a result that is a map of any kind is written as its JSON object
        Map<String, Object> size = new LinkedHashMap<>();
        size.put("width", 320);
        Response response = new Response();
        response.setResult(size);
        assertEquals(320, response.toJson().getJSONObject("result").getInt("width"));
        // a builder gives the same event each time it builds
        EventBuilder builder = new EventBuilder().setMappingName("wisp.layout").setName("viewport");
        // The first build is thrown away and the second must give the same method, so building
        // must leave the builder unchanged.
        builder.buildStatic();
        // A static event's method is the mapping name followed by "!".
        assertEquals("wisp.layout!", builder.buildStatic().getMethod());
        // After setReference the method becomes the mapping name, ":" and "!", and a second build
        // again matches the first.
        builder.setReference("1").build();
        assertEquals("wisp.layout:!", builder.build().getMethod());
    }

    /** The message carried by the i-th script sent to the controller page, checked to answer id. */
    private JSONObject reply(int i, String id) throws Exception {
        // Each answer is queued as a call to wisp.rpc.message with the JSON inside single quotes;
        // the prefix and the trailing "')" are cut away and the rest is unescaped before parsing.
        String script = scripts.get(i);
        String prefix = "wisp.rpc.message('";
        // The script itself is the failure message, so an answer of the wrong shape is shown in
        // full.
        assertTrue(script, script.startsWith(prefix) && script.endsWith("')"));
        JSONObject message = new JSONObject(unescape(script.substring(prefix.length(), script.length() - 2)));
        assertEquals(id, message.getString("id"));
        return message;
    }

    /**
     * Reverses the backslash escaping of queued scripts: n, r, t, b and f after a backslash become
     * their control characters, u takes the next four hex digits as one char, and any other
     * escaped character, such as a quote or a backslash, stands for itself, so backslash-quote
     * becomes a plain quote.
     */
    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                // For the escape u00e4 the digits 00e4 parse to 228; i then skips those four
                // digits so the loop resumes after the escape.
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: sb.append(n);
            }
        }
        return sb.toString();
    }

    /**
     * getDeclaredField searches only the owner's own class, so a field declared in a superclass
     * would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Robolectric's WebView, keeping what remote debugging of web views was last set to. */
    @Implements(WebView.class)
    public static class DebugSwitch extends ShadowWebView {
        /**
         * Static because the shadowed method is static; tests read it directly, and setUp resets
         * it to null.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }
}
