/*
 * Feeds a RecyclerView one cell per entry of a fixed emoji list, each cell showing its emoji as
 * text. The list comes from splitting one space-separated literal, so the item count and the
 * positions follow that literal's order. Binding sets a click listener that captures the cell's
 * emoji, and the tap reaches the listener only if one is set at that moment.
 */
package org.cocos2dx.javascript.dearbox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnevik.dearIceBox.R;

/**
 * A grid of emoji; a tap hands the tapped emoji's text to the listener.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

    /**
     * Split on single spaces, so an extra space in the literal would add an empty cell.
     */
    private static final String[] EMOJIS = ("😀 😁 😂 🤣 😃 😄 😅 😆 😉 😊 😋 😎 😍 😘 🥰 😗 🙂 🤗 🤩 🤔 😐 "
            + "😑 😶 🙄 😏 😣 😥 😮 🤐 😯 😪 😫 😴 😌 😛 😜 😝 🤤 😒 😓 😔 😕 🙃 🤑 😲 🙁 😖 😞 😟 😤 😢 "
            + "😭 😦 😧 😨 😩 🤯 😬 😰 😱 🥵 🥶 😳 🤪 😵 😡 😠 🤬 😷 🤒 🤕 🤢 🤮 🤧 😇 🥳 🥺 🤠 🤡 🤥 🤫 🤭 "
            + "👍 👎 👏 🙏 💪 👌 ✌ 🤝 ❤ 💔 🌹 🎉 🔥 💯").split(" ");

    private OnEmojiClick emojiListener;

    public void setEmojiListener(OnEmojiClick emojiListener) {
        this.emojiListener = emojiListener;
    }

    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
        String emoji = EMOJIS[position];
        holder.emojiText.setText(emoji);
        // Set again on every bind, because holders are recycled and must not keep an earlier
        // position's emoji.
        holder.itemView.setOnClickListener(v -> {
            if (emojiListener != null) {
                emojiListener.clickEmoji(emoji);
            }
        });
    }

    @Override
    public int getItemCount() {
        return EMOJIS.length;
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {
        TextView emojiText;

        EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiText = itemView.findViewById(R.id.tv_emoji);
        }
    }

    public interface OnEmojiClick {
        void clickEmoji(String emoji);
    }
}
