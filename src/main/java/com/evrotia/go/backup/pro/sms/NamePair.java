/*
 * Holds two names and compares them field by field; equals throws NullPointerException when this
 * pair's first or second is null.
 */
package com.evrotia.go.backup.pro.sms;

public class NamePair {

    String first;
    String second;

    public NamePair() {
    }

    public boolean equals(Object other) {
        if (other instanceof NamePair) {
            NamePair that = (NamePair) other;

            return this.first.equals(that.first) && this.second.equals(that.second);
        }

        return false;
    }
}
