// Stand-in for the maker's network library: the callback of a server call.
package com.android.network.callback;

public interface PayCallback {
    void success(Object object, String status, String message);

    void exception(Exception e);

    void fail(String status, String message);
}
