/*
 * Declares an empty package-private marker interface with no members.
 */
package com.qihoo.theten.h5;

interface TemplateMarker {
}
