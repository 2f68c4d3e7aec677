package net.weltavia.engkr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class YoudaoVoiceUrlType2 {
    public static String[] urlTemplates = new String[]{
            "https://dict.youdao.com/dictvoice?audio=%s&type=2",
    };

    public static String buildUrl(String word) {
        Random random = new Random();
        // With one template the random pick is always index 0. The word goes into the URL
        // form-encoded as UTF-8.
        String url = urlTemplates[random.nextInt(urlTemplates.length)];

        // replace
        try {
            url = String.format(url, URLEncoder.encode(word, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return url;
    }

}
