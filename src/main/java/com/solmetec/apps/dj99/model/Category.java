/*
 * Serializable holder of one category's id, count, name and picture. DataParser.toCategory fills
 * it from JSON.
 */
package com.solmetec.apps.dj99.model;

import java.io.Serializable;

public class Category implements Serializable {
    private static final long serialVersionUID = -6534845431100776483L;
    public int nCid;
    public int nCnt;
    public String strName;
    public String strPic;

    public Category() {
    }
}
