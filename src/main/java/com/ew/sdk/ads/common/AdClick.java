/*
 * Turns per-platform configuration strings into ad click behaviour: a click-control level, a
 * random choice to hide the close control, and a weighted random pick of a click action. The three
 * public maps are filled from outside and shared through the single static instance. Each lookup
 * uses the platform name as the key and falls back to the "default" entry when that name is
 * absent. A method called before its map is set returns its fixed fallback value.
 */
package com.ew.sdk.ads.common;

import android.text.TextUtils;

import java.util.Map;
import java.util.Random;

public class AdClick {
    public Map<String, String> clickCtrlMap;
    public Map<String, String> hideCloseMap;
    public Map<String, String> actionMap;

	public static AdClick instance = new AdClick();

    /**
     * Reads the interstitial level. A missing map, an empty entry or a number outside 0..5 gives
     * 4, so "7" yields 4 and "2" yields 2. Text that is not a number makes parseInt throw
     * NumberFormatException.
     */
    private int interstitialClickCtrl(String platformName) {
    	if(clickCtrlMap==null)
    		return 4;
    	
    	String stru;
    	if(clickCtrlMap.containsKey(platformName))
    		stru = clickCtrlMap.get(platformName);
    	else stru = clickCtrlMap.get("default");

    	int rc = 4;
        if (!TextUtils.isEmpty(stru)) {
            int n = Integer.parseInt(stru);
            rc = (n >= 0 && n <= 5) ? n : 4;
        }
        return rc;
    }
    
    /**
     * Same lookup as the interstitial case, but every fallback here is 0 instead of 4.
     */
    private int nativeClickCtrl(String platformName) {
    	if(clickCtrlMap==null)
    		return 0;
    	
    	String stru;
    	if(clickCtrlMap.containsKey(platformName))
    		stru = clickCtrlMap.get(platformName);
    	else stru = clickCtrlMap.get("default");
    	
        int rc = 0;
        if (!TextUtils.isEmpty(stru)) {
            int n = Integer.parseInt(stru);
            rc = (n >= 0 && n <= 5) ? n : 0;
        }
        return rc;
    }
    
    /**
     * 点击控制
     * @param platformName
     * @return
     */
    public int clickCtrl(String platformName, String type) {
    	// Types other than interstitial and native skip the map and get 4. A null type also gets
    	// 4, because equals is called on the constant.
    	int rc = 4;
    	if(AdType.TYPE_INTERSTITIAL.equals(type))
    		rc = interstitialClickCtrl(platformName);
    	else if(AdType.TYPE_NATIVE.equals(type))
    		rc = nativeClickCtrl(platformName);
    	return rc;
    }

    /**
     * 隐藏关闭标记
     * @param platformName
     * @return
     */
    public boolean hasHideClose(String platformName) {

        // 如果没配置成默认不隐藏
        if (hideCloseMap == null) {
            return false;
        }

        String str;
        // A platform key that is present but mapped to null gives null here rather than the
        // default entry, and the method then returns false.
        str = hideCloseMap.containsKey(platformName) ? hideCloseMap.get(platformName) : hideCloseMap.get(AdType.TYPE_DEFAULT);

        // 为空默认不隐藏
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // The entry must hold two integers separated by '|': a weight for hiding, then a weight
        // for not hiding.
        String[] arr = str.split("\\|");

        // 格式不对
        if (arr.length != 2) {
            return false;
        }

        int hide = Integer.parseInt(arr[0]);
        int total = hide + Integer.parseInt(arr[1]);

        // 总数不合法
        if (total <= 0) {
            return false;
        }

        // Example: "1|3" gives total 4 and pick in 0..3, so only pick 0 hides, about one call in
        // four.
        int pick = new Random().nextInt(total);
        return hide > pick;
    }

    /**
     * 点击动作
     * @param platformName
     * @return
     */
    public int actionByName(String platformName) {

        if (actionMap == null) {
            return 1;
        }

        String str = actionMap.containsKey(platformName) ? actionMap.get(platformName) : actionMap.get(AdType.TYPE_DEFAULT);

        if (TextUtils.isEmpty(str)) {
            return 1;
        }

        // Expects three '|'-separated weights. The result is the 1-based position of the chosen
        // weight.
        String[] arr = str.split("\\|");
        if (arr.length != 3) {
            return 1;
        }

        int sum = 0;
        int rs = 1;
        for (String s : arr) {
            sum += Integer.parseInt(s);
        }

        if (sum <= 0) {
            return 1;
        }

        // Example: "2|0|3" gives sum 5. An r of 0–1 reaches k=2 and returns 1, the zero weight is
        // skipped, and an r of 2–4 reaches k=5 and returns 3. If no weight is reached, rs stays 1.
        int r = new Random().nextInt(sum);
        int k = 0;
        for (int j = 0; j < arr.length; j++) {
            int weight = Integer.parseInt(arr[j]);
            if (weight <= 0) {
                continue;
            }
            k = k + weight;
            if (r < k) {
                rs = j + 1;
                break;
            }
        }

        return rs;
    }

    public static AdClick getInstance() {
        return instance;
    }
}
