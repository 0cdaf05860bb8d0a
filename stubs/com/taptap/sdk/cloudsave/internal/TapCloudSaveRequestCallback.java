/*
 * Stand-in for the TapTap cloud save SDK (not served by any registry here): answers of the
 * archive calls.
 */
package com.taptap.sdk.cloudsave.internal;

import com.taptap.sdk.cloudsave.ArchiveData;

import java.util.List;

public interface TapCloudSaveRequestCallback {
    void onArchiveListResult(List<ArchiveData> archives);

    void onArchiveDataResult(byte[] data);

    void onArchiveCreated(ArchiveData archive);

    void onArchiveUpdated(ArchiveData archive);

    void onRequestError(int code, String message);

    void onArchiveCoverResult(byte[] cover);

    void onArchiveDeleted(ArchiveData archive);
}
