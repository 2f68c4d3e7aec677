package net.weltavia.engkr;

import java.util.Random;

public class YoudaoVoiceUrlType1 {
    public static String[] urlTemplates = new String[]{
            "https://dict.youdao.com/dictvoice?audio=%s&type=1",
    };

    public static String buildUrl(String word) {
        Random random = new Random();
        // With one template the random pick is always index 0. The word goes into the URL without
        // encoding.
        String url = urlTemplates[random.nextInt(urlTemplates.length)];

        // replace
        url = String.format(url, word);
        return url;
    }

}
