/*
 * Polls a server for the final status of submitted transactions, keeping two separate queues of
 * hashes: token issues and transfers. A caller binds through LocalBinder, sets a listener and adds
 * hashes with the track methods. Each add restarts a delayed handler message. When it fires, one
 * PUT carries every queued hash of that kind, and the message re-posts itself while that queue is
 * nonempty. Each response entry whose status is no longer pending is removed from its queue,
 * written to the matching database controller and reported to the listener. A successful issue
 * first posts the stored token info through issueToken, and only that post's response notifies the
 * listener.
 */
package org.valdara.ValdaraService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.ValdaraConstant.ValdaraConfig;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.db.TokenDbController;
import org.valdara.db.TransferDbController;

public class TransactionObserverService extends Service {

    private final String tag = "ObserverService";

    /**
     * Stays null until setTransactionListener is called, so every notify site checks it first.
     */
    private TransactionListener transactionListener;

    private LocalBinder binder = new LocalBinder();

    /**
     * Issue hashes still waiting for a final status; it is a list, so tracking a hash twice stores
     * it twice, and each finished response entry removes only one copy.
     */
    private List<String> pendingIssueHashes = new ArrayList<>();

    /**
     * Transfer hashes still waiting for a final status, with the same duplicate behaviour as the
     * issue queue.
     */
    private List<String> pendingTransferHashes = new ArrayList<>();

    /**
     * Created in onCreate; finished issue transactions are written here by hash, and issueToken
     * reads the token info from here.
     */
    private TokenDbController transactionCache;

    /**
     * Created in onCreate; finished transfers are written here by hash.
     */
    private TransferDbController transactionStore;


    /**
     * Message code for the issue poll; because the two polls share one handler, removeMessages by
     * code cancels one poll without touching the other.
     */
    private final int ISSUE_WHAT = 10010;

    private final int TRANSFER_WHAT = 20010;

    /**
     * 120 * 1000 = 120000 ms, or two minutes, both before the first query after a track call and
     * between later queries.
     */
    private long checkIntervalMs = 120 * 1000;

