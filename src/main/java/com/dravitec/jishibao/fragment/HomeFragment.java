/*
 * Home tab fragment that loads product categories and a paged product list from the server and
 * shows them in grids inside a pull-to-refresh scroll view, plus a separate grid for search
 * results. Once the host activity exists, initRes reads the saved token and screen size, starts
 * both requests through one lazily created ToolModel, and then registers the listeners. The JSON
 * handler classes fill goodsSortList, infoList and searchlist and set fresh adapters. Paging state
 * (offset, page) is shared between the refresh listener and the products handler. The five image
 * tiles and the category grid all reach intent(), which indexes goodsSortList.
 */
package com.dravitec.jishibao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravitec.jishibao.GoodsTwoSortActivity;
import com.dravitec.jishibao.R;
import com.dravitec.jishibao.ShoppingCatActivity;
import com.dravitec.jishibao.adapter.GoodsInfoAdapter;
import com.dravitec.jishibao.adapter.GoodsSortAdapter;
import com.dravitec.jishibao.adapter.SearchGoodsAdapter;
import com.dravitec.jishibao.bean.GoodsInfoBean;
import com.dravitec.jishibao.bean.GoodsSortBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NetWorkUtil;
import com.dravitec.util.Utility;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment页面
 */
public class HomeFragment extends Fragment {

