/* Stand-in for the Unity Ads SDK: where a banner is placed. */
package com.unity3d.services.banners.view;

public enum BannerPosition {
    CENTER
}
