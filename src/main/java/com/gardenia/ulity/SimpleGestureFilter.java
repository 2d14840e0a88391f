/*
 * An empty class with no fields or methods.
 */
package com.gardenia.ulity;

public class SimpleGestureFilter {
}
