/*
 * Empty final class declaring no fields or methods.
 */
package com.qihoo.theten.api;

public final class ApiPaths {
}
