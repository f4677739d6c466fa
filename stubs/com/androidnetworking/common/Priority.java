/*
 * Stand-in for Fast Android Networking, written for this project: a request's priority. Each
 * download here runs on a thread of its own, so the priority orders nothing.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
