/*
 * Carries one pack's metadata and stickers between screens as a Parcelable. The package-private
 * constructor sets the fixed metadata, the setters add the store links and stickers afterwards,
 * and highlighted is left open for holders to change. writeToParcel and the private Parcel
 * constructor must list the fields in the same order and types, or every field after a mismatch is
 * read wrong.
 */
package com.quadazo.entendenciasdos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable sticker pack as read from StickerContentProvider. The stickers are null until
 * setStickers is called.
 */
class StickerPack implements Parcelable {
    final String identifier;
    final String name;
    final String publisher;
    final String trayImageFile;
    final String publisherEmail;
    final String publisherWebsite;
    final String privacyPolicyWebsite;
    final String licenseAgreementWebsite;
    final String imageDataVersion;
    final boolean avoidCache;
    final boolean animatedStickerPack;
    /**
     * Not set by the constructor, so it starts false; it still travels through the parcel.
     */
    boolean highlighted;

    String iosAppStoreLink;
    String androidPlayStoreLink;
    /**
     * Stored as given; getStickers returns this same list.
     */
    private List<Sticker> stickers;

    StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, String imageDataVersion, boolean avoidCache, boolean animatedStickerPack) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
        this.animatedStickerPack = animatedStickerPack;
    }

    void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    List<Sticker> getStickers() {
        return stickers;
    }

    void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }

    /** Reads fields in exactly the order writeToParcel writes them. */
    private StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        imageDataVersion = in.readString();
        avoidCache = in.readByte() != 0;
        animatedStickerPack = in.readByte() != 0;
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        highlighted = in.readByte() != 0;
        iosAppStoreLink = in.readString();
        androidPlayStoreLink = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a pack without
        // stickers still has none after the trip.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(imageDataVersion);
        dest.writeByte((byte) (avoidCache ? 1 : 0));
        dest.writeByte((byte) (animatedStickerPack ? 1 : 0));
        dest.writeByte((byte) (highlighted ? 1 : 0));
        dest.writeString(iosAppStoreLink);
        dest.writeString(androidPlayStoreLink);
        // Each sticker is written by its own writeToParcel, which Sticker.CREATOR must mirror on
        // the read side.
        dest.writeTypedList(stickers);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild packs from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
