/*
 * Builds image URLs by plain string concatenation. getImageURL appends the id to the POI base. The
 * resize variants insert the shared configuration's account id and a size segment: width 200 and
 * height 100 give the resize base, the account id, then "/200x100/poi/" and the image id. The
 * center-crop form writes "200x100cc" instead.
 */
package com.dorvomex.sdk.utility;

import com.dorvomex.sdk.configuration.Configuration;

public class Images {
    public static final String IMG_URL = "https://img.mapvendor.example/poi/";
    public static final String RESIZE_IMG_URL = "https://img.mapvendor.example/resize/";

    public static String getImageURL(String id) {
        return  IMG_URL + id;
    }

    public static String getImageURLForWidthAndHeight(String imageId, int width, int height) {
        return RESIZE_IMG_URL +
                Configuration.shared.getAccountId() +
                "/" +
                width +
                "x" +
                height +
                "/poi/" +
                imageId;
    }

    public static String getImageURLForWidthAndHeightWithCenterCrop(String imageId, int width, int height) {
        return RESIZE_IMG_URL +
                Configuration.shared.getAccountId() +
                "/" +
                width +
                "x" +
                height +
                "cc/poi/" +
                imageId;
    }
}
