package com.meltatec.crm.FaceCertification.base;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

import app.common.core.camera.preview.Size;

/**
 * An immutable width:height ratio, kept in lowest terms.
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

    /** Cached instances, keyed by width and then by height */
    public static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = new SparseArrayCompat<>(16);

    public final int width;
    public final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Euclid's algorithm, e.g. gcd(1920, 1080) = 120. gcd(0, 0) is 0, so of(0, 0) and matches on a
     * 0x0 size divide by zero.
     */
    public static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    /**
     * @param width
     *            The width.
     * @param height
     *            The height.
     * @return The cached ratio of width to height, reduced to lowest terms.
     */
    public static AspectRatio of(int width, int height) {
        // Reduces before lookup: 1920x1080 becomes 16:9 and returns the same cached instance as
        // of(16, 9).
        final int gcd = gcd(width, height);
        int newWidth = width / gcd;
        int newHeight = height / gcd;

        // Two-level cache, outer keyed by reduced width and inner by reduced height.
        SparseArrayCompat<AspectRatio> ratios = cache.get(newWidth);
        AspectRatio ratio;
        if (ratios == null) {
            ratio = new AspectRatio(newWidth, newHeight);
            ratios = new SparseArrayCompat<>();
            ratios.put(newHeight, ratio);
            cache.put(newWidth, ratios);
        } else {
            ratio = ratios.get(newHeight);
            if (ratio == null) {
                ratio = new AspectRatio(newWidth, newHeight);
                ratios.put(newHeight, ratio);
            }
        }

        return ratio;
    }

    /**
     * @return The width divided by the height.
     */
    public float getRatio() {
        return (float) width / height;
    }

    @Override
    public int compareTo(AspectRatio another) {
        if (equals(another)) {
            return 0;
        } else if (getRatio() - another.getRatio() > 0) {
            return 1;
        }
        return -1;
    }

    /**
     * Check whether the given size, reduced to lowest terms, equals this ratio.
     *
     * @param size The size to compare
     * @return true if the reduced width and height match this instance.
     */
    public boolean matches(Size size) {
        // A 1280x720 size reduces to 16:9, so it matches of(16, 9).
        final int gcd = gcd(size.getWidth(), size.getHeight());
        final int x = size.getWidth() / gcd;
        final int y = size.getHeight() / gcd;
        return width == x && height == y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (o instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) o;
            return width == ratio.width && height == ratio.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Swaps the 16-bit halves of width before XOR with height, so that w:h and h:w usually
        // hash differently.
        return height ^ ((width >>> (Integer.SIZE / 2)) | (width << (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            // Reads width then height, the order writeToParcel writes them. It goes through of(),
            // so the result is reduced and cached.
            return AspectRatio.of(source.readInt(), source.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };

}
