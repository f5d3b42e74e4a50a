package com.wellaza.pinch.core.callback;

/**
 * Declares no methods; nothing declared here uses the type parameter.
 */
public interface Callback<type> {}
