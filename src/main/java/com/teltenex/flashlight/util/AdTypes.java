/*
 * Defines the content tags that name ad slots, and picks from a ResponseInfo list the first entry
 * whose content equals a given tag.
 */
package com.teltenex.flashlight.util;

import app.remote.ResponseInfo;

import java.util.List;

public class AdTypes {
    public final static String BANNER_TYPE = "adbanner";
    public final static String HOT_TYPE = "adhot";
    public final static String CARD_TYPE = "adcard";
    public final static String VIP_NOTIFY_TYPE = "advipnotify";
    public final static String VIP_IMAGE_TYPE = "advipimage";

    /**
     * Matching uses ad.content.equals(type), so an entry with null content throws
     * NullPointerException; a null list or no match returns a new ResponseInfo rather than null.
     */
    public static ResponseInfo findItemByType(List<ResponseInfo> list, String type) {
        if(list != null) {
            for (ResponseInfo ad : list) {
                if (ad.content.equals(type)) {
                    return ad;
                }
            }
        }
        return new ResponseInfo();
    }
}
