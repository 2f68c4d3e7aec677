/*
 * One eagerly created shared instance holds the English texts of the dialog shown when a video is
 * being closed; its fields can be reassigned.
 */
package com.tnkfactory.ad.pub;

/**
 * Texts of the SDK's own dialogs.
 */
final class AdStrings {
    private static final AdStrings instance = new AdStrings();

    String videoCloseTitle = "Close the video?";
    String videoCloseMessage = "The reward is given only when the video has played to the end.";
    String videoCloseButton = "Close";
    String videoContinueButton = "Keep watching";

    static AdStrings getInstance() {
        return instance;
    }
}
