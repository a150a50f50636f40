// Stand-in for the maker's network library: its server-call callback under its hidden name.
package com.android.a.a;

import com.android.network.callback.PayCallback;

public interface a extends PayCallback {
}
