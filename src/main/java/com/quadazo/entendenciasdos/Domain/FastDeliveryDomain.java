/*
 * Immutable pair fixed at construction; the drawable is kept as a name string, not a resource id,
 * and nothing here checks that it exists.
 */
package com.quadazo.entendenciasdos.Domain;

/**
 * One link row: its title and the name of its drawable.
 */
public class FastDeliveryDomain {
    private final String title;
    private final String imageName;

    public FastDeliveryDomain(String title, String imageName) {
        this.title = title;
        this.imageName = imageName;
    }

    public String getTitle() {
        return title;
    }

    public String getImageName() {
        return imageName;
    }
}
