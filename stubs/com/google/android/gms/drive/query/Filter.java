// Stand-in for play-services-drive (the older Drive API): one query filter, a title to match.
package com.google.android.gms.drive.query;

public class Filter {
    final String title;

    Filter(String title) {
        this.title = title;
    }
}
