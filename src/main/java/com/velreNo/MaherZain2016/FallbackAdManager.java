/*
 * Tracks ad network instances in static slots, forwards Activity lifecycle calls to each slot that
 * is set, and picks the next fallback network when an ad fails. showNextFallback walks fallback
 * positions from just after currentFallbackIndex up to maxFallbackIndex, keeps the position
 * reached in that static field, marks a chosen network as a fallback and asks it to show an ad in
 * its container under the given view. resetFallback sends the walk back to the start. Since the
 * state is static, every instance and caller share one fallback position.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements AdFallback {
    /**
     * One slot per network type, null until an instance is stored; the notify methods skip null
     * slots. leadBoltNetwork is the slot that showNextFallback fills on demand.
     */
    private static MobileAdNetwork mobileNetwork;
    private static InterstitialNetwork interstitialNetwork;
    private static BannerNetwork bannerNetwork;
    private static VideoNetwork videoNetwork;
    private static NoAdsNetwork noAdsNetwork;
    private static NativeAdNetwork nativeNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static TertiaryAdNetwork tertiaryNetwork;
    private static NoAdsNetworkFallback noAdsFallbackNetwork;
    private static QuinaryAdNetwork quinaryNetwork;
    private static NoAdsNetworkDefault noAdsDefaultNetwork;
    private static SenaryAdNetwork senaryNetwork;
    private static NoAdsNetworkBackup noAdsBackupNetwork;
    private static NoAdsNetworkAlt noAdsAltNetwork;
    private static SeptenaryAdNetwork septenaryNetwork;
    /**
     * Position in the fallback order reached so far. It starts at 0, goes up by one on each
     * showNextFallback call with a non-null view, and goes back to 0 in resetFallback.
     */
    private static int currentFallbackIndex;
    /**
     * Each per-network index below starts at -1.
     */
    private static int mobileIndex = -1;
    private static int interstitialIndex = -1;
    private static int bannerIndex = -1;
    private static int videoIndex = -1;
    private static int noAdsIndex = -1;
    private static int nativeIndex = -1;
    /**
     * No initializer, so this index starts at 0.
     */
    private static int leadBoltIndex;
    private static int tertiaryIndex = -1;
    private static int noAdsFallbackIndex = -1;
    private static int quinaryIndex = -1;
    private static int noAdsDefaultIndex = -1;
    private static int senaryIndex = -1;
    private static int septenaryIndex = -1;
    private static int noAdsBackupIndex = -1;
    private static int noAdsAltIndex = -1;
    private static int mobileSecondaryIndex = -1;
    private static int interstitialSecondaryIndex = -1;
    private static int bannerSecondaryIndex = -1;
    private static int videoSecondaryIndex = -1;
    private static int noAdsSecondaryIndex = -1;
    private static int nativeSecondaryIndex = -1;
    private static int leadBoltSecondaryIndex = -1;
    private static int tertiarySecondaryIndex = -1;
    private static int noAdsFallbackSecondaryIndex = -1;
    private static int quinarySecondaryIndex = -1;
    private static int noAdsDefaultSecondaryIndex = -1;
    private static int senarySecondaryIndex = -1;
    private static int septenarySecondaryIndex = -1;
    private static int noAdsBackupSecondaryIndex = -1;
    private static int noAdsAltSecondaryIndex = -1;
    private static boolean indexesLoaded = false;
    /**
     * Set once in the static block below; it is the last fallback position that showNextFallback
     * looks at.
     */
    private static final int maxFallbackIndex;
    /**
     * A compile-time constant false, so the LeadBolt branch in showNextFallback never runs and the
     * static block's ternary yields 0.
     */
    private static final boolean leadBoltEnabled = false;
    private static final boolean verbose = false;

	static void cleanup() {
	}

	/**
	 * Visits the fifteen network slots in the same order as notifyCreate and copies each non-null
	 * one into a local; it makes no calls and changes no state.
	 */
	static void checkNetworks() {
		if (mobileNetwork != null) {
			MobileAdNetwork mobileAdNetwork = mobileNetwork;
		}

		if (interstitialNetwork != null) {
			InterstitialNetwork interstitialNetwork = FallbackAdManager.interstitialNetwork;
		}

		if (bannerNetwork != null) {
			BannerNetwork bannerNetwork = FallbackAdManager.bannerNetwork;
		}

		if (videoNetwork != null) {
			VideoNetwork videoNetwork = FallbackAdManager.videoNetwork;
		}

		if (noAdsNetwork != null) {
			NoAdsNetwork noAdsNetwork = FallbackAdManager.noAdsNetwork;
		}

		if (nativeNetwork != null) {
			NativeAdNetwork nativeAdNetwork = FallbackAdManager.nativeNetwork;
		}

		if (leadBoltNetwork != null) {
			LeadBoltNetwork leadBoltNetwork = FallbackAdManager.leadBoltNetwork;
		}

		if (tertiaryNetwork != null) {
			TertiaryAdNetwork tertiaryAdNetwork = FallbackAdManager.tertiaryNetwork;
		}

		if (noAdsFallbackNetwork != null) {
			NoAdsNetworkFallback noAdsNetworkFallback = FallbackAdManager.noAdsFallbackNetwork;
		}

		if (quinaryNetwork != null) {
			QuinaryAdNetwork quinaryAdNetwork = FallbackAdManager.quinaryNetwork;
		}

		if (noAdsDefaultNetwork != null) {
			NoAdsNetworkDefault noAdsNetworkDefault = FallbackAdManager.noAdsDefaultNetwork;
		}

		if (senaryNetwork != null) {
			SenaryAdNetwork senaryAdNetwork = FallbackAdManager.senaryNetwork;
		}

		if (noAdsBackupNetwork != null) {
			NoAdsNetworkBackup noAdsNetworkBackup = FallbackAdManager.noAdsBackupNetwork;
		}

		if (noAdsAltNetwork != null) {
			NoAdsNetworkAlt noAdsNetworkAlt = FallbackAdManager.noAdsAltNetwork;
		}

		if (septenaryNetwork != null) {
			SeptenaryAdNetwork septenaryAdNetwork = FallbackAdManager.septenaryNetwork;
		}
	}

	/**
	 * Same visits in the same order as checkNetworks, with the same effect.
	 */
	static void checkNetworksAlt() {
		if (mobileNetwork != null) {
			MobileAdNetwork mobileAdNetwork = mobileNetwork;
		}

		if (interstitialNetwork != null) {
			InterstitialNetwork interstitialNetwork = FallbackAdManager.interstitialNetwork;
		}

		if (bannerNetwork != null) {
			BannerNetwork bannerNetwork = FallbackAdManager.bannerNetwork;
		}

		if (videoNetwork != null) {
			VideoNetwork videoNetwork = FallbackAdManager.videoNetwork;
		}

		if (noAdsNetwork != null) {
			NoAdsNetwork noAdsNetwork = FallbackAdManager.noAdsNetwork;
		}

		if (nativeNetwork != null) {
			NativeAdNetwork nativeAdNetwork = FallbackAdManager.nativeNetwork;
		}

		if (leadBoltNetwork != null) {
			LeadBoltNetwork leadBoltNetwork = FallbackAdManager.leadBoltNetwork;
		}

		if (tertiaryNetwork != null) {
			TertiaryAdNetwork tertiaryAdNetwork = FallbackAdManager.tertiaryNetwork;
		}

		if (noAdsFallbackNetwork != null) {
			NoAdsNetworkFallback noAdsNetworkFallback = FallbackAdManager.noAdsFallbackNetwork;
		}

		if (quinaryNetwork != null) {
			QuinaryAdNetwork quinaryAdNetwork = FallbackAdManager.quinaryNetwork;
		}

		if (noAdsDefaultNetwork != null) {
			NoAdsNetworkDefault noAdsNetworkDefault = FallbackAdManager.noAdsDefaultNetwork;
		}

		if (senaryNetwork != null) {
			SenaryAdNetwork senaryAdNetwork = FallbackAdManager.senaryNetwork;
		}

		if (noAdsBackupNetwork != null) {
			NoAdsNetworkBackup noAdsNetworkBackup = FallbackAdManager.noAdsBackupNetwork;
		}

		if (noAdsAltNetwork != null) {
			NoAdsNetworkAlt noAdsNetworkAlt = FallbackAdManager.noAdsAltNetwork;
		}

		if (septenaryNetwork != null) {
			SeptenaryAdNetwork septenaryAdNetwork = FallbackAdManager.septenaryNetwork;
		}
	}

