/*
 * Checks the two database controllers. TasksDbController stores download records and lists only
 * those not marked finished. TransferDbController stores transfer records and lists the hashes
 * still pending, either all of them or only those for one token address. Each test writes records,
 * changes one of them, and reads the lists again.
 */
package org.valdara.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraModel.TransactionModel;

import java.util.Arrays;
import java.util.List;

/** The records the app keeps in its database: unfinished downloads and pending transfers. */
@RunWith(RobolectricTestRunner.class)
public class DbRecordsTest {

    @Test
    public void unfinishedDownloadsComeBackAndFinishedOnesDoNotUntilSavedAgain() {
        TasksDbController tasks = new TasksDbController();
        TasksManagerModel game = tasks.saveTask("http://127.0.0.1/game.apk", "/sdcard/game.apk", "game.png", "Game", "12.5M", "com.example.game", 7);
        TasksManagerModel map = tasks.saveTask("http://127.0.0.1/map.apk", "/sdcard/map.apk", "map.png", "Map", "3.1M", "com.example.map", 2);

        // Only game is marked finished; map stays unfinished.
        tasks.markFinished(game.getId());

        List<TasksManagerModel> unfinished = tasks.getUnfinishedTasks();
        assertEquals(1, unfinished.size());
        TasksManagerModel left = unfinished.get(0);
        assertEquals(map.getId(), left.getId());
        assertEquals("Map", left.getName());
        assertEquals("/sdcard/map.apk", left.getPath());
        assertEquals("3.1M", left.getSize());
        assertEquals("com.example.map", left.getPackageName());

        // Saving the same url and path again returns a record that counts as unfinished, so the
        // list grows back to 2.
        assertNotNull(tasks.saveTask("http://127.0.0.1/game.apk", "/sdcard/game.apk", "game.png", "Game", "12.5M", "com.example.game", 7));
        assertEquals(2, tasks.getUnfinishedTasks().size());
    }

    @Test
    public void pendingTransfersComeBackUntilTheChainConfirmsThem() {
        TransferDbController transfers = new TransferDbController();
        // Status 2 is what the pending lists pick up. 0xccc, with status 1, is left out of both
        // lists below.
        transfers.insertTransfer(transfer("0xaaa", 2, "0xtoken"));
        transfers.insertTransfer(transfer("0xbbb", 2, null));
        transfers.insertTransfer(transfer("0xccc", 1, "0xtoken"));

        // Hashes come back in insertion order. 0xbbb has no token address, so it is absent from
        // the by-address list.
        assertEquals(Arrays.asList("0xaaa", "0xbbb"), transfers.getPendingTxHashes());
        assertEquals(Arrays.asList("0xaaa"), transfers.getPendingTxHashesByAddress("0xtoken"));

        TokenTransaction mined = new TokenTransaction();
        mined.setStatus(1);
        mined.setContractAddress("0xtoken");
        // Updating 0xaaa with status 1 takes it out of both pending lists, while findTxHash still
        // finds the record.
        transfers.updateTransfer("0xaaa", mined);

        assertEquals(Arrays.asList("0xbbb"), transfers.getPendingTxHashes());
        assertTrue(transfers.getPendingTxHashesByAddress("0xtoken").isEmpty());
        assertEquals("0xaaa", transfers.findTxHash("0xaaa"));
    }

    private static TransactionModel transfer(String hash, int status, String tokenAddress) {
        TransactionModel model = new TransactionModel();
        model.setTransaction(hash);
        model.setStatus(status);
        // address holds the token contract address; it is null for the transfer that has none.
        model.setAddress(tokenAddress);
        model.setFrom("0xme");
        model.setTo("0xyou");
        return model;
    }
}
