/*
 * Holds a title and a URL for a quick link, read and written through getters and setters with no
 * validation.
 */
package org.valdara.ValdaraModel;

/**
 * A quick link: a titled web page.
 */
public class QuickLinksModel {

    private String title;
    private String url;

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
}
