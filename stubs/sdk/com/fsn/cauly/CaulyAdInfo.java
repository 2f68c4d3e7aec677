// Stand-in for Cauly's CaulyAdInfo (com.fsn.cauly): the app code and banner height.
package com.fsn.cauly;

public class CaulyAdInfo {
    final String appCode;
    final int height;

    CaulyAdInfo(String appCode, int height) {
        this.appCode = appCode;
        this.height = height;
    }
}
