/*
 * Shows the stored crash and ANR records in one list, switched by four tabs: unresolved crashes,
 * resolved crashes, unresolved ANRs and resolved ANRs. The selected state of the tab views decides
 * which view is active. A click clears all four, selects one, recolours them and requests that
 * tab's records from CrashRecorder. Records arrive on the recorder's worker thread and are applied
 * on the UI thread only if their tab is still selected, so a slow reply for a tab already left is
 * discarded. The two unresolved tabs share one adapter and the two resolved tabs share another.
 */
package com.prilaren.crash.acitivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.CrashRecorder;
import com.prilaren.crash.ICallback;
import com.prilaren.crash.adapter.CrashLogAdapter;
import com.prilaren.crash.bean.CrashLog;
import com.talrivo.photocollage.R;

import java.util.List;

public class CrashBrowseActivity extends AppCompatActivity {

    public RecyclerView listRv;

    public TextView navCrashResolveTv;
    public TextView navCrashUnresolvedTv;
    public TextView navAnrResolvedTv;
    public TextView navAnrUnresolvedTv;
    protected CrashLogDialog logDialog;
    public CrashLogAdapter unresolvedLogAdapter;
    public CrashLogAdapter resolvedLogAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crash_browse);
        initViews();
        initAdapters();
    }

    private void initViews() {
        listRv = findViewById(R.id.rv_list);
        listRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((DefaultItemAnimator) listRv.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navCrashUnresolvedTv = findViewById(R.id.tv_unresolved);
        // Unresolved crashes is the starting tab. It must be selected before initAdapters runs,
        // because the first load is discarded unless this view is selected.
        navCrashUnresolvedTv.setSelected(true);
        navCrashUnresolvedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab already shown does nothing, so it causes no reload.
                if (!v.isSelected()) {
                    resetNavState();
                    v.setSelected(true);
                    changeNavUi();
                    //显示崩溃未解决
                    showUnresolvedCrashList();
                }
            }
        });
        navCrashResolveTv = findViewById(R.id.tv_resolved);
        navCrashResolveTv.setSelected(false);
        navCrashResolveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    resetNavState();
                    v.setSelected(true);
                    changeNavUi();
                    //显示崩溃已解决
                    showResolvedCrashList();
                }
            }
        });
        navAnrUnresolvedTv = findViewById(R.id.tv_anr_unresolved);
        navAnrUnresolvedTv.setSelected(false);
        navAnrUnresolvedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    resetNavState();
                    v.setSelected(true);
                    changeNavUi();
                    //显示ANR未解决
                    showUnresolvedAnrList();
                }
            }
        });
        navAnrResolvedTv = findViewById(R.id.tv_anr_resolved);
        navAnrResolvedTv.setSelected(false);
        navAnrResolvedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    resetNavState();
                    v.setSelected(true);
                    changeNavUi();
                    //显示ANR已解决
                    showResolvedAnrList();
                }
            }
        });

        // Colours the starting selection; after that, each click handler recolours the tabs
        // itself.
        changeNavUi();
    }

    /**
     * Selected tab text is orange and the others are black, so the selection must be set before
     * this call.
     */
    public void changeNavUi() {
        navCrashResolveTv.setTextColor(Color.parseColor(navCrashResolveTv.isSelected() ? "#FF5722" : "#000000"));
        navCrashUnresolvedTv.setTextColor(Color.parseColor(navCrashUnresolvedTv.isSelected() ? "#FF5722" : "#000000"));
        navAnrResolvedTv.setTextColor(Color.parseColor(navAnrResolvedTv.isSelected() ? "#FF5722" : "#000000"));
        navAnrUnresolvedTv.setTextColor(Color.parseColor(navAnrUnresolvedTv.isSelected() ? "#FF5722" : "#000000"));
    }

    /**
     * Clears all four tabs so that, once the click handler selects one, exactly one tab is
     * selected.
     */
    public void resetNavState() {
        navCrashUnresolvedTv.setSelected(false);
        navCrashResolveTv.setSelected(false);
        navAnrUnresolvedTv.setSelected(false);
        navAnrResolvedTv.setSelected(false);
    }

    /**
     * unresolvedLogAdapter must exist before the first load, because its reply uses it. The
     * listener attached afterwards is still in place in time, since the reply is posted to the UI
     * thread and runs only after onCreate returns.
     */
    private void initAdapters() {
        unresolvedLogAdapter = new CrashLogAdapter();
        //默认显示未解决的崩溃日志
        showUnresolvedCrashList();
        unresolvedLogAdapter.setItemListener(new CrashLogAdapter.ClickItemListener() {
            @Override
            public void clickItem(int pos, CrashLog crashLog) {
                showCrashLog(crashLog);
            }

            @Override
            public void clickCheckBox(int pos, CrashLog crashLog) {
                //切换后,只刷新相应列表
                if (navCrashUnresolvedTv.isSelected()) {
                    showUnresolvedCrashList();
                } else if (navAnrUnresolvedTv.isSelected()) {
                    showUnresolvedAnrList();
                }
                CrashRecorder.getInstance().flush();
            }
        });

        resolvedLogAdapter = new CrashLogAdapter();
        resolvedLogAdapter.setItemListener(new CrashLogAdapter.ClickItemListener() {
            @Override
            public void clickItem(int pos, CrashLog crashLog) {
                showCrashLog(crashLog);
            }

            @Override
            public void clickCheckBox(int pos, CrashLog crashLog) {
                if (navCrashResolveTv.isSelected()) {
                    showResolvedCrashList();
                } else if (navAnrResolvedTv.isSelected()) {
                    showResolvedAnrList();
                }
                CrashRecorder.getInstance().flush();
            }
        });
    }

    public void showCrashLog(CrashLog crashLog) {
        // The dialog is built on first use and reused, showing whichever record was tapped last.
        if (logDialog == null) {
            logDialog = new CrashLogDialog(this);
        }
        logDialog.setCrashLog(crashLog).show();
    }

    public void showUnresolvedCrashList() {
        // resolved=false and crash=true ask for unresolved crash records.
        CrashRecorder.getInstance().getLogs(new ICallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread when the reply lands. If the user has switched
                        // tabs in the meantime, the result is dropped.
                        if (navCrashUnresolvedTv.isSelected() && result != null) {
                            unresolvedLogAdapter.setData(result);
                            listRv.setAdapter(unresolvedLogAdapter);
                        }
                    }
                });
            }
        }, false, true);
    }

    public void showResolvedCrashList() {
        // resolved=true and crash=true ask for resolved crash records.
        CrashRecorder.getInstance().getLogs(new ICallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (navCrashResolveTv.isSelected() && result != null) {
                            resolvedLogAdapter.setData(result);
                            listRv.setAdapter(resolvedLogAdapter);
                        }
                    }
                });
            }
        }, true, true);
    }

    public void showUnresolvedAnrList() {
        // crash=false picks the non-crash records, here the unresolved ones.
        CrashRecorder.getInstance().getLogs(new ICallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (navAnrUnresolvedTv.isSelected() && result != null) {
                            unresolvedLogAdapter.setData(result);
                            listRv.setAdapter(unresolvedLogAdapter);
                        }
                    }
                });
            }
        }, false, false);
    }

    public void showResolvedAnrList() {
        // resolved=true with crash=false asks for resolved ANR records.
        CrashRecorder.getInstance().getLogs(new ICallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (navAnrResolvedTv.isSelected() && result != null) {
                            resolvedLogAdapter.setData(result);
                            listRv.setAdapter(resolvedLogAdapter);
                        }
                    }
                });
            }
        }, true, false);
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        if (logDialog != null && logDialog.isShowing()) {
            logDialog.dismiss();
            logDialog = null;
        }
        super.onDestroy();
    }
}
