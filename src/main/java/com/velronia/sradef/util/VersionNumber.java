/*
 * Keeps only the third dot-separated part of a version string, as a number, and orders versions so
 * that higher builds sort first.
 */
package com.velronia.sradef.util;

import com.velronia.commons.util.Tokenizer;

/**
 * A version string of the form major.minor.build, ordered by descending build number.
 */
public final class VersionNumber implements Comparable {

    private long build;

    public VersionNumber() {}

    public VersionNumber( final String ver ) {
        final Tokenizer buildTokens = new Tokenizer ( ver,  "." );

        // For example, "4.0.1488" keeps 1488, and the major and minor parts are discarded.
        this.build = new Long( buildTokens.getToken(2) );
    }

    @Override
    public int compareTo(Object o) {
        final VersionNumber versionNumber = (VersionNumber) o;
        if( this.build == versionNumber.build ) {
            return 0;
        }
        // The comparison is reversed: build 1500 compared with 1488 gives -1, so a sort places
        // 1500 first.
        if( this.build > versionNumber.build ) {
            return -1;
        }
        return 1;
    }

}
