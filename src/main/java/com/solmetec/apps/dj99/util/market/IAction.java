/*
 * Callback that takes a value and a key and returns a value of the same type.
 */
package com.solmetec.apps.dj99.util.market;

public interface IAction<T> {
    T work(T o,Object key);
}
