/*
 * Nine constants without fields, E_NO_RULE followed by E_5M through E_3H, whose ordinals follow
 * declaration order.
 */
package com.solmetec.apps.dj99.model;

public enum AudioPlayMode {
    E_NO_RULE,// 无限制，
    E_5M,
    E_10M,
    E_15M,
    E_30M,
    E_60M,
    E_90M,
    E_2H,
    E_3H
}
