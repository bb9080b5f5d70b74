package com.ew.sdk.nads.service;

import java.util.ArrayList;

public class AdLoadHelper {


    private AdLoadHelper() {
    }

    public static class SingletonHolder {
        public static final AdLoadHelper INSTANCE = new AdLoadHelper();

        public static AdLoadHelper getInstance(){
            return INSTANCE;
        }
    }

    public static AdLoadHelper getInstance(){
        return SingletonHolder.getInstance();
    }


    /**
     * Desc: whether an ad may be loaded; false when the config filters it out
     * @param sdName : sdk name
     * @param adType: ad type
     * @param idSize: position Id
     * @return boolean
     */
    public boolean checkLoad(String sdName, String adType, String idSize) {

        // An empty or absent filter list means nothing is filtered, so every load is allowed.
        ArrayList<String> adLoadValueList = AdConfigService.getInstance().adLoadValueList;
        if (adLoadValueList == null || adLoadValueList.isEmpty()) {
            return true;
        }

        // Entries may name a type, a position, or the pair joined by an underscore; for "banner"
        // and "2" that is "banner_2".
        String adLoadFilter = adType + "_" + idSize;

        if (adLoadValueList.contains(adLoadFilter)
                || adLoadValueList.contains(adType)
                || adLoadValueList.contains(idSize)) {
            return false;
        }

        return true;
    }

}
