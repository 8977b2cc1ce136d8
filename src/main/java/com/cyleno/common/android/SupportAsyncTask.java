package com.cyleno.common.android;

import android.os.AsyncTask;

/**
 * doInBackground runs on the shared thread pool, onPostExecute on the main thread.
 */
public abstract class SupportAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void executeOnThreadPool(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
