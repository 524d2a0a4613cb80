/*
 * Source name, target and temp files, and inclusive byte range of one download block.
 */
package com.elvorix.download;

import java.io.File;

public final class DownloadBlock {

    public String name;
    public File targetFile;
    public File tempFile;
    public Long startOffset;
    public Long endOffset;
}
