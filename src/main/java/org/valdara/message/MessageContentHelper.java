package org.valdara.message;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.message.ui.adapter.ChatInfo;

/**
 * Builds the content a helpdesk message carries beside its text.
 */
public class MessageContentHelper {

    /**
     * The card of the goods or order: {"order" or "track": {title, order_title, price, desc,
     * img_url}}.
     */
    public static JSONObject createContent(ChatInfo info) {
        JSONObject content = new JSONObject();
        try {
            JSONObject card = new JSONObject();
            card.put("title", info.title);
            card.put("order_title", info.orderNo);
            card.put("price", info.price);
            card.put("desc", info.model);
            card.put("img_url", info.logo);
            content.put(info.isOrder ? "order" : "track", card);
        } catch (JSONException e) {
            // the keys are fixed strings, so put never fails here
        }
        return content;
    }
}
