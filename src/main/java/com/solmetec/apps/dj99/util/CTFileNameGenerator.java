package com.solmetec.apps.dj99.util;

import android.webkit.MimeTypeMap;

import com.danikula.videocache.file.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Names a cached media file by the MD5 of its URL plus the URL's extension, e.g.
 * "http://h/a/12.mp3?x=1" gives "<md5>.mp3". A URL without an extension gives the MD5 alone.
 */
public class CTFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        String name = new Md5FileNameGenerator().generate(url);
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        return StringUtils.isNullOrEmpty(ext) ? name : name + "." + ext;
    }
}
