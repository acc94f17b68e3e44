package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraFragment.MnemonicWordsFragment;
import org.valdara.ValdaraUI.ValdaraFragment.PrivateKeyFragment;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.TransactionModel;
import org.valdara.ValdaraModel.Wallet;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.valdara.db.TokenDbController;
import org.valdara.db.TransferDbController;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.protocol.http.HttpService;

/**
 * The ETH wallet against a real node, ganache (README), started on a free loopback port
 * with its known funded accounts; web3j is pointed at it before the application is created.
 */
@RunWith(RobolectricTestRunner.class)
public class EthWalletTest {
    /** ganache --wallet.deterministic: account 0's key (1000 ETH) and account 1's address. */
    private static final String KEY0 = "4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d";
    private static final String ADDRESS1 = "0xffcf8fdee72ac11b5c542428b35eef5769c409f0";
    private static Process node;
    private static String nodeUrl;
    private AppRun app;

    @BeforeClass
    public static void startNode() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        File dir = Files.createTempDirectory(Paths.get("target"), "ganache").toFile();
        node = new ProcessBuilder("ganache", "--server.host", "127.0.0.1", "--server.port", "" + port,
                "--server.rpcEndpoint", "/eth", "--wallet.deterministic", "--database.dbPath", new File(dir, "chain").getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                assertTrue("ganache did not start, see " + dir, node.isAlive() && System.currentTimeMillis() < end);
            }
        }
        nodeUrl = "http://127.0.0.1:" + port;
        NetworkUtils.setServer(nodeUrl);
    }

    @AfterClass
    public static void stopNode() throws Exception {
        node.descendants().forEach(ProcessHandle::destroy);
        node.destroy();
        node.waitFor();
    }

    @After
    public void close() {
        app.close();
        // AppRun pointed every address at its stand-in; the next test's application builds web3j
        // from the address set now.
        NetworkUtils.setServer(nodeUrl);
    }

    @Test
    public void createImportByKeySeeTheNodesBalanceAndTransfer() throws Exception {
        app = new AppRun(new JSONObject("{'GET /wallet/token/list': {bare: []}, 'PUT /wallet/eth/record/1': {bare: []}}"));
        AppRun.allowPermissions();

        // The drawer's wallet entry is hidden: the wallet screens start as their own entries do.
        Activity create = app.launch(new Intent(RuntimeEnvironment.getApplication(), WalletCreateActivity.class).putExtra("type", "CREATE"), 500);
        ((TextView) create.findViewById(R.id.et_wallet_name)).setText("日常钱包");
        ((TextView) create.findViewById(R.id.et_password)).setText("pass12345");
        ((TextView) create.findViewById(R.id.et_confirm_password)).setText("pass12345");
        ((CheckBox) create.findViewById(R.id.cb_provision)).setChecked(true);
        create.findViewById(R.id.bt_create_wallet).performClick();
        // The click returns at once, the loading view showing while the wallet is made.
        assertEquals(View.VISIBLE, create.findViewById(R.id.loading).getVisibility());
        app.until(() -> create.findViewById(R.id.wallet_success).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, create.findViewById(R.id.wallet_success).getVisibility());
        String created = ((TextView) create.findViewById(R.id.wallet_address_show)).getText().toString();
        assertTrue(created.startsWith("0x"));
        assertTrue(new File(ValdaraApplication.getWalletDir()).list()[0].endsWith(created.substring(2) + ".json"));

        // The wallet screen, then its drawer's import by private key (account 0 of the node).
        create.findViewById(R.id.bt_confirm).performClick();
        Activity wallet = app.run(2000);
        assertTrue(wallet instanceof DataWalletActivity);

        wallet.findViewById(R.id.title_menu).performClick();
        wallet.findViewById(R.id.view_load).performClick();
        Activity load = app.run(500);
        TabLayout tabs = load.findViewById(R.id.top_tab_layout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        app.run(500);
        View byKey = null;
        for (Fragment page : ((FragmentActivity) load).getSupportFragmentManager().getFragments()) {
            byKey = page instanceof PrivateKeyFragment ? page.getView() : byKey;
        }
        ((TextView) byKey.findViewById(R.id.et_privatekey_info)).setText(KEY0);
        ((TextView) byKey.findViewById(R.id.et_privatekey_password)).setText("key12345");
        ((TextView) byKey.findViewById(R.id.et_privatekey_password_confirm)).setText("key12345");
        ((CheckBox) byKey.findViewById(R.id.wallet_import_provision)).setChecked(true);
        byKey.findViewById(R.id.bt_confirm).performClick();
        load.findViewById(R.id.title_back).performClick();
        app.run(200);
        // The ETH row shows the node's balance as soon as it answers.
        RecyclerView rows = wallet.findViewById(R.id.rv_item);
        app.until(() -> rows.getChildCount() > 0 && "1000.0000".equals(((TextView) rows.getChildAt(0).findViewById(R.id.coin_count)).getText().toString()));

        // ETH, 转账: 2 ETH to account 1, confirmed with the wallet's password; mined, and its hash
        // goes with the next history request as pending.
        rows.getChildAt(0).findViewById(R.id.ly_capital).performClick();
        Activity detail = app.run(500);
        detail.findViewById(R.id.bt_buy).performClick();
        Activity transfer = app.run(500);
        // A send that fails stores nothing: the screen stays and says so, and no pending hash is
        // kept. The node refuses the first amount (with the fee slider at 0 it passes the balance
        // check, but the node charges its own gas price); the second, finer than a wei, cannot
        // even be hashed.
        ((SeekBar) transfer.findViewById(R.id.sb_gas_price)).setProgress(0);
        for (String amount : new String[] {"999.99999", "0.0000000000000000001"}) {
            sendEthToAccount1(transfer, amount).getContentView().findViewById(R.id.submit_button).performClick();
            AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) password.findViewById(R.id.dialog_edit)).setText("key12345");
            int toasts = ShadowToast.shownToastCount();
            password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            app.until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("转账失败", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, transfer.findViewById(R.id.loading).getVisibility());
            assertFalse(transfer.isFinishing());
        }
        assertTrue(new TransferDbController().getPendingTxHashes().isEmpty());
        PopupWindow confirm = sendEthToAccount1(transfer, "2");
        assertEquals("2 ETH", ((TextView) confirm.getContentView().findViewById(R.id.pw_value)).getText().toString());
        confirm.getContentView().findViewById(R.id.submit_button).performClick();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wrong password sends nothing: the screen stays and says so, and confirm asks again.
        ((TextView) password.findViewById(R.id.dialog_edit)).setText("key54321");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, transfer.findViewById(R.id.loading).getVisibility());
        confirm.getContentView().findViewById(R.id.submit_button).performClick();
        password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.dialog_edit)).setText("key12345");
        // Seven other tasks hold seven of the app pool's eight threads: the transfer's task takes
        // the last and hands it to its send, and the hash task waits in the queue until the seven
        // end, 2 s after it was queued.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 7; i++) {
            ThreadPoolUtils.getExecutor().submit(() -> { busy.await(); return null; });
        }
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.until(() -> ((ThreadPoolExecutor) ThreadPoolUtils.getExecutor()).getQueue().size() > 0);
        long queued = System.currentTimeMillis();
        app.until(() -> System.currentTimeMillis() > queued + 2000);
        busy.countDown();
        app.until(() -> transfer.isFinishing());
        app.settle();
        JSONObject record = new JSONObject(app.request("PUT", "/wallet/eth/record/1").body);
        String hash = record.getJSONArray("pendingHashes").getString(0);
        TransactionReceipt[] receipt = new TransactionReceipt[1];
        app.until(() -> {
            try {
                receipt[0] = ValdaraApplication.getWeb3j().ethGetTransactionReceipt(hash).send().getTransactionReceipt().orElse(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return receipt[0] != null;
        });
        assertEquals("0x90f8bf6a479f320ead074411a4b0e7944ea8c9c1", receipt[0].getFrom());
        assertEquals(new BigInteger("1002000000000000000000"),
                ValdaraApplication.getWeb3j().ethGetBalance(ADDRESS1, DefaultBlockParameterName.LATEST).send().getBalance());
    }

    @Test
    public void theMnemonicTabsPrivacyLinkOpensThePolicy() throws Exception {
        app = new AppRun(new JSONObject("{}"));
        Activity load = app.launch(new Intent(RuntimeEnvironment.getApplication(), LoadWalletActivity.class), 500);
        View byWords = null;
        for (Fragment page : ((FragmentActivity) load).getSupportFragmentManager().getFragments()) {
            byWords = page instanceof MnemonicWordsFragment ? page.getView() : byWords;
        }
        TextView provision = byWords.findViewById(R.id.protocol_privacy);
        Spanned text = (Spanned) provision.getText();
        // The provision text's second link is the privacy policy.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(provision);
        assertTrue(shadowOf(load).getNextStartedActivity().getStringExtra("url").endsWith("/policy.html"));
    }

    @Test
    public void theReceiveCodeScansAsAddressCommaAmount() throws Exception {
        app = new AppRun(new JSONObject("{}"));
        CommonUtils.setCurrentWallet(new Wallet(ADDRESS1));
        Activity receive = app.launch(new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class), 500);
        // The scanning side (TransferActivity, MainActivity) reads the code as "address,amount".
        assertEquals(ADDRESS1 + ",0", scan(receive));
        ((TextView) receive.findViewById(R.id.qr_code_value)).setText("1.5");
        assertEquals(ADDRESS1 + ",1.5", scan(receive));
    }

    /** Fills in the amount of ETH to account 1, submits, and returns the new confirm popup once it shows. */
    private PopupWindow sendEthToAccount1(Activity transfer, String amount) throws Exception {
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) transfer.findViewById(R.id.et_payee_address)).setText(ADDRESS1);
        ((TextView) transfer.findViewById(R.id.et_transfer_amount)).setText(amount);
        transfer.findViewById(R.id.submit_button).performClick();
        app.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != shown);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The text a scanner reads from the receive screen's code. */
    private static String scan(Activity receive) throws Exception {
        Bitmap code = ((BitmapDrawable) ((ImageView) receive.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    @Test
    public void withTheNodeUnreachableTheFeeFallsBackAndTheConfirmShows() throws Exception {
        app = new AppRun(new JSONObject("{}"));
        CommonUtils.setCurrentWallet(new Wallet(ADDRESS1));
        int closed;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = free.getLocalPort();
        }
        ValdaraApplication.web3j = Web3j.build(new HttpService("http://127.0.0.1:" + closed + "/eth"));
        Activity transfer = app.launch(new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class).putExtra("symbol", "ETH"), 500);
        PopupWindow confirm = sendEthToAccount1(transfer, "2");
        // 5 gwei (the seek bar's start) times web3j's Contract.GAS_LIMIT, 4300000.
        assertEquals("0.0215 ETH", ((TextView) confirm.getContentView().findViewById(R.id.pw_fee)).getText().toString());
    }

    @Test
    public void anIssuedTokensFailedPushIsSentAgainAtTheNextPoll() throws Exception {
        String hash = "0x" + "ab".repeat(32);
        // The node has mined the issue (status 0); the push finds no data (404).
        app = new AppRun(new JSONObject("{'PUT /wallet/token/transaction/status': {bare: [{txHash: '" + hash + "', status: 0}]}}"));
        // A pending issue stored as IssueTokenActivity stores it; MainActivity hands it to the
        // observer service when that binds.
        TransactionModel issue = new TransactionModel();
        issue.setTransaction(hash);
        issue.setSymbol("VDT");
        issue.setName("Valdara Token");
        issue.setDecimal("18");
        issue.setSupply("1000000");
        issue.setStatus(2);
        new TokenDbController().insertTransaction(issue);
        CommonUtils.setUserToken("tok1");
        app.launch(AppRun.launcherIntent(), 7000);
        // Polls are two minutes apart: the first pushes and fails, the next pushes again.
        for (int push = 1; push <= 2; push++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            int pushes = push;
            app.until(() -> app.server.requests().stream().filter(r -> r.path.equals("/wallet/token/push")).count() == pushes);
            // The push's failure comes back before the clock moves on.
            app.settle();
        }
    }
}
