/*
 * Shows crash records in a RecyclerView list, one row per CrashLog, with the last crash time, the
 * crash count, a resolved checkbox, a name line and a stack trace. setData swaps in the list and
 * redraws every row. onBindViewHolder hands each record to its row holder, which picks the Java
 * exception or ANR fields by record type and reports taps through the ClickItemListener set by the
 * owner. Checkbox taps flip the resolved flag on the shared record object before the listener
 * hears of it.
 */
package com.prilaren.crash.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.bean.CrashLog;
import com.talrivo.photocollage.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashLogAdapter extends RecyclerView.Adapter<CrashLogAdapter.ItemHolder> {

    /**
     * Held by reference and not copied, so changes the rows make, such as the resolved flag, land
     * in the caller's own list objects. It is null until setData is first called.
     */
    private List<CrashLog> beans;

    /**
     * Formats lastCrashTime, which new Date reads as epoch milliseconds, as month-day hour:minute
     * with no year, in the default time zone and locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public void setData(List<CrashLog> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public ClickItemListener itemListener;

    public void setItemListener(ClickItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crash_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bindData(position, beans.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before setData.
        return beans != null ? beans.size() : 0;
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView timeTv;
        private TextView countTv;
        private CheckBox resolveCb;
        private TextView exceptionNameTv;
        private TextView exceptionTraceTv;
        private LinearLayout exceptionContentLl;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.tv_time);
            countTv = itemView.findViewById(R.id.tv_count);
            resolveCb = itemView.findViewById(R.id.cb_resolve);
            exceptionNameTv = itemView.findViewById(R.id.tv_exception_name);
            exceptionTraceTv = itemView.findViewById(R.id.tv_exception_trace);
            exceptionContentLl = itemView.findViewById(R.id.ll_exception_content);
        }

        /**
         * position is the adapter position at bind time. The click listeners built here capture it
         * and this crashLog, so they report those values until the row is bound again.
         */
        public void bindData(int position, CrashLog crashLog) {
            timeTv.setText(dateFormat.format(new Date(crashLog.lastCrashTime)));
            // Concatenating with an empty string turns the count into its decimal text, because
            // setText with a raw int would be read as a string resource id.
            countTv.setText("" + crashLog.crashCount);

            resolveCb.setChecked(crashLog.resolved);
            // type 0 is a java exception, anything else is an ANR
            if (crashLog.type == 0) {
                exceptionNameTv.setText(crashLog.exception != null ? crashLog.exception.exceptionClass : "");
                exceptionTraceTv.setText(crashLog.exception != null ? crashLog.exception.getStackTraceContent() : "");
            } else {
                exceptionNameTv.setText(crashLog.anr != null ? crashLog.anr.activity : "");
                exceptionTraceTv.setText(crashLog.anr != null ? crashLog.anr.getStackTraceContent() : "");
            }
            // Resolved records are struck through. Clearing only that flag removes the
            // strike-through when a recycled row shows an unresolved record.
            exceptionNameTv.setPaintFlags(crashLog.resolved ? exceptionNameTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : exceptionNameTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            exceptionTraceTv.setPaintFlags(!crashLog.resolved ? exceptionTraceTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG : exceptionTraceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.clickItem(position, crashLog);
                    }
                }
            };
            timeTv.setOnClickListener(clickListener);
            exceptionNameTv.setOnClickListener(clickListener);
            exceptionContentLl.setOnClickListener(clickListener);
            // The box toggles its own check mark, and this handler only mirrors the change into
            // the record and notifies the listener. The strike-through is not redrawn here; it
            // changes only when the row is bound again.
            resolveCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crashLog.resolved = !crashLog.resolved;
                    if (itemListener != null) {
                        itemListener.clickCheckBox(position, crashLog);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the screen that owns the list. Both calls receive the position captured at
     * bind time and the record object itself.
     */
    public interface ClickItemListener {

        void clickCheckBox(int position, CrashLog crashLog);

        void clickItem(int position, CrashLog crashLog);
    }
}
