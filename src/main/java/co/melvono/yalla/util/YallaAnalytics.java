/*
 * Wraps Firebase Analytics in static methods, one per user action, each logging an event with no
 * parameters. init must be called first: it stores the FirebaseAnalytics instance in a static
 * field that every logging method dereferences, so calling any of them before init throws
 * NullPointerException. The bet methods build extra event names from the bet's gain and match
 * count, so one action can log several distinct events.
 */
package co.melvono.yalla.util;

import android.content.Context;

import co.melvono.yalla.model.Bet;

import com.google.firebase.analytics.FirebaseAnalytics;

public class YallaAnalytics {

    /**
     * Event names sent to Firebase; constant names do not always match their values, for example
     * sentPayment logs lydia_payment and betClaimed logs claim_request.
     */
    private static final String successPageFRDisplayed    = "success_page_fr_displayed";
    private static final String successPageLinkTouched    = "success_page_link_touched";
    private static final String yallaReferral             = "yalla_referral";
    private static final String advertisementLoaded       = "inbet_ads_loaded";
    private static final String lydiaDownload             = "lydia_download";
    private static final String advertisementTouched      = "inbet_ads_touched";
    private static final String betSent                   = "bet_sent";
    private static final String betDeclined               = "bet_declined";
    private static final String betAccepted               = "bet_accepted";
    private static final String betPaid                   = "bet_paid";
    private static final String betClaimed                = "claim_request";
    private static final String friendRequest             = "friend_request_send";
    private static final String friendAccepted            = "friend_request_accepted";
    private static final String messageSent               = "message_sent";
    private static final String sentPayment               = "lydia_payment";

    /**
     * Shared by all methods and null until init runs.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Calling init again just replaces the stored instance.
     */
    public static void init(Context context){
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void hasDisplaySuccessPage(){
        analytics.logEvent(successPageFRDisplayed,null);
    }

    public static void hasClickSuccessPage(){
        analytics.logEvent(successPageLinkTouched,null);
    }

    public static void hasReferralYalla(){
        analytics.logEvent(yallaReferral,null);
    }

    public static void hasLoadedAd(){
        analytics.logEvent(advertisementLoaded,null);
    }

    public static void hasClickAd(){
        analytics.logEvent(advertisementTouched,null);
    }

    public static void hasDownloadLydia(){
        analytics.logEvent(lydiaDownload,null);
    }

    public static void hasSentBet(Bet bet){
        analytics.logEvent(betSent,null);
        // With a gain named coffee of amount 2 this also logs bet_sent_coffee_2; a bet without a
        // gain still logs bet_sent and the match-count event.
        if(bet != null && bet.gain != null) {
            analytics.logEvent(betSent + "_" + bet.gain.getName() + "_" + bet.gain.getAmount(), null);
        }
        if(bet != null) {
            // Expects matchArrayList to be non-null whenever bet is; a bet with three matches logs
            // bet_sent_nb_matches_3.
            analytics.logEvent(betSent + "_nb_matches_" + bet.matchArrayList.size(), null);
        }
    }

    public static void hasDeclinedBet(){
        analytics.logEvent(betDeclined,null);
    }

    public static void hasAcceptedBet(){
        analytics.logEvent(betAccepted,null);
    }

    /**
     * Unlike hasSentBet, no plain bet_paid event is logged, so nothing at all is logged when the
     * bet or its gain is null.
     */
    public static void hasPaidBet(Bet bet){
        if(bet != null && bet.gain != null) {
            analytics.logEvent(betPaid + "_" + bet.gain.getName() + "_" + bet.gain.getAmount(), null);
        }
    }

    public static void hasClaimedBet(){
        analytics.logEvent(betClaimed,null);
    }

    public static void hasSentFriendRequest(){
        analytics.logEvent(friendRequest,null);
    }

    public static void hasAcceptedFriendRequest(){
        analytics.logEvent(friendAccepted,null);
    }

    public static void hasSentMessage(){
        analytics.logEvent(messageSent,null);
    }

    public static void hasSentPayment(){
        analytics.logEvent(sentPayment,null);
    }
}
