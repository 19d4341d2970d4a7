package com.qihoo.theten.http;

/**
 * Package-private interface with no members, so nothing implements behavior through it.
 */
interface RequestMarker {
}
