/*
 * Maps a placement id to a weight by walking a priority list in order. It returns the value of the
 * first entry whose condition FamilyPolicy accepts for that id, and falls back to 1.
 */
package com.ew.sdk.nads.service;

import com.ew.sdk.nads.model.Priority;

import e.w.FamilyPolicy;

import java.util.List;

public class AdPriorityHelper {


    private AdPriorityHelper() {
    }

    public static class SingletonHolder {
        public static final AdPriorityHelper INSTANCE = new AdPriorityHelper();

        public static AdPriorityHelper getInstance(){
            return INSTANCE;
        }
    }

    public static AdPriorityHelper getInstance(){
        return SingletonHolder.getInstance();
    }


    /**
     * Desc: Query conditions
     *
     * @param idSize
     * @param priorityConfig
     * @return int 1: default weight
     */
    public int getPriority(String idSize, List<Priority> priorityConfig) {

        // A missing or empty config gives the default weight 1.
        if (priorityConfig == null || priorityConfig.size() == 0) {
            return 1;
        }

        int priorityConfigSize = priorityConfig.size();
        for (int i = 0; i < priorityConfigSize; i++) {

            Priority priority = priorityConfig.get(i);

            boolean priorityConfigCheck = FamilyPolicy.evaluate(
                    priority.condition,
                    idSize
            );

            // List order settles overlaps: if entries 0 and 2 both match, entry 0's value is
            // returned.
            if (priorityConfigCheck) {
                return priority.value;
            }

        }

        return 1;
    }
}
