/*
 * Holds one list row's values: a bitmap and five strings.
 */
package com.talvotro.callmessagemanager;

import android.graphics.Bitmap;

public class BoardItem {
    Bitmap  ImageMMS;
    String  Title;
    String  RcvFirst;
    String  DateTime;
    String  Tcount;
    String  Idx;

    /**
     * Stores each argument as given, without parsing or null checks; only code in the same package
     * can call it.
     */
    BoardItem(Bitmap aImageMMS, String aTitle, String aRcvFirst, String aDateTime, String aTcount, String aIdx)
    {
        ImageMMS= aImageMMS;
        Title =aTitle;
        RcvFirst=aRcvFirst;
        DateTime = aDateTime;
        Tcount = aTcount;
        Idx = aIdx;

    }

}
