/*
 * Shows the editor's layers as a vertical, draggable list with a background preview in its footer,
 * and hands the edited list back to the caller. onCreate reads the layers from the "elements"
 * extra, binds views, builds the list with its footer, then fills the footer from the "hasBg" and
 * "bgElement" extras. Tapping a row's delete asks for confirmation, records the element in deletes
 * and removes it from datas. Both the back key and the bt_cbb button go through backAction, which
 * turns list order into each element's level and returns "elements" and "deletes" as the result.
 */
package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.GradationAdapter;
import com.talrivo.photocollage.adapter.SimpleItemTouchHelperCallback;
import com.talrivo.photocollage.bean.template.entity.BackgroundElement;
import com.talrivo.photocollage.bean.template.entity.BaseElement;
import com.talrivo.photocollage.dialog.DeleteLayerDialog;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.view.StrokeTextView;
import com.talrivo.photocollage.view.WrapRecycleView.WrapRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public class GradationActivity extends Activity implements View.OnClickListener {

    @BindView(R.id.bt_cbb)
    ImageView btCbb;
    /**
     * Layer list received in the "elements" extra; the adapter is built from it, delete edits it,
     * and backAction reads its order to assign levels.
     */
    public ArrayList<BaseElement> datas;

    /**
     * Elements the user confirmed for deletion, returned to the caller under "deletes".
     */
    public ArrayList<BaseElement> deletes;
    @BindView(R.id.recycler_view)
    WrapRecyclerView recyclerView;
    Unbinder unbinder;


    FrameLayout flBackground;
    ImageView ivBackground;
    StrokeTextView tvBackground;
    private GradationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradation);
        deletes = new ArrayList<>();
        // Binding must follow setContentView so btCbb and recyclerView can be found in the
        // inflated layout.
        unbinder = ButterKnife.bind(this);
        DensityUtil.calculateScreenSize(this);
        getIntent().setClass(this, GradationActivity.class);
        this.datas = getIntent().getParcelableArrayListExtra("elements");
        btCbb.setOnClickListener(this);
        intRecycler();
        // initBackground relies on the footer views that intRecycler assigns through
        // initFooterView, so this call must come after intRecycler.
        initBackground();
        // tvBackground also comes from the footer, so this styling is only valid once the footer
        // has been inflated.
        tvBackground.setStrokeWidth(10f);
        tvBackground.setStrokeColor(Color.WHITE);
    }

    private void intRecycler() {
        adapter = new GradationAdapter(datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The footer is inflated with no parent and is then handed to the list through
        // addFooterView.
        View footerView = View.inflate(this, R.layout.item_footer_background, null);
        initFooterView(footerView);
        recyclerView.addFooterView(footerView);
        recyclerView.setAdapter(adapter);
        adapter.setDeleteListener(new GradationAdapter.DeleteListener() {
            @Override
            public void onDelete(BaseElement baseElement) {
                if (baseElement != null) {
                    new DeleteLayerDialog(GradationActivity.this, new DeleteLayerDialog.Callback() {
                        @Override
                        public void delete() {

                            if (baseElement != null) {
                                // Searches datas for the first element with the same elementId and
                                // records it in deletes, then removes the tapped element from
                                // datas through List.remove, which matches by equals. For example,
                                // with ids 3, 5 and 7 and a tap on 5, deletes gains element 5 and
                                // datas ends as 3 and 7.
                                if (GradationActivity.this.datas != null && GradationActivity.this.datas.size() >= 1) {
                                    Iterator<BaseElement> it = GradationActivity.this.datas.iterator();
                                    while (it.hasNext()) {
                                        BaseElement baseElement1 = it.next();
                                        if (baseElement1 != null && baseElement1.elementId == baseElement.elementId) {
                                            GradationActivity.this.deletes.add(baseElement1);
                                            GradationActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    if (GradationActivity.this.datas != null && baseElement != null) {
                                        GradationActivity.this.datas.remove(baseElement);
                                        return;
                                    }
                                    return;
                                }
                            }
                        }
                    }).show();
                }
            }
        });
        adapter.setMoveListener(new GradationAdapter.MoveListener() {
            @Override
            public void onMove(int formPosition, int toPosition) {
                // Tells the list that a row moved so it animates to its new place; the move
                // positions come from the adapter's listener.
                GradationActivity.this.recyclerView.getAdapter().notifyItemMoved(formPosition, toPosition);

            }
        });
        // Wrapping the adapter in SimpleItemTouchHelperCallback and attaching the helper enables
        // the touch gestures on recyclerView.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

    }

    private void initFooterView(View view) {
        flBackground = view.findViewById(R.id.fl_background);
        ivBackground = view.findViewById(R.id.iv_background);
        tvBackground = view.findViewById(R.id.tv_background);
    }

    private void initBackground() {
        // A missing "hasBg" extra counts as true, so the footer is hidden only when the flag is
        // false or no "bgElement" was sent.
        boolean hasBg = getIntent().getBooleanExtra("hasBg", true);
        if (hasBg) {
            final BackgroundElement backgroundElement = getIntent().getParcelableExtra("bgElement");
            if (backgroundElement == null) {
                flBackground.setVisibility(View.GONE);
                return;
            }
            // Type 105 loads a bitmap from backgroundPath, 106 fills with backgroundColor, 107
            // loads an asset, and 108 loads the media element's video cover; any other type leaves
            // the footer visible with no image.
            if (backgroundElement.backgroundType == 105) {
                ivBackground.setImageBitmap(BitmapUtil.compressBitmap(backgroundElement.backgroundPath));
            } else if (backgroundElement.backgroundType == 106) {
                ivBackground.setBackgroundColor(backgroundElement.backgroundColor);
            } else if (backgroundElement.backgroundType == 107) {
                // Tries the bundled asset under background/ first and falls back to the file path
                // from ResManager when the asset returns null.
                Bitmap bitmap = ImageUtil.getAssetsImage("background/" + backgroundElement.backgroundPath);
                if (bitmap == null) {
                    String path = ResManager.getInstance().bgPath(backgroundElement.backgroundPath).getPath();
                    bitmap = BitmapUtil.compressBitmap(path);
                }
                ivBackground.setImageBitmap(bitmap);
            } else if (backgroundElement.backgroundType == 108) {
                ivBackground.setImageBitmap(BitmapUtil.compressBitmap(backgroundElement.mediaElement.videoCoverPath));
            }

        } else {
            flBackground.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_cbb) {
            backAction();
        }
    }

    private void backAction() {
        // Levels run in reverse of list position: with three elements, index 0 gets level 2 and
        // index 2 gets level 0, so the top row gets the highest level.
        if (this.datas != null && this.datas.size() > 0) {
            for (int i = 0; i < this.datas.size(); i++) {
                BaseElement element = this.datas.get(i);
                if (element != null) {
                    element.level = (this.datas.size() - 1) - i;
                }
            }
        }
        Intent intent = new Intent(this, EditActivity.class);
        intent.putParcelableArrayListExtra("elements", this.datas);
        intent.putParcelableArrayListExtra("deletes", deletes);
        // -1 is Activity.RESULT_OK; the EditActivity class in the intent only labels the result
        // data, since setResult delivers it to whichever activity started this one.
        setResult(-1, intent);
        finish();
    }
}
