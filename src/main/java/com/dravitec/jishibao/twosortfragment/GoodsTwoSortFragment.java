/*
 * Shows a paged product list for one category and variant, passed as the "catid" and "varid"
 * arguments, in a list that refreshes from both ends. onActivityCreated runs initRes, which reads
 * the arguments and makes the first request through getGoodsinfo. Pulling down resets offset to 0
 * and empties goodslist, while pulling up advances offset by page. Each JsonGetGoodsInfo reply
 * appends its items to the shared goodslist, rebuilds the adapter and ends the refresh animation.
 */
package com.dravitec.jishibao.twosortfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravitec.jishibao.R;
import com.dravitec.jishibao.adapter.OftenBuyAdapter;
import com.dravitec.jishibao.bean.GoodsInfoBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTwoSortFragment extends Fragment {

	private PullToRefreshListView pull_twosort;
	String catid;
	String varid;
	String token;
	OftenBuyAdapter adapter;
	private ArrayList<GoodsInfoBean> goodslist;

	/**
	 * Index of the first item to request. It moves in steps of page and is also the row the list
	 * scrolls to after a load.
	 */
	private int offset = 0;
	/**
	 * Items requested per call, sent as the page size, so successive pages start at offsets 0, 10,
	 * 20 and so on.
	 */
	private int page = 10;
	/**
	 * Created in getGoodsinfo and used again by the refresh handlers, so a pull needs the first
	 * load to have run.
	 */
	ToolModel toolModel = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.iten_fragmen_twosort, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initRes();
	}

	private void initRes() {

		pull_twosort = (PullToRefreshListView) getView().findViewById(R.id.pull_twosort);
		pull_twosort.setMode(PullToRefreshBase.Mode.BOTH);
		pull_twosort.setOnRefreshListener(onrefresh);

		// The fragment must be created with arguments that hold both keys.
		Bundle bundle = getArguments();
		catid = bundle.getString("catid");
		varid = bundle.getString("varid");

		getGoodsinfo(catid, varid);
	}

	private void getGoodsinfo(String catid, String varid) {

		// The list is created only here, also offline, so that a later pull can load the page. The
		// refresh handlers reuse it, and each response appends to it.
		goodslist = new ArrayList<GoodsInfoBean>();

		// The token comes from the "spReg" preferences and is empty if absent.
		SharedPreferences sp = getActivity().getSharedPreferences("spReg", Context.MODE_PRIVATE);
		token = sp.getString("token", "");

		toolModel = new ToolModel(getActivity());

		if (!NetWorkUtil.isNetwork(getActivity())) {

			MyToast.mytoast(getActivity(), "当前网络不可用");

		} else {

			toolModel.getProducts(catid, varid, page + "", offset + "", token, new JsonGetGoodsInfo());

		}
	}

	private class JsonGetGoodsInfo extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");

				if (code) {

					JSONArray array = response.getJSONArray("data");

					// Each element must carry all nine keys. A missing key throws JSONException,
					// and items added before it stay in the list.
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);

						String id = data.getString("id");
						String name = data.getString("name");
						String image = data.getString("image");
						String description = data.getString("description");
						String price = data.getString("price");
						String unit = data.getString("unit");
						String collect = data.getString("collect");
						String amount = data.getString("amount");
						String shor = data.getString("short");

						// The bean takes "short" before amount and collect, an order that differs
						// from the reads above.
						goodslist.add(new GoodsInfoBean(id, name, image, description, price, unit, shor, amount, collect));
					}

					// A new adapter over the same list is set on each reply, and the list then
					// jumps to the row at offset. For example, after the second pull-up that is
					// row 20, the first item of the new page.
					adapter = new OftenBuyAdapter(getActivity(), goodslist);

					pull_twosort.setAdapter(adapter);

					pull_twosort.getRefreshableView().setSelection(offset);

				} else {
					MyToast.mytoast(getActivity(), msg);
				}

				// Runs whether code was true or false and ends the pull animation.
				pull_twosort.onRefreshComplete();

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

		// A server or network error ends the pull too, and a failed pull-up keeps its page for
		// the next one. The view's context still serves once the user has left this page.
		@Override
		public void onFailure(Throwable e) {
			if (offset > 0) {
				offset -= page;
			}
			MyToast.mytoast(pull_twosort.getContext(), "商品获取失败，请查看网络是否可用");
			pull_twosort.onRefreshComplete();
		}

	}

	private PullToRefreshBase.OnRefreshListener2<ListView> onrefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Resetting offset and clearing the list before the request makes the reply replace
			// the contents instead of adding to them.
			offset = 0;
			goodslist.clear();

			toolModel.getProducts(catid, varid, page + "", offset + "", token, new JsonGetGoodsInfo());

			if (!NetWorkUtil.isNetwork(getActivity())) {

				MyToast.mytoast(getActivity(), "当前网络不可用");
				pull_twosort.onRefreshComplete();
			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Advances before the request, for example from 10 to 20 for the third page. onFailure
			// steps it back if the request fails.
			offset += page;

			toolModel.getProducts(catid, varid, page + "", offset + "", token, new JsonGetGoodsInfo());

			if (!NetWorkUtil.isNetwork(getActivity())) {

				MyToast.mytoast(getActivity(), "当前网络不可用");
				pull_twosort.onRefreshComplete();
			}
		}

	};

}
