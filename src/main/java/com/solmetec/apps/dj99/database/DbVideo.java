/*
 * Describes a video entry with a unique indexed nRid, display fields and a favorTime stored as 0
 * by default; it does not extend LitePalSupport.
 */
package com.solmetec.apps.dj99.database;

import org.litepal.annotation.Column;

public class DbVideo {
    @Column(unique = true, index = true)
    public long nRid;
    @Column
    public String strName;
    @Column(nullable = false)
    public String strPic;
    @Column(nullable = false)
    public String strUrl;
    @Column(nullable = false)
    public String strDuration;
    @Column(defaultValue = "0",nullable = false)
    public long favorTime;

}
