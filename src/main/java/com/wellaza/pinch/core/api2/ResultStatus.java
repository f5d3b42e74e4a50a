/*
 * Lists the three outcomes a result can carry: success, failure or error.
 */
package com.wellaza.pinch.core.api2;

public enum ResultStatus {
    SUCCESS,
    FAIL,
    ERROR
}
