/*
 * Tests adding a token to the ETH wallet. The add screen loads a recommended list, its title
 * button opens search, and typing GLD fetches one result. The result's add button posts a status
 * change and reloads the recommended list. The data object is kept so the recommend answer can be
 * removed mid-test, checking that the failed reload leaves the row already shown.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

/** The ETH wallet's 添加资产, a token searched by its symbol and added. */
@RunWith(RobolectricTestRunner.class)
public class TokenSearchTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void aSearchedTokenShowsAndIsAdded() throws Exception {
        // One recommended token, and one search result with id 62 for the keyword GLD.
        JSONObject data = new JSONObject("{'GET /wallet/token/recommend': {bare: [{id: 5, tokenSymbol: 'USDT', tokenName: 'Tether USD',"
                + " contractAddress: '0xdAC17F958D2ee523a2206206994597C13D831ec7', decimal: 6, status: 0}]}, 'GET /wallet/token/hot/keyword': {bare: ['GLD']},"
                + "'GET /wallet/token/search': {bare: [{id: 62, tokenSymbol: 'GLD', tokenName: 'Gold Coin',"
                + " contractAddress: '0x5b1869D9A4C187F2EAa108f3062412ecf0526b24', decimal: 8, isRecommend: 0}]},"
                + "'POST /wallet/token/status': {bare: {code: 200}}}");
        app = new AppRun(data);
        CommonUtils.setUserToken("tok1");

        Activity add = app.launch(new Intent(RuntimeEnvironment.getApplication(), CapitalAddActivity.class), 500);
        RecyclerView recommended = add.findViewById(R.id.rv_total_capital);
        // Waits until the recommended row is bound before opening search, so the count checked
        // later starts at 1.
        app.until(() -> recommended.getAdapter().getItemCount() == 1);
        add.findViewById(R.id.title_right).performClick();
        Activity search = app.run(500);
        assertTrue(search instanceof TokenSearchActivity);
        ((TextView) search.findViewById(R.id.search_input)).setText("GLD");
        // Setting the text alone starts the search; no submit action is sent.
        RecyclerView results = search.findViewById(R.id.rv_search);
        // Visible with one child means the single result is bound and laid out.
        app.until(() -> results.isShown() && results.getChildCount() == 1);

        // The exact query fixes keyword GLD, page 1, page size 10 and the user token.
        assertEquals("keyWord=GLD&pageIndex=1&pageSize=10&userToken=tok1", app.request("GET", "/wallet/token/search").query);
        assertEquals("Gold Coin", ((TextView) results.getChildAt(0).findViewById(R.id.item_detail1)).getText().toString());
        TextView addButton = results.getChildAt(0).findViewById(R.id.item_add);
        assertEquals("添加", addButton.getText().toString());
        // The add reloads the recommended list; a reload that fails keeps the row it showed.
        data.remove("GET /wallet/token/recommend");
        addButton.performClick();
        // Waits until the label changes from 添加 after the status answer.
        app.until(() -> !"添加".equals(addButton.getText().toString()));
        app.settle();
        // Two recommend requests: the first load and the reload after the add.
        assertEquals(2, app.server.requests().stream().filter(r -> r.path.equals("/wallet/token/recommend")).count());
        assertEquals(1, recommended.getAdapter().getItemCount());
        JSONObject status = new JSONObject(app.request("POST", "/wallet/token/status").body);
        assertEquals(62, status.getInt("tokenId"));
        // The status body adds token 62, the search result's id, with state 1.
        assertEquals(1, status.getInt("state"));
    }
}
