/*
 * Holds one sid string, set at construction and replaceable through setSid.
 */
package com.bellemex.view2;

public class AdSidHolder {
    private String sid;

    public AdSidHolder(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
