// Stand-in for Matisse (not served): where a camera capture goes; the file is shared through the FileProvider
// of `authority` (the capture file always lies in the app's cache, so isPublic changes nothing).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
