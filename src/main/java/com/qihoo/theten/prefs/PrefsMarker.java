package com.qihoo.theten.prefs;

/**
 * Package-private interface with no members, so nothing implements behavior through it.
 */
interface PrefsMarker {
}
