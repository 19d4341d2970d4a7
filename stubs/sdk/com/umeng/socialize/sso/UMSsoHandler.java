/*
 * Stand-in for the share SDK's sign-in handler (com.umeng.socialize); the sign-in service is not
 * rebuilt here, so a result handed back is only taken.
 */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
    public abstract int getRequestCode();

    public void authorizeCallBack(int requestCode, int resultCode, android.content.Intent data) {
    }
}
