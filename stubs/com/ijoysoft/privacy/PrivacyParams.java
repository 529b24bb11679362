// A small stand-in for the privacy-policy screen of the maker's library, written from its callers.
package com.ijoysoft.privacy;

import java.io.Serializable;

/**
 * Title and policy addresses (urlCn is used for a Chinese locale).
 */
public class PrivacyParams implements Serializable {

    private String title;
    private String url;
    private String urlCn;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlCn() {
        return urlCn;
    }

    public void setUrlCn(String urlCn) {
        this.urlCn = urlCn;
    }
}
