/*
 * Stand-in for BannerConfig of the banner library 1.4 (com.youth.banner), which no registry
 * serves: the indicator position that Banner.setIndicatorGravity takes.
 */
package com.youth.banner;

public class BannerConfig {
    public static final int CENTER = 6;
}
