// Stand-in for the AppLovin SDK: no network; a load succeeds at once with an empty ad.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
