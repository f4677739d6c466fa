/*
 * Stand-in for the GDT ad SDK, written for this project: video ad options (none are set by the
 * app, and the stand-in plays no video).
 */
package com.qq.e.ads.cfg;

public class VideoOption {

    private VideoOption() {
    }

    public static class Builder {
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
