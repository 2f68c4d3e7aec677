package com.tnkfactory.ad.pub;

/**
 * What a template ad view reports to its owner.
 */
interface ViewListener {
    void onVerified(int errorCode);

    void onClicked();

    void onEvent(int event);

    void onImpression();
}
