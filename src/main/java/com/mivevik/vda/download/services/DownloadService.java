/*
 * Runs each download on its own thread, keyed by the FileInfo id in tasks, and reports progress by
 * broadcast. onStartCommand dispatches the actions on the main thread, and a task thread resumes
 * from the length of its partial file with an HTTP Range request. A stopped task stays in tasks
 * marked cancelled, so a later start finds it, joins it and continues from what it wrote; a task
 * that ends without being cancelled removes itself. Saving needs the id in completed, which only a
 * task that read to the end adds.
 */
package com.mivevik.vda.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivevik.vda.database.FileCache;
import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads videos over HTTP into partial files (FileCache) and moves them to the download folder
 * when they are saved. Actions: ACTION_START ("fileInfo", or "fileInfos" with "isRestart"),
 * ACTION_STOP ("fileInfos"), ACTION_REMOVE ("fileInfo"), ACTION_REMOVE_ALL, ACTION_SAVED
 * ("fileInfo"). It broadcasts ACTION_START ("fileInfo" with its length), ACTION_UPDATE ("id",
 * "finished" as a percent, "length"), ACTION_FINISH ("id") and ACTION_SAVED ("fileInfo", length
 * -1 when the file is not valid).
 */
public class DownloadService extends Service {
    private static final String TAG = Logger.tagOf(DownloadService.class);

    /**
     * Holds running and cancelled tasks; it is concurrent because task threads remove their own
     * entries while the main thread reads and iterates it.
     */
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>();
    /** Ids whose download read every byte. */
    private final Set<Integer> completed = Collections.synchronizedSet(new HashSet<Integer>());
    /** Ids already saved, so a repeated ACTION_SAVED does nothing. */
    private final Set<Integer> saved = new HashSet<Integer>();
    private FileCache fileCache;

