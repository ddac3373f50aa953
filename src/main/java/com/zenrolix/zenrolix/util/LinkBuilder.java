/*
 * Chainable builder: each setter stores one value and returns this, and build joins them into one
 * URL, encoding every value except the domain.
 */
package com.zenrolix.zenrolix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a long dynamic link: https://domain/?link=..&apn=..&st=..&sd=.. with every value
 * URL-encoded.
 */
public class LinkBuilder {
    /**
     * Every part starts as "", so an unset part still appears, for example "&st=" with nothing
     * after it.
     */
    private String domain = "";
    private String link = "";
    private String apn = "";
    private String st = "";
    private String sd = "";

    public LinkBuilder setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public LinkBuilder setLink(String link) {
        this.link = link;
        return this;
    }

    public LinkBuilder setApn(String apn) {
        this.apn = apn;
        return this;
    }

    /**
     * Social title of the link preview.
     */
    public LinkBuilder setSt(String st) {
        this.st = st;
        return this;
    }

    /**
     * Social description of the link preview.
     */
    public LinkBuilder setSd(String sd) {
        this.sd = sd;
        return this;
    }

    public String build() {
        return "https://" + domain + "/?link=" + encode(link)
                + "&apn=" + encode(apn)
                + "&st=" + encode(st)
                + "&sd=" + encode(sd);
    }

    private static String encode(String value) {
        // A null passed to a setter is encoded as an empty value instead of "null".
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }
}
