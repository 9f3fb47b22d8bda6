/*
 * Binds a list of OrderInfoBean records to order rows and turns taps on a row into actions: open
 * the order detail, call the delivery phone, pay, or cancel. getView fills a cached ViewHandle and
 * gets the status label from setstate, using state and payment mode. It shows the payment bar only
 * for orders still awaiting payment. Cancelling goes through cancelOrder, which sends the stored
 * token via ToolModel and, on success, marks the bean cancelled so the next redraw shows it that
 * way. The adapter keeps the list reference it was given, so later changes to that list appear
 * after notifyDataSetChanged.
 */
package com.dravitec.jishibao.viewpageradapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.jishibao.OrderDetailActivity;
import com.dravitec.jishibao.R;
import com.dravitec.jishibao.SumbitOrderActivity;
import com.dravitec.jishibao.bean.OrderInfoBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 */
public class OrderAdapter extends BaseAdapter {

    Context context;
    ArrayList<OrderInfoBean> list;
    /**
     * Scratch result of setstate, kept between calls, so a state outside -1..5 returns the label
     * left by the previous call (null before any call).
     */
    String strreturn;

    public OrderAdapter(Context context, ArrayList<OrderInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHandle viewHandle;
        // The first bind inflates the row and caches its views in a ViewHandle tag. A recycled
        // convertView reuses that tag, so every view state below must be set again rather than
        // assumed fresh.
        if (convertView == null) {
            viewHandle = new ViewHandle();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_order, null);

            viewHandle.rl_orderdaleil = (RelativeLayout) convertView.findViewById(R.id.rl_orderdaleil);
            viewHandle.tv_orderno = (TextView) convertView.findViewById(R.id.tv_orderno);
            viewHandle.tv_contactDeliveryman = (TextView) convertView.findViewById(R.id.tv_contactDeliveryman);
            viewHandle.tv_orderTime = (TextView) convertView.findViewById(R.id.tv_orderTime);
            viewHandle.tv_deliveryReach = (TextView) convertView.findViewById(R.id.tv_deliveryReach);
            viewHandle.tv_orderStart = (TextView) convertView.findViewById(R.id.tv_orderStart);

            viewHandle.rl_nopayment = (RelativeLayout) convertView.findViewById(R.id.rl_nopayment);
            viewHandle.btn_cancelorder = (TextView) convertView.findViewById(R.id.btn_cancelorder);
            viewHandle.btn_payimmediately = (TextView) convertView.findViewById(R.id.btn_payimmediately);

            convertView.setTag(viewHandle);
        } else {
            viewHandle = (ViewHandle) convertView.getTag();
        }


