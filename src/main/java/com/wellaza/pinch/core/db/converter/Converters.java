/*
 * Declares an empty final class with no fields or methods.
 */
package com.wellaza.pinch.core.db.converter;

public final class Converters {
}
