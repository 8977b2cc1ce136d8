/*
 * Queues serialized ad events in a local database and uploads them in batches. put and
 * postToServer only post messages to a Handler on one background thread, so events and flushes are
 * handled one at a time in the order they were sent, and a flush sees every event put before it.
 * The first message opens the DbAdapter and drops events older than the expiration time. A flush
 * Base64-encodes a batch, posts it with the account id and app details, and deletes it unless
 * every URL failed with an IOException.
 */
package com.cyleno.adevents;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.cyleno.Configuration;
import com.cyleno.CyleNo;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdEventsQueue {
    private static final String TAG = AdEventsQueue.class.getSimpleName();
    private static AdEventsQueue instance = null;
    /**
     * Message codes that handleMessage uses to tell enqueue requests from flush requests.
     */
    private static int ENQUEUE_EVENTS = 1;
    private static int FLUSH_QUEUE = 2;

    private static final long EVENTS_EXPIRATION_TIME = 432000000L; // 5 days in milliseconds

    private final Context context;
    /**
     * {@link Handler} that will handle the queueing of data context with the ads queue. All requests
     * to {@link AdEventsQueue} will enqueued a message in sequential-consistency to ensure
     * thread-safe operations on the queue.
     */
    private MessageHandler messageHandler;

    /**
     * Not synchronized. The application context of the first context passed is kept for the
     * queue's lifetime.
     */
    public static AdEventsQueue getInstance(Context context) {
        if (instance == null) {
            instance = new AdEventsQueue(context.getApplicationContext());
        }
        return instance;
    }

    private AdEventsQueue(Context context) {
        this.context = context;
        HandlerThread worker = new HandlerThread("worker");
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive.
        worker.start();
        messageHandler = new MessageHandler(worker.getLooper());
    }

    public void put(AdEvent adEvent) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message = Message.obtain();
        message.what = ENQUEUE_EVENTS;
        message.obj = adEvent;
        messageHandler.sendMessage(message);
    }

    public void postToServer() {
        Message message = Message.obtain();
        message.what = FLUSH_QUEUE;
        messageHandler.sendMessage(message);
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }
        /**
         * Created and used only on the worker thread, so database access needs no locking.
         */
        private DbAdapter dbAdapter;

        @Override
        public void handleMessage(Message msg) {
            // The DbAdapter is opened lazily, on the first message.

            if(dbAdapter == null) {
                dbAdapter = new DbAdapter(context);
                // Cutoff is the current time minus 432,000,000 ms; for example, at 1,000,000,000
                // ms, events stamped before 568,000,000 ms are removed.
                dbAdapter.cleanupEvents(System.currentTimeMillis() - EVENTS_EXPIRATION_TIME);
            }

            try{
                if (msg.what == ENQUEUE_EVENTS) {
                    // Enqueue the ad message
                    AdEvent adEvent = (AdEvent) msg.obj;
                    // Serializing here runs on the worker thread, off the thread that called put.
                    String jsonMessage = adEvent.serialize();
                    Log.d("Queuing adEvent for sending later: " + jsonMessage);
                    dbAdapter.add(jsonMessage);
                } else if (msg.what == FLUSH_QUEUE) {
                    // Flush the current queue.
                    Log.d("Flushing queue due to flush request");
                    sendAllData(dbAdapter);
                } else {
                    Log.e("Unexpected message received by MessageHandler: " + msg);
                }
            }catch (Throwable t){
                Log.e("error: ",t);
            }

        }

        /**
         * Posts the queued events to the server if the device is online.
         */
        private void sendAllData(DbAdapter dbAdapter) {
            ServerMessage poster = new ServerMessage();

            // Returning before reading the database leaves every queued event in place for the
            // next flush.
            if (!poster.isOnline(context)) {
                Log.d("Not flushing data to because the device is not connected to the internet.");
                return;
            }

            Log.d("Sending records to server");
            sendData(dbAdapter, new String[]{Configuration.getInstance().getEventsEndpoint()});
        }

        private void sendData(DbAdapter dbAdapter, String[] baseUrls) {
            ServerMessage poster = new ServerMessage();

            // A null result means the queue is empty; otherwise index 0 holds the batch's last id
            // and index 1 the raw text to send.
            String[] ret = dbAdapter.generateDataString();
            if (ret != null) {
                String lastId = ret[0];
                String rawMessage = ret[1];
                // getBytes uses the platform default charset to turn the text into bytes before
                // Base64 encoding.
                String encodedData = Base64.encodeToString(rawMessage.getBytes(), Base64.DEFAULT);

                String aid = CyleNo.getAccountId();

                // In this branch the batch is neither sent nor deleted, so it stays in the
                // database for a later flush.
                if (StringUtil.isEmptyOrNull(aid) || StringUtil.isEmptyOrNull(encodedData)) {

                    Log.debugAssert("Empty encoded data or aid: " + aid);
                }
                else {
                    List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                    params.add(new BasicNameValuePair("aid", aid));
                    params.add(new BasicNameValuePair("data", encodedData));
                    params.add(new BasicNameValuePair("pid", AndroidUtil.getApplicationPackageName(context)));
                    params.add(new BasicNameValuePair("pv", String.valueOf(AndroidUtil.getApplicationVersionCode(context))));

                    // Ends false only if every URL threw an IOException, since any other outcome
                    // breaks out of the loop with it true; a null response, an OutOfMemoryError or
                    // a malformed URL still let the batch be deleted.
                    boolean doDeleteEvents = true;
                    for(String url : baseUrls) {

                        // The same parameters are posted to each URL.

                        try {
                            byte[] response = poster.performRequest(url, params);
                            // Reset on each URL so a failure on an earlier URL does not stop
                            // deletion after a later one succeeds.
                            doDeleteEvents = true;
                            if (response == null) {
                                Log.d("Response was null, unexpected failure posting to " + url + ".");
                            } else {
                                String parsedResponse;
                                try {
                                    parsedResponse = new String(response, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    throw new RuntimeException("UTF not supported on this platform?", e);
                                }

                                Log.d("Successfully posted to " + url + ": \n" + rawMessage);
                                Log.d("Response was " + parsedResponse);
                            }
                        } catch (final OutOfMemoryError e) {
                            Log.e("Out of memory when posting to " + url + ".", e);
                        } catch (MalformedURLException e) {
                            Log.e("Cannot interpret " + url + " as a URL.", e);
                        } catch (IOException e) {
                            Log.e("Cannot post message to " + url + ".", e);

                            doDeleteEvents = false;

                            // Keep the events for a retry and try the next URL.
                            continue;
                        }

                        // Reached by any outcome other than an IOException, so only one URL past
                        // the failing ones is tried.
                        break;
                    }

                    if(doDeleteEvents) {
                        Log.w("Not retrying this batch of events, deleting them from DB.");
                        // Uses the cleanupEvents overload that takes the batch's last id, not the
                        // timestamp overload used at startup.
                        dbAdapter.cleanupEvents(lastId);
                    }
                    else {
                        Log.d("Will retry this back of events next time.");
                    }

                }
            } else {
                Log.d("Nothing to send.");
            }
        }
    }


}
