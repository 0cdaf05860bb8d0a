/*
 * Stand-in for the Tap ad SDK (an ad service, not rebuilt here): the media ids for init. The
 * media name, init timeout and custom controller are taken and not used by the stand-in.
 */
package com.tapsdk.tapad.group;

public class DirichletAdConfig {
    final long mediaId;
    final String mediaKey;

    private DirichletAdConfig(Builder builder) {
        mediaId = builder.mediaId;
        mediaKey = builder.mediaKey;
    }

    public static class Builder {
        private long mediaId;
        private String mediaKey = "";

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder withInitTimeoutMs(int initTimeoutMs) {
            return this;
        }

        public Builder withCustomController(DirichletAdCustomController controller) {
            return this;
        }

        public DirichletAdConfig build() {
            return new DirichletAdConfig(this);
        }
    }
}
