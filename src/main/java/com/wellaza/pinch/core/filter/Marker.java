package com.wellaza.pinch.core.filter;

/**
 * Declares no methods, so any class can implement it with no extra code.
 */
public interface Marker {}
