/*
 * Stand-in for Fast Android Networking, written for this project: the error a failed download
 * reports.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
