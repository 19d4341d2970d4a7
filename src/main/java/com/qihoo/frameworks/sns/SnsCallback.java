package com.qihoo.frameworks.sns;

/**
 * Base Sns Callback
 */
interface SnsCallback {
}
