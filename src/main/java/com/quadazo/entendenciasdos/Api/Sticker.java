/*
 * Parcelable model of one sticker: file name, emojis, a remote uri string with its size string,
 * and an optional local Uri with a numeric size. getUriLocal prefers the local Uri and otherwise
 * derives one from the remote uri. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.quadazo.entendenciasdos.Api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Every field is parceled, so a sticker passed between screens keeps its local and remote uri.
 */
public class Sticker implements Parcelable {
    public String imageFileName;
    public List<String> emojis;
    /**
     * Defaults to empty for constructors that do not set it. The three-argument constructor leaves
     * both uri and size at these defaults.
     */
    String uri = "";
    String size = "";
    Uri uriLocal;
    long sizeLocal = 0;

    public String getImageFileName() {
        return imageFileName;
    }

    /**
     * With no local Uri, falls back to parsing the remote uri with spaces escaped.
     */
    public Uri getUriLocal() {
        if(uriLocal==null){
            return Uri.parse(getEncodedUri());
        }
        return uriLocal;
    }

    public String getEncodedUri(){
        try {
            // Every space is replaced with %20. For example, "my pack/a b.webp" becomes
            // "my%20pack/a%20b.webp". Other characters are left as they are.
            return uri.replaceAll(" ", "%20");
        }catch (Exception e){

        }
        // Reached only if the replacement threw. With a null uri, replaceAll throws inside the try
        // and null is returned.
        return uri;
    }

    /**
     * The reads follow writeToParcel's order: name, emojis, sizeLocal, uri, size, uriLocal.
     * Changing either side alone would shift the values into the wrong fields.
     */
    public Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        sizeLocal = in.readLong();
        uri = in.readString();
        size = in.readString();
        // Uri's class loader is supplied so the parceled Uri subclass can be recreated.
        uriLocal = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Leaves uri and size at their defaults and sizeLocal at 0.
     */
    public Sticker(String imageFileName, Uri uriLocal, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
        this.uriLocal = uriLocal;
    }

    public Sticker() {
    }

    public Sticker(List<String> palabras, String nombre, String size, long sizeLocal, String uri, Uri uriLocal) {
        this.emojis = palabras;
        this.imageFileName = nombre;
        this.size = size;
        this.sizeLocal = sizeLocal;
        this.uri = uri;
        this.uriLocal = uriLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "Sticker{" +
                "imageFileName='" + imageFileName + '\'' +
                ", emojis=" + emojis +
                ", uri='" + uri + '\'' +
                ", size='" + size + '\'' +
                ", uriLocal=" + uriLocal +
                ", sizeLocal=" + sizeLocal +
                '}';
    }

    /**
     * Keep this write order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(sizeLocal);
        dest.writeString(uri);
        dest.writeString(size);
        dest.writeParcelable(uriLocal, flags);
    }

    /**
     * Parcelable requires this CREATOR so Android can rebuild single stickers and arrays of
     * stickers from a Parcel.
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
