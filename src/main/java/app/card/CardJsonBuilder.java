/*
 * Serializes a CardInfo into a nested JSON string. The icon goes under left.url, and title, name
 * and concent each go under the text key of right1, right2 and right3. The card url sits at the
 * top level.
 */
package app.card;

import com.moor.imkf.model.entity.CardInfo;

import org.json.JSONObject;

public class CardJsonBuilder {

    public static String toJson(CardInfo card) {
        // Stays empty if any put throws, so callers get an empty string, never null.
        String out = "";
        try {
            JSONObject left = new JSONObject();
            left.put("url", card.icon);

            JSONObject right1 = new JSONObject();
            right1.put("text", card.title);

            JSONObject right2 = new JSONObject();
            right2.put("text", card.name);

            JSONObject right3 = new JSONObject();
            right3.put("text", card.concent);

            JSONObject root = new JSONObject();
            root.put("left", left);
            root.put("right1", right1);
            root.put("right2", right2);
            root.put("right3", right3);
            root.put("url", card.url);

            out = root.toString();
        } catch (Exception e) {
        }

        return out;
    }
}