        // Listeners are set again on each bind so the captured position matches the row a recycled
        // view now shows.
        viewHandle.rl_orderdaleil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetWorkUtil.isNetwork(context)) {
                    MyToast.mytoast(context, "当前网络不可用");
                } else {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderid", list.get(position).getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            }
        });

        viewHandle.tv_orderno.setText(list.get(position).getOrderno());
        viewHandle.tv_orderTime.setText(list.get(position).getOrder_time());
        // Shows only the first 10 characters of receive_time, so that value must be at least 10
        // characters long or substring throws StringIndexOutOfBoundsException.
        viewHandle.tv_deliveryReach.setText(list.get(position).getReceive_time().substring(0, 10));
        // A literal "null" string in the bean is shown as a single space. The call listener below
        // dials whatever text this view holds.
        viewHandle.tv_contactDeliveryman.setText(list.get(position).getPhone().equals("null") ? " " : list.get(position).getPhone());

        // Both fields must be numeric strings, since parseInt throws NumberFormatException
        // otherwise.
        int state = Integer.parseInt(list.get(position).getState());
        int paytype=Integer.parseInt(list.get(position).getPayment_mode());
        viewHandle.tv_orderStart.setText(setstate(state,paytype));

        // State 0 with paytype other than 3 shows the bar with both buttons, and state 0 with
        // paytype 3 hides it. State 5 shows the bar but makes cancel INVISIBLE, which keeps its
        // space. Every other state hides the bar. Cancel is set back to VISIBLE in the first case
        // because a recycled row may still carry INVISIBLE from a state 5 order.
        if (state == 0) {
            if (state==0&&paytype!=3){
                viewHandle.rl_nopayment.setVisibility(View.VISIBLE);
                viewHandle.btn_cancelorder.setVisibility(View.VISIBLE);
            }else {
                viewHandle.rl_nopayment.setVisibility(View.GONE);
            }
        } else if (state==5){
            viewHandle.rl_nopayment.setVisibility(View.VISIBLE);
            viewHandle.btn_cancelorder.setVisibility(View.INVISIBLE);
        }else {
            viewHandle.rl_nopayment.setVisibility(View.GONE);
        }

        viewHandle.tv_contactDeliveryman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = viewHandle.tv_contactDeliveryman.getText().toString();
                // ACTION_CALL places the call directly rather than opening the dialer with the
                // number filled in.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + phone);
                phoneIntent.setData(data);
                context.startActivity(phoneIntent);
            }
        });

        viewHandle.btn_cancelorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetWorkUtil.isNetwork(context)) {
                    MyToast.mytoast(context, "当前网络不可用");
                } else {
                    // Passes this row's payment bar and status view so the response handler can
                    // update them directly.
                    cancelOrder(position, viewHandle.rl_nopayment, viewHandle.tv_orderStart);
                }

            }
        });

        viewHandle.btn_payimmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetWorkUtil.isNetwork(context)) {
                    MyToast.mytoast(context, "当前网络不可用");
                } else {
                    Intent payintent = new Intent(context, SumbitOrderActivity.class);
                    payintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    payintent.putExtra("orderid", list.get(position).getId());
                    payintent.putExtra("classIntent","Order");
                    context.startActivity(payintent);
                }

            }
        });

        return convertView;
    }

    /**
     * Maps the numeric state to a label, then overrides state 0 by payment mode. For example,
     * state 0 with payType 1 gives "待支付", while state 0 with payType 3 gives "已提交". Other states
     * ignore payType, so state 5 always gives "已配送待支付".
     */
    private String setstate(int state,int payType) {
        switch (state) {
            case -1:
                strreturn = "已取消";
                break;
            case 0:
                strreturn = "已提交";
                break;
            case 1:
                strreturn = "已支付";
                break;
            case 2:
                strreturn = "拣货中";
                break;
            case 3:
                strreturn = "配送中";
                break;
            case 4:
                strreturn = "订单完成";
                break;
            case 5:
                strreturn = "已配送待支付";
                break;
        }
        if (state == 0&&payType!=3) {
            strreturn = "待支付";
        }
        if (state==0&&payType==3){
            strreturn="已提交";
        }
        return strreturn;
    }

    /**
     * Holds one row's views and is stored as the row's tag, so findViewById runs only when a row
     * is first inflated.
     */
    class ViewHandle {
        RelativeLayout rl_orderdaleil;
        TextView tv_orderno;//订单号
        TextView tv_contactDeliveryman;//送货员电话
        TextView tv_orderTime;//下单时间
        TextView tv_deliveryReach;//预计送达时间
        TextView tv_orderStart;//订单状态

        RelativeLayout rl_nopayment;
        TextView btn_cancelorder;
        TextView btn_payimmediately;
    }


    /**
     * Reads the token saved under "token" in the "spReg" preferences (empty string if absent) and
     * asks ToolModel to cancel the order at index. Only the JSON onSuccess callback is handled
     * here. A JSONException while reading "code" or "msg" is printed and leaves the row unchanged.
     */
    private void cancelOrder(final int index, final RelativeLayout rl, final TextView tv) {

        SharedPreferences sp = context.getSharedPreferences("spReg", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        ToolModel toolModel = new ToolModel(context);
        String orderid = list.get(index).getId();
        toolModel.cancelOrder(orderid, token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    boolean code = response.getBoolean("code");
                    String msg = response.getString("msg");

                    if (code) {
                        MyToast.mytoast(context, msg);
                        // State "-1" makes the next getView show "已取消" and hide the payment bar,
                        // and notifyDataSetChanged triggers that redraw. The two lines after it
                        // update the passed views directly.
                        list.get(index).setState("-1");
                        notifyDataSetChanged();

                        rl.setVisibility(View.GONE);
                        tv.setText("已取消");
                    } else {
                        MyToast.mytoast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
