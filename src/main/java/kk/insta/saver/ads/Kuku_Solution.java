package kk.insta.saver.ads;

/**
 * Ad settings read by the screens: whether the ad code runs, and the ad unit ids (placeholders).
 */
public class Kuku_Solution {
    public static boolean isActive_adMob = true;
    public static String FB_INTRESTITIAL_AD_PUB_ID_2 = "FB_INTERSTITIAL_PLACEMENT_ID";
    public static String FB_BANNER_AD_PUB_ID = "FB_BANNER_PLACEMENT_ID";
    public static String AD_MOB_INTRESTITIAL_AD_PUB_ID_2 = "ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static String AD_MOB_BANNER_AD_PUB_ID = "ADMOB_BANNER_AD_UNIT_ID";
}
