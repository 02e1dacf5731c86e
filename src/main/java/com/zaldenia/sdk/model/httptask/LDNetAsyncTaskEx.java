/*
 * Runs one background job with AsyncTask-style hooks on an executor that the subclass provides.
 * execute moves the status from PENDING to RUNNING, calls onPreExecute on the caller's thread and
 * submits a FutureTask wrapping doInBackground. When the future completes, its done hook posts a
 * result or a cancel message to one static Handler shared by all tasks. The handler then runs
 * onPostExecute, onProgressUpdate or onCancelled on the thread of its looper. A task can be
 * executed only once.
 */
package com.zaldenia.sdk.model.httptask;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class LDNetAsyncTaskEx<Params, Progress, Result> {
    /**
     * The what codes of messages that MessageHandler dispatches.
     */
    public static final int MESSAGE_POST_RESULT = 0x1;
    public static final int MESSAGE_POST_PROGRESS = 0x2;
    public static final int MESSAGE_POST_CANCEL = 0x3;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that first loads this class; that thread must have a looper, usually the main thread.
     */
    public static final MessageHandler sHandler = new MessageHandler();

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }

    public abstract ThreadPoolExecutor getExecutor();

    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Volatile because execute writes it on the caller's thread and finish writes it on the
     * handler's thread.
     */
    public volatile Status status = Status.PENDING;


    public final Status getStatus() {
        return status;
    }


    /**
     * Its params are assigned in execute just before the future is submitted, and call runs on an
     * executor thread.
     */
    public final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        public Result call() throws Exception {
            return doInBackground(params);
        }
    };

    /**
     * Runs on the worker thread after call returns, throws or is cancelled. A failure in
     * doInBackground is rethrown with its cause, cancellation posts a cancel message instead of a
     * result, and an interrupt posts a null result.
     */
    public final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        public void done() {
            Result result = null;
            try {
                result = get();
            } catch (InterruptedException e) {
                Log.w(getClass().getSimpleName(), e);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                getHandler().obtainMessage(MESSAGE_POST_CANCEL,
                        new TaskMessage(LDNetAsyncTaskEx.this) ).sendToTarget();
                return;
            } catch (Throwable t) {
                // ignore
            }
            getHandler().obtainMessage(MESSAGE_POST_RESULT,
                    new TaskMessage(LDNetAsyncTaskEx.this, result)).sendToTarget();
        }
    };

    public static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        public Params[] params;
    }

    /**
     * The data varargs turn a single result into a one-element array, which the handler reads back
     * as data[0].
     */
    public static class TaskMessage<Data> {
        public final LDNetAsyncTaskEx task;
        public final Data[] data;

        public TaskMessage(LDNetAsyncTaskEx task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public static class MessageHandler extends Handler {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            TaskMessage resultMessage = (TaskMessage) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    resultMessage.task.finish(resultMessage.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    resultMessage.task.onProgressUpdate(resultMessage.data);
                    break;
                case MESSAGE_POST_CANCEL:
                    resultMessage.task.onCancelled();
                    break;
            }
        }
    }


    public static MessageHandler getHandler() {
        return sHandler;
    }
    /**
     * Can be called from doInBackground; values arrive later on the handler thread through
     * onProgressUpdate.
     */
    public final void publishProgress(Progress... values) {
        getHandler().obtainMessage(MESSAGE_POST_PROGRESS,
                new TaskMessage<Progress>(this, values)).sendToTarget();
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * A cancelled task passes null to onPostExecute, and the status becomes FINISHED only after
     * that callback returns. The cancel path calls only onCancelled, so the status stays RUNNING
     * there.
     */
    public void finish(Result result) {
        onPostExecute(isCancelled() ? null : result);
        status = Status.FINISHED;
    }

    /**
     * Any second call throws because the status is no longer PENDING. If getExecutor returns null,
     * the method returns null and the job never runs, yet the status stays RUNNING and
     * onPreExecute has already run.
     */
    public final LDNetAsyncTaskEx<Params, Progress, Result> execute(Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;
        onPreExecute();
        worker.params = params;
        ThreadPoolExecutor poolExecutorEx = getExecutor();
        if (poolExecutorEx != null) {
            poolExecutorEx.execute(future);
            return this;
        } else {
            return null;
        }

    }
}
