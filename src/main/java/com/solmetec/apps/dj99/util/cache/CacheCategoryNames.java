/*
 * Defines one public static string constant, CATEGORY_HTTP, for shared use.
 */
package com.solmetec.apps.dj99.util.cache;

public class CacheCategoryNames {
    public static final String CATEGORY_HTTP = "HTTP_DADA";
}
