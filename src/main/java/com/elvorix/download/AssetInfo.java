/*
 * Plain public record of one asset, mutable and unchecked.
 */
package com.elvorix.download;

public final class AssetInfo {

    public String name;
    public FileType type;
    public int size;
    public String md5;
    public int version;
    public String zipMd5;
}