    private ImageView img_title_back;
    private TextView tv_title_name;
    private ImageView img_title_cat;
    private EditText et_homeSearch;
    private GridView grid_goodsSort;
    private GridView grid_hotGoods;
    private PullToRefreshScrollView pull_home;
    private GridView list_search;			//搜索列表
    private ImageView img_frozen;			//冷冻海鲜
    private ImageView img_dry;				//进口干货
    private ImageView img_tableware;		//餐厨调品
    private ImageView img_olse;				//其他商品
    private ImageView img_wine;				//进口酒水
    /**
     * Created by whichever of getGoodsSort, getGoodsProducts or searchGoods runs first. The
     * refresh listeners call it without a null check; getGoodsProducts creates it unconditionally
     * in initRes, before monitor registers them.
     */
    ToolModel toolModel = null;
    /**
     * Replaced by an empty list each time getGoodsSort runs with the network up. If the network
     * was down on first load it stays null, and intent() then ignores taps.
     */
    ArrayList<GoodsSortBean> goodsSortList;// 所有分类
    /**
     * Holds every product page loaded so far. The products handler appends to it and rebuilds the
     * grid from the whole list; pull-down empties it.
     */
    ArrayList<GoodsInfoBean> infoList;
    ArrayList<GoodsInfoBean> searchlist;		// 搜索
    /**
     * Read from "spReg" in initRes and sent with every request; it is an empty string when nothing
     * is stored.
     */
    String token = "";
    /**
     * Start index of the product page to request. It begins at 0, grows by page on pull-up and
     * drops back by page on a failed request while positive.
     */
    int offset = 0;
    /**
     * Page size, sent as a string ("10") together with offset.
     */
    int page = 10;
    /**
     * Screen size read from "spWM" (720 by 1280 when absent) and handed to the adapters.
     */
    int width,height;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragmen_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs here rather than in onCreateView because initRes needs getView() and
        // getActivity(), both available by this point.
        initRes();
    }

    /**
     * 控件初始化
     */
    private void initRes() {
        img_title_back = (ImageView) getView().findViewById(R.id.img_title_back);
        tv_title_name = (TextView) getView().findViewById(R.id.tv_title_name);
        img_title_cat = (ImageView) getView().findViewById(R.id.img_title_cat);
        et_homeSearch = (EditText) getView().findViewById(R.id.et_homeSearch);
        grid_goodsSort = (GridView) getView().findViewById(R.id.grid_goodsSort);
        grid_hotGoods = (GridView) getView().findViewById(R.id.grid_hotGoods);
        pull_home = (PullToRefreshScrollView) getView().findViewById(R.id.pull_home);
        list_search = (GridView) getView().findViewById(R.id.list_search);
        img_frozen = (ImageView) getView().findViewById(R.id.img_frozen);
        img_dry = (ImageView) getView().findViewById(R.id.img_dry);
        img_tableware = (ImageView) getView().findViewById(R.id.img_tableware);
        img_olse = (ImageView) getView().findViewById(R.id.img_olse);
        img_wine = (ImageView) getView().findViewById(R.id.img_wine);
        img_title_back.setVisibility(View.GONE);// 不需要返回键
        tv_title_name.setText(getResources().getText(R.string.home));// 设置标题栏信息
        img_title_cat.setVisibility(View.VISIBLE);
        // BOTH enables pull-down and pull-up, which map to the two callbacks in onrefresh.
        pull_home.setMode(PullToRefreshBase.Mode.BOTH);
        SharedPreferences sp = getActivity().getSharedPreferences("spReg", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        SharedPreferences spwm = getActivity().getSharedPreferences("spWM", Context.MODE_PRIVATE);
        width=spwm.getInt("width",720);
        height=spwm.getInt("height",1280);
        // Both requests are asynchronous and independent, so categories and products can arrive in
        // either order.
        getGoodsSort();// 获取分类
        getGoodsProducts();// 获取商品
        // Listeners are attached after the requests start; the category grid has no items to click
        // until JsonGetGoodsSort sets its adapter.
        monitor();
    }

    /**
     * 设置监听
     */
    private void monitor() {
        img_title_cat.setOnClickListener(homeOnClick);
        grid_goodsSort.setOnItemClickListener(gridOnItemClick);
        pull_home.setOnRefreshListener(onrefresh);
        et_homeSearch.setOnKeyListener(onkeylist);
        et_homeSearch.addTextChangedListener(searchchange);
        img_frozen.setOnClickListener(homeOnClick);
        img_dry.setOnClickListener(homeOnClick);
        img_tableware.setOnClickListener(homeOnClick);
        img_olse.setOnClickListener(homeOnClick);
        img_wine.setOnClickListener(homeOnClick);
        pull_home.setOnClickListener(homeOnClick);

    }
    /**
     * 获取分类信息
     */
    private void getGoodsSort() {
        // Offline, only a toast is shown and goodsSortList keeps its previous value, which is null
        // on first load.
        if(!NetWorkUtil.isNetwork(getActivity())){
            MyToast.mytoast(getActivity(),"当前网络不可用");
        }else{
            // A new empty list is made before the request so the handler appends to it from
            // scratch.
            goodsSortList = new ArrayList<GoodsSortBean>();
            if (toolModel == null) {
                toolModel = new ToolModel(getActivity());
            }
            toolModel.getGoodsSort(token, new JsonGetGoodsSort());
        }
    }
    /**
     * 获取商品最新列表
     */
    private void getGoodsProducts() {
        // Unlike getGoodsSort this method has no network check, and it replaces infoList so the
        // first page starts empty.
        infoList = new ArrayList<GoodsInfoBean>();
        if (toolModel == null) {
            toolModel = new ToolModel(getActivity());
        }
        // page and offset go out as decimal strings, e.g. "10" and "0" for the first page.
        toolModel.getProducts("0", "0", page + "", offset + "", token,
                new JsonGoodsProduts());
    }

    /**
     * 商品分类设置适配器后监听
     */
    private AdapterView.OnItemClickListener gridOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Grid cells list categories from index 5 onward, so cell p opens goodsSortList index
            // p + 5; the first cell opens category 5.
            intent(position + 5);
        }
    };

    /**
     * 大图点击事件
     */
    private View.OnClickListener homeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_title_cat:
                    Intent catIntent = new Intent(getActivity(), ShoppingCatActivity.class);
                    startActivity(catIntent);
                    // Finishing the host activity removes it from the back stack, so leaving the
                    // cart does not return here.
                    getActivity().finish();
                    break;
                case R.id.img_frozen://冻品

                    // The image tiles map to fixed indices 0–4 of goodsSortList.
                    intent(0);
                    break;
                case R.id.img_dry://干货
                    intent(1);
                    break;
                case R.id.img_tableware://餐厨
                    intent(2);
                    break;
                case R.id.img_olse://其他
                    intent(3);
                    break;
                case R.id.img_wine://酒水
                    intent(4);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下拉滑动
     */
    private PullToRefreshBase.OnRefreshListener2<ScrollView> onrefresh = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ScrollView> refreshView) {
            // Pull-down restarts at the first page and empties infoList first, so the handler
            // rebuilds the grid from the fresh page alone.
            offset = 0;
            infoList.clear();
            toolModel.getProducts("0", "0", page + "", offset + "", token,
                    new JsonGoodsProduts());
            // The request is sent either way. When offline, the toast appears and the refresh
            // indicator is stopped at once.
            if(!NetWorkUtil.isNetwork(getActivity())){
                MyToast.mytoast(getActivity(),"当前网络不可用");
                pull_home.onRefreshComplete();
            }
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ScrollView> refreshView) {
            // 滑动刷新
            offset = offset + page;
            // offset moves ahead before the request, e.g. from 0 to 10, asking for the page that
            // starts at item 10; the handler appends that page to infoList.
            toolModel.getProducts("0", "0", page + "", offset + "", token,
                    new JsonGoodsProduts());
            if(!NetWorkUtil.isNetwork(getActivity())){
                MyToast.mytoast(getActivity(),"当前网络不可用");
                pull_home.onRefreshComplete();
            }
        }
    };

    /**
     * 搜索
     */
    private View.OnKeyListener onkeylist = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Matching only ACTION_UP makes one Enter press start one search instead of two, one
            // per down and up event.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                // The product view is swapped for the search grid before results arrive; the grid
                // keeps its previous adapter until the response is handled.
                pull_home.setVisibility(View.GONE);
                list_search.setVisibility(View.VISIBLE);
                searchGoods();// 搜索
            }
            // Returning false leaves the key event unconsumed, so the EditText still applies its
            // own Enter handling.
            return false;
        }
    };

    /**
     * 搜索框没有内容时，显示为之前的界面
     */
    private TextWatcher searchchange = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only an empty or whitespace-only box switches back to the product view; other edits
            // keep the search grid and do not search again.
            if ("".equals(et_homeSearch.getText().toString().trim())) {
                pull_home.setVisibility(View.VISIBLE);
                list_search.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 获取商品分类
     */
    private class JsonGetGoodsSort extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // getBoolean and getString throw JSONException if "code" or "msg" is missing; the
                // catch below then leaves the grid unchanged.
                boolean code = response.getBoolean("code");// 服务器请求成功或失败
                String msg = response.getString("msg");
                if (code) {
                    JSONArray array = response.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        // Any item missing one of these keys throws and ends the loop; the items
                        // already added stay in goodsSortList, but no adapter is set.
                        String id = data.getString("id");
                        String name = data.getString("name");
                        String description = data.getString("description");
                        String pic2 = data.getString("pic2");
                        String pic3 = data.getString("pic3");
                        goodsSortList.add(new GoodsSortBean(id, name,
                                description, pic2, pic3));
                    }
                    ArrayList<GoodsSortBean> list;
                    // Categories 0–4 are served by the image tiles, and the grid lists the rest.
                    // For example, 9 categories give a grid of indices 5–8 (four cells). With five
                    // or fewer, the grid is not given an adapter.
                    if (goodsSortList.size() > 5) {
                        list = new ArrayList<GoodsSortBean>();
                        for (int i = 5; i < goodsSortList.size(); i++) {
                            list.add(goodsSortList.get(i));
                        }
                        GoodsSortAdapter adapter = new GoodsSortAdapter(
                                getActivity(), list,width);
                        grid_goodsSort.setAdapter(adapter);
                        Utility.setGridViewHeightBasedOnChildren(grid_goodsSort);
                    } else {
                        return;
                    }
                } else {
                    // When the server reports failure, its msg is shown as a toast and the
                    // category grid is left as it was.
                    MyToast.mytoast(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取全部商品
     */
    private class JsonGoodsProduts extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // The same response shape as the category request: a boolean "code", a "msg" and a
                // "data" array of products.
                boolean code = response.getBoolean("code");
                String msg = response.getString("msg");
                if (code) {
                    JSONArray array = response.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        String id = data.getString("id");// 商品id
                        String name = data.getString("name");// 商品名称
                        String image = data.getString("image");// 商品地址版源
                        String description = data.getString("description");// 商品描述
                        String price = data.getString("price");// 商品价格
                        String unit = data.getString("unit");// 商品单位
                        String collect = data.getString("collect");// 收藏时间
                        String amount = data.getString("amount");// 购物车中的数量
                        String shortText = data.getString("short");// 缺货为"1"
                        // GoodsInfoBean takes shortText before amount and collect, which is not
                        // the order in which they are read.
                        infoList.add(new GoodsInfoBean(id, name, image,
                                description, price, unit, shortText, amount,
                                collect));
                    }
                    // A new adapter over the whole infoList replaces the old one, so a pull-up
                    // shows earlier pages plus the new one.
                    GoodsInfoAdapter adapter = new GoodsInfoAdapter(
                            getActivity(), infoList,width,height);
                    grid_hotGoods.setAdapter(adapter);
                    // Utility recomputes the grid height after each adapter change.
                    Utility.setGridViewHeightBasedOnChildren(grid_hotGoods);
                } else {
                    MyToast.mytoast(getActivity(), msg);
                }
                // Reached on both server success and server-reported failure, so either one ends
                // the pull that started the request.
                pull_home.onRefreshComplete();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A server or network error ends the pull too, and a failed pull-up keeps its page for
        // the next one. The view's context still serves once the user has left this page.
        @Override
        public void onFailure(Throwable e) {
            // A failed pull-up from 10 puts offset back to 0, so the next pull-up asks for the
            // page starting at item 10 again. At 0, offset stays 0.
            if (offset > 0) {
                offset = offset - page;
            }
            MyToast.mytoast(pull_home.getContext(), "商品获取失败，请查看网络是否可用");
            pull_home.onRefreshComplete();
        }
    }

    /**
     * 根据搜索获取商品
     */
    private void searchGoods() {
        if(!NetWorkUtil.isNetwork(getActivity())){
            MyToast.mytoast(getActivity(),"当前网络不可用");
        }else{
            // Each search starts a new list, so results from earlier searches do not carry over.
            searchlist = new ArrayList<GoodsInfoBean>();
            // The text is sent as typed, without trimming.
            String name = et_homeSearch.getText().toString();
            if (toolModel == null) {
                toolModel = new ToolModel(getActivity());
            }
            toolModel.searchGoods(token, name, new JsonSearchGoods());
        }
    }

    /**
     * 根据搜索条件获取商品
     */
    private class JsonSearchGoods extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                boolean code = response.getBoolean("code");
                String msg = response.getString("msg");

                if (code) {
                    JSONArray array = response.getJSONArray("data");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        String id = data.getString("id");// 商品id
                        String name = data.getString("name");// 商品名称
                        String image = data.getString("image");// 商品地址版源
                        String description = data.getString("description");// 商品描述
                        String price = data.getString("price");// 商品价格
                        String unit = data.getString("unit");// 商品单位
                        String collect = data.getString("collect");// 收藏时间
                        String amount = data.getString("amount");// 购物车中的数量
                        String shortText = data.getString("short");// 缺货为"1"
                        searchlist.add(new GoodsInfoBean(id, name, image,
                                description, price, unit, shortText, amount,
                                collect));
                    }
                    // Each successful search replaces the search grid's adapter with one built
                    // from this response alone.
                    SearchGoodsAdapter adapter = new SearchGoodsAdapter(
                            getActivity(), searchlist,width,height);
                    list_search.setAdapter(adapter);
                } else {
                    MyToast.mytoast(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 页面跳转
     *
     * @param position
     */
    private void intent(int position) {
        // position is an index into goodsSortList: 0–4 come from the image tiles and 5 or more
        // from the grid. Until the categories have arrived, a tap opens nothing.
        if (goodsSortList == null || position >= goodsSortList.size()) {
            return;
        }
        Intent sortintent = new Intent(getActivity(),
                GoodsTwoSortActivity.class);
        // The chosen category's id and name are passed under the extras "id" and "name".
        sortintent.putExtra("id", goodsSortList.get(position).getId());
        sortintent.putExtra("name", goodsSortList.get(position).getName());
        startActivity(sortintent);
    }

}
