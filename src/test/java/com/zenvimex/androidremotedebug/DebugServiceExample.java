/*
 * Runs the debug server under Robolectric for a set time so it can be browsed from the host.
 * startServer only records the start intent, so the test builds the service from that intent
 * itself, runs create and startCommand, and prints the address and data folder before sleeping.
 */
package com.zenvimex.androidremotedebug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/*
    * DebugServiceExample
    *
    * Starts the server as an app does, then does the host's part, which Robolectric only records.
    * Run it alone: mvn test -Dtest=DebugServiceExample -Dserve.seconds=600
    *
    */
@RunWith(RobolectricTestRunner.class)
public class DebugServiceExample {

    @Test
    public void serve() throws InterruptedException {
        Application context = RuntimeEnvironment.getApplication();
        DebugService.startServer(context);

        Intent intent = shadowOf(context).getNextStartedService();
        ServiceController<DebugService> service = Robolectric.buildService(DebugService.class, intent).create()
                .startCommand(0, 1);
        System.out.println("Serving http://127.0.0.1:" + DebugService.PORT + "/");
        System.out.println("App data folder (files, databases/, shared_prefs/): "
                + context.getApplicationInfo().dataDir);

        // The serve.seconds system property sets how long to wait, 300 seconds by default. destroy
        // then stops the service and frees the port.
        Thread.sleep(Long.getLong("serve.seconds", 300) * 1000);
        service.destroy();
    }
}
