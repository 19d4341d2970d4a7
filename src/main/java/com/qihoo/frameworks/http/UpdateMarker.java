/*
 * Empty package-private interface that declares no members.
 */
package com.qihoo.frameworks.http;

interface UpdateMarker {

}
