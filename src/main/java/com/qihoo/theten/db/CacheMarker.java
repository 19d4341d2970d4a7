package com.qihoo.theten.db;

/**
 * Package-private interface with no members, so nothing implements behavior through it.
 */
interface CacheMarker {
}
