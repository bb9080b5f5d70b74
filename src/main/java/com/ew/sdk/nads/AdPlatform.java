/*
 * Decides, for each ad platform name, whether that platform is both wanted and present, and caches
 * the answer in static fields. isPlatformSdkIn first re-reads the LOAD_ADS_PLATFORM manifest
 * meta-data into loadAdsPlatform; when that value is non-empty, it rebuilds arrayList from the
 * comma-separated entries. It then switches on the name. A platform is probed by loading one of
 * its SDK classes through isClassAvailable only when the value is empty or the list names it, and
 * the 1 or -1 outcome is stored in that platform's field. Once a field is non-zero, later calls
 * return it without looking at the manifest or the class path again.
 */
package com.ew.sdk.nads;

import android.text.TextUtils;

import sdk.core.Logger;
import sdk.core.AppContext;

import java.util.ArrayList;

/**
 * <p>检测广告平台是否集成</p>
 *
 * 说明：
 * 需要集成SDK或想要加载哪些广告平台就配置哪些广告平台，如何配置就在AndroidManifest.xml里面配置，如下所示：
 * 表示：这个包名要加载admob，facebook广告平台,  String value = "NAME_ADMOB" + "," + "NAME_FACEBOOK";
 * <meta-data android:name="LOAD_ADS_PLATFORM"   android:value="admob"/>   -- 要加载某个平台就配置这个
 * <meta-data android:name="LOAD_ADS_PLATFORM"   android:value="facebook"/>  -- 要加载某个平台就配置这个
 */
public class AdPlatform {

	/**
	 * 各广告平台的检测状态：0 未检测，1 已集成，-1 未集成或无需检测
	 */
	public static int admobDetected, facebookDetected, fbiddingDetected, vungleDetected, unityAdsDetected, ironSrcDetected,
			chartboostDetected,inmobiDetected,applovinDetected, fineBoostDetected, adBoostDetected,fineDataDetected, toutiaoDetected, smaatoDetected;
	/**
	 * These are the keys isPlatformSdkIn accepts, and they are compared with the trimmed manifest
	 * entries through ArrayList.contains. Matching is therefore case-sensitive: an entry "AdMob"
	 * does not select NAME_ADMOB.
	 */
	public static final String NAME_ADMOB = "admob";
	public static final String NAME_FACEBOOK = "facebook";
	public static final String NAME_FBIDDING = "fbidding";
	public static final String NAME_VUNGLE = "vungle";
	/**
	 * Alias with no field of its own: it shares vungleDetected, and only NAME_VUNGLE in the
	 * manifest list lets it be probed.
	 */
	public static final String NAME_NVUNGLE = "nvungle";
	public static final String NAME_UNITY = "unityads";
	public static final String NAME_IRONSOURCE = "ironsrc";
	public static final String NAME_DATA = "fine_data";
	public static final String NAME_ADBOOST = "fineadboost";
	/**
	 * Alias with no field of its own: it shares admobDetected, and only NAME_ADMOB in the manifest
	 * list lets it be probed.
	 */
	public static final String NAME_ADNATIVE = "adnative";
	public static final String NAME_CHARTBOOST ="chartboost";
	public static final String NAME_INMOBI ="inmobi";
	public static final String NAME_APPLOVIN ="applovin";
	public static final String NAME_FINEBOOST = "fineboost";
	public static final String NAME_TOUTIAO = "toutiao";
	public static final String NAME_SMAATO = "smaato";

	/**
	 * 缓存机匹配的hashCode
	 */
	public static final int NAME_ADBOOST_HASH = NAME_ADBOOST.hashCode();


	// 加载广告平台为空的情况下，默认加载所有广告平台。
	public static String loadAdsPlatform;



	// 加载广告平台不为空的情况下，根据自定义广告平台名称将广告名称放入到这个列表中。
	public static ArrayList<String> arrayList = new ArrayList<>();

	/**
	 * The one-argument Class.forName also initializes the class, so a successful probe runs that
	 * class's static initializers. Only ClassNotFoundException becomes false. A linkage error is
	 * an Error, not an Exception, so it passes through both this method and the catch blocks in
	 * isPlatformSdkIn.
	 */
	public static boolean isClassAvailable(String clsName) {
		try {
			Class.forName(clsName);
			return true;
		} catch (ClassNotFoundException ignored) {
			return false;
		}
	}


