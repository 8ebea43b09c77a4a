// Stand-in for the cloud SDK's user callback: told on the main thread when a registration ends.
package com.brivelor.cloud.storage.callback;

import com.brivelor.cloud.storage.KiiUser;

public interface KiiUserCallBack {
    void onRegisterCompleted(int token, KiiUser user, Exception error);
}
