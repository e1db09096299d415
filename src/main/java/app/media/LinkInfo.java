/*
 * Immutable value holding metadata about a linked media item: title, thumbnail URL, duration in
 * seconds, uploader and site. Equality, hash and text form all cover these five fields.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

public final class LinkInfo {
    public final String site;
    public final String uploader;
    public final String title;
    public final String thumbnailUrl;
    public final int durationSec;

    public LinkInfo(String title, String thumbnailUrl, int durationSec, String uploader, String site) {
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.durationSec = durationSec;
        this.uploader = uploader;
        this.site = site;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LinkInfo)) {
            return false;
        }
        LinkInfo other = (LinkInfo) o;
        // areEqual treats two nulls as equal and otherwise compares with equals.
        if (!Intrinsics.areEqual(this.title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(thumbnailUrl, other.thumbnailUrl)) {
            return false;
        }
        if (durationSec != other.durationSec) {
            return false;
        }
        if (!Intrinsics.areEqual(uploader, other.uploader)) {
            return false;
        }
        if (!Intrinsics.areEqual(site, other.site)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // title and site are hashed without null checks, so a null in either throws here, while a
        // null thumbnailUrl or uploader counts as 0.
        int result = title.hashCode() * 31;
        result = (result + (thumbnailUrl == null ? 0 : thumbnailUrl.hashCode())) * 31;
        // Each field folds in as result = (result + field) * 31, in the same order equals compares
        // them; site is added last with no further multiply.
        result = ((Integer.hashCode(durationSec) + result) * 31 + (uploader == null ? 0 : uploader.hashCode())) * 31;
        return site.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("LinkInfo(title=").append(title).append(", thumbnailUrl=").append(thumbnailUrl)
                .append(", durationSec=").append(durationSec).append(", uploader=").append(uploader).append(", site=").append(site).append(")").toString();
    }

}