@Override
public final void resetFallback() {
    String baseMessage = "resetting mCurrentFallbackIndex from ";
    String actualMessage = baseMessage + currentFallbackIndex + " to 0";
    // After this reset, the next showNextFallback call starts its search at position 1.
    currentFallbackIndex = 0;
 }

@Override
public final void showNextFallback(Activity activity, View adView) {
    // With a null view the call returns at once and currentFallbackIndex is left unchanged.
    if (adView != null) {
        String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
        String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
        AdNetwork nextNetwork = null;
        // The field is raised before the search, so each call starts one past the previous
        // position. For example, 0 becomes 1 and the loop runs over 1 to 9; with nothing chosen,
        // the field stays 1, and the next call searches 2 to 9. Once the field is 9, the next call
        // makes it 10 and the loop body never runs.
        currentFallbackIndex += 1;
        // The loop counter shadows the static field, so inside the loop the bare name is the
        // counter and the field is reached through the class name.
        for (int currentFallbackIndex = FallbackAdManager.currentFallbackIndex; currentFallbackIndex <= maxFallbackIndex; ++currentFallbackIndex) {
            if (leadBoltEnabled) {
            	LeadBoltNetwork leadBoltNetwork;
                // When a network is chosen, its position is written back to the field before the
                // loop is left.
                if (currentFallbackIndex == -1) {
                	FallbackAdManager.currentFallbackIndex = currentFallbackIndex;
                    // The LeadBolt instance is created on first choice and reused after that.
                    if (FallbackAdManager.leadBoltNetwork == null) {
                        FallbackAdManager.leadBoltNetwork = new LeadBoltNetwork();
                    }
                    leadBoltNetwork = FallbackAdManager.leadBoltNetwork;
                    nextNetwork = leadBoltNetwork;
                    String baseMessage = "chose LeadBolt, index: ";
                    String actualMessage = baseMessage + currentFallbackIndex;
                    break;
                }
            }
        }
// The chosen network gets this manager as its fallback and is flagged as a fallback.
if (nextNetwork != null) {
                (nextNetwork).fallback = this;
                (nextNetwork).isFallback = true;
            }
        if (nextNetwork != null) {
            // The container is found under adView by the network's own container id; if none is
            // found, no ad is shown. When no network was chosen, nothing is shown.
            View adContainer = ViewUtils.findView(adView, nextNetwork.getContainerId());
            if (adContainer != null) {
                // showAd's boolean result is not used; the method returns either way.
                nextNetwork.showAd(activity, adContainer);
                return;
            }
        }
    }
 }

	/**
	 * Forwards onCreate to every network slot that is set, in the fixed order in which the slots
	 * are declared.
	 */
	static void notifyCreate(Activity activity) {
		if (mobileNetwork != null) {
			MobileAdNetwork mobileAdNetwork = mobileNetwork;
			mobileAdNetwork.onCreate(activity);
		}

		if (interstitialNetwork != null) {
			InterstitialNetwork interstitialNetwork = FallbackAdManager.interstitialNetwork;
			interstitialNetwork.onCreate(activity);
		}

		if (bannerNetwork != null) {
			BannerNetwork bannerNetwork = FallbackAdManager.bannerNetwork;
			bannerNetwork.onCreate(activity);
		}

		if (videoNetwork != null) {
			VideoNetwork videoNetwork = FallbackAdManager.videoNetwork;
			videoNetwork.onCreate(activity);
		}

		if (noAdsNetwork != null) {
			NoAdsNetwork noAdsNetwork = FallbackAdManager.noAdsNetwork;
			noAdsNetwork.onCreate(activity);
		}

		if (nativeNetwork != null) {
			NativeAdNetwork nativeAdNetwork = FallbackAdManager.nativeNetwork;
			nativeAdNetwork.onCreate(activity);
		}

		if (leadBoltNetwork != null) {
			LeadBoltNetwork leadBoltNetwork = FallbackAdManager.leadBoltNetwork;
			leadBoltNetwork.onCreate(activity);
		}

		if (tertiaryNetwork != null) {
			TertiaryAdNetwork tertiaryAdNetwork = FallbackAdManager.tertiaryNetwork;
			tertiaryAdNetwork.onCreate(activity);
		}

		if (noAdsFallbackNetwork != null) {
			NoAdsNetworkFallback noAdsNetworkFallback = FallbackAdManager.noAdsFallbackNetwork;
			noAdsNetworkFallback.onCreate(activity);
		}

		if (quinaryNetwork != null) {
			QuinaryAdNetwork quinaryAdNetwork = FallbackAdManager.quinaryNetwork;
			quinaryAdNetwork.onCreate(activity);
		}

		if (noAdsDefaultNetwork != null) {
			NoAdsNetworkDefault noAdsNetworkDefault = FallbackAdManager.noAdsDefaultNetwork;
			noAdsNetworkDefault.onCreate(activity);
		}

		if (senaryNetwork != null) {
			SenaryAdNetwork senaryAdNetwork = FallbackAdManager.senaryNetwork;
			senaryAdNetwork.onCreate(activity);
		}

		if (noAdsBackupNetwork != null) {
			NoAdsNetworkBackup noAdsNetworkBackup = FallbackAdManager.noAdsBackupNetwork;
			noAdsNetworkBackup.onCreate(activity);
		}

		if (noAdsAltNetwork != null) {
			NoAdsNetworkAlt noAdsNetworkAlt = FallbackAdManager.noAdsAltNetwork;
			noAdsNetworkAlt.onCreate(activity);
		}

		if (septenaryNetwork != null) {
			SeptenaryAdNetwork septenaryAdNetwork = FallbackAdManager.septenaryNetwork;
			septenaryAdNetwork.onCreate(activity);
		}
	}

	/**
	 * Forwards onResume to the set slots, in the same order as notifyCreate.
	 */
	static void notifyResume(Activity activity) {
		if (mobileNetwork != null) {
			MobileAdNetwork mobileAdNetwork = mobileNetwork;
			mobileAdNetwork.onResume(activity);
		}

		if (interstitialNetwork != null) {
			InterstitialNetwork interstitialNetwork = FallbackAdManager.interstitialNetwork;
			interstitialNetwork.onResume(activity);
		}

		if (bannerNetwork != null) {
			BannerNetwork bannerNetwork = FallbackAdManager.bannerNetwork;
			bannerNetwork.onResume(activity);
		}

		if (videoNetwork != null) {
			VideoNetwork videoNetwork = FallbackAdManager.videoNetwork;
			videoNetwork.onResume(activity);
		}

		if (noAdsNetwork != null) {
			NoAdsNetwork noAdsNetwork = FallbackAdManager.noAdsNetwork;
			noAdsNetwork.onResume(activity);
		}

		if (nativeNetwork != null) {
			NativeAdNetwork nativeAdNetwork = FallbackAdManager.nativeNetwork;
			nativeAdNetwork.onResume(activity);
		}

		if (leadBoltNetwork != null) {
			LeadBoltNetwork leadBoltNetwork = FallbackAdManager.leadBoltNetwork;
			leadBoltNetwork.onResume(activity);
		}

		if (tertiaryNetwork != null) {
			TertiaryAdNetwork tertiaryAdNetwork = FallbackAdManager.tertiaryNetwork;
			tertiaryAdNetwork.onResume(activity);
		}

		if (noAdsFallbackNetwork != null) {
			NoAdsNetworkFallback noAdsNetworkFallback = FallbackAdManager.noAdsFallbackNetwork;
			noAdsNetworkFallback.onResume(activity);
		}

		if (quinaryNetwork != null) {
			QuinaryAdNetwork quinaryAdNetwork = FallbackAdManager.quinaryNetwork;
			quinaryAdNetwork.onResume(activity);
		}

		if (noAdsDefaultNetwork != null) {
			NoAdsNetworkDefault noAdsNetworkDefault = FallbackAdManager.noAdsDefaultNetwork;
			noAdsNetworkDefault.onResume(activity);
		}

		if (senaryNetwork != null) {
			SenaryAdNetwork senaryAdNetwork = FallbackAdManager.senaryNetwork;
			senaryAdNetwork.onResume(activity);
		}

		if (noAdsBackupNetwork != null) {
			NoAdsNetworkBackup noAdsNetworkBackup = FallbackAdManager.noAdsBackupNetwork;
			noAdsNetworkBackup.onResume(activity);
		}

		if (noAdsAltNetwork != null) {
			NoAdsNetworkAlt noAdsNetworkAlt = FallbackAdManager.noAdsAltNetwork;
			noAdsNetworkAlt.onResume(activity);
		}

		if (septenaryNetwork != null) {
			SeptenaryAdNetwork septenaryAdNetwork = FallbackAdManager.septenaryNetwork;
			septenaryAdNetwork.onResume(activity);
		}
	}

	/**
	 * Forwards onPause to the set slots, in the same order as notifyCreate.
	 */
	static void notifyPause(Activity activity) {
		if (mobileNetwork != null) {
			MobileAdNetwork mobileAdNetwork = mobileNetwork;
			mobileAdNetwork.onPause(activity);
		}

		if (interstitialNetwork != null) {
			InterstitialNetwork interstitialNetwork = FallbackAdManager.interstitialNetwork;
			interstitialNetwork.onPause(activity);
		}

		if (bannerNetwork != null) {
			BannerNetwork bannerNetwork = FallbackAdManager.bannerNetwork;
			bannerNetwork.onPause(activity);
		}

		if (videoNetwork != null) {
			VideoNetwork videoNetwork = FallbackAdManager.videoNetwork;
			videoNetwork.onPause(activity);
		}

		if (noAdsNetwork != null) {
			NoAdsNetwork noAdsNetwork = FallbackAdManager.noAdsNetwork;
			noAdsNetwork.onPause(activity);
		}

		if (nativeNetwork != null) {
			NativeAdNetwork nativeAdNetwork = FallbackAdManager.nativeNetwork;
			nativeAdNetwork.onPause(activity);
		}

		if (leadBoltNetwork != null) {
			LeadBoltNetwork leadBoltNetwork = FallbackAdManager.leadBoltNetwork;
			leadBoltNetwork.onPause(activity);
		}

		if (tertiaryNetwork != null) {
			TertiaryAdNetwork tertiaryAdNetwork = FallbackAdManager.tertiaryNetwork;
			tertiaryAdNetwork.onPause(activity);
		}

		if (noAdsFallbackNetwork != null) {
			NoAdsNetworkFallback noAdsNetworkFallback = FallbackAdManager.noAdsFallbackNetwork;
			noAdsNetworkFallback.onPause(activity);
		}

		if (quinaryNetwork != null) {
			QuinaryAdNetwork quinaryAdNetwork = FallbackAdManager.quinaryNetwork;
			quinaryAdNetwork.onPause(activity);
		}

		if (noAdsDefaultNetwork != null) {
			NoAdsNetworkDefault noAdsNetworkDefault = FallbackAdManager.noAdsDefaultNetwork;
			noAdsNetworkDefault.onPause(activity);
		}

		if (senaryNetwork != null) {
			SenaryAdNetwork senaryAdNetwork = FallbackAdManager.senaryNetwork;
			senaryAdNetwork.onPause(activity);
		}

		if (noAdsBackupNetwork != null) {
			NoAdsNetworkBackup noAdsNetworkBackup = FallbackAdManager.noAdsBackupNetwork;
			noAdsNetworkBackup.onPause(activity);
		}

		if (noAdsAltNetwork != null) {
			NoAdsNetworkAlt noAdsNetworkAlt = FallbackAdManager.noAdsAltNetwork;
			noAdsNetworkAlt.onPause(activity);
		}

		if (septenaryNetwork != null) {
			SeptenaryAdNetwork septenaryAdNetwork = FallbackAdManager.septenaryNetwork;
			septenaryAdNetwork.onPause(activity);
		}
	}

static {
    // Starts at 0 because leadBoltEnabled is false, and Math.max(0, 9) then gives 9. If the flag
    // were true, it would be Math.max(1, 9), which is also 9.
    int maxIndex = (leadBoltEnabled ? 1 : 0);
    maxIndex = Math.max(maxIndex, 9);
    maxFallbackIndex = maxIndex;
}
}
