/*
 * Declares an empty package-private interface that carries no methods or constants.
 */
package com.qihoo.theten.push;

interface PushMarker
{
}
