// Stand-in for play-services-drive (the older Drive API): the fields a query can filter on.
package com.google.android.gms.drive.query;

public final class SearchableField {
    public static final String TITLE = "title";
}
