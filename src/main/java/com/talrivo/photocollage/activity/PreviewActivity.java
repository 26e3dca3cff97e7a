package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.view.Preview;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pages through the covers of the saved stories, newest first. Taps on the left and right half
 * step back and forward. Edit hands the shown work's index back as "selectPos" with RESULT_OK,
 * and MainActivity opens it through MyStoryFragment.itemClick, so the list here must keep the
 * fragment's order. PreviewFeedActivity does the same for the feed works.
 */
public class PreviewActivity extends Activity implements View.OnClickListener {

    public List<String> works = new ArrayList<>();
    public int selectPos = 0;

    private ViewPager viewPager;
    private TextView btBack;
    private TextView btEdit;
    private TextView tvIndex;
    private LinkedList<Preview> caches = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_works);
        // Preview places its tap zones from the screen size, so it must be known first.
        DensityUtil.calculateScreenSize(this);
        SystemUtil.hideBottomUIMenu(this);
        viewPager = findViewById(R.id.works_pager);
        btBack = findViewById(R.id.bt_works_back);
        btEdit = findViewById(R.id.bt_works_edit);
        tvIndex = findViewById(R.id.tv_works_index);
        btBack.setOnClickListener(this);
        btEdit.setOnClickListener(this);
        initData();
        // MainActivity only enables its preview button when there are works; a list emptied
        // meanwhile has nothing to show.
        if (works.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        initViewpager();
    }

    /**
     * The folder whose ".work" and ".cover" folders are shown.
     */
    protected String getWorkDir() {
        return FileUtil.mStoryPath;
    }

    /**
     * The same insertion sort as the works fragments: pos counts the entries with a larger
     * timestamp, so work_5, work_9, work_7 give [work_9, work_7, work_5]. A pair that fails to
     * parse counts as not newer.
     */
    private void initData() {
        works.clear();
        File[] listFile = new File(getWorkDir() + ".work").listFiles();
        if (listFile != null) {
            for (int i = listFile.length - 1; i >= 0; i--) {
                int pos = 0;
                for (String s : works) {
                    try {
                        long lastTime = Long.parseLong(s.replace("work_", ""));
                        long curTime = Long.parseLong(listFile[i].getName().replace("work_", ""));
                        if (lastTime > curTime) pos++;
                    } catch (NumberFormatException ignored) {
                    }
                }
                works.add(pos, listFile[i].getName());
            }
        }
    }

    /**
     * Cover of a work, e.g. work_3 -> .cover/cover_3.jpg, as MyStoryAdapter names it.
     */
    private String coverPath(int position) {
        return getWorkDir() + ".cover/" + works.get(position).replace("work", "cover") + ".jpg";
    }

    private void initViewpager() {
        final Preview.ClickListener clickListener = new Preview.ClickListener() {
            @Override
            public void onLeft() {
                if (selectPos > 0) {
                    viewPager.setCurrentItem(selectPos - 1, true);
                }
            }

            @Override
            public void onRight() {
                if (selectPos < works.size() - 1) {
                    viewPager.setCurrentItem(selectPos + 1, true);
                }
            }
        };
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return works.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Preview preview;
                // Pages removed in destroyItem are reused instead of building a new Preview.
                if (caches.size() > 0) {
                    preview = caches.removeFirst();
                } else {
                    preview = new Preview(PreviewActivity.this);
                    preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // A missing cover leaves the page empty.
                preview.setImageBitmap(BitmapUtil.compressBitmap(coverPath(position)));
                preview.setListener(clickListener);
                container.addView(preview);
                return preview;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                Preview view = (Preview) object;
                container.removeView(view);
                caches.add(view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPos = position;
                updateIndex();
            }
        });
        selectPos = 0;
        viewPager.setCurrentItem(selectPos);
        updateIndex();
    }

    private void updateIndex() {
        tvIndex.setText((selectPos + 1) + "/" + works.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_works_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bt_works_edit:
                Intent intent = new Intent();
                intent.putExtra("selectPos", selectPos);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
