/*
 * Groups car brands under a letter. CarBranches is one brand: its letter drives the sticky header,
 * and brands sort by letter and then by name. It is Parcelable, so it can be passed in an Intent
 * or Bundle.
 */
package com.dalberix.huangjiayihao.library.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The car brands under one letter.
 */
public class CarBranch {

    private String letter;
    private List<CarBranches> list;

    public String getLetter() {
        return letter;
    }

    public List<CarBranches> getList() {
        return list;
    }

    public static class CarBranches implements Parcelable, Comparable<CarBranches>, BaseStickyBean {
        public String letter;
        public String name;

        public String getName() {
            return name;
        }

        @Override
        public String getStickyItem() {
            return letter;
        }

        @Override
        public int compareTo(CarBranches another) {
            // Plain String comparison: ("A","Audi") < ("B","BMW") < ("B","Benz"), because
            // uppercase 'M' sorts before lowercase 'e'. A null letter or name throws
            // NullPointerException.
            int c = letter.compareTo(another.letter);
            return c != 0 ? c : name.compareTo(another.name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the reads in the Parcel constructor: letter first, then
            // name.
            dest.writeString(this.letter);
            dest.writeString(this.name);
        }

        public CarBranches() {
        }

        protected CarBranches(Parcel in) {
            this.letter = in.readString();
            this.name = in.readString();
        }

        /**
         * Parcelable requires CREATOR to rebuild objects and arrays from a Parcel.
         */
        public static final Creator<CarBranches> CREATOR = new Creator<CarBranches>() {
            @Override
            public CarBranches createFromParcel(Parcel source) {
                return new CarBranches(source);
            }

            @Override
            public CarBranches[] newArray(int size) {
                return new CarBranches[size];
            }
        };
    }
}
