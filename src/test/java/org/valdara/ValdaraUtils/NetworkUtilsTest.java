/*
 * Exercises NetworkUtils' request families against a local BackendServer, built from a JSON map
 * whose keys are "METHOD path" and whose values are canned answers. Each test calls serve first,
 * which points NetworkUtils at that server and creates a fresh instance. Answers arrive through
 * listeners that fill AtomicReferences, and await pumps the main looper until one is set. Each
 * test then checks two things: what the listener got, and the request body the server recorded.
 */
package org.valdara.ValdaraUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valdara.stub.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** The request families every screen rests on, through NetworkUtils against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private BackendServer server;
    private NetworkUtils net;

    /**
     * Must run before net is used. It sets the server address through a static call, so each
     * test's NetworkUtils talks to that test's own server.
     */
    private void serve(String data) throws Exception {
        server = new BackendServer(new JSONObject(data));
        NetworkUtils.setServer(server.url());
        net = new NetworkUtils(RuntimeEnvironment.getApplication());
    }

    /**
     * Closes the server created by serve. Every test calls serve, so server is set by the time
     * this runs.
     */
    @After
    public void stop() {
        server.close();
    }

    /**
     * Tries up to 500 times, idling the main looper and then sleeping 10 ms each time, so it waits
     * about five seconds at most. If no answer came it returns null, and the caller's chained call
     * then throws.
     */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    /**
     * Adapts an AtomicReference to NetworkUtils' listener so that await can wait on it.
     */
    private static NetworkUtils.ResponseListener into(final AtomicReference<JSONObject> answer) {
        return new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }
        };
    }

    @Test
    public void envelopeReachesListenerWhole() throws Exception {
        serve("{'POST /wallet/delivery/list': {data: {list: [{userName: '张三'}]}}}");
        AtomicReference<JSONObject> answer = new AtomicReference<>();

        net.postJson(NetworkUtils.valdaraUrl + "/wallet/delivery/list", new JSONObject("{userToken: 't1'}"), into(answer));

        // The listener receives the whole envelope, data wrapper included. The recorded body is
        // the JSON exactly as it was sent.
        assertEquals("张三", await(answer).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("userName"));
        assertEquals("{\"userToken\":\"t1\"}", server.requests().get(0).body);
    }

    @Test
    public void encryptedRequestIsDecryptedByServerAndItsAnswerForTheListener() throws Exception {
        serve("{'POST /wallet/account/cny/balance': {data: {availableBalance: 12.5}}}");
        AtomicReference<JSONObject> answer = new AtomicReference<>();

        net.postEncryptedSimple(NetworkUtils.valdaraUrl + "/wallet/account/cny/balance", new JSONObject("{userToken: 't1'}"), into(answer));

        // Unlike postJson, this listener reads availableBalance at the top level, so it gets the
        // inside of data. The server marks the request as encrypted and records its decrypted
        // body.
        assertEquals(12.5, await(answer).getDouble("availableBalance"), 0);
        BackendServer.Recorded request = server.requests().get(0);
        assertTrue(request.encrypted);
        assertEquals("{\"userToken\":\"t1\"}", request.body);
    }

    @Test
    public void bareJsonArrayReachesAQueuedRequest() throws Exception {
        // A "bare" entry is answered as the raw array with no envelope, which is the shape
        // JsonArrayRequest parses.
        serve("{'POST /store/ad/list': {bare: [{bannerUrl: 'http://img/1.png'}]}}");
        final AtomicReference<JSONArray> answer = new AtomicReference<>();

        net.addRequest(new JsonArrayRequest(Request.Method.POST, NetworkUtils.adUrl, net.buildTabJsonBody("t1", "AD_002_1"),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        answer.set(response);
                    }
                }, null));

        assertEquals("http://img/1.png", await(answer).getJSONObject(0).getString("bannerUrl"));
        // The queued request's body holds exactly the token and tab that were passed to
        // buildTabJsonBody.
        assertEquals(new JSONObject("{userToken: 't1', tab: 'AD_002_1'}").toString(),
                new JSONObject(server.requests().get(0).body).toString());
    }

    @Test
    public void errorCodeAndMissingPathReachFallbackNotListener() throws Exception {
        // A code of 500 in the answer counts as a failure. A path with no entry is answered with
        // code 404, as the assertion below expects.
        serve("{'POST /wallet/product/confirm': {code: 500, message: '库存不足'}}");
        AtomicReference<JSONObject> ok = new AtomicReference<>();
        AtomicReference<JSONObject> failed = new AtomicReference<>();
        AtomicReference<JSONObject> missing = new AtomicReference<>();

        // The two calls share ok, so a success from either of them would show up there.
        net.postJsonWithFallback(NetworkUtils.valdaraUrl + "/wallet/product/confirm", new JSONObject(), into(ok), into(failed));
        net.getJsonWithFallback(NetworkUtils.storeUrl + "/store/none", into(ok), into(missing));

        assertEquals(500, await(failed).getInt("code"));
        assertEquals(404, await(missing).getInt("code"));
        // Neither request reached its success listener.
        assertNull(ok.get());
    }
}
