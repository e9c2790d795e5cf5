/*
 * Lists the purchasable VIP products and keeps a single selection through each product's choose
 * flag. Selection changes through setCheck, called with a membership type, or through a tap on an
 * item. Both paths rewrite the flags across the shared datas list, notify the optional
 * ItemCheckCallback and then redraw every row. Each row is styled by membership type and selection
 * state. The selection overlay is resized to the product background's height once layout has run.
 */
package site.cytelin.coco2d.extensions.vip.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import site.cytelin.coco2d.extension.R;
import site.cytelin.coco2d.extensions.vip.api.model.VipProductModel;

/**
 * 支付商品列表
 */
public class VipProductAdapter extends RecyclerView.Adapter<VipProductAdapter.ProductViewHolder> {

    /**
     * This is the adapter's own list. addAll copies the elements into it rather than keeping the
     * caller's list.
     */
    private List<VipProductModel.Product> datas = new ArrayList<>();

    public VipProductAdapter() {
    }

    /**
     * Replaces all contents and redraws. Passing null throws from ArrayList.addAll before anything
     * is notified.
     */
    public void addAll(List<VipProductModel.Product> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the first product whose choose flag is set, or null when the list is empty or
     * nothing is selected.
     */
    public VipProductModel.Product getCheck() {
        for (VipProductModel.Product data : datas) {
            if (data.choose) {
                return data;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Every product's flag is rewritten, so any earlier selection is cleared. If two products
     * share the type, both end up chosen and the callback receives the later one. If no product
     * has the type, nothing stays chosen and no callback fires, but the rows are still redrawn.
     */
    public void setCheck(int memberType) {
        VipProductModel.Product product = null;
        for (VipProductModel.Product data : datas) {
            data.choose = data.memberType == memberType;
            if (data.memberType == memberType) {
                product = data;
            }
        }
        if (callback != null && product != null) {
            callback.itemCheck(product);
        }
        notifyDataSetChanged();
    }

    /**
     * Optional listener. When it is null, selection still changes and only the notification is
     * skipped.
     */
    private ItemCheckCallback callback;

    public interface ItemCheckCallback {
        void itemCheck(VipProductModel.Product data);
    }

    public void setItemCheckCallback(ItemCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        // Position indexes datas directly, which stays valid because every change to the list is
        // followed by a full notifyDataSetChanged.
        holder.bind(datas.get(position));
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ice_box_item_vip_product, parent, false));
    }

    /**
     * Caches the row's views once. bind must set every visual property, because a recycled holder
     * keeps its previous product's state.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        private View itemBg;
        private TextView tvName;
        private TextView tvOriginalPrice;
        private TextView tvPrice;
        private TextView tvTag;
        private View productBg;
        private View selectBg;
        private ImageView ivCurrency;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvOriginalPrice = itemView.findViewById(R.id.tv_original_price);
            itemBg = itemView.findViewById(R.id.ll_bg);
            tvTag = itemView.findViewById(R.id.tv_tag);
            productBg = itemView.findViewById(R.id.ll_product_bg);
            selectBg = itemView.findViewById(R.id.select_bg);
            ivCurrency = itemView.findViewById(R.id.iv_currency);
        }

        /**
         * Needs API 21 because of setImageTintList. Season and forever each get their own
         * backgrounds and accent color. Every other memberType, month included, falls to the
         * default branch. A selected row turns its texts and currency icon white and shows the
         * type-specific overlay. An unselected row uses the type's accent color and hides the
         * overlay.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private void setUIState(VipProductModel.Product data) {
            switch (data.memberType) {
                case VipProductModel.Product.TYPE_SEASON:
                    //季度
                    productBg.setBackgroundResource(R.drawable.vip_bg_product_season);
                    tvTag.setBackgroundResource(R.drawable.vip_tag_product_season);
                    if (data.choose) {
                        //选中
                        tvName.setTextColor(Color.parseColor("#ffffff"));
                        tvPrice.setTextColor(Color.parseColor("#ffffff"));
                        tvOriginalPrice.setTextColor(Color.parseColor("#ffffff"));
                        ivCurrency.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                        selectBg.setBackgroundResource(R.drawable.vip_bg_product_select_season);
                        selectBg.setVisibility(View.VISIBLE);
                    } else {
                        tvName.setTextColor(Color.parseColor("#FB9D5E"));
                        tvPrice.setTextColor(Color.parseColor("#FB9D5E"));
                        tvOriginalPrice.setTextColor(Color.parseColor("#FB9D5E"));
                        ivCurrency.setImageTintList(ColorStateList.valueOf(Color.parseColor("#FB9D5E")));
                        // INVISIBLE rather than GONE keeps the overlay's space, so row layout does
                        // not shift when the selection changes.
                        selectBg.setVisibility(View.INVISIBLE);
                    }
                    break;
                case VipProductModel.Product.TYPE_FOREVER:
                    //终身会员
                    productBg.setBackgroundResource(R.drawable.vip_bg_product_forever);
                    tvTag.setBackgroundResource(R.drawable.vip_tag_product_forever);
                    if (data.choose) {
                        //选中
                        tvName.setTextColor(Color.parseColor("#ffffff"));
                        tvPrice.setTextColor(Color.parseColor("#ffffff"));
                        tvOriginalPrice.setTextColor(Color.parseColor("#ffffff"));
                        ivCurrency.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                        selectBg.setBackgroundResource(R.drawable.vip_bg_product_select_forever);
                        selectBg.setVisibility(View.VISIBLE);
                    } else {
                        tvName.setTextColor(Color.parseColor("#ED6162"));
                        tvPrice.setTextColor(Color.parseColor("#ED6162"));
                        tvOriginalPrice.setTextColor(Color.parseColor("#ED6162"));
                        ivCurrency.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ED6162")));
                        selectBg.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    //月
                    productBg.setBackgroundResource(R.drawable.vip_bg_product_month);
                    tvTag.setBackgroundResource(R.drawable.vip_tag_product_month);
                    if (data.choose) {
                        //选中
                        tvName.setTextColor(Color.parseColor("#ffffff"));
                        tvPrice.setTextColor(Color.parseColor("#ffffff"));
                        ivCurrency.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                        tvOriginalPrice.setTextColor(Color.parseColor("#ffffff"));
                        selectBg.setBackgroundResource(R.drawable.vip_bg_product_select_month);
                        selectBg.setVisibility(View.VISIBLE);
                    } else {
                        tvName.setTextColor(Color.parseColor("#5F71C7"));
                        tvPrice.setTextColor(Color.parseColor("#5F71C7"));
                        tvOriginalPrice.setTextColor(Color.parseColor("#5F71C7"));
                        ivCurrency.setImageTintList(ColorStateList.valueOf(Color.parseColor("#5F71C7")));
                        selectBg.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }

        public void bind(VipProductModel.Product data) {

            // Below API 21 no per-type styling is applied, so colors and backgrounds stay as the
            // layout declares them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setUIState(data);
            }

            tvName.setText(data.title);
            tvPrice.setText(data.price);
            // ORs the strike-through flag into the existing paint flags. Repeating this on every
            // rebind is harmless because the flag is already set.
            tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvOriginalPrice.setText("￥" + data.originalPrice);

            // The tag appears only for the forever type with a positive discount. If
            // getDiscountStr returned "8", the text would read 限时8折. Every other row hides the tag
            // but keeps its space.
            if (data.getDiscount() > 0 && data.memberType == VipProductModel.Product.TYPE_FOREVER) {
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(String.format("限时%s折", data.getDiscountStr()));
            } else {
                tvTag.setVisibility(View.INVISIBLE);
            }

            // A new listener is set on each bind and captures the row's current product. Tapping
            // an already chosen product does nothing. Otherwise products are matched by id with
            // TextUtils.equals, which also treats two null ids as equal. The callback runs before
            // the redraw.
            itemBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.choose) {
                        return;
                    }
                    for (VipProductModel.Product product : datas) {
                        product.choose = TextUtils.equals(product.id, data.id);
                    }
                    if (callback != null) {
                        callback.itemCheck(data);
                    }
                    notifyDataSetChanged();
                }
            });

            // Posting defers the work until after the pending layout pass, when the background's
            // real height is known.
            itemView.findViewById(R.id.ll_product_bg).post(new Runnable() {
                @Override
                public void run() {
                    View productBg = itemView.findViewById(R.id.ll_product_bg);
                    // Falls back to the measured height when the laid-out height is still zero. If
                    // both are zero, the overlay keeps its current size.
                    int height = productBg.getHeight() > 0 ? productBg.getHeight() : productBg.getMeasuredHeight();
                    if (height > 0) {
                        // The cast requires selectBg to sit in a FrameLayout, otherwise it throws
                        // ClassCastException.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectBg.getLayoutParams();
                        layoutParams.height = height;
                        selectBg.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }
}
