/*
 * Stand-in for the Weibo SDK's sign-in listener (com.sina.weibo.sdk): complete, cancel, error.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
    void a(Bundle values);

    void a();

    void a(com.sina.weibo.sdk.c.c error);
}
