/*
 * Keeps one in-memory list of crash and ANR records, loaded from a JSON file in the app's files
 * directory when the singleton is first built and rewritten whole after every change. Recording,
 * flushing and querying are queued on a single worker thread, so they run one at a time in the
 * order they were submitted. The synchronized exec methods merge a new event into an existing
 * record of the same type when equalsObj matches, counting repeats instead of adding rows. getLogs
 * hands back filtered, newest-first lists through ICallback.
 */
package com.prilaren.crash;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.crash.bean.AnrLog;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crash.bean.ExceptionLog;
import com.prilaren.utils.FileUtil;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.SharedContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异常(crash、ANR)收集工具
 */
public class CrashRecorder {
    public static final String TAG = "CrashRecorder";

    private static CrashRecorder instance;
    public List<CrashLog> crashLogs;
    /**
     * Sorts newest first by comparing the second argument with the first. Example: times 100 and
     * 200 are ordered 200, then 100.
     */
    public Comparator<CrashLog> crashLogComparator = new Comparator<CrashLog>() {
        @Override
        public int compare(CrashLog o1, CrashLog o2) {
            return Long.compare(o2.lastCrashTime, o1.lastCrashTime);
        }
    };
    /**
     * A single worker thread, so a flush queued after a record always sees that record.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private CrashRecorder() {
        crashLogs = readRecordsBySd();
    }

    public static CrashRecorder getInstance() {
        synchronized (CrashRecorder.class) {
            synchronized (CrashRecorder.class) {
                if (instance == null) {
                    instance = new CrashRecorder();
                }
                return instance;
            }
        }
    }

    //==============================save=

    private List<CrashLog> readRecordsBySd() {
        // A missing file gives an empty list. Any read or parse failure, including an unset
        // SharedContext.context, also gives an empty list, and the next write then replaces the
        // file with only the records made since.
        try {
            File dir = SharedContext.context.getFilesDir();
            File crashRecordF = new File(dir, "debug_crash_record.json");
            if (!crashRecordF.exists()) {
                return new LinkedList<>();
            }
            String ec = FileUtil.readFile(crashRecordF.getPath());
            List<CrashLog> crashLogList = JsonUtil.readValue(ec, new TypeReference<LinkedList<CrashLog>>() {
            });
            return crashLogList;
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * Serializes the whole list and overwrites the file, returning false on any exception. It
     * shares the lock with the exec methods, so those cannot change the list mid-serialization.
     */
    public synchronized boolean writeRecordsToSd() {
        try {
            if (crashLogs == null) {
                return true;
            }
            String content = JsonUtil.writeValueAsString(crashLogs);
            File dir = SharedContext.context.getFilesDir();
            File crashLogF = new File(dir, "debug_crash_record.json");
            boolean write = FileUtil.writeStringToFile(content, crashLogF.getPath());
            return write;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //==============================记录=
    public void recordCrash(final Throwable es, final ICallback<Boolean> callback) {
        // A null throwable is dropped without queuing anything. The callback, if given, runs on
        // the worker thread and receives the write result.
        if (es == null) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execRecordCrash(es);
                boolean write = writeRecordsToSd();
                Log.i(TAG, "run: recordCrash --> " + es.getClass().getSimpleName() + "  write --> " + write);
                if (callback != null) callback.onResult(write);
            }
        });
    }

    /**
     * Replaces a null class name (anonymous or local classes) and a null message with "" before
     * matching. The first type-0 record whose exception equalsObj matches is reused; otherwise a
     * new one is appended. Either way the count rises, the time is refreshed and resolved is reset
     * to false, so a resolved crash that happens again shows up as unresolved. Example: a match
     * with count 2 becomes count 3.
     */
    public synchronized CrashLog execRecordCrash(Throwable es) {
        StackTraceElement[] stackTraceEls = es.getStackTrace();
        String exCls = es.getClass().getCanonicalName();
        String msg = es.getMessage();
        if (exCls == null) exCls = "";
        if (msg == null) msg = "";
        ExceptionLog exLog = new ExceptionLog(exCls, msg, stackTraceEls);
        CrashLog crashLog = null;
        // type 0: crash
        for (CrashLog crashLog2 : crashLogs) {
            if (crashLog2.type == 0 && crashLog2.exception != null) {
                if (crashLog2.exception.equalsObj(exLog)) {
                    crashLog = crashLog2;
                    break;
                }
            }
        }
        if (crashLog == null) {
            crashLog = new CrashLog();
            crashLog.exception = exLog;
            crashLogs.add(crashLog);
        }
        crashLog.type = 0;
        crashLog.lastCrashTime = System.currentTimeMillis();
        crashLog.crashCount++;
        crashLog.resolved = false;
        return crashLog;
    }

    public void recordANR(final String activityName, final StackTraceElement[] stackTraceEls) {
        // A null stack is ignored. A null activity name becomes "", so ANRs that happen before any
        // resume are matched together.
        if (stackTraceEls == null) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execRecordANR(activityName == null ? "" : activityName, stackTraceEls);
                boolean write = writeRecordsToSd();
                Log.i(TAG, "run: recordANR --> " + activityName + "  write --> " + write);
            }
        });
    }

    /**
     * Same merge as execRecordCrash, but among type-1 records compared through AnrLog.equalsObj.
     */
    public synchronized CrashLog execRecordANR(String activity, StackTraceElement[] stackTraceEls) {
        AnrLog anrLog = new AnrLog(activity, stackTraceEls);
        CrashLog crashLog = null;
        // type 1: ANR
        for (CrashLog crashLog2 : crashLogs) {
            if (crashLog2.type == 1 && crashLog2.anr != null) {
                if (crashLog2.anr.equalsObj(anrLog)) {
                    crashLog = crashLog2;
                    break;
                }
            }
        }
        if (crashLog == null) {
            crashLog = new CrashLog();
            crashLog.anr = anrLog;
            crashLogs.add(crashLog);
        }
        crashLog.type = 1;
        crashLog.lastCrashTime = System.currentTimeMillis();
        crashLog.crashCount++;
        crashLog.resolved = false;
        return crashLog;
    }

    //==============================flush=

    public void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean write = writeRecordsToSd();
                Log.i(TAG, "run: flush --> " + write);
            }
        });
    }

    //==============================get=

    public synchronized void getLogs(final ICallback<List<CrashLog>> callback, final boolean resolved, final boolean crash) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CrashLog> crashLogList = null;
                if (crashLogs == null) {
                    crashLogList = new ArrayList<>(1);
                } else {
                    crashLogList = new ArrayList<>();
                    for (CrashLog crashLog : crashLogs) {
                        if (crashLog.resolved == resolved) {
                            if ((crashLog.type == 0) == crash) {
                                crashLogList.add(crashLog);
                            }
                        }
                    }
                    Collections.sort(crashLogList, crashLogComparator);
                }
                if (callback != null) callback.onResult(crashLogList);
            }
        });
    }
}
