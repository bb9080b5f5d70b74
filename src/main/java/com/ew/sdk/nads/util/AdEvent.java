/*
 * Fires a tracking token when a shown or clicked ad is one of the first few configured ads of its
 * network and type, as listed by rules in the "ad_event_collect" preference. Rules are separated
 * by semicolons, and each holds four comma fields: network, type, a count, and "event:token". For
 * a rule matching the ad's network, type and event, the count caps how many matching entries of
 * AdConfigService's configured ads are taken, in list order. The token goes to EventTracker if
 * this ad's adId is among them. Each four-field rule overwrites the public static fields, which
 * after a call hold the last such rule read.
 */
package com.ew.sdk.nads.util;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;

import e.w.EventTracker;
import e.w.Logger;
import e.w.AppContext;

import java.util.ArrayList;

public class AdEvent {
    public static String eventSpec = "";
    public static String adNet = "";
    public static String adType = "";
    public static String idSize = "";

    public static void collectEvent(AdBase adBase, String adEvents) {
        try {

            // collect when show or click filter
            if ("show".equals(adEvents)
                    || "click".equals(adEvents)) {

                //common ad type
                String adBaseType = adBase.type;
                // The type's hashCode is the key used to fetch this type's list from allAdDatas
                // below.
                int adBaseTypeHashcode = adBaseType.hashCode();
                // Cleared for each matching rule, so only that rule's ids are tracked.
                ArrayList<String> traget_adIds = new ArrayList<>();

                // format the rule
                String traget = AppContext.preferences.getString("ad_event_collect");
                // Without the preference, nothing is tracked.
                if (traget == null) {
                    if (Logger.isDebug()) {
                        Logger.log("adjust ad_event_collect is null !! ->return");
                    }
                } else {
                    String[] ad_events = traget.split("\\;");

                    for (String event : ad_events) {
                        //split by ,
                        String[] rule = event.split("\\,");

                        // Malformed rules, and rules with a non-numeric count, are skipped.
                        if (rule.length != 4) {
                            continue;
                        }

                        // adData rules
                        adNet = rule[0];
                        adType = rule[1];
                        idSize = rule[2];
                        eventSpec = rule[3];
                        int nums;
                        try {
                            // The third field is read as the count of ads to take.
                            nums = Integer.parseInt(idSize);
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        // adData event
                        String[] events = eventSpec.split("\\:");
                        if (events.length != 2) {
                            continue;
                        }
                        String events_type = events[0];
                        String token = events[1];

                        if (adNet.equals(adBase.name)
                                && adType.equals(adBase.type)
                                && events_type.equals(adEvents)) {
                            ArrayList<AdsData> adDatas = AdConfigService.getInstance().allAdDatas.get(adBaseTypeHashcode);
                            traget_adIds.clear();
                            // Example: the rule "netA,banner,2,show:tok" on a show of a netA
                            // banner takes the first two netA banner entries of the list. A null
                            // list throws, which ends the call in the catch below.
                            for (AdsData adDataRule : adDatas) {
                                if (adNet.equals(adDataRule.name)
                                        && adType.equals(adDataRule.type)
                                        && nums > 0
                                ) {
                                    //get target_adIds
                                    traget_adIds.add(adDataRule.adId);
                                    nums--;
                                }
                            }

                            // track the event when this ad is one of the target ids
                            for (int i = 0; i < traget_adIds.size(); i++) {
                                // An adId listed twice among the targets fires the token twice.
                                if (traget_adIds.get(i).equals(adBase.adId)) {

                                    Logger.log(
                                            "adNet:" + adBase.name
                                                    + " /adType: " + adBase.type
                                                    + " /idSize: " + idSize
                                                    + " /adEvents: " + events_type
                                                    + " /token:" + token
                                                    + " /adId: " + adBase.adId
                                    );
                                    EventTracker.trackEvent(token);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null adBase or a null list, is logged and swallowed, so
            // callers never see a failure.
            Logger.error(e);
        }
    }

    /**
     * Same as collectEvent; events other than show and click are ignored.
     */
    public static void event(AdBase adBase, String adEvents) {
        collectEvent(adBase, adEvents);
    }
}
