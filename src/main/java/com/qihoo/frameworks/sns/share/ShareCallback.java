package com.qihoo.frameworks.sns.share;

/**
 * Base Share Callback
 */
interface ShareCallback {
}
