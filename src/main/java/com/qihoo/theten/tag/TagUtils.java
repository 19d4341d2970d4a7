/*
 * Empty final class that declares no fields or methods.
 */
package com.qihoo.theten.tag;

public final class TagUtils {}
