/*
 * Checks that LDNetAsyncTaskEx runs its steps in order on an executor the test supplies. The pre
 * step runs when execute is called. The background step runs on the one worker thread. The
 * progress and post steps run only once the test idles the main looper.
 */
package com.zaldenia.sdk.model.httptask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LDNetAsyncTaskExTest {

    @Test
    public void runsPreBackgroundProgressPostInOrder() throws Exception {
        List<String> steps = new ArrayList<>();
        // One worker and an unbounded queue, so the background step runs on one thread that the
        // test can wait for by shutting the pool down.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        LDNetAsyncTaskEx<String, Integer, String> task = new LDNetAsyncTaskEx<String, Integer, String>() {
            @Override
            public void onPreExecute() {
                steps.add("pre");
            }

            @Override
            public String doInBackground(String... params) {
                steps.add("background " + params[0]);
                // Publishes 50 from the worker; it is recorded only after the main looper is idled
                // below, ahead of the post step.
                publishProgress(50);
                return "pong";
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                steps.add("progress " + values[0]);
            }

            @Override
            public void onPostExecute(String result) {
                steps.add("post " + result);
            }

            // Overridden so execute hands the work to the test's executor, which the test can shut
            // down and wait on.
            @Override
            public ThreadPoolExecutor getExecutor() {
                return executor;
            }
        };

        task.execute("ping");
        // Shutting down and waiting lets doInBackground finish before the main looper is idled to
        // deliver the remaining callbacks.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // The list fixes the order: pre first, then the background step with its parameter, then
        // progress, then post with the returned value.
        assertEquals(List.of("pre", "background ping", "progress 50", "post pong"), steps);
        assertEquals(LDNetAsyncTaskEx.Status.FINISHED, task.getStatus());
    }
}
