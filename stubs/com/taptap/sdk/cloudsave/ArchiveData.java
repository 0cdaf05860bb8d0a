/*
 * Stand-in for the TapTap cloud save SDK (not served by any registry here): one stored archive's
 * metadata.
 */
package com.taptap.sdk.cloudsave;

public class ArchiveData {
    private final String uuid;
    private final String fileId;
    private final String name;
    private final long modifiedTime;

    ArchiveData(String uuid, String fileId, String name, long modifiedTime) {
        this.uuid = uuid;
        this.fileId = fileId;
        this.name = name;
        this.modifiedTime = modifiedTime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
