/*
 * Shows photos being edited, each with a delete button, plus an "add" entry that shows only an add
 * button. Taps on a picture, its delete button or the add button go to one ItemClickListener:
 * itemClick or itemDelete with the row position, or addItem.
 */
package org.cocos2dx.javascript.dearbox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solnevik.dearIceBox.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

    private List<Photo> fileList;
    private ItemClickListener listener;

    public PictureAdapter(ArrayList<Photo> fileList) {
        this.fileList = fileList;
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * Swaps in a new list and redraws every row. Later edits to that same list also show after a
     * notify.
     */
    public void notifyList(ArrayList<Photo> list) {
        this.fileList = list;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
        Photo photo = fileList.get(position);

        // The entry whose name is "add" stands for the add button rather than a photo.
        if (photo.name == "add") {
            // Visibility is set in both branches because a recycled row may have shown the other
            // kind of entry.
            holder.addView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
            holder.pictureView.setVisibility(View.GONE);
        } else {
            holder.addView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.pictureView.setVisibility(View.VISIBLE);
        }

        // The image is loaded for every entry, including the add entry whose picture view is
        // hidden.
        Glide.with(holder.itemView.getContext()).load(photo.uri).into(holder.pictureView);

        // The listener is called without a null check, so setListener must run before any row can
        // be tapped.
        holder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.itemClick(position);


            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is the one captured at bind time, so it stays current only if the
                // owner notifies after each change to the list.
                listener.itemDelete(position);
            }
        });

        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addItem();
            }
        });
    }

    @Override
    public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_picture, parent, false);
        return new PictureViewHolder(view);
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        ImageView deleteView;
        ImageView addView;

        public PictureViewHolder(View itemView) {
            super(itemView);

            pictureView = itemView.findViewById(R.id.iv_picture);
            deleteView = itemView.findViewById(R.id.iv_closer);
            addView = itemView.findViewById(R.id.iv_add);

        }
    }

    public interface ItemClickListener {
        void itemClick(int position);

        void itemDelete(int position);

        void addItem();
    }
}
