/*
 * Stand-in for the Tap ad SDK (an ad service, not rebuilt here): the media ids for init.
 */
package com.tapsdk.tapad.group;

public class DirichletAdConfig {
    final long mediaId;
    final String mediaName;
    final String mediaKey;
    final int initTimeoutMs;
    final DirichletAdCustomController controller;

    private DirichletAdConfig(Builder builder) {
        mediaId = builder.mediaId;
        mediaName = builder.mediaName;
        mediaKey = builder.mediaKey;
        initTimeoutMs = builder.initTimeoutMs;
        controller = builder.controller;
    }

    public static class Builder {
        private long mediaId;
        private String mediaName = "";
        private String mediaKey = "";
        private int initTimeoutMs;
        private DirichletAdCustomController controller;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder withInitTimeoutMs(int initTimeoutMs) {
            this.initTimeoutMs = initTimeoutMs;
            return this;
        }

        public Builder withCustomController(DirichletAdCustomController controller) {
            this.controller = controller;
            return this;
        }

        public DirichletAdConfig build() {
            return new DirichletAdConfig(this);
        }
    }
}
