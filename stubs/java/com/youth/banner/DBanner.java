// Stand-in for the DBanner variant of youth Banner (com.youth.banner.DBanner) that the app lays
// out: the same banner as Banner.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;

public class DBanner extends Banner {

    public DBanner(Context context) {
        super(context);
    }

    public DBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
