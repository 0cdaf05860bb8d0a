/*
 * Stand-in for the TapTap cloud save SDK (not served by any registry here): the metadata written
 * with an archive.
 */
package com.taptap.sdk.cloudsave;

public class ArchiveMetadata {
    final String name;
    final String summary;
    final long playtime;

    private ArchiveMetadata(Builder builder) {
        name = builder.name;
        summary = builder.summary;
        playtime = builder.playtime;
    }

    public static class Builder {
        private String name = "";
        private String summary = "";
        private long playtime;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder setPlaytime(long playtime) {
            this.playtime = playtime;
            return this;
        }

        public ArchiveMetadata build() {
            return new ArchiveMetadata(this);
        }
    }
}
