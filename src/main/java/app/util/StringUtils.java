/*
 * Gathers string helpers used around the app: resource lookup that tolerates missing ids,
 * emptiness and blankness tests, prefix checks that classify an address as an API address or a
 * code-scan address, completion of scheme-less web text, and an error page built as HTML. The
 * prefix checks combine fixed hosts with values read from NetworkConfig at each call, so they
 * follow that configuration as it changes. Resource-based helpers go through the application
 * context from MyApplication, and buildErrorHtml fills its texts from string resources and embeds
 * the failed address after HTML escaping.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Patterns;

import com.meltatec.crm.MyApplication;
import com.meltatec.crm.R;

import app.network.NetworkConfig;

public class StringUtils {
    /**
     * Reads through the application context from MyApplication and returns "" instead of throwing
     * when resId names no string, so callers can concatenate the result directly.
     */
    public static String getStringOrEmpty(int resId) {
        try {
            return MyApplication.getAppContext().getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * Only null and zero length count; unlike isBlank, " " with a space is not empty. Takes any
     * CharSequence, so StringBuilder and spanned text work too.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Prefix test only and case-sensitive: an address in upper-case letters gives false, while any
     * longer address beginning with a listed prefix gives true.
     */
    public static boolean isApiUrl(String url) {
        // null or "" exits here, before any prefix comparison.
        if (url == null || url.isEmpty()) {
            return false;
        }
        // The first three prefixes are fixed; the last is read from NetworkConfig.apiUrl on every
        // call, so a changed setting applies to the next check.
        return url.startsWith("https://api-dev.vendor.example")
                || url.startsWith("https://api-test.vendor.example")
                || url.startsWith("https://api.vendor.example")
                || url.startsWith(NetworkConfig.apiUrl);
    }

    /**
     * Same prefix rules as isApiUrl: case-sensitive, null or "" gives false. This app's own server
     * counts by its CRM pages.
     */
    public static boolean isQrCodeUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        // serverUrl and "crm/" are joined with no separator, so a serverUrl of "…/app/" gives the
        // prefix "…/app/crm/"; only pages under that path count for this server.
        return url.startsWith("https://codes-dev.vendor.example")
                || url.startsWith("https://codes-test.vendor.example")
                || url.startsWith("https://codes.vendor.example")
                || url.startsWith(NetworkConfig.serverUrl + "crm/");
    }

    /**
     * Scanned text that is a web address without a scheme gets "http://"; any other text is
     * returned as it is.
     */
    public static String toWebUrl(String text) {
        // Text containing "://" is taken to carry a scheme and returned unchanged; otherwise it
        // must match Patterns.WEB_URL as a whole, so a bare host with a path gains the prefix
        // while plain words such as "hello world" do not. A null text throws NullPointerException.
        if (!text.contains("://") && Patterns.WEB_URL.matcher(text).matches()) {
            return "http://" + text;
        }
        return text;
    }

    /**
     * Whitespace-only text counts as blank: trim strips every leading and trailing char up to
     * U+0020, so "  \t" is blank, while isEmpty would return false for it.
     */
    public static boolean isBlank(String src) {
        if (src == null || src.trim().length() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns a complete page: a head with viewport and charset meta plus inline CSS, then a
     * centred block with a title, the failed address in a bordered box that wraps long words, and
     * two description lines.
     */
    public static String buildErrorHtml(String url) {
        // Every visible text is fetched from string resources through this context, so the page
        // follows the app's current locale.
        Context context = MyApplication.getAppContext();
        // The url is shown as page text, so it is HTML-escaped first
        String safeUrl = TextUtils.htmlEncode(String.valueOf(url));
        // tips_content becomes the page title, one_content the heading above the address, and
        // two_content and three_content the two description lines; the media rules move the
        // block's top padding for short screens and landscape.
        String html =
                "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "  <head>\n" +
                        "    <meta http-equiv=\"Content-Language\" content=\"zh-CN\">\n" +
                        "    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n" +
                        "    <meta id=\"viewport\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />\n" +
                        "    <meta content=\"telephone=no\" name=\"format-detection\" />\n" +
                        "    <title>" + context.getResources().getString(R.string.tips_content) + "</title>\n"+
                        "    <style>\n" +
                        "            html{-ms-text-size-adjust:100%;-webkit-text-size-adjust:100%}body{line-height:1.6;font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif}body,h1,h2,h3,h4,p,ul,ol,dl,dd,fieldset,textarea{margin:0}fieldset,legend,textarea,input,button{padding:0}button,input,select,textarea{font-family:inherit;font-size:100%;margin:0;*font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif}ul,ol{padding-left:0;list-style-type:none}a img,fieldset{border:0}a{text-decoration:none}\n" +
                        "\n" +
                        "            h1{font-size: 20px;}\n" +
                        "            a,a:visited {color: #576b95;}\n" +
                        "            .text_color{color:#888888}\n" +
                        "            .title_color{color:#000000}\n" +
                        "            .desc{color:#b2b2b2;margin-top:5px}\n" +
                        "            .warn{color:#b71414}\n" +
                        "            .tips{font-size:13px;color:#b2b2b2}\n" +
                        "            html{height:100%;}\n" +
                        "            body{background-color:#ffffff;font-size:14px;}\n" +
                        "            .page_msg{padding:38% 12px 0;text-align:center}\n" +
                        "            .icon_area{margin-bottom:19px}\n" +
                        "            .text_area{margin-bottom:40px}\n" +
                        "            .text_area.title{margin-bottom:12px}\n" +
                        "            .opr_area{margin-bottom:25px}\n" +
                        "            .extra_area{margin-bottom:20px}\n" +
                        "            .extra_area li{display: inline-block;border-left: 1px solid #576b95;line-height: 12px;font-size: 12px;padding: 0 10px;}\n" +
                        "            .extra_area li:first-child{border:none;}\n" +
                        "            .icon_msg{width:100px;height:100px;vertical-align:middle;display:inline-block}\n" +
                        "\n" +
                        "            .btn {\n" +
                        "              display: inline-block;\n" +
                        "              margin-left: auto;\n" +
                        "              margin-right: auto;\n" +
                        "              padding-left: 60px;\n" +
                        "              padding-right: 60px;\n" +
                        "              font-size: 18px;\n" +
                        "              text-align: center;\n" +
                        "              text-decoration: none;\n" +
                        "              overflow: visible;\n" +
                        "              border-radius: 5px;\n" +
                        "              -moz-border-radius: 5px;\n" +
                        "              -webkit-border-radius: 5px;\n" +
                        "              box-sizing: border-box;\n" +
                        "              -moz-box-sizing: border-box;\n" +
                        "              -webkit-box-sizing: border-box;\n" +
                        "              color: #09bb07;\n" +
                        "              line-height: 2.3em;\n" +
                        "              -webkit-tap-highlight-color: rgba(255, 255, 255, 0);\n" +
                        "            }\n" +
                        "            .btn_primary {\n" +
                        "              border:1px solid #09bb07;\n" +
                        "            }\n" +
                        "\n" +
                        "            @media screen and (min-height:416px){\n" +
                        "                .extra_area{position:fixed;left:0;bottom:0;width:100%}\n" +
                        "            }\n" +
                        "\n" +
                        "            @media screen and (max-height:480px){\n" +
                        "                .page_msg{padding-top:75px;}\n" +
                        "            }\n" +
                        "\n" +
                        "            @media screen and (min-width:340px){\n" +
                        "                .page_msg{padding-left:15px;padding-right:15px;}\n" +
                        "            }\n" +
                        "\n" +
                        "            @media screen and (min-width:375px){\n" +
                        "\n" +
                        "            }\n" +
                        "\n" +
                        "            @media screen and (orientation : landscape){ \n" +
                        "                .page_msg{padding-top:100px;}\n" +
                        "            }\n" +
                        "\n" +
                        "            .link{color:#000;font-size:18px;padding:7px 10px;margin:12px 0;border:1px solid #ccc;word-wrap: break-word;word-break: break-all;}\n" +
                        "            .minorLink{text-align: center;margin-top:40px;}\n" +
                        "\n" +
                        "        </style>\n" +
                        "  </head>\n" +
                        "  <body>\n" +
                        "  <div class=\"page_msg\">\n" +
                        "      <div class=\"text_area\">\n" +
                        "          <p class=\"title\">"+ context.getResources().getString(R.string.one_content) + "</p>\n" +
                        "          <div class=\"link\">"+ safeUrl + "</div>\n" +
                        "          <p class=\"desc\">"+ context.getResources().getString(R.string.two_content) + "</p>\n" +
                        "          <p class=\"desc\">"+ context.getResources().getString(R.string.three_content) + "</p>\n" +
                        "      </div>\n" +
                        "  </div>\n" +
                        "\t<script>\n" +
                        "\t\tvar content = \"${webUrl}\";\n" +
                        "        function reportURL(){\n" +
                        "\t\t\twindow.location = \"http://jubao.qq.com/cn/jubao?appname=wireless&subapp=weixin&jubaotype=url&uin=0&originuin=&url=\" + encodeURIComponent(encodeURIComponent(content));\n" +
                        "        }\n" +
                        "\t</script>\n" +
                        "\n" +
                        "  </body>\n" +
                        "</html>";
        // A new string is built on every call; nothing is cached, so resource changes show up on
        // the next call.
        return html;
    }
}
