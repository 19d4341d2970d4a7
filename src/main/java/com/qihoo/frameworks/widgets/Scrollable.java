/*
 * Declares an empty package-private interface with no members.
 */
package com.qihoo.frameworks.widgets;

interface Scrollable {
}
