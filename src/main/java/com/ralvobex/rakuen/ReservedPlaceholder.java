/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.ralvobex.rakuen;

public final class ReservedPlaceholder {
}
