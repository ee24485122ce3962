/*
 * Renders the selectable VIP price plans in a RecyclerView list. The item-click listener goes to
 * the base adapter. Each row uses an anonymous holder: initView looks up its views once, and
 * bindData fills them from a ShowPriceTypesBean each time the row is bound. The plan number in the
 * bean decides the description, the icon, the shimmer and whether the struck-out total row shows.
 */
package com.login.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.bean.VipPriceBean;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.lib.pay.R;
import com.login.shimmer.ShimmerFrameLayout;

public class VipAdapter extends RvBaseAdapter<VipPriceBean.ShowPriceTypesBean> {

  public VipAdapter(
      Context context, OnItemClickListener<VipPriceBean.ShowPriceTypesBean> oniItem) {
    super(context, oniItem);
  }

  @Override
  protected RvBaseHolder<VipPriceBean.ShowPriceTypesBean> createItemViewHolder(
      ViewGroup parent, int viewType) {
    // Each holder inflates pay_item_vip. The view fields below belong to that one holder, so they
    // are reused every time the row is rebound.
    return new RvBaseHolder<VipPriceBean.ShowPriceTypesBean>(
        inflateView(R.layout.pay_item_vip, parent)) {
      TextView nameView;
      TextView descView;
      TextView wechatPriceView;
      TextView allMoneyView;
      TextView discountView;
      ShimmerFrameLayout shimmerView;
      View allMoneyLayout;
      ImageView typeImageView;

      // Runs once per holder. Every field used in bindData must be assigned here, or binding fails
      // on a null view.
      @Override
      public void initView() {
        nameView = (TextView) findView(R.id.tv_name);
        descView = (TextView) findView(R.id.tv_desp);
        wechatPriceView = (TextView) findView(R.id.tv_wx_price);
        allMoneyView = (TextView) findView(R.id.tvAllMoney);
        discountView = (TextView) findView(R.id.tv_discount);
        shimmerView = (ShimmerFrameLayout) findView(R.id.shimmer_view_container);
        allMoneyLayout = findView(R.id.rlAllMoney);
        typeImageView = (ImageView) findView(R.id.ivVipType);
      }

      // Holders are recycled, so each branch sets visibility and content on every view it touches.
      // A row that once showed a yearly plan must not keep its shimmer or total row.
      // allMoneyView's text is only set for priceNo 3, and the row holding it is hidden otherwise.
      @Override
      public void bindData(VipPriceBean.ShowPriceTypesBean bean, RvBaseAdapter adapter, int position) {
        nameView.setText(bean.getDisplayName());
        // Only the number is set through String.valueOf, with no currency sign; the layout
        // supplies any symbol.
        wechatPriceView.setText(String.valueOf(bean.getWechatPrice()));
        // TextUtils.isEmpty treats null and "" alike, so a missing remark hides the discount badge
        // instead of showing an empty one.
        if(TextUtils.isEmpty(bean.getRemark())) {
          discountView.setVisibility(View.GONE);
        } else {
          discountView.setVisibility(View.VISIBLE);
          discountView.setText(bean.getRemark());
        }
        // Only priceNo 1, 2 and 3 have their own text and icon. Any other value clears the
        // description, shows the default icon, stops the shimmer and hides the total-price row.
        switch (bean.getPriceNo()) {
          case 1:
            shimmerView.stopShimmer();
            descView.setText("30天所有功能无限使用");
            allMoneyLayout.setVisibility(View.GONE);
            typeImageView.setImageResource(R.mipmap.pay_ic_yue);
            break;

          case 2:
            shimmerView.stopShimmer();
            descView.setText("90天所有功能无限使用");
            allMoneyLayout.setVisibility(View.GONE);
            typeImageView.setImageResource(R.mipmap.pay_ic_ji);
            break;

          case 3:
            // Only the yearly plan animates, to draw the eye to it; the other branches stop any
            // shimmer left from a previous bind.
            shimmerView.startShimmer();
            descView.setText("一年所有功能无限使用,便宜更划算");
            allMoneyLayout.setVisibility(View.VISIBLE);
            typeImageView.setImageResource(R.mipmap.pay_ic_nian);
             // Builds "￥" followed by String.valueOf of the original WeChat price, shown in the
             // total row.
             allMoneyView.setText(TextUtils.concat("￥",String.valueOf(bean.getOriginalWechatPrice())));
            break;

          default:
            shimmerView.stopShimmer();
            descView.setText("");
            allMoneyLayout.setVisibility(View.GONE);
            typeImageView.setImageResource(R.mipmap.pay_ic_yue);
            break;
        }
      }
    };
  }
}
