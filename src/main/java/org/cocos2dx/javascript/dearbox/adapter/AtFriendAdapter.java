/*
 * Binds a list of friends to rows that show a round avatar and a nickname, and reports taps by
 * position. It keeps the caller's list object itself, so the owner changes rows by editing that
 * list and calling notifyDataSetChanged.
 */
package org.cocos2dx.javascript.dearbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.solnevik.dearIceBox.R;

import java.util.ArrayList;

import org.cocos2dx.javascript.dearbox.bean.Friend;

public class AtFriendAdapter extends RecyclerView.Adapter<AtFriendAdapter.FriendViewHolder> {

    /**
     * Replaced by the caller's list in the constructor.
     */
    private ArrayList<Friend> mList = new ArrayList<>();
    private Context context;
    private OnFriendSelectListener listener;

    public AtFriendAdapter(ArrayList<Friend> list, Context context) {
        this.mList = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setListener(OnFriendSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {

        Friend friend = mList.get(position);

        // Avatars are cropped to a circle, with the default head image shown while loading.
        Glide.with(context).load(friend.getHeadImage())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(R.drawable.ic_default_friend_head)
                .into(holder.avatar);

        holder.nameText.setText(friend.getNickName());

        // A new click listener is set on each bind, so a recycled row never reports the position
        // it held before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setListener has been called.
                if (listener != null) {
                    listener.select(position);
                }
            }
        });

    }

    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
        return new FriendViewHolder(view);
    }

    static class FriendViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView nameText;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.iv_head);
            nameText = itemView.findViewById(R.id.tv_name);

        }
    }

    /**
     * Receives the tapped row's index in the adapter's list.
     */
    public interface OnFriendSelectListener {
        void select(int position);
    }
}