    @Override
    public void onCreate() {
        super.onCreate();
        fileCache = new FileCache(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no action there is nothing to dispatch.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        Logger.debug(TAG, "onStartCommand " + intent.getAction());
        switch (intent.getAction()) {
            case "ACTION_START":
                if (intent.getBooleanExtra("isRestart", false)) {
                    for (FileInfo info : (ArrayList<FileInfo>) intent.getSerializableExtra("fileInfos")) {
                        start(info);
                    }
                } else {
                    start((FileInfo) intent.getSerializableExtra("fileInfo"));
                }
                break;
            case "ACTION_STOP":
                for (FileInfo info : (ArrayList<FileInfo>) intent.getSerializableExtra("fileInfos")) {
                    stop(info.getId(), false);
                }
                break;
            case "ACTION_REMOVE":
                FileInfo removed = (FileInfo) intent.getSerializableExtra("fileInfo");
                // Cancels with deletePartial set, then deletes the partial file at once, also when
                // no task exists for the id.
                stop(removed.getId(), true);
                fileCache.partialFile(removed.getId()).delete();
                break;
            case "ACTION_REMOVE_ALL":
                // Iterating a ConcurrentHashMap's keys does not throw when a task removes itself
                // meanwhile; clear() then deletes every partial file.
                for (Integer id : tasks.keySet()) {
                    stop(id, true);
                }
                fileCache.clear();
                break;
            case "ACTION_SAVED":
                save((FileInfo) intent.getSerializableExtra("fileInfo"));
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private void start(FileInfo info) {
        DownloadTask previous = tasks.get(info.getId());
        // A live task for the id makes a second start do nothing; a cancelled one becomes
        // previous, so the new thread waits for it before reading the partial length.
        if (previous != null && !previous.cancelled) {
            return;
        }
        DownloadTask task = new DownloadTask(info, previous);
        tasks.put(info.getId(), task);
        task.start();
    }

    private void stop(int id, boolean deletePartial) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            // deletePartial is written before the volatile cancelled, so a thread that sees
            // cancelled also sees the matching deletePartial in its finally block.
            task.deletePartial = deletePartial;
            task.cancelled = true;
        }
    }

    /**
     * Moves a completely read file to the download folder under its file name.
     */
    private void save(FileInfo info) {
        // Set.add returns false for an id already saved; saved is only touched from onStartCommand
        // on the main thread.
        if (!saved.add(info.getId())) {
            return;
        }
        File partial = fileCache.partialFile(info.getId());
        File target = new File(AppUtils.getDownloadDir(this), info.getFileName());
        target.getParentFile().mkdirs();
        // The file moves only when the download read to the end, wrote bytes and the rename
        // succeeds; otherwise the partial file is dropped and length -1 tells receivers the file
        // is not valid.
        if (completed.contains(info.getId()) && partial.length() > 0 && partial.renameTo(target)) {
            info.setLength(target.length());
        } else {
            partial.delete();
            info.setLength(-1);
        }
        Logger.debug(TAG, "saved " + info);
        sendBroadcast(new Intent("ACTION_SAVED").putExtra("fileInfo", info));
    }

    private class DownloadTask extends Thread {
        final FileInfo info;
        final DownloadTask previous;
        volatile boolean cancelled;
        volatile boolean deletePartial;

        DownloadTask(FileInfo info, DownloadTask previous) {
            this.info = info;
            this.previous = previous;
        }

        @Override
        public void run() {
            File partial = fileCache.partialFile(info.getId());
            HttpURLConnection connection = null;
            try {
                if (previous != null) {
                    // Waits for a cancelled earlier task to close the file, so the length read
                    // next includes everything it wrote.
                    previous.join();
                }
                long done = partial.length();
                connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    // Asks only for the missing bytes: with 4000 bytes on disk the header is
                    // bytes=4000-.
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                // 200 means the server sent the whole file, so counting restarts at 0 and the file
                // below is opened without append; 206 keeps done; any other code fails the task.
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // With a 206 the content length covers only the rest: 4000 done plus 6000 gives
                // 10000, so the start broadcast says 40 percent; an unknown length gives -1.
                long length = connection.getContentLength() < 0 ? -1 : done + connection.getContentLength();
                info.setLength(length);
                info.setFinished(percent(done, length));
                sendBroadcast(new Intent("ACTION_START").putExtra("fileInfo", info));

                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(partial, done > 0);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    int last = info.getFinished();
                    // cancelled is checked before each read, so a stop ends the loop after at most
                    // one more buffer is written.
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int finished = percent(done, length);
                        // Broadcasts only when the whole percent changes, so about a hundred
                        // updates at most a download, and none while the length is unknown.
                        if (finished != last) {
                            last = finished;
                            sendBroadcast(new Intent("ACTION_UPDATE").putExtra("id", info.getId())
                                    .putExtra("finished", (long) finished).putExtra("length", length));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!cancelled) {
                    // For an unknown length the bytes read become the length.
                    if (length < 0) {
                        info.setLength(done);
                    }
                    if (done > 0) {
                        completed.add(info.getId());
                    }
                    finish();
                }
            } catch (IOException | InterruptedException e) {
                Logger.logError(TAG, "download " + info, e);
                // A failure that was not a stop still finishes the row; the save then finds no
                // completed id and reports length -1.
                if (!cancelled) {
                    finish();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Runs after the streams are closed, so a removed download's partial file goes
                // once the thread has stopped writing.
                if (cancelled && deletePartial) {
                    partial.delete();
                }
                // Cancelled tasks stay in the map for a restart to join; the others leave, so the
                // next start builds a fresh task with no previous.
                if (!cancelled) {
                    tasks.remove(info.getId());
                }
            }
        }

        /**
         * Ends the download for the list: a failed one ends too, and its save then finds no
         * valid file.
         */
        private void finish() {
            info.setFinished(100);
            sendBroadcast(new Intent("ACTION_FINISH").putExtra("id", info.getId()));
        }

        private int percent(long done, long length) {
            // Multiplies as a long before dividing: 5000 of 10000 gives 50; a zero or unknown
            // length gives 0.
            return length > 0 ? (int) (done * 100 / length) : 0;
        }
    }
}
