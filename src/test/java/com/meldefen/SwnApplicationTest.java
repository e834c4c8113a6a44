/*
 * Checks that a line logged through the app's Log singleton after start-up reaches the file named
 * by SwnDirect's storageDirectory, polling because the write may come later.
 */
package com.meldefen;

import static org.junit.Assert.assertTrue;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwnApplicationTest {
    @Test
    public void afterTheStartTheProcessLogGoesToTheAppLogFile() throws Exception {
        Log.getInstance().info("SwnApplicationTest", "a line from anywhere");

        // Polls every 50 ms for up to 10 s; the file is read only once it exists, so a missing
        // file just means another round.
        long end = System.currentTimeMillis() + 10000;
        String log = "";
        while (!log.contains("SwnApplicationTest : a line from anywhere") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            if (SwnDirect.getInstance().storageDirectory.exists()) {
                log = new String(Files.readAllBytes(SwnDirect.getInstance().storageDirectory.toPath()), StandardCharsets.UTF_8);
            }
        }
        // The file's content is the failure message, showing what was written.
        assertTrue(log, log.contains("SwnApplicationTest : a line from anywhere"));
    }
}
