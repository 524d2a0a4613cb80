/*
 * Kinds of asset file that AssetInfo.type can hold.
 */
package com.elvorix.download;

public enum FileType {
    Unknow,
    NativeLibrary,
    Dex
}
