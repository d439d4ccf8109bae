// A small replacement of DataDroid (com.foxykeep.datadroid), written from its callers in vide.me.
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/*
 * A request for the RequestService: its type and its string parameters.
 */
public class Request implements Parcelable {

    private final int requestType;
    private final Bundle params;

    public Request(int type) {
        requestType = type;
        params = new Bundle();
    }

    private Request(Parcel in) {
        requestType = in.readInt();
        params = in.readBundle(getClass().getClassLoader());
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * Only string parameters exist in this stub; DataDroid's Request also has put methods for
     * other types such as int and boolean.
     */
    public void put(String name, String value) {
        params.putString(name, value);
    }

    public String getString(String name) {
        return params.getString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestType);
        dest.writeBundle(params);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
