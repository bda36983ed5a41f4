/*
 * Declares an empty public class with no fields or methods.
 */
package com.evberex.network.fileupload;

public class Execute {
}
