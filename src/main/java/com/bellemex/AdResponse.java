/*
 * Parses an ad server's JSON reply into a Session object and exposes its fields through
 * null-guarded getters. The constructor runs parse once. parse reads the top-level fields, then
 * hands the same JSONObject to helpers for animations, layout, credentials and content, and each
 * helper stores its result on the shared session. Enum lookups match labels case-insensitively and
 * fall back to a default for unknown text. Most reply keys land in session setters whose names
 * differ from the key, so each getter reads back the exact slot that parse wrote.
 */
package com.bellemex;

import com.bellemex.internal.layout.AdConfig;
import com.bellemex.internal.layout.ItemBundle;
import com.bellemex.internal.layout.Link;
import com.bellemex.internal.layout.MediaResource;
import com.bellemex.internal.layout.Session;
import com.bellemex.internal.layout.SimpleItem;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {

    private boolean valid = false;

    /**
     * Holds every parsed value. It is assigned at the start of parse, before any field is read, so
     * it is non-null on any instance whose constructor returned.
     */
    private Session response;

    public enum AnimationType {
        NONE("none"), LEFT("left"), RIGHT("right"), UP("up"), DOWN("down"), ZOOM_IN("zoomIn"),
        ZOOM_OUT("zoomOut"), ROTATE_X("rotateX"), ROTATE_Y("rotateY");

        /**
         * Matches against the lower-camel labels, not the constant names, ignoring case: "zoomin"
         * gives ZOOM_IN, while "ZOOM_IN" or an unknown word gives NONE.
         */
        public static AnimationType fromValue(String value) {
            AnimationType result = NONE;
            for (AnimationType type : AnimationType.values()) {
                if (value.equalsIgnoreCase(type.toString())) {
                    result = type;
                    break;
                }
            }
            return result;
        }

        private String label;

        AnimationType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public enum AdType {
        NORMAL("normal"), EXPANDABLE("expandable"), RAW("raw"), SPLASH("splash");

        private String label;

        /**
         * Unknown labels give NORMAL; "SPLASH" gives SPLASH because case is ignored.
         */
        public static AdType fromValue(String value) {
            AdType result = NORMAL;
            for (AdType type : AdType.values()) {
                if (value.equalsIgnoreCase(type.toString())) {
                    result = type;
                    break;
                }
            }
            return result;
        }

        AdType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public enum Status {
        OK("ok"), ERROR("error"), NO_AD("noAd");

        private String label;

        Status(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Unlike the other lookups, an unmatched label falls back to ERROR, so a reply with status
         * "pending" is treated as an error.
         */
        public static Status fromValue(String value) {
            Status result = ERROR;
            for (Status s : Status.values()) {
                if (value.equalsIgnoreCase(s.toString())) {
                    result = s;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Throws JSONException if the text is not a JSON object, or if an entry under "audio" or
     * "video" is not an object.
     */
    public AdResponse(String ad) throws JSONException {
        parse(ad);
    }

    private void parse(String json) throws JSONException {
        JSONObject ad = new JSONObject(json);

        response = new Session();
        // Top-level values are kept in session slots with unrelated names (status under
        // animations, errorText under format, adId under name, code under type); the getters below
        // read those same slots back.
        response.setAnimations(Status.fromValue(ad.optString("status", "error")));
        response.setFormat(ad.optString("errorText"));
        // A non-blank errorText ends parsing here, so request id, type, timing and all nested
        // sections keep the session's defaults, and no parse timestamp is stored.
        if (!StringUtils.isBlank(response.getFormat()))
            return;

        response.setId(ad.optString("reqId"));
        response.setName(ad.optString("adId"));
        // A missing type gives "normal" and so NORMAL.
        response.setBundle(AdType.fromValue(ad.optString("type", "normal")));

        response.setHtml(ad.optString("locationCacheUpdateFrequency"));
        response.setType(ad.optString("code"));
        response.setVisible(ad.optBoolean("mraid"));
        // showTime defaults to 30 and updateFrequency to 0 when missing; ttl has no explicit
        // default, so optLong gives 0.
        response.setSlot(ad.optInt("showTime", 30));
        response.setLoadStartTime(ad.optLong("passiveTimeMs", 0));
        response.setExpiryTime(ad.optLong("ttl"));
        // Stamps the moment of parsing; getParseTime returns this value.
        response.setLoadEndTime(System.currentTimeMillis());
        response.setUserAgent(ad.optString("contentType"));
        response.setPriority(ad.optInt("updateFrequency", 0));

        // Each helper tolerates a missing section and leaves the matching session value unset;
        // only parseContent can throw.
        parseAnimations(ad);
        parseAdLayout(ad);
        parseCredentials(ad);
        parseContent(ad);
    }

    private void parseAnimations(JSONObject ad) {
        String inAnimation = ad.optString("inAnimation");
        if (!StringUtils.isBlank(inAnimation)) {
            // A trailing " fade" marks a fade combined with a movement: "left fade" sets the fade
            // flag and gives LEFT, while a bare "fade" has no leading space, so it sets no flag
            // and maps to NONE.
            response.setLoaded(inAnimation.contains(" fade"));
            response.setImpressionTracker(AnimationType.fromValue(inAnimation.replace(" fade", "").trim()));
        }

        String outAnimation = ad.optString("outAnimation");
        if (!StringUtils.isBlank(outAnimation)) {
            response.setClosed(outAnimation.contains(" fade"));
            response.setClickTracker(AnimationType.fromValue(outAnimation.replace(" fade", "").trim()));
        }
    }

    /**
     * Each key under "video" becomes one media item, with the key doubling as its name; a key
     * equal to "autoPlay" in any case marks it for automatic play. Width and height default to
     * "auto", fullscreen to false and closable to true. A value that is not an object makes
     * getJSONObject throw, aborting the whole parse.
     */
    private void parseVideos(JSONObject contentObject, ItemBundle bundle) throws JSONException {
        JSONObject obj = contentObject.optJSONObject("video");
        if (obj != null) {
            Iterator<?> i = obj.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                JSONObject objItem = obj.getJSONObject(key);
                if (objItem != null) {
                    String source = objItem.optString("src");
                    String width = objItem.optString("width", "auto");
                    String height = objItem.optString("height", "auto");
                    boolean fullscreen = objItem.optBoolean("fullscreen", false);
                    boolean closable = objItem.optBoolean("closable", true);
                    MediaResource item = new MediaResource(source, fullscreen, width, height, closable,
                            key.equalsIgnoreCase("autoPlay"), key);
                    bundle.addItem(item);
                }
            }
        }
    }

    private void parseContent(JSONObject ad) throws JSONException {
        JSONObject contentObject = ad.optJSONObject("contentObject");
        if (contentObject != null) {
            // Audio is added as groups and video as items, which is what hasAudios (hasGroups) and
            // hasVideos (hasItems) later test.
            ItemBundle content = new ItemBundle(null, null);
            parseAudio(contentObject, content);
            parseVideos(contentObject, content);
            response.setItemBundle(content);
        }
    }

    /**
     * Mirrors parseVideos but keeps only the source, the key as name and the autoPlay flag, and
     * adds the result as a group.
     */
    private void parseAudio(JSONObject contentObject, ItemBundle content) throws JSONException {
        JSONObject obj = contentObject.optJSONObject("audio");
        if (obj != null) {
            Iterator<?> i = obj.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                JSONObject objItem = obj.getJSONObject(key);
                if (objItem != null) {
                    String source = objItem.optString("src");
                    SimpleItem item = new SimpleItem(source, key, key.equalsIgnoreCase("autoPlay"));
                    content.addGroup(item);
                }
            }
        }
    }

    /**
     * Copies the credential object's fields into an AdConfig; the port goes to the timeout setter
     * and debug is always forced off.
     */
    private void parseCredentials(JSONObject ad) {
        JSONObject obj = ad.optJSONObject("nuance_credential");
        if (obj != null) {
            AdConfig config = new AdConfig();
            config.setAppVersion(obj.optString("ndevAppId"));
            config.setSdkVersion(obj.optString("ndevAppKey"));
            config.setAppName(obj.optString("description"));
            config.setUserAgent(obj.optString("defaultLanguage"));
            config.setClientId(obj.optString("logicalName"));
            config.setTimeoutSeconds(obj.optInt("defaultPort"));
            config.setPlatform(obj.optString("defaultServer"));
            config.setDebug(false);

            response.setConfig(config);
        }
    }

    /**
     * Layout strings are stored raw; getWidth and getHeight parse them to pixels on each call
     * through FileUtils.parsePixelValue.
     */
    private void parseAdLayout(JSONObject ad) {
        JSONObject adLayout = ad.optJSONObject("adLayout");
        if (adLayout != null) {
            String mode = adLayout.optString("width");
            String tap = adLayout.optString("height");
            String close = adLayout.optString("shadowColor");
            String refresh = adLayout.optString("shadowSize");
            boolean waitForClick = adLayout.optBoolean("autoScale");

            Link linker = new Link(mode, tap, close, refresh, waitForClick);
            response.setLink(linker);
        }
    }

    public boolean isValid() {
        return valid;
    }

    public AdResponse.Status getStatus() {
        return response != null ? response.getAnimations() : null;
    }

    public AdResponse.AdType getAdType() {
        return response != null ? response.getBundle() : null;
    }

    public String getRequestId() {
        return response != null ? response.getId() : null;
    }

    public String getAdId() {
        return response != null ? response.getName() : null;
    }

    public String getHtml() {
        return response != null ? response.getType() : null;
    }

    public String getErrorText() {
        return response != null ? response.getFormat() : null;
    }

    public int getUpdateFrequency() {
        // The reply's updateFrequency, 0 when it was absent.
        return response != null ? response.getPriority() : 0;
    }

    /**
     * Returns -1 only when no session exists; otherwise the timestamp set in parse, or the session
     * default if errorText stopped parsing first.
     */
    public long getParseTime() {
        return response != null ? response.getLoadEndTime() : -1;
    }

    /**
     * Gives 0 when the reply omitted ttl; -1 only without a session.
     */
    public long getTtl() { return response != null ? response.getExpiryTime() : -1; }

    /**
     * Parses the link's title into pixels; 0 when no layout section was present or the title is
     * null.
     */
    public int getWidth() {
        return response != null && response.getLink() != null && response.getLink().getTitle() != null
                ? FileUtils.parsePixelValue(response.getLink().getTitle()) : 0;
    }

    /**
     * Same as getWidth, but using the link's url.
     */
    public int getHeight() {
        return response != null && response.getLink() != null && response.getLink().getUrl() != null
                ? FileUtils.parsePixelValue(response.getLink().getUrl()) : 0;
    }

    public boolean hasContent() {
        return response != null && response.getItemBundle() != null;
    }

    public ItemBundle getContent() {
        // Null both when there is no session and when the reply had no contentObject.
        return response != null ? response.getItemBundle() != null ? response.getItemBundle() : null : null;
    }

    public AdConfig getNuanceCredential() {
        return response != null ? response.getConfig() : null;
    }

    public boolean hasVideos() {
        // False when the reply had no contentObject; otherwise whether any video item was added.
        return response != null ? response.getItemBundle() != null ? response.getItemBundle().hasItems() : false : false;
    }

    public boolean hasAudios() {
        return response != null ? response.getItemBundle() != null ? response.getItemBundle().hasGroups() : false : false;
    }

    public boolean isAutoScale() {
        return response != null && response.getLink() != null ? response.getLink().isEnabled() : false;
    }

    /**
     * The in animation from "inAnimation", or null when the response gave none.
     */
    public AnimationType getInAnimation() {
        return response != null ? response.getImpressionTracker() : null;
    }

    /**
     * The out animation from "outAnimation", or null when the response gave none.
     */
    public AnimationType getOutAnimation() {
        return response != null ? response.getClickTracker() : null;
    }

    /**
     * True only when inAnimation ended in " fade"; false when the key was missing or errorText
     * stopped parsing.
     */
    public boolean isInAnimationFaded() {
        return response != null && response.isLoaded();
    }

    public boolean isOutAnimationFaded() {
        return response != null && response.isClosed();
    }
}
