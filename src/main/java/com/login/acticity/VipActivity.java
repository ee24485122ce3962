/*
 * Lists VIP price plans, then handles payment and polls for VIP status. initView creates the
 * adapter, dialogs and view model that initData and initClick use. Picking a plan opens VipDialog,
 * whose pay callback requests pay info; that observer starts Pay with either the full info or just
 * its parameter. On Pay success, PaySuccessDialog is shown and vipRun is scheduled, and the
 * VIP-info observer polls again until isVip is true or three requests have been made. Price
 * changes arrive as the priceEvent RxBus event and reload the list.
 */
package com.login.acticity;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.api.UserViewModel;
import com.api.bean.BaseBean;
import com.api.bean.PayInfoBean;
import com.api.bean.VipInfoBean;
import com.api.bean.VipPriceBean;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.lib.pay.R;
import com.lib.pay.um.MobclickHelper;
import com.login.VipManager;
import com.login.adapter.VipAdapter;
import com.login.dialog.PaySuccessDialog;
import com.login.dialog.VipDialog;
import com.login.pay.IPayCallBack;
import com.login.pay.Pay;

/**
 * VIP页面
 */
@BindAction(actionNead = true)
public class VipActivity extends BaseActivity implements OnItemClickListener<VipPriceBean.ShowPriceTypesBean> {
    private VipAdapter vipAdapter;
    private UserViewModel userViewModel;
    private VipDialog vipDialog;
    private PaySuccessDialog paySuccessDialog;

    @Override
    protected int getLayout() {
        return R.layout.pay_activity_vip;
    }

    @Override
    protected void initClick() {
        //价格更新
        new RxBusInit<>(String.class, this, new RxBusCallback<String>() {
            @Override
            public void rxBusNext(String eventName) {
                switch (eventName) {
                    //价格变动
                    case VipManager.priceEvent:
                        vipAdapter.setItems(VipManager.getInstance().getVipPrice().getShowPriceTypes());
                        break;
                }
            }
        });
        //支付成功
        paySuccessDialog.setCallback(new PaySuccessDialog.PaySuccessCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show("支付成功");
                finish();
            }
        });


        //点击支付
        vipDialog.setCallback(new VipDialog.PayCallback() {
            @Override
            public void onPay(VipPriceBean.ShowPriceTypesBean bean, int payType) {
                // The chosen plan's price number and the pay type picked in the dialog are sent
                // together to get payment details.
                userViewModel.payInfo(bean.getPriceNo(), payType);
            }
        });
        //发起支付
        userViewModel.payInfoData.observe(this, new Observer<BaseBean<PayInfoBean>>() {
            @Override
            public void onChanged(@Nullable BaseBean<PayInfoBean> bean) {
                // The loading view shown here is dismissed in the Pay callback on success or
                // failure.
                getLoading().show(null);
                // Pay method 1 passes the whole PayInfoBean; any other value passes only its
                // parameter.
                if (bean.getData().getPayMethod() == 1) {
                    Pay.getInstance().payWithInfo(VipActivity.this, bean.getData());
                } else {
                    Pay.getInstance().payWithParameter(VipActivity.this, bean.getData().getParameter());
                }
            }
        });
        //支付结果
        Pay.getInstance().setPayCallBack(new IPayCallBack() {
            @Override
            public void onSuccess() {
                getLoading().dismiss(null);
                paySuccessDialog.show();
                // The first VIP poll runs two seconds after payment succeeds.
                HanderUtils.postDelayed(vipRun, 2000);
            }

            @Override
            public void onFailure(String error) {
                getLoading().dismiss(null);
            }
        });
        userViewModel.vipInfoData.observe(this, new Observer<BaseBean<VipInfoBean>>() {
            @Override
            public void onChanged(@Nullable BaseBean<VipInfoBean> bean) {
                // Trace: vipRun runs at 2 s (count 1); a non-VIP reply schedules it again 1 s
                // later (count 2), then again (count 3); a third non-VIP reply sees 3 and stops
                // with a failure toast, so at most three requests are made.
                if (!VipManager.getInstance().isVip()) {
                    if (vipCount >= 3) {
                        paySuccessDialog.dismiss();
                        ToastUtils.show("vip获取失败，请联系客服");
                    } else {
                        HanderUtils.postDelayed(vipRun, 1000);
                    }
                } else {
                    // Once VIP is confirmed, the success event is logged and the dialog switches
                    // to its success state.
                    MobclickHelper.onEvent(VipActivity.this, "VipActivity_pay_success");
                    paySuccessDialog.showSuccess();
                }
            }
        });
    }

    /**
     * Counts the requests made by vipRun and is never reset within this activity.
     */
    private int vipCount;
    private final Runnable vipRun = new Runnable() {
        @Override
        public void run() {
            vipCount++;
            userViewModel.vipInfo();
        }
    };

    @Override
    protected void initData() {
        // The cached plans are shown at once, then fresh prices are requested.
        vipAdapter.setItems(VipManager.getInstance().getVipPrice().getShowPriceTypes());
        VipManager.refreshVipPrice(this);
    }


    @Override
    protected void initView() {
        MobclickHelper.onEvent(this, "VipActivity_init");
        setActionTitle("会员中心");
        RecyclerView rvVip = findViewById(R.id.rvVip);
        rvVip.setLayoutManager(new LinearLayoutManager(this));
        vipAdapter = new VipAdapter(this, this);
        rvVip.setAdapter(vipAdapter);
        paySuccessDialog = new PaySuccessDialog(this);
        vipDialog = new VipDialog(this);
        //初始化viewModel
        userViewModel = BaseViewModel.bind(this, UserViewModel.class);
        registerLoadingViewModel(userViewModel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared Pay callback so it no longer refers to this destroyed activity.
        Pay.getInstance().setPayCallBack((IPayCallBack) null);
    }

    @Override
    public void itemClick(VipPriceBean.ShowPriceTypesBean item, int position, View view,
                          RvBaseAdapter adapter) {
        // The dialog receives the tapped plan before it opens, so onPay gets that plan back.
        vipDialog.setPriceBean(item);
        vipDialog.show();
    }
}
