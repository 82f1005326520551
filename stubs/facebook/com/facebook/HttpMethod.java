/*
 * Stand-in for Facebook SDK 3 sign-in, which cannot be had here: the method of a graph Request.
 */
package com.facebook;

public enum HttpMethod {
	GET
}
