/*
 * Runs interstitial and rewarded video ads from several ad SDKs for a Unity game through one
 * lazily created singleton. The load methods store placement IDs in fields, then on the activity's
 * UI thread set SDK listeners and start loading. Those listeners hide the loading dialog, request
 * a new ad after one closes and report rewards through UtilsForUnity. ShowRewardAD resets the
 * shared isRewardSuccess flag and asks HasRewardAD to pick the first network with a ready ad,
 * recording it in rewardADType, then plays that ad; close callbacks pass the flag to
 * OnWaittingTaskFinished. Activity lifecycle events arrive through LifeCycleListener and are
 * forwarded to Chartboost, AdMob and IronSource.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.unity3d.player.UnityPlayer;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ScreenADUtils implements LifeCycleListener
{
	//----------------UnityPlayer API
	private static ScreenADUtils instance;
	/**
	 * Creates the singleton on first use and registers it with LifeCycleEnventsDispatcher in the
	 * same step, so the lifecycle methods at the bottom of the class receive events from then on.
	 */
	public static ScreenADUtils getInstance()
	{
		if(instance == null)
		{
			instance = new ScreenADUtils();
			// Registration sits inside the null check, so the one instance is added as a listener
			// once rather than on every getInstance call.
			LifeCycleEnventsDispatcher.getInstance().addListener(instance);
		}
			
		return instance;
	}

	//----------------Screen AD
	
	private InterstitialAd googleScreenAD = null;
	/**
	 * Kept in a field so the onAdClosed listener can reload the same ad unit without being passed
	 * the ID again.
	 */
	private String googleScreenADID = null;

	/**
	 * Holds the ad delivered by loadNextAd; it is null while a request is in flight and after a
	 * failed load.
	 */
	private AppLovinAd appLovinScreenAD;
	
	private String vungleScreenPlacementid;

	private String ironSourceScreenPlacementName;

	public void LoadGoogleScreenAD(String ID)
	{
		googleScreenADID = ID;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				// The InterstitialAd and its listener are built on the first call only; later
				// calls reuse them, and only the ad request below runs again.
				if(googleScreenAD == null)
				{
					googleScreenAD = new InterstitialAd(UnityPlayer.currentActivity);
					googleScreenAD.setAdUnitId(googleScreenADID);
					googleScreenAD.setAdListener(new AdListener(){
						@Override
						public void onAdClosed()
						{
							// Calling back into LoadGoogleScreenAD with the stored ID requests a
							// fresh interstitial as soon as the current one is dismissed.
							LoadGoogleScreenAD(googleScreenADID);
							UtilsForUnity.HideLoaddingDialog();
						}
						
						@Override
						public void onAdFailedToLoad(int i)
						{
							UtilsForUnity.HideLoaddingDialog();
						}
						
						@Override
						public void onAdOpened()
						{
							UtilsForUnity.HideLoaddingDialog();
						}
					});
				}
				
				AdRequest realRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.build();
				googleScreenAD.loadAd(realRequest);
			}
		});
	}
	
	public void LoadVGScreenAD(final String sourceID,final String placementRewardID,final String placementScreenID)
	{
		// Both placement IDs go into fields before init because the onSuccess callback,
		// HasRewardAD and ShowRewardAD all read them from there.
		vungleRewardPlacementid = placementRewardID;
		vungleScreenPlacementid = placementScreenID;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					try{
						Vungle.init(sourceID, UnityPlayer.currentActivity.getApplicationContext(), new InitCallback() {
								public void onSuccess() {
									// Ads are requested only once init reports success; onError
									// loads nothing.
									Vungle.loadAd(vungleRewardPlacementid, null);
									Vungle.loadAd(vungleScreenPlacementid, null);
								}

								public void onError(Throwable throwable) {
								}

								public void onAutoCacheAdAvailable(String placementId) {
								}
							});
					}catch(Exception e){
					}
				}
			});
	}
	
	public void LoadCBScreenAD(final String appid,final String appsign)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					// Every Chartboost call in this class uses the fixed location "Home Screen":
					// the close callbacks re-cache it, HasRewardAD checks it and ShowRewardAD
					// shows it.
					Chartboost.setDelegate(new ChartboostDelegate(){
							@Override
							public void didFailToLoadInterstitial(String location,
																  CBError.CBImpressionError error) {
								UtilsForUnity.HideLoaddingDialog();
							}

							@Override
							public void didDismissInterstitial(String location) {
								UtilsForUnity.HideLoaddingDialog();
							}

							@Override
							public void didCloseInterstitial(String location) {
								UtilsForUnity.HideLoaddingDialog();
								Chartboost.cacheInterstitial("Home Screen");
							}

							@Override
							public void didFailToLoadRewardedVideo(String location,
																   CBError.CBImpressionError error) {
								UtilsForUnity.HideLoaddingDialog();
							}

							@Override
							public void didDismissRewardedVideo(String location) {
								UtilsForUnity.HideLoaddingDialog();
								// Reports isRewardSuccess, which ShowRewardAD set to false and
								// which only didCompleteRewardedVideo sets to true, so an
								// unfinished video ends the waiting task with false.
								UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
							}

							@Override
							public void didCloseRewardedVideo(String location) {
								UtilsForUnity.HideLoaddingDialog();
								Chartboost.cacheRewardedVideo("Home Screen");
							}

							@Override
							public void didCompleteRewardedVideo(String location, int reward) {
								isRewardSuccess = true;
								UtilsForUnity.RewardVideoComplete();
							}

							@Override
							public void didDisplayRewardedVideo(String location) {
								UtilsForUnity.HideLoaddingDialog();
							}
						});
					Chartboost.startWithAppId(UnityPlayer.currentActivity, appid, appsign);
					// The remaining Chartboost lifecycle calls (start, resume, pause, stop,
					// destroy) come from the LifeCycleListener methods below.
					Chartboost.onCreate(UnityPlayer.currentActivity);
				}
			});
	}
	
	public void LoadAppLovinScreenAD()
	{
		// Cleared on the calling thread before the request is posted, so the old ad is dropped at
		// once; adReceived stores the new one.
		appLovinScreenAD = null;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					try{
						AppLovinSdk.getInstance(UnityPlayer.currentActivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener(){

								@Override
								public void adReceived(AppLovinAd ad)
								{
									appLovinScreenAD = ad;
								}

								@Override
								public void failedToReceiveAd(int errorCode)
								{
									appLovinScreenAD = null;
								}
							});
					}catch(Throwable t){
					}
				}
			});
	}
	
	
	public void LoadIronSourceADs(final String appID ,final String placementScreenName ,final  String placementRewardName)
	{			
		ironSourceScreenPlacementName = placementScreenName;
		// The reward placement name is read later by ShowRewardAD when IronSource is the chosen
		// network.
		ironSourceRewardPlacementName = placementRewardName;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					IronSource.setRewardedVideoListener(new RewardedVideoListener(){

							@Override
							public void onRewardedVideoAdOpened() {
								// Each IronSource callback posts its work to the UI thread before
								// touching the loading dialog or isRewardSuccess.
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
										}
									});
							}

							@Override
							public void onRewardedVideoAdClosed() {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
											// Closing the rewarded video reports the flag; it is
											// true only if onRewardedVideoAdRewarded ran during
											// this show.
											UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
										}
									});
							}

							@Override
							public void onRewardedVideoAvailabilityChanged(boolean available) {
							}

							@Override
							public void onRewardedVideoAdStarted() {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
										}
									});
							}

							@Override
							public void onRewardedVideoAdEnded() {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
										}
									});
							}

							@Override
							public void onRewardedVideoAdRewarded(Placement placement) {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											isRewardSuccess = true;
											UtilsForUnity.RewardVideoComplete();
										}
									});
							}

							@Override
							public void onRewardedVideoAdShowFailed(IronSourceError error) {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
											UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
										}
									});
							}

							@Override
							public void onRewardedVideoAdClicked(Placement placement) {
							}
						});
					IronSource.setInterstitialListener(new InterstitialListener(){

							@Override
							public void onInterstitialAdReady() {
							}

							@Override
							public void onInterstitialAdLoadFailed(IronSourceError error) {
							}

							@Override
							public void onInterstitialAdOpened() {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
										}
								});
							}

							@Override
							public void onInterstitialAdClosed() {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
											// After an interstitial closes, and also after a
											// failed show, a new interstitial is loaded so one
											// stays queued.
											IronSource.loadInterstitial();
										}
									});
							}

							@Override
							public void onInterstitialAdShowSucceeded() {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
										}
									});
							}

							@Override
							public void onInterstitialAdShowFailed(IronSourceError error) {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
										public void run() {
											UtilsForUnity.HideLoaddingDialog();
											IronSource.loadInterstitial();
										}
									});
							}

							@Override
							public void onInterstitialAdClicked() {
							}
						});
					// Both listeners are registered before init, and the first interstitial load
					// follows init.
					IronSource.init(UnityPlayer.currentActivity, appID);
					
					IronSource.loadInterstitial();
				}
			});
	}
	
	public void LoadAppLovinRewardAD()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					// appLovinRewardAD already exists from the field initialiser, so preloading
					// needs no earlier setup; adHidden calls this method again to queue the next
					// ad.
					appLovinRewardAD.preload(null);
				}
			});
	}
	
	public void ShowScreenAD()
	{	
		// Posts only a loading-dialog hide to the UI thread; it calls no ad SDK.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				UtilsForUnity.HideLoaddingDialog();
			}
		});
	}
	
	//--------------Reward AD
	
	private boolean isRewardSuccess = false;
	
	//0 vungle 1 chartboost 2 admob 3 applovin 4 ironsource
	private int rewardADType = -1;
	
	private RewardedVideoAd admobRewardAD = null;
	private String admobRewardADID = null;
	
	/**
	 * Built while the singleton is constructed, so UnityPlayer.currentActivity must already be set
	 * when getInstance is first called.
	 */
	private AppLovinIncentivizedInterstitial appLovinRewardAD = AppLovinIncentivizedInterstitial.create(UnityPlayer.currentActivity);
	private String vungleRewardPlacementid = null;
	
	private String ironSourceRewardPlacementName;
	

	public void LoadAdmobRewardAD(String ID)
	{
		admobRewardADID = ID;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					if(admobRewardAD == null)
					{
						// Created once and reused; its listener reports the result on close and
						// then requests the next ad with the stored ID.
						admobRewardAD = MobileAds.getRewardedVideoAdInstance(UnityPlayer.currentActivity);
						admobRewardAD.setRewardedVideoAdListener(new RewardedVideoAdListener(){
	
								@Override
								public void onRewarded(RewardItem item)
								{
									UtilsForUnity.HideLoaddingDialog();
									UtilsForUnity.RewardVideoComplete();
									isRewardSuccess = true;
								}

								@Override
								public void onRewardedVideoAdLeftApplication()
								{
								}

								@Override
								public void onRewardedVideoAdClosed()
								{
									UtilsForUnity.HideLoaddingDialog();
									UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
									
									AdRequest realRequest = new AdRequest.Builder()
										.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
										.build();
									// Reloading after each close keeps a rewarded ad queued, so
									// isLoaded in HasRewardAD can become true again for the next
									// show.
									admobRewardAD.loadAd(admobRewardADID, realRequest);
								}

								@Override
								public void onRewardedVideoAdFailedToLoad(int errorCode)
								{
								}

								@Override
								public void onRewardedVideoAdLoaded()
								{
								}

								@Override
								public void onRewardedVideoAdOpened()
								{
								}

								@Override
								public void onRewardedVideoStarted()
								{
								}
								@Override
								public void onRewardedVideoCompleted()
								{}
							});
					}
						
					AdRequest realRequest = new AdRequest.Builder()
						.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
						.build();
					admobRewardAD.loadAd(admobRewardADID, realRequest);
				}
			});
	}
	
	public void ShowRewardAD()
	{
		// Reset before the UI task is posted so each show starts as unrewarded; only the network
		// reward callbacks set it back to true.
		isRewardSuccess = false;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					// HasRewardAD runs here on the UI thread, so its AdMob FutureTask is executed
					// inline by runOnUiThread and get() returns without waiting on a posted task.
					if(HasRewardAD())
					{
						if(rewardADType == 0)
						{
							Vungle.playAd(vungleRewardPlacementid, new AdConfig(), new PlayAdCallback(){
									public void onError(String placementId, Throwable reason) {
										// The result is reported only for the reward placement;
										// the reload and the dialog hide happen for any placement.
										if(placementId.equalsIgnoreCase(vungleRewardPlacementid))
										{
											UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
										}
										Vungle.loadAd(vungleRewardPlacementid, null);
										UtilsForUnity.HideLoaddingDialog();
									}

									public void onAdEnd(String placementId, boolean completed, boolean isCTAC) {
										if(placementId.equalsIgnoreCase(vungleRewardPlacementid))
										{
											// For example, a viewer who skips out early gives
											// completed false, so OnWaittingTaskFinished receives
											// false and no RewardVideoComplete is sent.
											if(completed)
											{
												isRewardSuccess = true;
												UtilsForUnity.RewardVideoComplete();
											}
											UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
										}
										
										UtilsForUnity.HideLoaddingDialog();
										Vungle.loadAd(vungleRewardPlacementid, null);
									}

									public void onAdStart(String placementId) {
										UtilsForUnity.HideLoaddingDialog();
									}
								});
						}
						else if(rewardADType == 1)
						{
							Chartboost.showRewardedVideo("Home Screen");
						}
						else if(rewardADType == 2)
						{
							admobRewardAD.show();
						}
						else if(rewardADType == 3)
						{
							appLovinRewardAD.show(UnityPlayer.currentActivity, new AppLovinAdRewardListener(){

									@Override
									public void userRewardVerified(AppLovinAd ad,
																   Map<String, String> response)
									{
										isRewardSuccess = true;
										UtilsForUnity.RewardVideoComplete();
										UtilsForUnity.HideLoaddingDialog();
									}

									@Override
									public void userOverQuota(AppLovinAd ad,
															  Map<String, String> response)
									{
										UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
										UtilsForUnity.HideLoaddingDialog();
									}

									@Override
									public void userRewardRejected(AppLovinAd ad,
																   Map<String, String> response)
									{
										UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
										UtilsForUnity.HideLoaddingDialog();
									}

									@Override
									public void validationRequestFailed(AppLovinAd ad, int errorCode)
									{
										UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
										UtilsForUnity.HideLoaddingDialog();
									}

									@Override
									public void userDeclinedToViewAd(AppLovinAd ad)
									{
										UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
										UtilsForUnity.HideLoaddingDialog();
									}
								}, null, new AppLovinAdDisplayListener(){
									@Override
									public void adDisplayed(AppLovinAd ad)
									{
										UtilsForUnity.HideLoaddingDialog();
									}

									@Override
									public void adHidden(AppLovinAd ad)
									{
										// Queues the next AppLovin reward ad before reporting the
										// outcome of this one.
										LoadAppLovinRewardAD();
										UtilsForUnity.HideLoaddingDialog();
										UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
									}
								});
						}
						else if(rewardADType == 4)
						{
							IronSource.showRewardedVideo(ironSourceRewardPlacementName);
						}
						else
						{
							// Reached only if HasRewardAD returned true without setting a known
							// type, so the waiting task is still finished with the current flag.
							UtilsForUnity.HideLoaddingDialog();
							UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
						}
					}
					else
					{
						UtilsForUnity.HideLoaddingDialog();
						UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
					}
				}
			});
	}
	
	public boolean HasRewardAD()
	{
		// Reset first so that a false return leaves rewardADType at -1, which ShowRewardAD sends
		// to its fallback branch.
		rewardADType = -1;
		
		// The AdMob check has to run on the UI thread; wait for its result here
		FutureTask<Boolean> admobLoadedTask = new FutureTask<Boolean>(new Callable<Boolean>(){
				public Boolean call() throws Exception {
					// If LoadAdmobRewardAD has not run yet, admobRewardAD is null and this throws;
					// get() then raises ExecutionException, which is logged below, and the checks
					// continue with the next network.
					if(admobRewardAD.isLoaded())
					{
						return Boolean.TRUE;
					}
					return Boolean.FALSE;
				}
			});
		
		UnityPlayer.currentActivity.runOnUiThread(admobLoadedTask);
		
		try
		{
			// Identity comparison works because call returns the shared constants Boolean.TRUE or
			// Boolean.FALSE, never a new Boolean.
			if(admobLoadedTask.get() == Boolean.TRUE)
			{
				rewardADType = 2;
				return true;
			}
		}
		catch (Exception e)
		{
			Log.e("Error","Call has thrown an exception",e.getCause());
		}
		
		
		// Networks are tried in a fixed priority: AdMob, AppLovin, Vungle, IronSource, then
		// Chartboost; the first ready one wins and sets rewardADType.
		if(appLovinRewardAD != null)
			if(appLovinRewardAD.isAdReadyToDisplay())
			{
				rewardADType = 3;
				return true;
			}
			
		if(Vungle.canPlayAd(vungleRewardPlacementid))
		{
			rewardADType = 0;
			return true;
		}
		
		if(IronSource.isRewardedVideoAvailable())
		{
			rewardADType = 4;
			return true;
		}
		
		
		if(Chartboost.hasRewardedVideo("Home Screen"))
		{
			rewardADType = 1;
			return true;
		}
		
		return false;
	}
	//-------------LifeCycle
	
	@Override
	public void onStart()
	{
		// Each lifecycle method forwards the event to the SDKs that take one, always passing the
		// current Unity activity.
		Chartboost.onStart(UnityPlayer.currentActivity);
	}

	@Override
	public void onResume()
	{
		Chartboost.onResume(UnityPlayer.currentActivity);
		
		// AdMob's reward object exists only after LoadAdmobRewardAD has run its UI task, hence the
		// null guard here and in onPause and onDestroy.
		if(admobRewardAD != null)
			admobRewardAD.resume(UnityPlayer.currentActivity);
			
		// IronSource is told about resume and pause even if LoadIronSourceADs was never called.
		IronSource.onResume(UnityPlayer.currentActivity);
	}

	@Override
	public void onPause()
	{
		Chartboost.onPause(UnityPlayer.currentActivity);
		
		if(admobRewardAD != null)
			admobRewardAD.pause(UnityPlayer.currentActivity);
		
		IronSource.onPause(UnityPlayer.currentActivity);
	}

	@Override
	public void onStop()
	{
		Chartboost.onStop(UnityPlayer.currentActivity);
	}

	@Override
	public void onDestroy()
	{
		Chartboost.onDestroy(UnityPlayer.currentActivity);
		
		if(admobRewardAD !=null)
			admobRewardAD.destroy(UnityPlayer.currentActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}


	private final boolean isShowScreenADs = false;
}
