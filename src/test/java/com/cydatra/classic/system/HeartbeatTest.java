/*
 * Robolectric tests of the heartbeat report to the stub server and of the three ways it is
 * started: the scheduled job HbJobService, AppReceiver's check, and the AppService command. The
 * tests run and wait for each start, then read the times and result stored through FlagStore and
 * the requests the stub server recorded. The tests show the time windows: no run within 12 hours
 * of a success or within an hour of the last check. AppService also sends the play hit for a song.
 */
package com.cydatra.classic.system;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import apphost.AppFlow;
import apphost.StartApp;
import app.settings.FlagStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    static final long HOUR = 60 * 60 * 1000;
    final Application app = RuntimeEnvironment.getApplication();

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times with 100 ms of idling each time, about 10 s in all, and then
        // fails if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) StartApp.idle(100);
        assertTrue(done.getAsBoolean());
    }

    /** Starts the heartbeat job as the scheduler does; whether it went to work (then waits for it). */
    boolean runJob() throws InterruptedException {
        HbJobService job = Robolectric.setupService(HbJobService.class);
        // A false return from onStartJob means the job found nothing to do, so there is no finish
        // to wait for.
        if (!job.onStartJob(null)) return false;
        waitFor(() -> shadowOf(job).getIsJobFinished());
        return true;
    }

    @Test
    public void jobScheduledAtStartRunsOnceAndStoresTimes() throws Exception {
        AppFlow.startMain();
        StubServer server = StartApp.server();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertTrue(jobs.stream().anyMatch(j -> j.getService().getClassName().equals(HbJobService.class.getName())));
        int before = server.recorded("heartbeat").size();
        long start = System.currentTimeMillis();
        assertTrue(runJob());
        assertEquals(before + 1, server.recorded("heartbeat").size());
        assertEquals(FlagStore.readUserKey(app), server.recorded("heartbeat").get(before).get("user_key"));
        assertTrue(FlagStore.readLastHeartbeatCheckResult(app));
        assertTrue(FlagStore.readLastHeartbeatCheckTime(app) >= start);
        assertEquals(FlagStore.readLastHeartbeatCheckTime(app), FlagStore.readLastHeartbeatSuccessTime(app));
        // Right after a success the 12-hour window blocks a second run.
        assertFalse(runJob());
    }

    @Test
    public void jobWindowsAndFailedCheck() throws Exception {
        StartApp.server(); // no user key saved: the server refuses the heartbeat
        long now = System.currentTimeMillis();
        long success = now - 12 * HOUR - 1000;
        // The last success is one minute short of 12 hours old, so the job stays idle.
        FlagStore.saveLastHeartbeatSuccessTime(app, now - 12 * HOUR + 60000);
        assertFalse(runJob());
        FlagStore.saveLastHeartbeatSuccessTime(app, success);
        // The success is now old enough, but the last check, one minute short of an hour old,
        // still blocks the job. Once the check is more than an hour old (below), the job runs.
        FlagStore.saveLastHeartbeatCheckTime(app, now - HOUR + 60000);
        assertFalse(runJob());
        FlagStore.saveLastHeartbeatCheckTime(app, now - HOUR - 1000);
        assertTrue(runJob());
        assertFalse(FlagStore.readLastHeartbeatCheckResult(app));
        assertTrue(FlagStore.readLastHeartbeatCheckTime(app) >= now);
        // The refused heartbeat stores a failed result and a new check time, but it leaves the
        // success time as it was.
        assertEquals(success, FlagStore.readLastHeartbeatSuccessTime(app));
        assertFalse(runJob()); // within the hour after the failed check
    }

    @Test
    public void receiverWaitsOn21AndUpAndItsCheckStartsHeartbeatService() throws Exception {
        StubServer server = StartApp.server();
        FlagStore.saveUserKey(app, "0123456789abcdef");
        Intent present = new Intent(Intent.ACTION_USER_PRESENT);
        assertTrue(shadowOf(app).hasReceiverForIntent(present));
        app.sendBroadcast(present);
        StartApp.idle(200);
        // The user-present broadcast has a receiver, but in this environment it starts no service.
        // The check is therefore called directly below.
        assertNull(shadowOf(app).getNextStartedService());

        // the pre-21 path: within the hour after a check nothing starts, past it the heartbeat does
        long now = System.currentTimeMillis();
        FlagStore.saveLastHeartbeatCheckTime(app, now - HOUR + 60000);
        new AppReceiver().checkHeartbeat(app);
        assertNull(shadowOf(app).getNextStartedService());
        FlagStore.saveLastHeartbeatCheckTime(app, now - HOUR - 1000);
        new AppReceiver().checkHeartbeat(app);
        Intent started = shadowOf(app).getNextStartedService();
        // The started service intent carries its command in the "CMD" int extra.
        assertEquals(AppService.CMD_HEARTBEAT, started.getIntExtra("CMD", 0));
        int before = server.recorded("heartbeat").size();
        AppService service = Robolectric.buildService(AppService.class, started).create().startCommand(0, 1).get();
        // The service stops itself once the heartbeat is done, which is the signal to check what
        // it recorded.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(before + 1, server.recorded("heartbeat").size());
        assertTrue(FlagStore.readLastHeartbeatCheckResult(app));
        assertTrue(FlagStore.readLastHeartbeatSuccessTime(app) > 0);

        new AppReceiver().checkHeartbeat(app); // within 12 h of the success
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void packageReplacedSchedulesTheJob() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        StartApp.idle(200);
        // Replacing the package leaves exactly one pending job.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void requestCommandSendsPlayHit() throws Exception {
        StubServer server = StartApp.server();
        FlagStore.saveUserKey(app, "0123456789abcdef");
        int before = server.recorded("hit").size();
        // 102 and 0 arrive at the server as the hit's id and sub fields, together with the stored
        // user key.
        AppService.sendCommandWithParams(app, 102, 0);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
        waitFor(() -> server.recorded("hit").size() > before);
        Map<String, String> hit = server.recorded("hit").get(before);
        assertEquals("102", hit.get("id"));
        assertEquals("0", hit.get("sub"));
        assertEquals("0123456789abcdef", hit.get("user_key"));
    }
}
