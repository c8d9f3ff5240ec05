package com.bellemex.internal.linking;

/**
 * An object consisting of all the parameters needed to make a link request. The link is returned in the {@link LinkCallback}.
 * It contains both device properties (e.g. advertising id, manufacturer, model, etc), and client information (e.g. client id, user agent, etc).
 */
public class LinkRequest {

    /**
     * Plain holder; every field starts null. LinkRequestTask sends each value except the user
     * agent as a query parameter, and the user agent as a header.
     */
    private String appId;

    private String appVersion;

    private String clientId;

    private String clientVersion;

    private String manufacturer;

    private String model;

    private String platform;

    private String osVersion;

    private String advertisingId;

    private String userAgent;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Sent as the id.androidIdfa query parameter.
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
