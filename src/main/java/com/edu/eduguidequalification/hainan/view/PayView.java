/*
 * Builds the payment card from layout_pay, showing the item name and the price (30 reads ￥30元),
 * and reports a tap on its pay button to an OrderLineListener with the name and pcoid.
 */
package com.edu.eduguidequalification.hainan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.edu.eduguidequalification.hainan.R;

/**
 * 支付信息界面
 */
public class PayView {

	private Context context;

	private String needBuy;

	private int price;

	private String pcoid;

	private OrderLineListener listener;

	public PayView(Context context, String needBuy, int price, String pcoid) {
		this.context = context;
		this.needBuy = needBuy;
		this.price = price;
		this.pcoid = pcoid;
	}

	public void setOrderLineListener(OrderLineListener listener) {
		this.listener = listener;
	}

	public View init() {
		// Inflated without a parent, so the caller must attach the returned view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_pay, null);
		((TextView) view.findViewById(R.id.pay_name)).setText(needBuy);
		((TextView) view.findViewById(R.id.pay_price)).setText("￥" + price + "元");
		view.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after init, but it must be
				// set before the tap.
				listener.orderListener(needBuy, pcoid);
			}
		});
		return view;
	}

	public interface OrderLineListener {
		void orderListener(String className, String pcoid);
	}
}
