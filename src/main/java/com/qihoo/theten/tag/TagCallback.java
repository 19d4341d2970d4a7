/*
 * Declares an empty package-private interface with no members.
 */
package com.qihoo.theten.tag;

interface TagCallback {
}
