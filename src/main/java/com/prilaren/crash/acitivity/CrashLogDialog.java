/*
 * Shows one CrashLog in a full-width dialog. The constructor inflates the layout, finds the three
 * text views and wires the close button. setCrashLog then fills the title, the info line and the
 * stack text from the record. The record type decides whether exception or anr data is read.
 */
package com.prilaren.crash.acitivity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prilaren.crash.bean.CrashLog;
import com.talrivo.photocollage.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one crash or ANR record in full: its name, last time, count, state and whole stack.
 */
public class CrashLogDialog extends Dialog {

    private TextView titleTv;
    private TextView infoTv;
    private TextView traceTv;
    /**
     * Formats lastCrashTime in the device's default time zone with a 24-hour clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CrashLogDialog(Context context) {
        super(context);
        // Must come before setContentView; the framework rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_crash_log);
        titleTv = findViewById(R.id.tv_crash_title);
        infoTv = findViewById(R.id.tv_crash_info);
        traceTv = findViewById(R.id.tv_crash_trace);
        findViewById(R.id.tv_crash_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Stretches the window to full width with height following the content; getWindow can
        // return null, hence the check.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Fills the dialog with the record; returns this so show() can follow.
     */
    public CrashLogDialog setCrashLog(CrashLog crashLog) {
        // A null record blanks all three views, so a reused dialog shows no earlier record.
        if (crashLog == null) {
            titleTv.setText("");
            infoTv.setText("");
            traceTv.setText("");
            return this;
        }
        // type 0 is a java exception, anything else is an ANR
        if (crashLog.type == 0) {
            // A record without its exception or anr part shows empty text instead of throwing.
            titleTv.setText(crashLog.exception != null ? crashLog.exception.exceptionClass : "");
            traceTv.setText(crashLog.exception != null ? crashLog.exception.getStackTraceContent() : "");
        } else {
            titleTv.setText("ANR: " + (crashLog.anr != null ? crashLog.anr.activity : ""));
            traceTv.setText(crashLog.anr != null ? crashLog.anr.getStackTraceContent() : "");
        }
        // For example, crashCount 3 and resolved false give "<time>   x3   unresolved".
        infoTv.setText(dateFormat.format(new Date(crashLog.lastCrashTime))
                + "   x" + crashLog.crashCount
                + "   " + (crashLog.resolved ? "resolved" : "unresolved"));
        return this;
    }
}
