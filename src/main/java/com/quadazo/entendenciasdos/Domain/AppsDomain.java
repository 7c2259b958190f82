/*
 * Immutable value set once in the constructor and read through three getters; nothing is checked,
 * so null values pass through unchanged.
 */
package com.quadazo.entendenciasdos.Domain;

/**
 * One entry of Apps.json: its name, icon URL and link.
 */
public class AppsDomain {
    private final String title;
    private final String imageUrl;
    private final String link;

    public AppsDomain(String title, String imageUrl, String link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
