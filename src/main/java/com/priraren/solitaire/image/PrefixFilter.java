/*
 * Accepts entries whose names begin with the stored prefix, case-sensitively and regardless of
 * directory; BitmapCache.clearCache uses it to choose files to delete.
 */
package com.priraren.solitaire.image;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter implements FilenameFilter {
    final String prefix;

    PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file, String name) {
        return name.startsWith(this.prefix);
    }
}
