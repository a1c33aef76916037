package com.melsatia.qyzs.android.offical;

import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the game server's stand-in and plays a page file
 * (-Dpage=FILE): each line is "method data" for dxrTrigger.AndroidNativeMethod, or @pause /
 * @resume for the activity. After each step it prints what the app did. Its name keeps it out of
 * the test run: mvn test -Dtest=Launch -Dpage=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Host.installWeChat();
        Host host = new Host();
        print("start", host);
        if (host.web == null) {
            return;
        }
        host.finishPageLoad();
        print("page loaded: " + shadowOf(host.web).getLastLoadedUrl(), host);
        String page = System.getProperty("page");
        List<String> lines = page == null ? List.<String>of() : Files.readAllLines(Paths.get(page));
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                if (line.trim().equals("@pause")) {
                    host.controller.pause();
                } else if (line.trim().equals("@resume")) {
                    host.controller.resume();
                } else {
                    String[] call = line.trim().split(" ", 2);
                    host.call(call[0], call.length > 1 ? call[1] : "");
                }
                Host.settle(2000);
            } catch (RuntimeException e) {
                System.out.println("  error: " + e);
            }
            print(line, host);
        }
    }

    private static void print(String step, Host host) {
        System.out.println("> " + step);
        for (String line : host.report()) {
            System.out.println("  " + line);
        }
    }
}
