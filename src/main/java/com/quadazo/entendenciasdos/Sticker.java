/*
 * Parcelable sticker record, holding an image file name, an emoji list and a size set after
 * construction, so it can travel inside Intent extras.
 */
package com.quadazo.entendenciasdos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

class Sticker implements Parcelable {
    final String imageFileName;
    final List<String> emojis;

    /**
     * Not final; it stays 0 until setSize is called.
     */
    long size;

    public void setSize(long size) {
        this.size = size;
    }

    Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (name, emoji list, size); changing
     * one order without the other corrupts the data.
     */
    private Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        size = in.readLong();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Parcelable lookup that the framework uses to rebuild Sticker objects from a Parcel.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

}
