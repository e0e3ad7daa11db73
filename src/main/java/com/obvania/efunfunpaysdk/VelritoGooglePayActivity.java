/*
 * Runs a store screen that lists in-app items in a grid, buys the one the user taps and sends each
 * purchase to a server. Startup goes through the injected action, then requestSuccess, which
 * starts setup of the billing helper mHelper. The setup callback loads titles and descriptions for
 * coin_skus and builds the grid, then asks the handler to query purchases not yet consumed and
 * send each one through SupplementOrdersRequestTask. A tap first checks that item for an
 * unconsumed purchase. If none is found, OrdersRequestTask gets an order id, the purchase flow
 * runs with that id as payload, CoinRequestTask reports the result and the purchase is consumed.
 * These steps share eff_orderId, currentPostion, item_id and the mLoading dialog, whose dismissal
 * cancels a pending order.
 */
package com.obvania.efunfunpaysdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGooglePlayAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBaseView;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.trade.util.AndroidHttpAccess;
import com.velrito.trade.util.Base64DecoderException;
import com.velrito.trade.util.VelritoBase64;
import com.velrito.trade.util.VelritoInventory;
import com.velrito.trade.util.ObvaNiaException;
import com.velrito.trade.util.ObvaNiaResult;
import com.velrito.trade.util.ObvaNiaUtil;
import com.velrito.trade.util.VelritoPurchase;
import com.velrito.trade.util.MD5;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoGooglePayActivity extends VelritoBaseView {

    @ActionInject
    private VelritoGooglePlayAction action;

//--------------------------------------以下控件为layout文件的控件
    private ImageView eff_logo, eff_title;
    private LinearLayout eff_layout_root;
    private Button eff_back;
    protected Button velritoClose;
//--------------------------------------以上控件为layout文件的控件

    private int inventorySize;//要补发的订单总数
    /**
     * handleMessage has no case for DISS; sending it only runs the disLoading call that starts
     * every message the handler receives.
     */
    private static final int DISS = 202;//取消进度条
    /**
     * Set from the tapped VelritoPlayItem's getSid() just before an order request, and sent as
     * "param1" in every request body built by setBodyParams; before any tap it is still null.
     */
    private String item_id;

    private TextView promptText, roleText, serverText;
    private GridView listView;

    private static final String TAG = "ObvaNiaActivity";

    /**
     * Message codes posted to handler; each one maps to a case in handleMessage, which runs on the
     * main looper so background threads can reach the UI through it.
     */
    private static final int IAB_SETUP_FINSHED = 300;
    private static final int DISS_FINISH = 200;
    private static final int DISS_NO_SKU = 201;
    private static final int DISS_EXCPTION = 203;
    private static final int DISS_NO_INVENTORY = 204;
    private static final int DISS_TRY_EXCPTION = 205;

    /**
     * The FAIL case expects msg.obj to be a String, and appends the supplement-failure text to it.
     */
    private static final int FAIL = -10;

    /**
     * Created in findView as a non-cancelable indeterminate dialog; its dismiss listener, set in
     * onCreate, resets currentPostion and cancels an unfinished order task, so hiding it abandons
     * the order being placed.
     */
    private ProgressDialog mLoading;
    private LinearLayout payBodyLayout;

    private ObvaNiaUtil mHelper;
    /**
     * Map keys used by setBodyParams for the base64 param and the MD5-derived token.
     */
    private String mAuthorization = "authorization";
    private String mToken = "token";
    /**
     * Parallel arrays: coin_skus, coin_price and money_item come from the server response in
     * requestSuccess, and product_item and product_descripton_item are filled in coin_skus order
     * by setDisplaySKU, so index i names the same item in all of them and in the grid position.
     */
    private String[] coin_skus = null;
    private String[] coin_price = null;
    private String[] product_item = null;
    private String[] product_descripton_item = null;
    private String[] money_item = null;
    private ObvaNiaAdapter_new adapter;
    private ArrayList<VelritoPlayItem> items;

    /**
     * -1 means no item is selected; a tap sets it to the grid position, and OrdersRequestTask
     * launches a purchase only while it is not -1.
     */
    private int currentPostion = -1;
    private String sv = "";
    private String uid = "";
    private WindowManager wm;

    private String gameCode = "";
    /**
     * Server "code" values that count as success: order_success_code for order creation,
     * trade_success_code for a reported purchase, and either trade or supple code for a resent
     * purchase.
     */
    private String order_success_code = "2000";
    private String trade_success_code = "3000";
    private String supple_success_code = "3001";

    /**
     * Held in fields so the mLoading dismiss listener can cancel the order task while it is still
     * running.
     */
    private CoinRequestTask coinRequestTask;
    private OrdersRequestTask ordersRequestTask;

    private String serverName;
    private String roleName;
    private String roleId;

    /**
     * Cleared on every tap and set from the "oid" of the order response. Its base64 form is the
     * developer payload, verifyDeveloperPayload compares the returned payload with it, and
     * sendCoinRequest signs it into the report.
     */
    private String eff_orderId;

    /**
     * Passed as is_click on the tap path so a resent purchase is reported with its own toast
     * rather than through the batch counters.
     */
    private final int click_supple = 99;
    /**
     * Batch counters and message buffers for the purchases found at startup;
     * getCurrentSupplementSize adds the two counts and compares the sum with inventorySize.
     */
    private int supplementSuccessSize = 0;//正在补发订单成功订单数
    private int currentFailtSize = 0;//正在补发订单失败订单数
    private StringBuffer supplementFailMessage = new StringBuffer();
    private StringBuffer supplementSucceedMessage = new StringBuffer();

    /**
     * Order matters here: setContentView comes before findView, findView creates wm and mLoading
     * before the screen size is read and the dismiss listener is attached, and mHelper exists
     * before initArray so requestSuccess can start setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getVelritoResId("velrito_googlepaypage", "layout"));
        // The values come from intent extras and are null when the caller left them out; they feed
        // the request signatures and the role and server labels.
        sv = getIntent().getStringExtra("sv");
        uid = getIntent().getStringExtra("uid");
        gameCode = getIntent().getStringExtra("gameCode");
        serverName = getIntent().getStringExtra("serverName");
        roleName = getIntent().getStringExtra("roleName");
        roleId = getIntent().getStringExtra("rid");
        findView();

        VelritoLog.e("getResources", "orientation = " + getRequestedOrientation());
        // Chooses the layout by comparing display width and height rather than by reading the
        // configuration.
        if (getScreenWidth() > getScreenHeight()) {//横屏
            setLandscapeParams();
        } else {//竖屏
            setPortraitParams();
        }

        mHelper = new ObvaNiaUtil(this);
        mHelper.enableDebugLogging(true);

        mLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                currentPostion = -1;
                if (ordersRequestTask != null && ordersRequestTask.getStatus() != AsyncTask.Status.FINISHED) {
                    ordersRequestTask.cancel(true);
                }
            }
        });

        // The loading shown here is hidden by disLoading when requestSuccess or requestFail
        // arrives.
        showLoading();
        initArray();
    }

    /**
     * Adds a product name to the failure text once; the contains check skips a name already
     * present. The counter is raised before this call, so with inventorySize 2 the first failure
     * gives "A," and the second gives "A,B" followed by the failure suffix.
     */
    private void setFailMessage(String sku) {
        if (!supplementFailMessage.toString().contains(sku)) {
            if (getCurrentSupplementSize() < inventorySize) {
                supplementFailMessage.append(sku);
                supplementFailMessage.append(",");
            } else if (getCurrentSupplementSize() == inventorySize) {
                supplementFailMessage.append(sku);
                supplementFailMessage.append(getString(getVelritoResId("eff_supplement_fail")));
            }

        }

    }

    //设置补发成功信息
    private void setSupplementSuccessMessage(String sku) {
        if (getCurrentSupplementSize() < inventorySize) {
            supplementSucceedMessage.append(sku);
            supplementSucceedMessage.append(",");
        } else if (getCurrentSupplementSize() == inventorySize) {
            supplementSucceedMessage.append(sku);
            supplementSucceedMessage.append(getString(getVelritoResId("eff_supplement_success")));
        }

    }

    /**
     * Synchronized on the activity, the same lock getCurrentSupplementSize uses, so a count is
     * never read while it is half updated.
     */
    private synchronized void autoincrementsFail() {
        currentFailtSize++;
    }

    private synchronized void autoincrementsSuccess() {
        supplementSuccessSize++;
    }

    /**
     * Called after every automatic resend result. Only when failures plus successes reach
     * inventorySize are the non-blank messages shown and the counters reset to zero; the loading
     * is hidden every time through the DISS message.
     */
    private void showSupplementPrompt() {
        if (getCurrentSupplementSize() >= inventorySize) {
            if (supplementFailMessage.toString() != null && !"".equals(supplementFailMessage.toString().trim())) {
                showToast(supplementFailMessage.toString());
            }
            if (supplementSucceedMessage.toString() != null && !"".equals(supplementSucceedMessage.toString().trim())) {
                showToast(supplementSucceedMessage.toString());
            }
            currentFailtSize = 0;
            supplementSuccessSize = 0;
        }
        handler.sendEmptyMessage(DISS);
    }

    private synchronized int getCurrentSupplementSize() {
        return currentFailtSize + supplementSuccessSize;
    }

    /**
     * Starts the asynchronous item-list request; nothing else in the screen is ready until
     * requestSuccess fills coin_skus.
     */
    private void initArray() {
        action.getItem(uid, sv);
    }

    /**
     * Reports a finished purchase to the server: doInBackground builds and posts the request off
     * the UI thread, and onPostExecute reads the JSON reply on the UI thread.
     */
    private class CoinRequestTask extends AsyncTask<Integer, Integer, String> {
        private VelritoPurchase purchase;

        public CoinRequestTask(VelritoPurchase purchase) {
            this.purchase = purchase;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return sendCoinRequest(this.purchase);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty reply, a reply that is not valid JSON and a reply with any other
            // "code" all lead to the pay-failure toast with the product name.
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("code") && trade_success_code.equals(json.getString("code"))) {
                        dismissLoading();
                        // An "epoint" in a successful reply is handed to VelritoAdUtilNew before
                        // the purchase is consumed.
                        if (json.has("epoint")) {
                            VelritoAdUtilNew.getInstance().doVelritoGooglePayActivityPurchase(getApplicationContext(), json.getString("epoint"));
                        }
                        // Consumed only after the server accepted it, so an unaccepted purchase
                        // stays owned and is picked up later by the inventory checks. This call
                        // passes "30000", and the listener compares the code it gets back with
                        // "30000" to choose pay-success over supplement-success text.
                        mHelper.consumeAsync(purchase, new ObvaNiaUtil.OnConsumeFinishedListener() {

                            @Override
                            public void onConsumeFinished(VelritoPurchase purchase, ObvaNiaResult result, String code) {
                                dismissLoading();
                                if (result.isFailure()) {
                                    showToast(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_consume_fail")));
                                } else {
                                    if (!"30000".equals(code)) {
                                        showToast(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_supplement_success")));
                                    } else {
                                        if ("30000".equals(code)) {
                                            showToast(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_pay_success")));
                                        }
                                    }

                                }
                            }
                        }, "30000");
                    } else {
                        if (json.has("code")) {
                            VelritoLog.e(TAG, "code = " + json.getString("code"));
                            payFailHandle(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_pay_fail")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    payFailHandle(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_pay_fail")));
                }
            } else {
                VelritoLog.e(TAG, "CoinRequestTask result is  null.");
                payFailHandle(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_pay_fail")));
            }
        }
    }

    /**
     * Builds the grid from product_item and money_item; if either is null or empty, the grid stays
     * hidden and taps are never wired.
     */
    private void initListView() {
        if (product_item == null || money_item == null || product_item.length <= 0 || money_item.length <= 0) {
            listView.setVisibility(View.GONE);
            return;
        }
        adapter = new ObvaNiaAdapter_new(VelritoGooglePayActivity.this, product_item,
                product_descripton_item, money_item, getScreenHeight(), getScreenWidth());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The loading is shown before the background check so that a later dismissal can
                // still cancel the order through the dismiss listener.
                if (!mLoading.isShowing()) {
                    mLoading.show();
                }
                eff_orderId = "";
                currentPostion = position;
                // queryInventory is called synchronously, so the check runs on a new thread
                // instead of the UI thread.
                new Thread(){
					@Override
					public void run() {
						String inventorySku = coin_skus[currentPostion];
	                    try {
	                        // Queries only the tapped SKU. With no owned purchase the order flow
	                        // starts; otherwise an earlier purchase of this item was never
	                        // consumed, and it is resent instead of being bought again.
	                        VelritoInventory inventory = mHelper.queryInventory(true, Arrays.asList(inventorySku), null);
	                        if (inventory != null && inventory.getPurchase(inventorySku) == null) {
	                            item_id = items.get(position).getSid();
	                            ordersRequestTask = new OrdersRequestTask();
	        		            ordersRequestTask.execute(0);
	        		        } else {
	        		            if (mLoading != null && !mLoading.isShowing() && !isFinishing()) {
	        		                mLoading.show();
	        		            }
	                            // 有待补发订单
	                            new SupplementOrdersRequestTask(inventory.getPurchase(inventorySku), click_supple).execute("");
	                        }
	                    } catch (ObvaNiaException e) {
	                        e.printStackTrace();
	                        // A failed query shows both the try-exception toast through the
	                        // handler and the purchase-failure toast.
	                        handler.sendEmptyMessage(DISS_TRY_EXCPTION);
	                        payFailHandle(getString(getVelritoResId("eff_purchase_fail")));
	                    }
					}
				}.start();
			}
		});
		listView.setVisibility(View.VISIBLE);
	}

	private void payFailHandle(String msg) {
		dismissLoading();
		showToast(msg);
	}

	/**
	 * Dismisses only a dialog that exists and is showing, and only while the activity is not
	 * finishing.
	 */
	private void dismissLoading() {
		if (mLoading != null && mLoading.isShowing() && !isFinishing()) {
			mLoading.dismiss();
		}
	}

	/**
	 * Reorders SKU-detail JSON strings to follow coin_skus by matching "productId". Details whose
	 * id is not in coin_skus are dropped, and a detail that fails to parse ends the scan for that
	 * index. For example, coin_skus [a,b] and details [b,a] give [a,b]; null or empty input gives
	 * null.
	 */
	private List<String> sort(List<String> list) {
		List<String> list_new = null;
		if (list == null || list.size() == 0) {
			return null;
		} else {
			list_new = new ArrayList<String>();
			for (int i = 0; i < coin_skus.length; i++) {
				try {
					for (int j = 0; j < list.size(); j++) {
						JSONObject json = new JSONObject(list.get(j));
						if (json.optString("productId").equals(coin_skus[i])) {
							list_new.add(list.get(j));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list_new;
	}

	/**
	 * Runs inside the billing setup callback. It fetches details for every coin_skus entry, sorts
	 * them into coin_skus order and fills the two text arrays. An empty result shows an alert that
	 * finishes the screen, and a RemoteException or JSONException posts DISS_NO_SKU, which shows a
	 * toast and finishes.
	 */
	private void setDisplaySKU() {
		ArrayList<String> moreSkus = new ArrayList<String>();
		if (coin_skus != null && coin_skus.length > 0) {
			for (String itemName : coin_skus) {
				moreSkus.add(itemName);
			}
		}
		try {
			List<String> skuList = sort(mHelper.getAllSkuDetail(moreSkus));
			if (skuList != null && skuList.size() > 0) {
				product_item = new String[skuList.size()];
				product_descripton_item = new String[skuList.size()];
				for (int i = 0; i < skuList.size(); i++) {
					JSONObject json = new JSONObject(skuList.get(i));
					// Keeps the title up to its first "(", so "60 Gems (App)" becomes "60 Gems ".
					product_item[i] = json.optString("title").substring(0, json.optString("title").indexOf("("));
                    String description = json.optString("description");
                    if (description.isEmpty() && description.equals("") && description == ""){
                        description = null;
                    }
                    // Description i stays aligned with product_item i, which the adapter reads by
                    // the same index.
                    product_descripton_item[i] = description;
                }
			} else {
				// 暂无支持的商品
				alert(getString(getVelritoResId("eff_not_sku")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DISS_NO_SKU);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DISS_NO_SKU);
		}
	}

	/**
	 * Fills the two text arrays with fixed strings for indexes 0 to 8, so coin_skus must hold at
	 * least nine entries or the writes go out of bounds.
	 */
	protected void setTestDisplaySKU() {
		product_item = new String[coin_skus.length];
        product_descripton_item = new String[coin_skus.length];
		product_item[0] = "60鑽石";
		product_item[1] = "300鑽石";
		product_item[2] = "360鑽石";
		product_item[3] = "600鑽石";
		product_item[4] = "660鑽石";
        product_item[5] = "1200鑽石";
        product_item[6] = "1800鑽石";
        product_item[7] = "3600鑽石";
        product_item[8] = "7200鑽石";
        product_descripton_item[0] = "購買送60,僅限一次";
        product_descripton_item[1] = "購買送300,僅限一次";
        product_descripton_item[2] = "購買送3,600鑽石(每天送120鑽石)";
        product_descripton_item[3] = "購買送600,僅限一次";
        product_descripton_item[5] = "購買送1,200,僅限一次";
        product_descripton_item[6] = "";
        product_descripton_item[7] = "購買送3,600,僅限一次";
        product_descripton_item[8] = "購買送7,200,僅限一次";

    }

    /**
     * Used after rotation: the adapter is created if the grid has none yet, otherwise it gets the
     * new screen size and is told to redraw; with no products it does nothing.
     */
    private void notifyAdapterDataSetChanged() {
        if (product_item == null || product_item.length <= 0) {
            return;
        } else {
            if (adapter == null) {
                adapter = new ObvaNiaAdapter_new(VelritoGooglePayActivity.this, product_item,
                        product_descripton_item, money_item, getScreenHeight(), getScreenWidth());
                listView.setAdapter(adapter);
            } else {
                adapter.setScreenH(getScreenHeight());
                adapter.setScreenW(getScreenWidth());
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * request_code lets onActivityResult pass the purchase result back to
     * mHelper.handleActivityResult, which then calls mPurchaseFinishedListener.
     */
    private void launchPurchase(String inventorySku, String developerPayload) {
        mHelper.launchPurchaseFlow(VelritoGooglePayActivity.this, inventorySku, request_code, mPurchaseFinishedListener,
                developerPayload);
    }

    /**
     * The request code used to launch purchase flow from this activity. You can choose any number per your convenience.
     */
    private final int request_code = 10000;

    /**
     * Handles the end of the purchase flow. A failure with response -1005 only hides the loading,
     * and any other failure also shows the purchase-failure toast. A success is reported only if
     * its payload matches the current order.
     */
    ObvaNiaUtil.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new ObvaNiaUtil.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(ObvaNiaResult result, VelritoPurchase purchase) {

            if (result.isFailure()) {
            	if (-1005 != result.getResponse()) {
            		payFailHandle(getString(getVelritoResId("eff_purchase_fail")));
				}else {
					dismissLoading();
				}
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                payFailHandle(getString(getVelritoResId("eff_verify_fail")));
                return;
            } else {

                // execute purchase
                coinRequestTask = new CoinRequestTask(purchase);
                coinRequestTask.execute(0);
            }
        }
    };

    /**
     * Base64-decodes the developer payload and compares it with eff_orderId. launchPurchase sent
     * the base64 of that id, so a match ties the purchase to the order this screen created; a
     * decode error gives false.
     */
    private boolean verifyDeveloperPayload(VelritoPurchase p) {
        String payload = p.getDeveloperPayload();
        byte[] developerPayLoadByte = null;
        try {
            developerPayLoadByte = VelritoBase64.decode(payload);
            String developerPayLoad = new String(developerPayLoadByte);
            if (developerPayLoad.equals(eff_orderId)) {
                return true;
            } else {
                return false;
            }
        } catch (Base64DecoderException e) {
            e.printStackTrace();
            VelritoLog.e(TAG, "Base64DecoderException.....");
        }
        return false;

    }

    /**
     * Returns characters sub1 up to sub2 of the MD5 string in lower case; with 7 and 23 that is 16
     * characters.
     */
    private String getTokenMd5(String key, int sub1, int sub2) {
        return MD5.getMD5(key).substring(sub1, sub2).toLowerCase();
    }

    /**
     * Asks the server for an order id. The same rTime goes into the token, the signed key and the
     * colon-joined param. The param is base64-encoded and posted with the token to the address
     * built from the eff_url, eff_url_3 and eff_url_0 string resources.
     */
    private class OrdersRequestTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            long rTime = System.currentTimeMillis();
            String key = uid + gameCode + rTime + getString(getVelritoResId("eff_key_0"));
            String token = getTokenMd5(key, 7, 23);
            String fKey = uid + sv + ";" + getString(getVelritoResId("eff_key_0")) + token + rTime;
            String sKey = "";
            try {
                // If hashing throws, sKey stays empty and the handler shows the try-exception
                // toast, but the request is still sent.
                sKey = MD5.getMD5(fKey);
            } catch (Exception e) {
                VelritoLog.e("Exception", "Exception = " + e.getMessage());
                e.printStackTrace();
                handler.sendEmptyMessage(DISS_TRY_EXCPTION);
            }
            String param = uid + ":" + gameCode + ":" + sv + ":" + rTime + ":" + sKey + ":velrito";
            param = VelritoBase64.encode(param.getBytes());
            String returnString = AndroidHttpAccess.httpPost(getString(getVelritoResId("eff_url"))
                    + getString(getVelritoResId("eff_url_3")) + getString(getVelritoResId("eff_url_0")), null,
                    setBodyParams(param, token));
            return returnString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("code") && order_success_code.equals(json.getString("code"))) {
                        if (json.has("oid")) {
                            if (mLoading.isShowing() && currentPostion != -1) {
                                eff_orderId = json.getString("oid");
                                launchPurchase(coin_skus[currentPostion],	VelritoBase64.encode(eff_orderId.toString().getBytes()));
                            }else {
                                VelritoLog.e(TAG, "mLoading dissmiss or currentPostion ");
                                dismissLoading();
                            }
                        } 
                    }else {
 	                   // Any other code shows the order-failure toast; a reply without "code"
 	                   // changes nothing.
 	                   if (json.has("code")) {
 	                       VelritoLog.e(TAG, "code = " + json.getString("code"));
 	                       payFailHandle(getString(getVelritoResId("eff_order_fail")));
 	                   }
                   }
                } catch (JSONException e) {
                	e.printStackTrace();
                	VelritoLog.e(TAG, "OrdersRequestTask JSONException....");
                	payFailHandle(getString(getVelritoResId("eff_order_fail")));
                }
            } else {
                VelritoLog.e(TAG, "OrdersRequestTask result is  null.");
                payFailHandle(getString(getVelritoResId("eff_order_fail")));
            }
        }
    }

    /**
     * Resends a purchase that is owned but not yet consumed. The one-argument constructor, used
     * for the startup inventory, leaves is_click at 0, so the result goes into the batch counters;
     * the tap path passes click_supple and gets its own toast.
     */
    private class SupplementOrdersRequestTask extends AsyncTask<String, Integer, String> {
        private VelritoPurchase purchase;
        private int is_click = 0;

        public SupplementOrdersRequestTask(VelritoPurchase purchase, int is_click) {
            this.purchase = purchase;
            this.is_click = is_click;
        }

        public SupplementOrdersRequestTask(VelritoPurchase purchase) {
            this.purchase = purchase;
        }

        @Override
        protected String doInBackground(String... params) {
            return sendSupplementRequest(purchase);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("code")) {
                        // Either success code leads to a consume, and the server's code is passed
                        // through to the consume listener; both successful branches report success
                        // the same way.
                        if (trade_success_code.equals(json.getString("code")) || supple_success_code.equals(json.getString("code"))) {
                            mHelper.consumeAsync(purchase, new ObvaNiaUtil.OnConsumeFinishedListener() {

                                @Override
                                public void onConsumeFinished(VelritoPurchase purchase, ObvaNiaResult result,
                                        String code) {
                                    dismissLoading();
                                    if (result.isFailure()) {
                                        supplementFailPrompt(purchase.getSku());
                                        VelritoLog.e(TAG, "result.isFailure()");
                                    } else {
                                        if (!"30000".equals(code)) {

                                            supplementSucPrompt(purchase.getSku());
                                            VelritoLog.e(TAG, "code = " + code);
                                        } else {
                                            if ("30000".equals(code)) {

                                                supplementSucPrompt(purchase.getSku());
                                                VelritoLog.e(TAG, "code = 3000");
                                            }
                                        }
                                    }
                                }

                            }, json.getString("code"));
                        } else {
                            // 请求失败,提示用户补发失败
                            VelritoLog.e(TAG, "code === " + json.getString("code"));
                            supplementFailPrompt(purchase.getSku());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    VelritoLog.e(TAG, "code = supplement JSONException == ");
                    supplementFailPrompt(purchase.getSku());

                }
            } else {
                // 补发请求失败,提示用户补发失败
                VelritoLog.e(TAG, "code = supplement == null");
                supplementFailPrompt(purchase.getSku());
            }
        }

        /**
         * On the batch path, the success count is raised before the message is added, so
         * setSupplementSuccessMessage sees the updated total; on the tap path it shows one toast
         * and hides the loading.
         */
        private void supplementSucPrompt(String sku) {

            if (is_click != click_supple) {
                autoincrementsSuccess();// 成功+1
                setSupplementSuccessMessage(getProductName(sku));
                showSupplementPrompt();
            } else {
                showToast(getProductName(sku) + getString(getVelritoResId("eff_supplement_success")));
                dismissLoading();
            }
        }

        /**
         * On the batch path, a failure adds to the same total as a success, so the final prompt
         * appears after the last result of either kind.
         */
        private void supplementFailPrompt(String sku) {
            if (is_click != click_supple) {
                autoincrementsFail();// 失败+1
                setFailMessage(getProductName(sku));
                showSupplementPrompt();
            } else {
                payFailHandle(getProductName(sku) + getString(getVelritoResId("eff_supplement_fail")));
            }
        }
    }

    /**
     * Linear search of coin_skus; the price at the matching index is returned, for example
     * coin_price[2] when the SKU equals coin_skus[2]; a blank or unknown SKU gives "".
     */
    private String getSkuPrice(String sku) {
        if (sku != null && !"".equals(sku.trim())) {
            for (int i = 0; i < coin_skus.length; i++) {
                if (sku.equals(coin_skus[i])) {
                    return coin_price[i];
                }
            }
        }
        return "";
    }


    /**
     * Builds the purchase report. A null purchase returns "", which onPostExecute treats as
     * failure. isPurchase is "1" only when purchase state is 0, and productName holds the SKU. The
     * signed key combines the SKU, both order ids, price, the eff_key_1 resource, the token, rTime
     * and the base64 original JSON and signature; the result is posted to the eff_url_1 path.
     */
    private String sendCoinRequest(VelritoPurchase purchase) {
        if (purchase == null) {
            return "";
        } else {
            long rTime = System.currentTimeMillis();
            String p_sku = purchase.getSku();
            String productName = purchase.getSku();
            String isPurchase = "0";
            if (purchase.getPurchaseState() == 0) {
                isPurchase = "1";
            } else {
                isPurchase = "0";
            }
            String price = getSkuPrice(purchase.getSku());
            String purchaserInfo = uid + p_sku + rTime + productName + isPurchase + price + sv + eff_orderId + purchase.getOrderId()
                    + getString(getVelritoResId("eff_key_1"));
            String tokenForPurchaerInfo = getTokenMd5(purchaserInfo, 7, 23);
            String originalJson = VelritoBase64.encode(purchase.getOriginalJson().getBytes());
            String sign = VelritoBase64.encode(purchase.getSignature().getBytes());
            String key = p_sku + purchase.getOrderId() + eff_orderId + ";" + sv + price + isPurchase
                    + getString(getVelritoResId("eff_key_1")) + tokenForPurchaerInfo + rTime + originalJson + sign;
            String sKey = "";
            try {
                sKey = MD5.getMD5(key);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(DISS_TRY_EXCPTION);
            }
            String param =
                    uid + ":" + purchase.getOrderId() + ":" + eff_orderId + ":" + gameCode + ":" + sv + ":" + p_sku
                            + ":" + productName + ":" + isPurchase + ":" + price + ":" + rTime + ":" + sKey + ":"
                            + originalJson + ":" + sign + ":velrito";
            param = VelritoBase64.encode(param.toString().getBytes());
            String returnStr = AndroidHttpAccess.httpPost(
                    getString(getVelritoResId("eff_url")) + getString(getVelritoResId("eff_url_3"))
                            + getString(getVelritoResId("eff_url_1")), null, setBodyParams(param, tokenForPurchaerInfo));
            return returnStr;
        }
    }

    /**
     * Same shape as sendCoinRequest but without eff_orderId, since a resent purchase has no order
     * from this screen; it uses the eff_key_2 resource and the eff_url_2 path, and the SKU fills
     * both the SKU and name fields.
     */
    private String sendSupplementRequest(VelritoPurchase purchase) {
        String isPurchase = "0";
        if (purchase.getPurchaseState() == 0) {
            isPurchase = "1";
        } else {
            isPurchase = "0";
        }
        long rTime = System.currentTimeMillis();
        String price = getSkuPrice(purchase.getSku());
        String supplmentInfo = uid + sv + purchase.getSku() + purchase.getSku() + price + isPurchase + rTime + purchase.getOrderId() +
                getString(getVelritoResId("eff_key_2"));
        String tokenSupplementInfo = getTokenMd5(supplmentInfo, 7, 23);
        String originalJson = VelritoBase64.encode(purchase.getOriginalJson().getBytes());
        String sign = VelritoBase64.encode(purchase.getSignature().getBytes());
        String key = uid + sv + purchase.getOrderId() + purchase.getSku() + ";" + isPurchase + price + getString(getVelritoResId("eff_key_2", "string")) +
                tokenSupplementInfo + rTime + originalJson + sign;
        String sKey = "";
        try {
            sKey = MD5.getMD5(key);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(DISS_TRY_EXCPTION);
        }
        String param = uid + ":" + purchase.getOrderId() + ":" + gameCode + ":" + sv + ":" + purchase.getSku() + ":" +
                purchase.getSku() + ":" + isPurchase + ":" + price + ":" + rTime + ":" + sKey + ":" + originalJson + ":" + sign +
                ":velrito";
        param = VelritoBase64.encode(param.toString().getBytes());
        String returnStr = AndroidHttpAccess.httpPost(getString(getVelritoResId("eff_url")) + getString(getVelritoResId("eff_url_3")) +
                getString(getVelritoResId("eff_url_2")), null, setBodyParams(param, tokenSupplementInfo));
        return returnStr;
    }

    /**
     * Compares the SKU with coin_skus[0] through coin_skus[6] in turn and returns product_item at
     * the same index; a null, blank or unmatched SKU gives an empty string.
     */
    private String getProductName(String inventorySku) {
    	
        if (inventorySku != null && !"".equals(inventorySku.trim())) {
            if (inventorySku.equals(coin_skus[0])) {
                return product_item[0];
            } else if (inventorySku.equals(coin_skus[1])) {
                return product_item[1];
            } else if (inventorySku.equals(coin_skus[2])) {
                return product_item[2];
            } else if (inventorySku.equals(coin_skus[3])) {
                return product_item[3];
            } else if (inventorySku.equals(coin_skus[4])) {
                return product_item[4];
            } else if (inventorySku.equals(coin_skus[5])) {
                return product_item[5];
            } else if (inventorySku.equals(coin_skus[6])) {
                return product_item[6];
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Every request body carries the base64 param, the token, item_id as "param1" and roleId as
     * "rid".
     */
    private Map<String, String> setBodyParams(String param, String token) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(mAuthorization, param);
        map.put(mToken, token);
        map.put("param1", item_id);
        map.put("rid", roleId);
        return map;
    }

    /**
     * Needs the inflated layout; it also sets wm, which getScreenWidth and getScreenHeight read,
     * and makes mLoading non-cancelable so the back key cannot dismiss it.
     */
    private void findView() {
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        payBodyLayout = (LinearLayout) findViewById(getVelritoResId("eff_googlepay_content", "id"));
        roleText = (TextView) findViewById(getVelritoResId("eff_google_role_text", "id"));
        serverText = (TextView) findViewById(getVelritoResId("eff_google_server_text", "id"));
        promptText = (TextView) findViewById(getVelritoResId("eff_google_coin_type", "id"));
        listView = (GridView) findViewById(getVelritoResId("eff_googlepay_list", "id"));

        eff_layout_root = (LinearLayout) findViewById(getVelritoResId("eff_layout_root", "id"));
        eff_logo = (ImageView) findViewById(getVelritoResId("eff_logo", "id"));
        eff_title = (ImageView) findViewById(getVelritoResId("eff_title", "id"));
        eff_back = (Button) findViewById(getVelritoResId("eff_back", "id"));

        mLoading = new ProgressDialog(this);
        mLoading.setMessage("loading...");
        mLoading.setIndeterminate(true);
        mLoading.setCancelable(false);

        roleText.setText(getString(getVelritoResId("velrito_role_name_pay")) + roleName);
        serverText.setText(getString(getVelritoResId("velrito_current_server_pay")) + serverName);
        eff_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Looks up a string resource by name in the app package; getIdentifier returns 0 when the name
     * does not exist.
     */
    private int getVelritoResId(String resId) {
        return getResources().getIdentifier(resId, "string", getPackageName());
    }

    /**
     * 提取字符串中的数字 return 数字
     */
    private String getNumbers(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    /**
     * For request type 27 with code 1000, it stores the item arrays and starts billing setup. A
     * failed setup posts DISS_FINISH, while a successful one fills the SKU texts, builds the grid
     * and posts IAB_SETUP_FINSHED to check for unconsumed purchases. Any other code shows an alert
     * that finishes.
     */
    @Override
    public void requestSuccess(Form form) {
        disLoading();
        if (form.getRequestType() == 27) {
            if ((Integer) form.getData().get("code") == 1000) {
                items = (ArrayList<VelritoPlayItem>) form.getData().get("items");
                coin_skus = (String[]) form.getData().get("coin_skus");
                coin_price = (String[]) form.getData().get("coin_price");
                money_item = (String[]) form.getData().get("money_item");
                mHelper.startSetup(new ObvaNiaUtil.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(ObvaNiaResult result) {
                        VelritoLog.e(TAG, "Setup finished.");

                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            handler.sendEmptyMessage(DISS_FINISH);
                            return;
                        }

                        VelritoLog.e(TAG, "Setup successful. Querying inventory.");
                        // 配置成功，获取可用列表
                        setDisplaySKU();
                        initListView();
                        handler.sendEmptyMessage(IAB_SETUP_FINSHED);

                    }

                });
            } else {
                // 暂无支持的商品
                alert(getString(getVelritoResId("eff_not_sku")), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void requestFail(Form form) {
        disLoading();
        alert(getString(getVelritoResId("eff_not_sku")), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Inflates the dialog layout, places its title TextView in an AlertDialog with one neutral
     * button, and finishes the activity when the dialog is cancelled.
     */
    private void alert(String message, DialogInterface.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(this);
        int layoutId = getResources().getIdentifier("eff_dialog_title", "layout", getPackageName());
        View tView = inflater.inflate(layoutId, null);
        TextView titleTv = (TextView) tView.findViewById(getVelritoResId("eff_google_d_title", "id"));
        titleTv.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(titleTv);
        builder.setNeutralButton(getVelritoResId("eff_pay_ok"), listener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Bound to the main looper, so background threads and billing callbacks can post UI work here;
     * each message first hides the loading through disLoading.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            disLoading();
            switch (msg.what) {

                // Setup succeeded, so all owned purchases are queried; mGotInventoryListener
                // resends any it finds.
                case IAB_SETUP_FINSHED:
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                    break;
                case FAIL:
                    if (msg.obj != null) {
                        String str = (String) msg.obj;
                        payFailHandle(str + getString(getVelritoResId("eff_supplement_fail")));
                    }
                    break;
                // Billing setup failed; the alert closes the screen when it is confirmed.
                case DISS_FINISH:
                    alert(getString(getVelritoResId("eff_v3_nonsupport")), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    break;
                case DISS_EXCPTION:
                    showToast(getString(getVelritoResId("velrito_pay_except_text")));
                    break;
                case DISS_NO_INVENTORY:
                    showToast(getString(getVelritoResId("eff_query_inventory_error")));
                    break;
                case DISS_TRY_EXCPTION:
                    showToast(getString(getVelritoResId("velrito_try_except_text")));
                    break;
                // SKU details could not be read, so a long toast is shown and the screen closes at
                // once.
                case DISS_NO_SKU:
                    Toast.makeText(VelritoGooglePayActivity.this, getString(getVelritoResId("eff_not_sku")),
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };


    /**
     * Called only when the activity handles orientation changes itself rather than being
     * recreated; it recomputes the sizes and refreshes the grid.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            setLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            setPortrait();
        }
    }

    /**
     * Sizes views as fractions of the screen. On a 720x1280 portrait screen the title is 720x120,
     * the logo 280x74, the pay body 691x960, text 34.56px and grid spacing 8px.
     */
    private void setPortraitParams() {

        eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));

        setViewLayoutParams(eff_title, getScreenWidth(), (int) (0.09375f * getScreenHeight()));
        setViewLayoutParams(eff_logo, (int) (0.3888889f * getScreenWidth()), (int) (0.0578125f * getScreenHeight()));
        //设置logo位置
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
        logoParams.topMargin = (int) (0.015625f * getScreenHeight());
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        eff_logo.setLayoutParams(logoParams);
        //设置返回按钮位置
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(eff_back.getLayoutParams());
        backParams.leftMargin = (int) (0.055555556f * getScreenWidth());
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        eff_back.setLayoutParams(backParams);

        setViewLayoutParams(payBodyLayout, getScreenWidth() * 96 / 100, (int) (0.75f * getScreenHeight()));

        roleText.setVisibility(View.GONE);
        roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() * 0.048f);
        serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() * 0.048f);
        listView.setVerticalSpacing(getScreenWidth() / 90);
    }

    /**
     * On a 1280x720 landscape screen the pay body is 1228x617, the title 1280x90, the logo 234x60
     * and text 28.8px. The grid is sized from the screenWidth and screenHeight fields, not from
     * the getters.
     */
    private void setLandscapeParams() {

        setViewLayoutParams(payBodyLayout, getScreenWidth() * 96 / 100, getScreenHeight() * 6 / 7);

        setViewLayoutParams(eff_title, getScreenWidth(), (int) (0.125f * getScreenHeight()));
        setViewLayoutParams(eff_logo, (int) (0.1828125f * getScreenWidth()), (int) (0.083333336f * getScreenHeight()));
        //设置logo位置
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
        logoParams.topMargin = (int) (0.020833334f * getScreenHeight());
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        eff_logo.setLayoutParams(logoParams);
        //设置返回按钮位置
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(eff_back.getLayoutParams());
        backParams.leftMargin = (int) (0.1f * getScreenWidth());
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        eff_back.setLayoutParams(backParams);

        setViewLayoutParams(listView, screenWidth * 98 / 100, screenHeight * 55 / 100);

        roleText.setVisibility(View.GONE);
        roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
        serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
        listView.setVerticalSpacing(getScreenHeight() / 90);
    }

    /**
     * Reads the current display on each call, so values follow rotation.
     */
    public int getScreenHeight() {
        return wm.getDefaultDisplay().getHeight();
    }

    public int getScreenWidth() {
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Changes the view's existing layout params in place, so the view must already have params
     * from its layout.
     */
    private void setViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
    }

    private void setPortrait() {
        setPortraitParams();
        notifyAdapterDataSetChanged();
    }

    private void setLandscape() {
        setLandscapeParams();
        notifyAdapterDataSetChanged();
    }

    /**
     * Makes the view a square whose side is the given height.
     */
    protected void setViewLayoutByHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = height;
        view.setLayoutParams(params);
    }

    /**
     * Handles the startup query for owned purchases. A failure shows the inventory-error toast.
     * Each purchase found gets its own SupplementOrdersRequestTask, and their results are counted
     * until they reach inventorySize. With no purchases, DISS just hides the loading.
     */
    private ObvaNiaUtil.QueryInventoryFinishedListener mGotInventoryListener = new ObvaNiaUtil.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(ObvaNiaResult result, VelritoInventory inventory) {
            dismissLoading();
            if (result.isFailure()) {
                // oh noes there was a problem
                VelritoLog.e(TAG, "Query inventory fail.");
                handler.sendEmptyMessage(DISS_NO_INVENTORY);
            } else {
                // Grab the inventory
                List<VelritoPurchase> list = inventory.getAllPurchases();
                if (list != null && list.size() > 0) {
                    showLoading();
                    VelritoLog.e(TAG, "Query inventory was successful. purchasesList size = " + list.size());
                    inventorySize = list.size();// 要补发的订单总数
                    for (VelritoPurchase velritoPurchase : list) {
                        new SupplementOrdersRequestTask(velritoPurchase).execute("");
                    }
                } else {
                    handler.sendEmptyMessage(DISS);
                }
            }
        }
    };

    /**
     * Back finishes the screen; the key event still goes to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * mHelper gets the first chance at every activity result; only results it does not claim go to
     * the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            VelritoLog.e(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }


}
