// Stand-in for MezzoMedia's AdData (com.mmc.man.data): the request's ids and API module flag.
package com.mmc.man.data;

public class AdData {
    public int publisherId;
    private String apiModule = "0";

    public void major(String type, String interstitialId, int publisherId, int mediaId, int sectionId,
                      String requestUrl, String appId, String appName, int width, int height) {
        this.publisherId = publisherId;
    }

    public void setUserAgeLevel(int age) {
    }

    public void isPermission(String advertisingId, String channel) {
    }

    public void setApiModule(String apiModule, String userToken) {
        this.apiModule = apiModule;
    }

    public String getApiModule() {
        return apiModule;
    }
}
