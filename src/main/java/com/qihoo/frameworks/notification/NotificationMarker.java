/*
 * Declares an empty interface that only this package can use.
 */
package com.qihoo.frameworks.notification;

/**
 * It has no members, so implementing it adds only a type.
 */
interface NotificationMarker {

}
