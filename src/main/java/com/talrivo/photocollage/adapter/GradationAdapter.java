/*
 * Shows a collage's layers as a reorderable list: each BaseElement in datas becomes one row with
 * either a thumbnail (cut piece or sticker) or a text preview, plus lock and delete buttons. The
 * list is shared by reference, so drags reported through ItemTouchHelperAdapter swap entries in
 * the caller's own list before MoveListener hears the two positions. The delete button only
 * reports the element to DeleteListener, while a dismiss removes it from datas here. The lock
 * button writes BaseElement.lock on the element itself.
 */
package com.talrivo.photocollage.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.template.entity.BaseElement;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.view.StrokeTextView;

import java.util.Collections;
import java.util.List;

public class GradationAdapter extends RecyclerView.Adapter<GradationAdapter.GradationViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Assigned directly by the constructor, not copied, so swaps and removals here change the
     * caller's list and getItemCount reads its current size.
     */
    public List<BaseElement> datas;
    /**
     * May stay null, and then the delete button does nothing.
     */
    DeleteListener deleteListener;
    private MoveListener moveListener;

    public GradationAdapter(List<BaseElement> datas) {
        this.datas = datas;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @NonNull
    @Override
    public GradationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches the row itself.
        GradationViewHolder holder =
                new GradationViewHolder(LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_gradation, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GradationViewHolder holder, int position) {
        holder.setData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Swaps just these two entries and then notifies the move; for neighbouring rows such as 2
        // and 3, the swap and a one-step move give the same order. MoveListener is called only
        // after datas already holds the swapped order.
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        Log.e("TAG", "onItemMove: " + fromPosition + " " + toPosition);
        // Both positions must be below the list size, or nothing changes and the listener is not
        // called.
        if (fromPosition < datas.size() && toPosition < datas.size()) {
            Collections.swap(datas, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            if (moveListener != null) {
                moveListener.onMove(fromPosition, toPosition);
            }
        }
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        // Removes from datas with no listener callback, unlike the delete button, which leaves
        // removal to DeleteListener.
        int position = viewHolder.getAdapterPosition();
        datas.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        Log.e("TAG", "onItemMove:  onItemSelect");
        // Grey marks the row being dragged; onItemClear puts white back.
        viewHolder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Receives the adapter positions after datas has been swapped.
     */
    public interface MoveListener {
        void onMove(int fromPosition, int toPosition);
    }

    /**
     * Receives the element whose delete button was tapped; this adapter does not remove it from
     * datas.
     */
    public interface DeleteListener {
        void onDelete(BaseElement element);
    }

    public class GradationViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImage;
        private StrokeTextView tvText;
        public ImageView btnLock;
        private ImageView btnDelete;

        public GradationViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvText = itemView.findViewById(R.id.tv_text);
            btnLock = itemView.findViewById(R.id.btn_lock);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }

        /**
         * Each bind shows the image or the text view for the element's type and wires both buttons
         * again, so a recycled holder always acts on its newest element; a null element leaves the
         * row as it was.
         */
        public void setData(BaseElement element) {
            if (element == null) {
                return;
            }
            Bitmap srcBitmap = null;
            if (element instanceof CutPieceElements) {
                CutPieceElements cutPieceElements = (CutPieceElements) element;
                // A null result from compressBitmap is only logged and then set anyway, so the
                // image shows nothing.
                srcBitmap = BitmapUtil.compressBitmap(cutPieceElements.thumbnail);
                if (srcBitmap == null) {
                    Log.e("GradationAdapter", "CutPieceElements: " + cutPieceElements.thumbnail);
                }
                ivImage.setVisibility(View.VISIBLE);
                // Image and text rows each show exactly one of the two views; an element of any
                // other type changes neither visibility.
                tvText.setVisibility(View.INVISIBLE);
                ivImage.setImageBitmap(srcBitmap);
            } else if (element instanceof StickerElement) {
                StickerElement stickerElement = (StickerElement) element;
                srcBitmap = BitmapUtil.compressBitmap(stickerElement.thumbnail);
                if (srcBitmap == null) {
                    Log.e("GradationAdapter", "StickerElement: " + stickerElement.thumbnail);
                }
                ivImage.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.INVISIBLE);
                // A white sticker of type 200 goes through BitmapUtil.drawShadow before display;
                // rows sit on a white background, as onItemClear shows.
                if (stickerElement.type == 200 &&
                        stickerElement.stickerColor == Color.WHITE) {
                    ivImage.setImageBitmap(BitmapUtil.drawShadow(srcBitmap));
                } else {
                    ivImage.setImageBitmap(srcBitmap);
                }
            } else if (element instanceof TextElement) {
                TextElement textElement = (TextElement) element;
                Log.e("GradationAdapter", "TextElement: " + textElement.text);
                ivImage.setVisibility(View.INVISIBLE);
                tvText.setVisibility(View.VISIBLE);
                tvText.setElement(textElement);
                // White text of textType 0 gets a black shadow of radius 10; any other text leaves
                // the shadow settings untouched.
                if (textElement.textType == 0 &&
                        textElement.textColor == Color.WHITE) {
                    tvText.setShadowRadius(10);
                    tvText.setShadowColor(Color.BLACK);
                }
            }
            // The button's selected state copies element.lock at bind time.
            if (element.lock) {
                btnLock.setSelected(true);
            } else {
                btnLock.setSelected(false);
            }
            btnLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the button's state and updates both it and element.lock
                    // together, so the two stay equal.
                    if (btnLock.isSelected()) {
                        element.lock = false;
                        btnLock.setSelected(false);
                    } else {
                        element.lock = true;
                        btnLock.setSelected(true);
                        // The toast appears only on the first lock; after that the
                        // grabcut_activity preference flag stays true.
                        if (!SharePreferenceUtil.read("grabcut_activity")) {
                            ToastUtil.showMessageShort("Material has been locked.");
                            SharePreferenceUtil.save("grabcut_activity", true);
                        }
                    }
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(element);
                    }
                }
            });
        }
    }

}
