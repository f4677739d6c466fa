/*
 * Serializable song model with public fields. DataParser fills it from JSON and copies it to and
 * from download, favourite and history records. strDuration holds already formatted text.
 */
package com.solmetec.apps.dj99.model;

import java.io.Serializable;

public class Song implements Serializable {
    public long nRid;
    public String strName;
    public String strUrl;
    public int nCid;
    public String strPic;
    public String strDuration;
    public String strTag1, strTag2;

    public Song() {

    }
}
