/*
 * Holds every download as a DownloadTask in a map keyed by the URL's hashCode. The map is loaded
 * from the TaskInfo table at construction and kept in insertion order. Public methods change tasks
 * and then call onTaskChanged, which stops DownloadService when nothing runs and posts a refresh
 * event. DownloadTask calls back into onTaskChanged and onTaskFinished as its transfer moves on.
 * onTaskFinished adds the txt, or each txt inside a zip, to the shelf and stores the resulting
 * book id on the row.
 */
package com.nornenix.ebook.app.downloader.manager;

import android.content.Context;
import android.content.Intent;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.downloader.task.DownloadTask;
import com.nornenix.ebook.app.net.manager.StorageManager;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.ZipUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The TXT download tasks, kept as TaskInfo rows and keyed by the hash of their URL. Every change
 * posts EventType.DOWNLOAD_LIST_REFRESH; a finished txt (or the txt files of a zip) goes on the shelf.
 */
public class DownloadManager {
    private final Context context;
    private final Map<Integer, DownloadTask> tasks = new LinkedHashMap<>();

    public DownloadManager(Context context) {
        // Keeps the application context, so starting and stopping the service does not depend on
        // any Activity.
        this.context = context.getApplicationContext();
        for (TaskInfo info : DataSupport.findAll(TaskInfo.class)) {
            // Passing the file lets each loaded task start as finished or paused, depending on
            // whether its file exists.
            tasks.put(info.getUrl().hashCode(), new DownloadTask(info, this, getFile(info)));
        }
    }

    public DownloadTask getTask(int id) {
        return tasks.get(id);
    }

    /** filter "2": unfinished tasks, "3": finished ones, anything else: all. */
    public List<TaskInfo> getTaskInfos(String filter) {
        List<TaskInfo> list = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            boolean finished = task.getState() == DownloadTask.STATE_FINISHED;
            // && binds tighter than ||, so "2" skips finished tasks and "3" skips unfinished ones.
            // Any other value, null included, keeps all tasks.
            if ("2".equals(filter) && finished || "3".equals(filter) && !finished) continue;
            list.add(task.getInfo());
        }
        return list;
    }

    /** Saves and starts a new task; false (with a tip) when a task for that URL exists. */
    public boolean addTask(TaskInfo info) {
        if (tasks.containsKey(info.getUrl().hashCode())) {
            ToastUtils.show(R.string.download_task_exists_txt);
            return false;
        }
        // The shelf id the finished txt will get, so each row has its own selection key from the start.
        info.setBookId(String.valueOf(getFile(info).getPath().hashCode()));
        // Saved so that the constructor reloads this task the next time the manager is created.
        info.save();
        // A null file leaves the task in state 0 until the start below moves it to downloading.
        DownloadTask task = new DownloadTask(info, this, null);
        tasks.put(info.getUrl().hashCode(), task);
        start(task);
        return true;
    }

    /** Adds the task, or runs the existing one for that URL again. */
    public void startDownload(TaskInfo info) {
        DownloadTask task = tasks.get(info.getUrl().hashCode());
        if (task == null) {
            addTask(info);
        } else {
            start(task);
        }
    }

    public void start(DownloadTask task) {
        // The service is started before the transfer, and onTaskChanged runs after it, so the
        // running check sees this task and keeps the service alive.
        context.startService(new Intent(context, DownloadService.class));
        task.start(context);
        onTaskChanged(task);
    }

    public void stop(DownloadTask task) {
        task.stop();
        onTaskChanged(task);
    }

    public void startAll() {
        for (DownloadTask task : tasks.values()) {
            if (task.getState() != DownloadTask.STATE_FINISHED) start(task);
        }
    }

    public void stopAll() {
        // Each stop posts its own refresh. Stopping an idle task changes nothing but still posts.
        for (DownloadTask task : tasks.values()) stop(task);
    }

    /** Stops the task and drops its row; a downloaded file stays (the shelf may use it). */
    public void remove(TaskInfo info) {
        DownloadTask task = tasks.remove(info.getUrl().hashCode());
        // The map entry is removed first, so the stopped task no longer counts as running in
        // onTaskChanged.
        if (task != null) task.stop();
        // Rows are matched by the full URL string, not by its hash.
        DataSupport.deleteAll(TaskInfo.class, "url = ?", info.getUrl());
        onTaskChanged(null);
    }

    public void removeAll() {
        // getTaskInfos returns a new list, so remove can take entries out of the map during this
        // loop. "1" matches no filter, so every task is selected.
        for (TaskInfo info : getTaskInfos("1")) remove(info);
    }

    public File getFile(TaskInfo info) {
        // The download folder from StorageManager joined with the task's name, the same name
        // DownloadTask passes to the transfer.
        return new File(StorageManager.getInstance().getDownloadDir(), info.getName());
    }

    public void onTaskChanged(DownloadTask task) {
        boolean running = false;
        // Scans every task, since one task stopping or finishing does not mean the others are
        // idle.
        for (DownloadTask t : tasks.values()) running |= t.isRunning();
        if (!running) context.stopService(new Intent(context, DownloadService.class));
        EventMessage<Object> message = new EventMessage<>();
        message.setType(EventType.DOWNLOAD_LIST_REFRESH);
        EventBus.getDefault().post(message);
    }

    public void onTaskFinished(DownloadTask task, File file) {
        String bookId = null;
        if (ResourceUtils.isZipFile(file.getName())) {
            // Each zip unpacks into its own folder under the unzip directory, named after the zip
            // file.
            File dir = new File(StorageManager.getInstance().getUnzipDir(), file.getName());
            // A failed unzip gives null files, and the loop then adds nothing.
            File[] files = ZipUtils.unzip(file, dir, null) ? dir.listFiles() : null;
            for (int i = 0; files != null && i < files.length; i++) {
                if (!ResourceUtils.isTxtFile(files[i].getName())) continue;
                String id = DownloadService.addLocalBook(context, files[i]);
                // The first txt that gets a shelf id becomes the row's book id. A null id from a
                // full shelf is passed over.
                if (bookId == null) bookId = id;
            }
        } else {
            bookId = DownloadService.addLocalBook(context, file);
        }
        // With no shelf id, for example when the shelf is full, the row keeps the id set in
        // addTask.
        if (bookId != null) {
            task.getInfo().setBookId(bookId);
            task.getInfo().save();
            ResourceUtils.notifyShelfChanged(true);
        }
        onTaskChanged(task);
    }
}
