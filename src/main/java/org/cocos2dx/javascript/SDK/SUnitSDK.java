/*
 * Wraps an ad, analytics and login SDK behind one shared instance for the game's script layer.
 * init stores the activity context and starts loading interstitial, rewarded and banner ads. The
 * check methods report readiness, caching a positive answer in flags and asking for a new load on
 * a negative one. The show methods post the ad to the UI thread, set a scene-hide flag in script
 * through adHideScene on the GL thread, and turn listener callbacks into CocosSDK events and
 * reward results. init must run first, because adHideScene and both show methods cast the stored
 * context to Cocos2dxActivity.
 */
package org.cocos2dx.javascript.SDK;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

import com.talnero.ads.base.AdError2;
import com.talnero.ads.facade.BannerAd;
import com.talnero.ads.facade.FullScreenAdListener;
import com.talnero.ads.facade.InterstitialAd;
import com.talnero.ads.facade.RewardedAd;
import com.talnero.aggregationsdk.SdkInitializer;
import com.talnero.logindialog.utils.GameLoginHelper;

import java.util.HashMap;

import org.cocos2dx.javascript.CocosSDK;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SUnitSDK {
    private static String game_secret= "YOUR_GAME_SECRET";
    private static String banner_id = "YOUR_BANNER_ID";
    private static String interstitial_id = "YOUR_INTERSTITIAL_ID";
    private static String rewarded_id = "YOUR_REWARDED_ID";

    private static String TAG_LOG = "SUnitSDK";
    /**
     * Cached readiness of the interstitial. Set by a successful check or show, and cleared when a
     * show finds nothing ready, the ad fails, or it closes, so the next check asks the SDK again.
     */
    public  boolean interstitialIsLoad = false;
    public  boolean interstitialIsCompleted = false;
    public  boolean rewardedIsLoad = false;
    /**
     * Holds the rewardedAdId of the latest showRewardedAd call and is appended to the rewarded
     * event names, e.g. "rewardAdCompleted_" plus that id.
     */
    private String curRewardName = "";
    /**
     * Reset to false at each rewarded show and set only by onAdRewarded, so onAdClosed can tell a
     * finished view from an early close.
     */
    private boolean rewardedIsCompleted = false;
    private static SUnitSDK mInstance;
    private static Context mainActivity;
    /**
     * Creates the instance on first use. The context lives in a static field, so the init call on
     * this instance sets the context for every later call.
     */
    static public SUnitSDK getInstance(){
        if(mInstance == null){
            mInstance = new SUnitSDK();
        }
        return mInstance;
    }
    /**
     * Loads are requested here so that the first readiness check can already find an ad.
     */
    public void init(Context ctx){
        mainActivity = ctx;
        Log.v(TAG_LOG, "init "  + "INIT");
        loadInterstitialAd();
        loadRewardedAd();

        preloadBannerAd();
    }

    public void gameLevelStart(String level){
        SdkInitializer.gameLevelStart(level);
    }

    public  void gameLevelEnd(String level){
        SdkInitializer.gameLevelEnd(level);
    }

    /**
     * Sends a single key-value pair. For example, onEvent("level", "stage", "3") logs event
     * "level" with the map {stage=3}.
     */
    public void onEvent(String eventId, String param,String value) {
        HashMap<String, String> events = new HashMap<String, String>();
        events.put(param,value);
        SdkInitializer.logEvent(mainActivity,eventId,events);
    }
    public boolean isLogin() {
        return  GameLoginHelper.getInstance().isLogin();
    }

    /**
     * The success callback is empty, so the login state is seen only by querying GameLoginHelper
     * through isLogin and getUserId.
     */
    public void userLogin() {
        SdkInitializer.userLogin(mainActivity,game_secret,new GameLoginHelper.OnLoginCompleteListener() {
            @Override
            public void onLoginSuccess(String userId, String username, String userModel) {

            }
        });
    }

    public String getUserId(){
        return GameLoginHelper.getInstance().getUserId();
    }

    public void logout(){
        GameLoginHelper.getInstance().logout();
    }


    /**
     *
     * interstitial api
     *
     */


    public void loadInterstitialAd(){
        InterstitialAd.loadAd(interstitial_id);
    }

    /**
     * Runs on the GL thread, where the script engine evaluates strings, and sets
     * Global.isAdHideScene to match the argument.
     */
    public void adHideScene(Boolean hide){

        ((Cocos2dxActivity) mainActivity).runOnGLThread(new Runnable(){
            @Override
            public void run(){

                if(hide){
                    Cocos2dxJavascriptJavaBridge.evalString("Global.isAdHideScene = true");
                }
                else{
                    Cocos2dxJavascriptJavaBridge.evalString("Global.isAdHideScene = false");
                }
            }
        });
    }


    /**
     * Once the flag is true it returns true without asking the SDK. When the flag is false and no
     * ad is ready, it starts a load and returns false. A later call that finds the ad ready caches
     * the true result.
     */
    public boolean checkInterstitialAd(){
        Log.v(TAG_LOG, "checkInterstitialAd_" + interstitialIsLoad );
        if(interstitialIsLoad) {
            return  true;
        }
        else {
            if(InterstitialAd.isAdReady(interstitial_id,"loop")) {
                interstitialIsLoad = true;
                return  true;
            }else {
                loadInterstitialAd();
                return  false;
            }
        }
        
    }

    /**
     * A true return only means the ad was posted to the UI thread, not that it displayed. The
     * outcome arrives later through the listener. curInterstitialName is passed as the second
     * argument of the readiness check.
     */
    public  boolean showInterstitialAd(String curInterstitialName){
        Log.v(TAG_LOG, "showInterstitialAd "  );
        interstitialIsCompleted = false;
        if(!InterstitialAd.isAdReady(interstitial_id, curInterstitialName)) {
            interstitialIsLoad = false;
            loadInterstitialAd();
            return  false;
        }
        else {
            adHideScene(true);
            interstitialIsLoad = true;
            ((Cocos2dxActivity) mainActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InterstitialAd.showAd(interstitial_id, new FullScreenAdListener() {
                        @Override
                        public void onAdRewarded(String unitId, String adProvider) {
                        }

                        @Override
                        public void onAdShown(String unitId, String adProvider) {
                            interstitialIsCompleted = true;
                        }

                        @Override
                        public void onAdFailed(String unitId, AdError2 error) {
                            // Logged as the first callback argument and the error's code
                            // joined by "_".
                            CocosSDK.getInstance().addEventWithEventId("ad", "interstitialAdErr", unitId+"_"+error.getCode());
                            // Clearing the flag and restoring the scene lets the game continue and
                            // makes the next check query the SDK again.
                            interstitialIsLoad = false;
                            SUnitSDK.getInstance().adHideScene(false);
                        }

                        @Override
                        public void onAdClicked(String unitId, String adProvider) {

                        }

                        @Override
                        public void onAdClosed(String unitId, String adProvider, boolean hasRewarded) {
                            // Success is reported only if onAdShown set
                            // interstitialIsCompleted before this callback ran.
                            if( interstitialIsCompleted) {
                                CocosSDK.getInstance().addEventWithEventId("ad", "InterstitialShowSuccess");
                            } else {
                                CocosSDK.getInstance().addEventWithEventId("ad", "InterstitialShowFail");
                            }
                            // After a close the cached readiness is dropped, so
                            // checkInterstitialAd will ask the SDK again and request a load if
                            // nothing is ready.
                            interstitialIsLoad = false;
                        }
                    });
                }
            });

            return  true;

           }
            
    }

    
    /**
     *
     * rewardedAd api
     *
     */

    public void loadRewardedAd(){
        Log.v(TAG_LOG, "loadRewardedAd");
        RewardedAd.loadAd(rewarded_id);
    }

    /**
     * Uses the same caching pattern as checkInterstitialAd. A cached true skips the SDK query
     * until a show or close clears it.
     */
    public boolean rewardedAdIsLoad() {
        Log.v(TAG_LOG, "rewardedAdIsLoad_" + rewardedIsLoad );
        if(rewardedIsLoad) {
            return  true;
        }
        else {
            if (RewardedAd.isAdReady(rewarded_id,"loop")) {

                rewardedIsLoad = true;

                return true;
            } else {
                loadRewardedAd();
                return false;
            }
        }
    }

    /**
     * Compares the main looper with the calling thread's looper. Here it is used only in the
     * rewarded show log.
     */
    public  boolean isMainThread(){
        return  Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * The readiness check uses rewardedAdId and rewardedMetaData along with the unit id. On a miss
     * it requests a load and returns false without changing the scene.
     */
    public boolean showRewardedAd(String resCurName, String rewardedAdId,String rewardedMetaData){
         curRewardName = rewardedAdId;
        rewardedIsCompleted = false;
        if (!RewardedAd.isAdReady(rewarded_id,rewardedAdId,rewardedMetaData)) {
            loadRewardedAd();
            rewardedIsLoad = false;
            return false;
        } else {
            
            rewardedIsLoad = true;
            adHideScene(true);
            ((Cocos2dxActivity) mainActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG_LOG, "RewardedAd. "+SUnitSDK.getInstance().isMainThread() );

                    RewardedAd.showAd(rewarded_id, new FullScreenAdListener() {

                        @Override
                        public void onAdShown(String unitId, String adProvider) {

                        }

                        @Override
                        public void onAdFailed(String unitId, AdError2 error) {
                            // On failure it requests a fresh ad, tells the game the reward failed,
                            // logs the unit id and the error code joined by "_", and clears the
                            // hide flag.
                            SUnitSDK.getInstance().loadRewardedAd();
                            CocosSDK.getInstance().OnRewardAdFail();
                            rewardedIsLoad = false;
                            CocosSDK.getInstance().addEventWithEventId("ad", "rewardAdErr", unitId+"_"+error.getCode());
                            SUnitSDK.getInstance().adHideScene(false);
                        }

                        @Override
                        public void onAdClicked(String unitId, String adProvider) {
                            // The click event name carries curRewardName, e.g. "rewardAdClicked_"
                            // followed by the id passed to showRewardedAd.
                            CocosSDK.getInstance().addEventWithEventId("ad", "rewardAdClicked_" + curRewardName);
                        }

                        @Override
                        public void onAdRewarded(String unitId, String adProvider) {
                            rewardedIsCompleted = true;
                        }

                        @Override
                        public void onAdClosed(String unitId, String adProvider, boolean hasRewarded) {
                            // The reward is granted only if onAdRewarded ran first; otherwise
                            // the game receives OnRewardAdFail.
                            if( rewardedIsCompleted) {
                                CocosSDK.getInstance().OnRewardAdCompleted();
                                CocosSDK.getInstance().addEventWithEventId("ad", "rewardAdCompleted_" + curRewardName);
                            } else {
                                CocosSDK.getInstance().OnRewardAdFail();
                                CocosSDK.getInstance().addEventWithEventId("ad", "rewardAdNoCompleted_" + curRewardName);
                            }
                            // The flag is cleared and a new load is requested right away, so a
                            // later rewardedAdIsLoad call can find the next ad ready.
                            rewardedIsLoad = false;
                            SUnitSDK.getInstance().loadRewardedAd();
                        }
                    });
                }
            });

            return true;


        }
    }

    /**
     *
     * banner api
     *
     */

    public void  preloadBannerAd(){
            BannerAd.preloadBanner(banner_id);
    }


    /**
     * A true value places the banner at Gravity.TOP, and false places it at Gravity.BOTTOM. The
     * method returns true whatever the SDK does.
     */
    public boolean showBanner(boolean top){

        Log.v(TAG_LOG, "showBanner_"+top );
        BannerAd.showBanner(banner_id,top? Gravity.TOP: Gravity.BOTTOM);

        return true;
    }

    /**
     * Hides the banner without passing a unit id, and always returns true.
     */
    public boolean hiddenBannerAd() {
        Log.v(TAG_LOG, "hiddenBannerAd");
        BannerAd.hideBanner();
        return true;
    }

    /**
     * Wraps param1 in a one-element array and passes it with curReward to showBadgeView.
     */
    public void showRewardedBadgeView(String curReward, String param1, String param2){
        RewardedAd.showBadgeView(curReward,  new String[]{param1});
    }


}
