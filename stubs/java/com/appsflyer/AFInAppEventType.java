// Stand-in for the AppsFlyer SDK's AFInAppEventType: event names.
package com.appsflyer;

/**
 * Only seven of the SDK's event names.
 */
public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
    String COMPLETE_REGISTRATION = "af_complete_registration";
    String TUTORIAL_COMPLETION = "af_tutorial_completion";
    String LEVEL_ACHIEVED = "af_level_achieved";
    String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";
    String SPENT_CREDITS = "af_spent_credits";
    String START_TRIAL = "af_start_trial";
}
