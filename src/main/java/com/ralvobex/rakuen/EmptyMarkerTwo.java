/*
 * Declares a final class with no fields or methods.
 */
package com.ralvobex.rakuen;

public final class EmptyMarkerTwo {
}
