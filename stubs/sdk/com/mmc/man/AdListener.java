// Stand-in for MezzoMedia's AdListener (com.mmc.man), which no registry here serves.
package com.mmc.man;

public interface AdListener {
    void onAdErrorCode(Object view, String flag, String mmcad, String adcode, String message);

    void onAdEvent(Object view, String flag, String mmcad, String adcode, String message);

    void onAdFailCode(Object view, String flag, String mmcad, String adcode, String message);

    void onPermissionSetting(Object view, String permission);

    void onAdSuccessCode(Object view, String flag, String mmcad, String adcode, String message);
}
