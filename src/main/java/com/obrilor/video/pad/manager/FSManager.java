/*
 * Declares an empty public class with no fields or methods.
 */
package com.obrilor.video.pad.manager;

public class FSManager {
}
