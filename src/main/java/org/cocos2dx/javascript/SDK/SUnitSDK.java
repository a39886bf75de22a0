package org.cocos2dx.javascript.SDK;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.talnero.ads.facade.b_2;
import com.talnero.ads.facade.d_2;
import com.talnero.ads.facade.e_2;
import com.talnero.ads.facade.f_2;
import com.talnero.aggregationsdk.a_2;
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
    public  boolean interstitialIsLoad = false;
    public  boolean interstitialIsCompleted = false;
    public  boolean rewardedIsLoad = false;
    private String curRewardName = "";
    private boolean rewardedIsCompleted = false;
    private static SUnitSDK mInstace;
    private static Context mainActive;
    /**
     * Created on the first call and returned unchanged afterwards, so every caller shares the load
     * flags below.
     */
    static public SUnitSDK getInstance(){
        if(mInstace == null){
            mInstace = new SUnitSDK();
        }
        return mInstace;
    }
    /**
     * Must run before any ad call: the stored context is later cast to Cocos2dxActivity for thread
     * switching, so it has to be that activity.
     */
    public void init(Context ctx){
        mainActive = ctx;
        Log.v(TAG_LOG, "init "  + "INIT");
        loadInterstitialAd();
        loadRewardedAd();

        preloadBannerAd();
    }

    public void gameLevelStart(String level){
        a_2.a(level);
    }

    public  void gameLevelEnd(String levelFail){
        a_2.b(levelFail);
    }

    /**
     * The map carries exactly one entry, keyed by param.
     */
    public void onEvent(String eventId, String param,String value) {
        HashMap<String, String> events = new HashMap<String, String>();
        events.put(param,value);
        a_2.a(mainActive,eventId,events);
    }
    public boolean isLogin() {
        return  GameLoginHelper.getInstance().isLogin();
    }

    public void userLogin() {
        a_2.a(mainActive,game_secret,new GameLoginHelper.OnLoginCompleteListener() {
            @Override
            public void onLoginSuccess(String s, String s1, String s2) {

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
        e_2.a(interstitial_id);
    }

    /**
     * Script code is run through runOnGLThread rather than directly, so Global.isAdHideScene is
     * written on the thread the Cocos2d-x script engine uses.
     */
    public void adHideScene(Boolean bl){

        ((Cocos2dxActivity) mainActive).runOnGLThread(new Runnable(){
            @Override
            public void run(){

                if(bl){
                    Cocos2dxJavascriptJavaBridge.evalString("Global.isAdHideScene = true");
                }
                else{
                    Cocos2dxJavascriptJavaBridge.evalString("Global.isAdHideScene = false");
                }
            }
        });
    }


    /**
     * A cached true is returned without asking again; otherwise a false answer starts a new load
     * so a later check may succeed.
     */
    public boolean checkInterstitialAd(){
        Log.v(TAG_LOG, "checkInterstitialAd_" + interstitialIsLoad );
        if(interstitialIsLoad) {
            return  true;
        }
        else {
            if(e_2.a(interstitial_id,"loop")) {
                interstitialIsLoad = true;
                return  true;
            }else {
                loadInterstitialAd();
                return  false;
            }
        }
        
    }

    public  boolean showInterstitialAd(String curInterstitialName){
        Log.v(TAG_LOG, "showInterstitialAd "  );
        // Reset before showing so a completion left over from an earlier ad is not counted for
        // this one.
        interstitialIsCompleted = false;
        if(!e_2.a(interstitial_id, curInterstitialName)) {
            interstitialIsLoad = false;
            loadInterstitialAd();
            return  false;
        }
        else {
            // Tells the game an ad now covers the scene; only the error callback below clears this
            // flag for interstitials.
            adHideScene(true);
            interstitialIsLoad = true;
            ((Cocos2dxActivity) mainActive).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e_2.a(interstitial_id, new d_2() {
                        @Override
                        public void c(String s, String s1) {
                            interstitialIsCompleted = true;
                        }

                        @Override
                        public void a(String s, String s1) {

                        }

                        @Override
                        public void a(String s, com.talnero.ads.b.a_2 adError2) {
                            // Logged as the first callback argument and the error's a() value
                            // joined by "_".
                            CocosSDK.getInstance().addEventWithEventId("ad", "interstitialAdErr", s+"_"+adError2.a());
                            interstitialIsLoad = false;
                            SUnitSDK.getInstance().adHideScene(false);
                        }

                        @Override
                        public void b(String s, String s1) {

                        }

                        @Override
                        public void a(String s, String s1, boolean b) {
                            // Success is reported only if the c callback set
                            // interstitialIsCompleted before this callback ran.
                            if( interstitialIsCompleted) {
                                CocosSDK.getInstance().addEventWithEventId("ad", "InterstitialShowSuccess");
                            } else {
                                CocosSDK.getInstance().addEventWithEventId("ad", "InterstitialShowFail");
                            }
                            // Clearing the flag forces the next check to ask again instead of
                            // trusting the cache.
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
        f_2.a(rewarded_id);
    }

    public boolean rewardedAdIsLoad() {
        Log.v(TAG_LOG, "rewardedAdIsLoad_" + rewardedIsLoad );
        if(rewardedIsLoad) {
            return  true;
        }
        else {
            if (f_2.a(rewarded_id,"loop")) {

                rewardedIsLoad = true;

                return true;
            } else {
                loadRewardedAd();
                return false;
            }
        }
    }

    public  boolean isMainThread(){
        return  Looper.getMainLooper() == Looper.myLooper();
    }

    public boolean showRewardedAd(String resCurName, String rewardedAdId,String rewardedMetaData){
         // Event names use rewardedAdId, not resCurName; for rewardedAdId "coins" the completion
         // event is "rewardAdCompleted_coins".
         curRewardName = rewardedAdId;
        rewardedIsCompleted = false;
        // On failure a reload is started and the cached flag is dropped, so the next
        // rewardedAdIsLoad call queries again.
        if (!f_2.a(rewarded_id,rewardedAdId,rewardedMetaData)) {
            loadRewardedAd();
            rewardedIsLoad = false;
            return false;
        } else {
            
            rewardedIsLoad = true;
            adHideScene(true);
            ((Cocos2dxActivity) mainActive).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG_LOG, "RewardedAd. "+SUnitSDK.getInstance().isMainThread() );

                    f_2.a(rewarded_id, new d_2() {

                        @Override
                        public void a(String s, String s1) {

                        }

                        @Override
                        public void a(String s, com.talnero.ads.b.a_2 adError2) {
                            // Errors notify the game with OnRewardAdFail and start a reload so a
                            // later request can be served.
                            SUnitSDK.getInstance().loadRewardedAd();
                            CocosSDK.getInstance().OnRewardAdFail();
                            rewardedIsLoad = false;
                            CocosSDK.getInstance().addEventWithEventId("ad", "rewardAdErr", s+"_"+adError2.a());
                            SUnitSDK.getInstance().adHideScene(false);
                        }

                        @Override
                        public void b(String s, String s1) {
                            CocosSDK.getInstance().addEventWithEventId("ad", "rewardAdClicked_" + curRewardName);
                        }

                        @Override
                        public void c(String s, String s1) {
                            rewardedIsCompleted = true;
                        }

                        @Override
                        public void a(String s, String s1, boolean b) {
                            // The reward is granted only if the c callback ran first; otherwise
                            // the game receives OnRewardAdFail.
                            if( rewardedIsCompleted) {
                                CocosSDK.getInstance().OnRewardAdCompleted();
                                CocosSDK.getInstance().addEventWithEventId("ad", "rewardAdCompleted_" + curRewardName);
                            } else {
                                CocosSDK.getInstance().OnRewardAdFail();
                                CocosSDK.getInstance().addEventWithEventId("ad", "rewardAdNoCompleted_" + curRewardName);
                            }
                            rewardedIsLoad = false;
                            // A new load is started right after each close so the next rewarded
                            // request may find an ad ready.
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
            b_2.a(banner_id);
    }


    public boolean showBanner(boolean top){

        Log.v(TAG_LOG, "showBanner_"+top );
        // 48 = Gravity.TOP, 80 = Gravity.BOTTOM
        b_2.a(banner_id,top? 48: 80);

        // Always returns true, whatever the placement call did.
        return true;
    }

    public boolean hiddenBannerAd() {
        Log.v(TAG_LOG, "hiddenBannerAd");
        b_2.a();
        return true;
    }

    public void showRewardedBadgeView(String curReward, String param1, String param2){
        f_2.a(curReward,  new String[]{param1});
    }


}
