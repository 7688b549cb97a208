// Stand-in for play-services-drive (the older Drive API): query filters.
package com.google.android.gms.drive.query;

public final class Filters {
    /** Files whose field equals the value; TITLE is the only field. */
    public static Filter eq(String field, String value) {
        return new Filter(value);
    }
}
