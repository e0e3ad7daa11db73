/*
 * Shows a grid of game servers and lets the user pick one, with shortcuts for the last server used
 * and a recommended server. onCreate shows a loading state and calls action.getServices(); the
 * result comes back through requestSuccess or requestFail, which fill serverInfos, latelyServer
 * and recommendServer and switch between the grid and the noData view. A grid tap and both
 * shortcut buttons all go through callBackService. That method accepts only servers whose status
 * is "0": it notifies the platform's service listener, saves the choice locally and per user, then
 * closes the screen. setLandScape and setVertical size the views for each orientation.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoServicesAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoServiceListAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

@ContentViewInject(defType = "layout",name = "velrito_services_layout")
public class VelritoChangeServiceActivity extends VelritoBaseView{
    private String TAG = getClass().getSimpleName();
    /**
     * The onClick attribute sends taps on this view, recommendService, eff_back and noData to
     * onClick, which tells them apart by comparing view references.
     */
    @ViewInject(name = "eff_lately_login",onClick = "onClick")
    private TextView latelyLogin;//最近登录
    @ViewInject(name = "eff_lately_login_tv")
    private TextView latelyLoginTv;
    @ViewInject(name = "eff_recommend_service",onClick = "onClick")
    private TextView recommendService;//推荐服务器
    @ViewInject(name = "eff_recommend_service_tv")
    private TextView recommendServiceTv;
    @ViewInject(name = "eff_service_text")
    private TextView title;
    @ViewInject(name = "eff_back",onClick = "onClick")
    private Button eff_back;
    @ViewInject(name = "eff_logo")
    private ImageView eff_logo;
    @ViewInject(name = "eff_title")
    private ImageView eff_title;

    @ViewInject(name = "eff_services")
    private GridView services;	//服务器列表

    @ViewInject(name = "eff_services_bg")
    private ImageView servicesBg;

    /**
     * Doubles as a retry button: requestFail enables it so a tap reloads the list, while an empty
     * server list leaves it visible but disabled.
     */
    @ViewInject(name = "eff_service_no_data",onClick = "onClick")
    private TextView noData;

    @ViewInject(name = "eff_service_center")
    private RelativeLayout eff_service_center;
    @ViewInject(name = "eff_layout_root")
    private RelativeLayout eff_layout_root;

    private VelritoUser user;

    @ActionInject
    private VelritoServicesAction action;

    /**
     * Assigned only by a successful response; the grid adapter is built from this same list, so a
     * grid position is also an index into it.
     */
    private ArrayList<VelritoServerInfo> serverInfos;
    private VelritoServiceListAdapter adapter;
    /**
     * Starts as the server stored by the platform, then is swapped for the equal entry in the
     * fresh list, so later reads of its name and status come from the response.
     */
    private VelritoServerInfo latelyServer;//最近登录
    /**
     * Always the first entry of the fetched list, or unset when that list is empty.
     */
    private VelritoServerInfo recommendServer;//推荐服务器
    private VelritoUserServiceHelp serviceHelp;

    /**
     * Relies on user and serviceHelp, which onCreate assigns after starting the request; both are
     * set before any tap can reach this method.
     */
    private void callBackService(VelritoServerInfo info){
        // Any status other than "0" keeps the screen open and shows a toast instead of switching
        // servers.
        if("0".equals(info.getStatus())){
            VelritoBasePlatform.getInstance().getServiceListener().changeSuccess(info);
            // The selection is stored in three places: through the platform, through serviceHelp
            // with this context, and through serviceHelp's file overload.
            VelritoBasePlatform.getInstance().saveServerInfo(this, info);
            VelritoUserService userServer = new VelritoUserService(user.getLoginId(), info);
            serviceHelp.saveUserServer(this, userServer);
            try {
                serviceHelp.saveUserServer(userServer);
            } catch (IOException e) {
                // A failed file write is only logged; the platform listener has already been
                // notified and the screen still closes.
                VelritoLog.e(TAG, "save file fail!");
                e.printStackTrace();
            }
            finish();
        }else{
            // A non-empty server notice takes priority over the generic maintenance string.
            if(info.getNoticeAlt() != null && !info.getNoticeAlt().equals("")){
                showToast(info.getNoticeAlt());
            }else{
                showToast(getResString("eff_service_maintenance"));
            }
        }
    }

    /**
     * Scans in order and returns the first index whose entry equals info under equals(), or -1 for
     * a null or empty list or a null info. Example: info equal to the third entry gives 2.
     */
    private int findIndex(ArrayList<VelritoServerInfo> serverInfos, VelritoServerInfo info){
        if(serverInfos == null || serverInfos.isEmpty() || info == null){
            return -1;
        }else{
            for (int i = 0; i < serverInfos.size(); i++) {
                if(serverInfos.get(i).equals(info)){
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public void init() {
        // Looks the tapped position up in serverInfos, which lines up with the grid because the
        // adapter wraps that list.
        services.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VelritoServerInfo serverInfo = serverInfos.get(position);
                callBackService(serverInfo);
            }
        });
    }

    /**
     * The shortcut buttons pass their cached server, while noData restarts the same loading
     * sequence that onCreate uses.
     */
    public void onClick(View v) {
        if(v == latelyLogin){
            callBackService(latelyServer);
        }else if(v == recommendService){
            callBackService(recommendServer);
        }else if(v == eff_back){
            finish();
        }else if (v == noData) {
            showLoading();
            action.getServices();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        action.getServices();
        init();
        user = getIntent().getParcelableExtra("userinfo");
        serviceHelp = new VelritoUserServiceHelp();
    }

    @Override
    public void requestFail(Form form) {
        disLoading();
        showToast(getResString("eff_get_service_fail"));
        services.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
        latelyLogin.setText(getResString("eff_service_no_have"));
        recommendService.setText(getResString("eff_service_no_have"));
        noData.setText(getResString("eff_get_service_fail"));
        noData.setEnabled(true);
        latelyLogin.setEnabled(false);
        recommendService.setEnabled(false);
    }

    @Override
    public void requestSuccess(Form form) {
        disLoading();
        Map<String, Object> map = form.getData();
        String code = (String)map.get("code");
        // For code "2001" the grid is hidden and the shortcut buttons are not changed.
        if(code.equals("2001")) {
            showToast(getResString("eff_get_service_fail"));
            noData.setVisibility(View.VISIBLE);
            services.setVisibility(View.GONE);
        }else {
            serverInfos = (ArrayList<VelritoServerInfo>) map.get("serverInfos");
            latelyServer = VelritoBasePlatform.getInstance().getLocalServerInfo(this);
            // Only a stored server that is also in the new list becomes selectable. Example: if
            // the stored server equals entry 4, findIndex returns 4 and that entry's name fills
            // the button.
            if(latelyServer != null && serverInfos.contains(latelyServer)){
                int index = findIndex(serverInfos, latelyServer);
                if(index != -1){
                    latelyServer = serverInfos.get(index);
                }
                latelyLogin.setText(latelyServer.getName());
                latelyLogin.setEnabled(true);
            }else{
                latelyLogin.setEnabled(false);
                latelyLogin.setText(getResString("eff_service_no_have"));
            }
            // The first server in the response becomes the recommended one.
            if(serverInfos != null && serverInfos.size() > 0){
                recommendService.setText(serverInfos.get(0).getName());
                recommendServer = serverInfos.get(0);
                recommendService.setEnabled(true);
            }else{
                recommendService.setEnabled(false);
                recommendService.setText(getResString("eff_service_no_have"));
                services.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                noData.setEnabled(false);
                // Returning here skips building an adapter, so the grid stays hidden for an empty
                // list.
                return;
            }

            // A new adapter is built for every successful load, so the grid always shows the
            // latest serverInfos.
            adapter = new VelritoServiceListAdapter(this, serverInfos);
            noData.setVisibility(View.GONE);
            services.setVisibility(View.VISIBLE);
            services.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setLandScape() {
        // The fractions passed to su are tuned for landscape, and setVertical has its own set.
        // Font sizes scale with screen height.
        super.setLandScape();
        eff_layout_root.setBackground(ResLoader.getDrawable(this,"velrito_layout_bg_h"));
        su.setViewLayoutHeight(eff_title, 0.125f);
        su.setViewLayoutParams(eff_logo, 0.1828125f,0.0833333333f);
        su.setViewLayoutParams(eff_service_center, 0.8015625f,0.6888888889f);
        su.setViewLayoutMagin(eff_logo, 0.0208333333f, 1);
        su.setViewLayoutMagin(eff_back, 0.1f, 3);
        su.setViewLayoutMagin(title, 0.15277777777f, 1);
        su.setViewLayoutMagin(eff_service_center, 0.2638888889f, 1);
        su.setViewLayoutParams(latelyLogin, 0.2265625f,0.1055555556f);
        su.setViewLayoutParams(recommendService, 0.2265625f,0.1055555556f);
        su.setViewLayoutParams(servicesBg, 0.8125f,0.4555555556f);
        su.setViewLayoutParams(services, 0.746875f,0.3611111111f);
        su.setViewLayoutMagin(latelyLoginTv, 0.0265625f,0.0277777778f,0f,0f);
        su.setViewLayoutMagin(recommendServiceTv, 0.26875f,0.0277777778f,0f,0f);
        su.setViewLayoutMagin(latelyLogin, 0.0265625f,0.1027777778f,0f,0f);
        su.setViewLayoutMagin(recommendService, 0.26875f,0.1027777778f,0f,0f);
        su.setViewLayoutMagin(servicesBg, 0.09375f,0.5138888889f,0f,0f);
        su.setViewLayoutMagin(services, 0.0265625f,0.2583333333f,0f,0f);
        // Sizes are raw pixels. Example: on a screen 720 pixels high the title gets 720 ×
        // 0.06944444444 ≈ 50 px and the other texts 720 × 0.04861111112 ≈ 35 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenHeight() * 0.06944444444f);
        latelyLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenHeight() * 0.04861111112f);
        recommendServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenHeight() * 0.04861111112f);
        latelyLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenHeight() * 0.04861111112f);
        recommendService.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenHeight() * 0.04861111112f);
        noData.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenHeight() * 0.04861111112f);
        // Three columns in landscape against two in portrait, so the grid's rows change with
        // orientation.
        services.setNumColumns(3);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setVertical() {
        super.setVertical();
        // Uses the portrait background drawable. The fractions below differ from the landscape
        // values.
        eff_layout_root.setBackground(ResLoader.getDrawable(this,"velrito_layout_bg_s"));

        su.setViewLayoutHeight(eff_title, 0.09375f);
        su.setViewLayoutParams(eff_logo, 0.3888888889f,0.0578125f);
        su.setViewLayoutParams(eff_service_center, 0.89166665f,0.66875f);
        su.setViewLayoutMagin(eff_logo, 0.015625f, 1);
        su.setViewLayoutMagin(eff_back, 0.0555555556f, 3);
        su.setViewLayoutMagin(title, 0.125f, 1);
        su.setViewLayoutMagin(eff_service_center, 0.203125f, 1);
        su.setViewLayoutParams(latelyLogin, 0.3888888889f,0.0546875f);
        su.setViewLayoutParams(recommendService, 0.3888888889f,0.0546875f);
        su.setViewLayoutParams(servicesBg, 0.9388888889f,0.6359375f);
        su.setViewLayoutParams(services, 0.85555553f,0.5109375f);
        su.setViewLayoutMagin(latelyLoginTv, 0.0138888889f,0.0078125f,0f,0f);
        su.setViewLayoutMagin(recommendServiceTv, 0.5138888889f,0.0078125f,0f,0f);
        su.setViewLayoutMagin(latelyLogin, 0.0138888889f,0.0625f,0f,0f);
        su.setViewLayoutMagin(recommendService, 0.4694444444f,0.0625f,0f,0f);
        su.setViewLayoutMagin(servicesBg, 0.0305555556f,0.3296875f,0f,0f);
        su.setViewLayoutMagin(services, 0.0138888889f,0.1453125f,0f,0f);
        services.setNumColumns(2);
        // In portrait the same text factors are applied to screen width, not height. Example: a
        // 720-pixel-wide screen gives the title ≈ 50 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth() * 0.06944444444f);
        latelyLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth() * 0.04861111112f);
        recommendServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth() * 0.04861111112f);
        latelyLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth() * 0.04861111112f);
        recommendService.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth() * 0.04861111112f);
        noData.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth() * 0.04861111112f);
    }

}
