package site.cytelin.coco2d.extensions.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the pay page for a YLPayRequest.
 */
public class PayManager {

    private static final Pattern TOKEN = Pattern.compile("\\[(\\w+)]");

    /**
     * Fills each bracketed token of PAY_URL with the request's value of that name, URL-encoded (a
     * missing value gives ""), and opens the page; an Activity gets its result under requestCode.
     */
    public static void launchPay(Context context, YLPayRequest request, int requestCode) {
        Matcher matcher = TOKEN.matcher(YLPayRequest.PAY_URL);
        StringBuffer url = new StringBuffer();
        try {
            while (matcher.find()) {
                String value = request.getParam(matcher.group(1));
                matcher.appendReplacement(url, URLEncoder.encode(value == null ? "" : value, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        matcher.appendTail(url);
        Intent intent = new Intent(context, PayPageActivity.class).putExtra(PayPageActivity.EXTRA_URL, url.toString());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
