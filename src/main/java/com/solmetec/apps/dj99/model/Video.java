/*
 * Plain holder of a video's id, name, URL, picture and duration text, with no behaviour.
 */
package com.solmetec.apps.dj99.model;

public class Video {
    public long nRid;
    public String strName;
    public String strUrl;
    public String strPic;
    public String strDuration;
}
