/*
 * Declares an empty package-private interface that carries no methods or constants.
 */
package com.qihoo.theten.home;

interface HomeMarker
{
}
