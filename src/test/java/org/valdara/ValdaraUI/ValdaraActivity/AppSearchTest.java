/*
 * Opens search from the home tab's search box and checks that the title row lays the box out
 * between the back arrow and 搜索. A hot word chip and a typed word each send a category search
 * carrying the word, the signed-in token and tab SP, and that answer fills the result rows. After
 * cancel, 搜索 sends no request at all. Closing and reopening search then shows both searched words
 * in the history tags.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;

/** Searching from the home tab's search box. */
@RunWith(RobolectricTestRunner.class)
public class AppSearchTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void aHotWordAndATypedWordSearchGoodsAnEmptyBoxSearchesNothingAndHistoryIsKept() throws Exception {
        // The hot keyword answer supplies the 保温杯 chip. The category search answer gives two apps,
        // the second with a video and an empty picture list.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1'}},"
                + "'GET /store/app/hot/keyword': {bare: ['保温杯', '露营']},"
                + "'GET /store/retrieval/SP': {bare: ['耳机套']},"
                + "'GET /store/app/category/search': {data: {applist: [{id: 71, appName: '降噪耳机', productCode: 'P71', priceLow: '499', applicationDetailPictures: []},"
                + "{id: 72, appName: '耳机测评', appVideos: [{videoUrl: 'https://video.example/72.mp4'}], applicationDetailPictures: []}]}}}"));
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        main.findViewById(R.id.ly_search).performClick();
        Activity search = app.run(500);
        assertTrue(search instanceof AppSearchActivity);
        app.settle();

        // The box takes the row's free width between the back arrow and 搜索 at the right.
        View box = search.findViewById(R.id.search_input);
        View go = search.findViewById(R.id.right_text_view);
        View row = search.findViewById(R.id.search_title);
        View boxRow = search.findViewById(R.id.ly_search);
        assertTrue(box.getWidth() > 0);
        // The 搜索 text's right edge meets the row's padded right edge, and the next two checks keep
        // the box row clear of it and of the back arrow.
        assertEquals(row.getWidth() - row.getPaddingRight(), go.getRight());
        assertTrue(boxRow.getRight() <= go.getLeft());
        assertTrue(boxRow.getLeft() >= search.findViewById(R.id.search_title_back).getRight());

        Shown.text(search.getWindow().getDecorView(), "保温杯").performClick();
        app.until(() -> app.request("GET", "/store/app/category/search") != null);
        // The parameter order is fixed up to tab=SP, and startsWith leaves any later parameters
        // unchecked.
        assertTrue(app.request("GET", "/store/app/category/search").query.startsWith("keyWord=保温杯&userToken=tok1&tab=SP&"));
        app.settle();
        RecyclerView rows = search.findViewById(R.id.rv_search);
        // Rows follow the answer's order, so position 0 is app 71.
        TextView first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.product_title);
        assertEquals("降噪耳机", first.getText().toString());
        // An app with a video and no pictures shows its row (its cover strip holds the video alone).
        TextView second = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_title);
        assertEquals("耳机测评", second.getText().toString());

        ((EditText) box).setText("耳机");
        app.settle();
        // 搜索 searches whatever the box holds, here the typed 耳机.
        go.performClick();
        app.settle();
        assertTrue(app.request("GET", "/store/app/category/search").query.startsWith("keyWord=耳机&"));

        search.findViewById(R.id.search_cancel).performClick();
        // Counting recorded requests before 搜索 shows the emptied box sends nothing: the count must
        // not grow.
        int asked = app.server.requests().size();
        go.performClick();
        app.settle();
        assertEquals(asked, app.server.requests().size());

        search.findViewById(R.id.search_title_back).performClick();
        // Reopening from the home box builds a new search screen, whose history must still hold
        // both searched words.
        app.run(500);
        main.findViewById(R.id.ly_search).performClick();
        Activity again = app.run(500);
        View history = again.findViewById(R.id.history_tag_container);
        assertNotNull(Shown.text(history, "耳机"));
        assertNotNull(Shown.text(history, "保温杯"));
    }
}