	/**
	 * 检测广告平台是否被集成.
	 *
	 * @param name big_platform  广告平台名称 NAME_xxx
	 */
	public static boolean isPlatformSdkIn(String name) {
		// Runs on every call, so a changed meta-data value does reach arrayList, but it only
		// affects platforms whose field is still 0.
		try {
			AdManager.getInstance();
			// If this call or the one above throws, loadAdsPlatform keeps the previous call's
			// value and the switch below uses that.
			loadAdsPlatform = AdManager.getAppMetaData(AppContext.context, "LOAD_ADS_PLATFORM");
			// A null or empty value leaves arrayList untouched, so entries from an earlier read
			// stay in it. That does not matter, because every list-gated case treats an empty
			// value as "probe" before it consults the list.
			if (loadAdsPlatform != null && !TextUtils.isEmpty(loadAdsPlatform)) {
				// Entries are trimmed, so "admob, facebook" gives "facebook".
				String[] allValue = loadAdsPlatform.split(",");
				if (allValue != null) {
					// Clearing before refilling stops entries from piling up, since this block
					// runs again on every call.
					if (!arrayList.isEmpty()) {
						arrayList.clear();
					}
					// A value of only spaces passes the isEmpty check, splits into one blank entry
					// and yields the list [""], which matches no key. Every list-gated platform
					// not yet decided is then set to -1.
					for (String values : allValue) {
						arrayList.add(values.trim());
					}
				}
			}
		} catch (Exception e) {
			// A failure while reading the manifest is only logged, and detection below still runs.
			Logger.logException(e);
		}
		// A null name makes the String switch throw NullPointerException; this catch logs it and
		// the method falls through to false.
		try {
			// A name that has no case here skips the switch entirely and gets false.
			switch (name) {
				case AdPlatform.NAME_ADMOB:
				case AdPlatform.NAME_ADNATIVE:
					// Any non-zero value is returned as it stands, and nothing in this class ever
					// sets a field back to 0.
					if (admobDetected == 0) {
						// Example: with the manifest value "adnative", the list is [adnative] and
						// contains(NAME_ADMOB) is false. The else branch runs, admobDetected
						// becomes -1, and both admob and adnative return false from then on.
						if (arrayList.contains(NAME_ADMOB) || loadAdsPlatform == null || loadAdsPlatform.equals("") ) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " +NAME_ADMOB+ "(" + NAME_ADNATIVE + ")  Start reflection detection.....");
							}
							if (admobDetected == 0) {
								// Presence of AdActivity decides the admob outcome; if it is
								// absent, -1 is cached.
								admobDetected = isClassAvailable("com.google.android.gms.ads.AdActivity") ? 1 : -1;
							}
							return admobDetected == 1;
						}else {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_ADMOB+ "(" + NAME_ADNATIVE + ")" + "  No reflection detection is required.....");
							}
							// Storing -1 rather than leaving 0 means a later manifest change
							// cannot bring admob back while this class stays loaded.
							admobDetected = -1;
							return admobDetected == 1;
						}
					}
					return admobDetected == 1;
				// Same gate-then-probe rule as admob, with its own field and com.facebook.ads.Ad
				// as the probe class.
				case NAME_FACEBOOK:
					if (facebookDetected == 0) {
						if (arrayList.contains(NAME_FACEBOOK) || loadAdsPlatform == null || loadAdsPlatform.equals("") ) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_FACEBOOK +" Start reflection detection.....");
							}
							if (facebookDetected == 0) {
								facebookDetected = isClassAvailable("com.facebook.ads.Ad") ? 1 : -1;
							}
							return facebookDetected == 1;
						}else {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_FACEBOOK+" No reflection detection is required.....");
							}
							facebookDetected = -1;
							return facebookDetected == 1;
						}

					}
					return facebookDetected == 1;
				// fbidding has a field separate from facebook's and probes a bidding-kit class, so
				// one can be 1 while the other is -1.
				case NAME_FBIDDING:
					if (fbiddingDetected == 0) {
						if (arrayList.contains(NAME_FBIDDING) || loadAdsPlatform == null || loadAdsPlatform.equals("")) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_FBIDDING +" Start reflection detection.....");
							}
							if (fbiddingDetected == 0) {
								fbiddingDetected = isClassAvailable("com.facebook.biddingkit.bidders.BidderWithNotifier") ? 1 : -1;
							}
							return fbiddingDetected == 1 ;
						}else {
							if (Logger.isLoggable()) {
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_FBIDDING+" No reflection detection is required.....");
							}
							fbiddingDetected = -1;
							return fbiddingDetected == 1 ;
						}
					}

					return fbiddingDetected == 1 ;
				case NAME_VUNGLE:
				// As with adnative, a manifest listing only "nvungle" fails the NAME_VUNGLE check,
				// so vungleDetected is cached as -1.
				case NAME_NVUNGLE:
					if (vungleDetected == 0) {
						if (arrayList.contains(NAME_VUNGLE) || loadAdsPlatform == null ||  loadAdsPlatform.equals("")) {
							if (Logger.isLoggable()) {
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_VUNGLE + "(" + NAME_NVUNGLE +") Start reflection detection.....");
							}
							if (vungleDetected == 0) {
								vungleDetected = isClassAvailable("com.vungle.warren.Vungle") ? 1 : -1;
							}
							return vungleDetected == 1;
						}else {
							if (Logger.isLoggable()) {
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_VUNGLE+ "(" + NAME_NVUNGLE +") No reflection detection is required.....");
							}
							vungleDetected = -1;
							return vungleDetected == 1 ;
						}
					}
					return vungleDetected == 1 ;
				// From here on the cached result is returned from an else branch, which behaves
				// the same as the trailing return in the earlier cases.
				case NAME_UNITY:
					if (unityAdsDetected == 0) {
						if (arrayList.contains(NAME_UNITY) || loadAdsPlatform == null || loadAdsPlatform.equals("")) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_UNITY +" Start reflection detection.....");
							}
							if (unityAdsDetected == 0) {
								unityAdsDetected = isClassAvailable("com.unity3d.ads.UnityAds") ? 1 : -1;
							}
							return unityAdsDetected == 1;
						}else {
							if (Logger.isLoggable()) {
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_UNITY+" No reflection detection is required.....");
							}
							unityAdsDetected = -1 ;
							return unityAdsDetected == 1;
						}
					}else {
						return unityAdsDetected == 1 ;
					}
				// Same list-gated rule; presence is judged by loading SupersonicConfig.
				case NAME_IRONSOURCE:
					if (ironSrcDetected == 0) {
						if (arrayList.contains(NAME_IRONSOURCE) || loadAdsPlatform == null || loadAdsPlatform.equals("") ) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_IRONSOURCE +" Start reflection detection.....");
							}
							if (ironSrcDetected == 0) {
								ironSrcDetected = isClassAvailable("com.ironsource.adapters.supersonicads.SupersonicConfig") ? 1 : -1;
						}
							return ironSrcDetected == 1;
					}else {
							if (Logger.isLoggable()) {
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_IRONSOURCE+" No reflection detection is required.....");
				}
							ironSrcDetected = -1 ;
							return ironSrcDetected == 1;
					}
				}else {
						return ironSrcDetected == 1 ;
				}
				case NAME_CHARTBOOST:
					if (chartboostDetected == 0) {
						if (arrayList.contains(NAME_CHARTBOOST) || loadAdsPlatform == null || loadAdsPlatform.equals("") ) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_CHARTBOOST +" Start reflection detection.....");
							}
							if (chartboostDetected == 0) {
								chartboostDetected = isClassAvailable("com.chartboost.sdk.Chartboost") ? 1 : -1;
							}
							return chartboostDetected == 1;
						}else {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_CHARTBOOST+" No reflection detection is required.....");
							}
							chartboostDetected = -1;
							return chartboostDetected == 1;
						}
					}else {
						return chartboostDetected == 1;
					}
				case NAME_INMOBI:
					if (inmobiDetected == 0) {
						if (arrayList.contains(NAME_INMOBI) || loadAdsPlatform == null || loadAdsPlatform.equals("") ) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_INMOBI +" Start reflection detection.....");
							}
							if (inmobiDetected == 0) {
								inmobiDetected = isClassAvailable("com.inmobi.sdk.InMobiSdk") ? 1 : -1;
							}
							return inmobiDetected == 1;
						}else {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_INMOBI+" No reflection detection is required.....");
							}
							inmobiDetected = -1;
							return inmobiDetected == 1;
						}
					}else {
						return inmobiDetected == 1;
					}
					// fineboost uses fineBoostDetected, a field distinct from the adBoostDetected
					// used by NAME_ADBOOST, so the two are decided independently.
					case NAME_FINEBOOST:
						if (fineBoostDetected == 0) {
							if (arrayList.contains(NAME_FINEBOOST) || loadAdsPlatform == null || loadAdsPlatform.equals("") ) {
								if(Logger.isLoggable()){
									Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_FINEBOOST +" Start reflection detection.....");
								}
								if (fineBoostDetected == 0) {
									fineBoostDetected = isClassAvailable("com.fineboost.ads.FineSdk") ? 1 : -1;
								}
								return fineBoostDetected == 1;
							}else {
								if(Logger.isLoggable()){
									Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_FINEBOOST+" No reflection detection is required.....");
								}
								fineBoostDetected = -1;
								return fineBoostDetected == 1;
							}
						}else {
							return fineBoostDetected == 1;
						}
				case NAME_APPLOVIN:
					if (applovinDetected == 0) {
						if (arrayList.contains(NAME_APPLOVIN) || loadAdsPlatform == null || loadAdsPlatform.equals("") ) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_APPLOVIN +" Start reflection detection.....");
							}
							if (applovinDetected == 0) {
								applovinDetected = isClassAvailable("com.applovin.sdk.AppLovinSdk") ? 1 : -1;
							}
							return applovinDetected == 1;
						}else {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_APPLOVIN+" No reflection detection is required.....");
							}
							applovinDetected = -1;
							return applovinDetected == 1;
						}
					}else {
						return applovinDetected == 1;
					}
				// Unlike the list-gated cases, adboost ignores loadAdsPlatform and arrayList. It
				// is probed even when the manifest lists only other platforms, so its field is
				// never set to -1 without a class check.
				case NAME_ADBOOST:
					if (adBoostDetected == 0) {
						if(Logger.isLoggable()){
							Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_ADBOOST +" Start reflection detection.....");
						}
						if (adBoostDetected == 0) {
							adBoostDetected = isClassAvailable("com.ew.sdk.adboost.SelfAgent") ? 1 : -1;
						}
						return adBoostDetected == 1;
					}else {
						return adBoostDetected == 1;
					}
				// fine_data follows the same unconditional probe as adboost, checking for
				// DataAgent whatever the manifest says.
				case NAME_DATA:
					if (fineDataDetected == 0) {
						if(Logger.isLoggable()){
							Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_DATA +" Start reflection detection.....");
						}
						if (fineDataDetected == 0) {
							fineDataDetected = isClassAvailable("com.ew.sdk.data.DataAgent") ? 1 : -1;
						}
						return fineDataDetected == 1;
					}else {
						return fineDataDetected == 1;
					}
				// Same list-gated rule as the third-party cases above, with TTAdSdk as the probe
				// class.
				case NAME_TOUTIAO:
					if (toutiaoDetected == 0) {
						if (arrayList.contains(NAME_TOUTIAO) || loadAdsPlatform == null || loadAdsPlatform.equals("")) {
							if (Logger.isLoggable()) {
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_TOUTIAO + " Start reflection detection.....");
							}
							if (toutiaoDetected == 0) {
								toutiaoDetected = isClassAvailable("com.bytedance.sdk.openadsdk.TTAdSdk") ? 1 : -1;
							}
							return toutiaoDetected == 1;
						} else {
							if (Logger.isLoggable()) {
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_TOUTIAO + " No reflection detection is required.....");
							}
							toutiaoDetected = -1;
							return toutiaoDetected == 1;
						}
					}else {
						return toutiaoDetected == 1;
					}
				// The last case uses the same rule; a name that matches none of the cases reaches
				// the return below.
				case NAME_SMAATO:
					if (smaatoDetected == 0) {
						if (arrayList.contains(NAME_SMAATO) || loadAdsPlatform == null || loadAdsPlatform.equals("") ) {
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no need to detect that the list is not configured in the file: "+ NAME_SMAATO +" Start reflection detection.....");
							}
							if (smaatoDetected == 0) {
								smaatoDetected = isClassAvailable("com.smaato.sdk.core.SmaatoSdk") ? 1 : -1;
							}
							return smaatoDetected == 1;
						}else{
							if(Logger.isLoggable()){
								Logger.log("AndroidManifest.xml There is no configuration required to detect the list in the file: "+ NAME_SMAATO+" No reflection detection is required.....");
							}
							smaatoDetected = -1;
							return smaatoDetected == 1;
						}
					}else {
						return smaatoDetected == 1;
					}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Reached for unknown names and after any exception in the switch; a platform that was
		// actually probed always returns from inside its case.
		return false;
	}
}
