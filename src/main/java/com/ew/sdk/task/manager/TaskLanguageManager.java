/*
 * Supplies the task UI's words. matchLanguage looks a text key up in a language map that the
 * caller passes in. Every other method returns a fixed English string whatever the player's
 * language is. The class keeps no state beyond its eager singleton.
 */
package com.ew.sdk.task.manager;

import java.util.HashMap;

/** The words of the task pages and dialogs, and the task list's texts in the player's language. */
public class TaskLanguageManager {

    private static final TaskLanguageManager instance = new TaskLanguageManager();

    public static TaskLanguageManager getInstance() {
        return instance;
    }

    /**
     * A task text in the player's language: the task list's "lang" section maps a text's key to
     * its words (in the given language); a text without an entry is shown as it is.
     */
    public String matchLanguage(HashMap<String, String> langMap, String value, String language) {
        // A null map, a null value or a key absent from the map returns value unchanged. Because
        // containsKey is checked, a key present with a null mapping gives null rather than the
        // original text.
        if (langMap != null && value != null && langMap.containsKey(value)) {
            return langMap.get(value);
        }
        return value;
    }

    public String matchStartNowLang() {
        return "Start now";
    }

    public String matchEarnMsgLang() {
        return "Earn";
    }

    public String matchDescTipsLang() {
        return "How to get the reward";
    }

    public String matchPicDescTipsLang() {
        return "See how";
    }

    public String matchTaskTitleLang() {
        return "Free rewards";
    }

    public String matchCopyLang() {
        return "Copy";
    }

    public String matchHeadDetailLang() {
        return "Complete a task to earn its reward";
    }

    public String matchCopyMsgLang() {
        return "Copied";
    }

    public String matchCongratulationLang() {
        return "Congratulations";
    }

    public String matchGotItLang() {
        return "Got it";
    }

    public String matchEarnRewardsLang() {
        // Ends with a space, so text appended to it stays separated.
        return "You earned ";
    }

    public String matchRefreshLangMsg() {
        return "Refresh";
    }

    public String matchCopyLinkLangMsg() {
        return "Copy link";
    }

    public String matchOpenByBrowserLangMsg() {
        return "Open in browser";
    }
}
