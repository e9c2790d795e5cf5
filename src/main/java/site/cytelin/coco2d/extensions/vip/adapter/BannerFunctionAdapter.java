/*
 * Shows VIP privileges as pages of a banner carousel. The BannerAdapter base asks onCreateHolder
 * for one inflated page per holder, then calls onBindView for each position. onBindView hands the
 * matching VipProductModel.Privilege to its holder, which loads the image with Glide and renders
 * the title and explanation as HTML.
 */
package site.cytelin.coco2d.extensions.vip.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import site.cytelin.coco2d.extension.R;
import site.cytelin.coco2d.extensions.vip.api.model.VipProductModel;

/**
 * 会员功能轮播页
 */
public class BannerFunctionAdapter extends BannerAdapter<VipProductModel.Privilege, BannerFunctionAdapter.BannerViewHolder> {

    public BannerFunctionAdapter(List<VipProductModel.Privilege> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerViewHolder holder, VipProductModel.Privilege data, int position, int size) {
        // Binding is fully delegated to the holder, so every page state set below is rewritten
        // each time a recycled holder is reused.
        holder.bind(data);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the carousel's RecyclerView attaches the page
        // view itself.
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ice_box_item_function_banner, parent, false));
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivCover;//图
        private TextView tvTitle;//标题
        private TextView tvDesc;//说明

        /**
         * The three view lookups run once per holder and are cached in fields, so bind does no
         * tree searches.
         */
        public BannerViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
        }

        public void bind(VipProductModel.Privilege data) {
            Glide.with(ivCover.getContext()).load(data.images).into(ivCover);
            // Html.fromHtml turns markup in the title and explanation into styled text instead of
            // showing the tags literally.
            tvTitle.setText(Html.fromHtml(data.title));
            tvDesc.setText(Html.fromHtml(data.explain));
        }
    }
}