    /**
     * Built with no Looper argument, so messages run on the thread that constructs the service.
     */
    private Handler handler = new Handler(){


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The next message is posted as soon as the request is queued, not when its reply
            // arrives, so a reply slower than checkIntervalMs can overlap the next query.
            switch (msg.what){

                case ISSUE_WHAT:
                    if (!pendingIssueHashes.isEmpty()){

                        queryIssueStatus();

                        handler.sendEmptyMessageDelayed(ISSUE_WHAT,checkIntervalMs);

                    }else {

                        // With nothing queued, no new message is posted, so the poll chain ends
                        // here until a track call restarts it.
                        cancelIssueCheck();

                    }

                    break;

                case TRANSFER_WHAT:
                    if (!pendingTransferHashes.isEmpty()){

                        queryTransferStatus();

                        handler.sendEmptyMessageDelayed(TRANSFER_WHAT,checkIntervalMs);

                    }else {

                        cancelTransferCheck();

                    }

                    break;
            }
        }
    };


    /**
     * Callbacks carry no hash or status, so a listener can only refresh its whole view.
     */
    public interface TransactionListener{


        void onTransferComplete();

        void onTokenIssueComplete();

    }


    /**
     * Gives in-process clients the service instance itself, so they can call the track and
     * listener methods directly.
     */
    public class LocalBinder extends Binder {

        public TransactionObserverService getService(){

            return  TransactionObserverService.this;

        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // The same binder is returned for every bind intent.
        return  binder;
    }



    public void setTransactionListener(TransactionListener listener){

        this.transactionListener = listener;
    }

    /**
     * 查询发行Token状态
     *
     * **/
    private void queryIssueStatus(){

        // The body is built from the whole queue at send time; hashes tracked after this line wait
        // for the next poll.
        String jb = ValdaraApplication.getNetworkUtils().buildTransactionHashBody(pendingIssueHashes);

        LogUtils.debug(tag," jb = " + jb + " url = NetworkUtils.GET_TRANSACTIONS_RECORD");

        // The reply is read as a JSON array of transaction records, one per hash that the server
        // knows.
        ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.PUT, NetworkUtils.GET_TRANSACTIONS_RECORD,
                jb, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                parseResult(response);

            }

            public void parseResult(JSONArray jsonArray){

                LogUtils.debug(tag,"result  = " + jsonArray.toString() );

                // Fastjson maps each array element onto a TokenTransaction by field name.
                List<TokenTransaction> transactions = JSON.parseArray(jsonArray.toString(),TokenTransaction.class);

                for (TokenTransaction transaction : transactions){

                    // 状态为2的交易留在队列中，等待下次查询
                    if (transaction.getStatus() != ValdaraConfig.STATUS_PENDING){

                        // If the hash is not in the queue, remove does nothing, but the database
                        // update below still runs.
                        pendingIssueHashes.remove(transaction.getTxHash());

                        transactionCache.updateTransaction(transaction.getTxHash(),transaction);

                        // Only the success status leads to issueToken; any other final status is
                        // stored and dropped from the queue without a post.
                        if (transaction.getStatus() == ValdaraConfig.STATUS_SUCCESS){

                            issueToken(transaction);

                        }

                        // Cancelling here removes the message that the handler already re-posted,
                        // so no empty query is sent.
                        if (pendingIssueHashes.isEmpty()){

                            cancelIssueCheck();

                        }
                    }
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are only logged; the hashes stay queued, so the next poll asks for them
                // again.
                LogUtils.debug(tag,"  error =  " + error.toString());

            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);


    }

    /**
     * 查询转账状态
     *
     * **/
    private void queryTransferStatus(){

        // Uses the same endpoint and body shape as the issue query, built from the transfer queue.
        String jb = ValdaraApplication.getNetworkUtils().buildTransactionHashBody(pendingTransferHashes);

        LogUtils.debug(tag," url = " + jb );

        ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.PUT, NetworkUtils.GET_TRANSACTIONS_RECORD,
                jb, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                parseResult(response);

            }

            public void parseResult(JSONArray jsonArray){

                LogUtils.debug(tag,"result  = " + jsonArray.toString() );

                List<TokenTransaction> transactions = JSON.parseArray(jsonArray.toString(),TokenTransaction.class);

                for (TokenTransaction transaction : transactions){

                    if (transaction.getStatus() != ValdaraConfig.STATUS_PENDING){

                        pendingTransferHashes.remove(transaction.getTxHash());

                        transactionStore.updateTransfer(transaction.getTxHash(),transaction);

                        // The listener is called once per finished transfer: a reply with three
                        // finished transfers calls onTransferComplete three times.
                        if (transactionListener != null){

                            transactionListener.onTransferComplete();

                        }

                        if (pendingTransferHashes.isEmpty()){

                            cancelTransferCheck();

                        }
                    }
                }

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Failed queries keep every transfer hash queued for the next poll.
                LogUtils.debug(tag,"  error =  " + error.toString());

            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.debug(tag,"Service is invoke Created");

        // Both controllers must exist before any reply arrives, because the response parsers use
        // them without a null check.
        transactionCache = new TokenDbController();

        transactionStore = new TransferDbController();

    }

    @Override
    public boolean onUnbind(Intent intent) {

        LogUtils.info(tag,"Service is invoke onUnbind");

        // The default Service implementation returns false, so a later rebind goes through onBind
        // again rather than onRebind.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        LogUtils.info(tag,"Service is invoke Destroyed");

        // Removing every message with a null token stops both polls; the queued hashes are lost
        // with this instance.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();

    }


    public void scheduleIssueCheck(){

        // Remove-then-send restarts the timer. For example, tracking at t=0 s and again at t=90 s
        // moves the first query from t=120 s to t=210 s.
        handler.removeMessages(ISSUE_WHAT);

        handler.sendEmptyMessageDelayed(ISSUE_WHAT,checkIntervalMs);

    }

    public void scheduleTransferCheck(){

        handler.removeMessages(TRANSFER_WHAT);

        handler.sendEmptyMessageDelayed(TRANSFER_WHAT,checkIntervalMs);

    }


    /**
     * Stops the timer only; the queue keeps its hashes, and the next track call resumes polling
     * for all of them.
     */
    public void cancelIssueCheck(){

        handler.removeMessages(ISSUE_WHAT);

    }

    public void cancelTransferCheck(){

        handler.removeMessages(TRANSFER_WHAT);

    }

    public void trackIssue(String txHash){

        // No duplicate check: the hash is appended even if it is already queued.
        pendingIssueHashes.add(txHash);

        scheduleIssueCheck();

    }

    public void trackIssues(List<String> txHashes){

        // Appends every hash, then restarts the issue timer once for the whole batch.
        pendingIssueHashes.addAll(txHashes);

        scheduleIssueCheck();

    }

    public void trackTransfer(String txHash){

        pendingTransferHashes.add(txHash);

        scheduleTransferCheck();
    }

    public void trackTransfers(List<String> txHashes){

        // Appends every hash, then restarts the transfer timer once for the whole batch.
        pendingTransferHashes.addAll(txHashes);

        scheduleTransferCheck();

    }


    /**
     * Posts the token info stored under this hash. The listener is told only when the post returns
     * a response; on an error the hash is tracked again, so the next poll pushes it again.
     */
    private void issueToken(TokenTransaction transaction){

        // The stored token info for this hash becomes the POST body unchanged.
        JSONObject jsonObject = transactionCache.getTokenInfo(transaction.getTxHash());

        LogUtils.debug(tag,"json object  = " + jsonObject.toString());

        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.POST_PUSH_TOKEN,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                parseResult(response);

            }

            public void parseResult(JSONObject jsonObject){

                // The listener fires before logging, and the response body itself is never read.
                if (transactionListener != null){

                    transactionListener.onTokenIssueComplete();

                }
                LogUtils.debug(tag,"result  = " + jsonObject.toString() );

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                LogUtils.debug(tag,"VolleyError  = " + error.toString() );
                // Re-tracking restarts the two-minute issue timer, which also delays any other
                // issue hashes already queued.
                trackIssue(transaction.getTxHash());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);


    }

}
