// Stand-in for com.huawei.android.util.NoExtAPIException, thrown by Huawei's FM extension API
// (part of the system image of Huawei phones, which can't be had here) when the phone lacks it.
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {

    public NoExtAPIException(String message) {
        super(message);
    }
}
