/*
 * Shows a driver's pickup or drop-off points on a Baidu map, lets the driver choose a destination,
 * plans a driving route through those points, and hands the route to Baidu turn-by-turn
 * navigation. onCreate reads an order list from the Intent, draws a marker for each order, and
 * centres the map on the location held by MainActivity.instance. Choosing a destination, either
 * the current map centre or a SearchActivity result, calls setEnd, which redraws the markers and
 * requests a driving search. A successful result draws the route and shows btn_point_s, which
 * launches the navigator. The latlng waypoint list is shared by showPoint, setEnd and the launch,
 * and endlatLng must be set by setEnd before navigation starts.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.entity.Order;
import com.draratra.driver.util.DrivingRouteOverlay;
import com.draratra.driver.util.PublicUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The map-status callbacks record the map centre, and that centre becomes the destination when
 * rl_point_e is tapped.
 */
public class PlanActivity extends Activity implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener {

    /**
     * Key under which the start node is passed to StartGuideActivity in onJumpToNavigator.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Folder created under external storage in initDirs and passed to the navigation SDK's init.
     */
    private static final String APP_FOLDER_NAME = "QuJianPinCheDriver";
    private MapView mapview;
    private Button btn_point_s;
    private RelativeLayout rl_point_e;
    private LinearLayout ll_point;
    private ImageView iv_back;
    private RoutePlanSearch mSearch;
    public Dialog dialog;
    private BaiduMap baidumap;
    private String mSDCardPath;
    
    /**
     * While false, MyDrivingRouteOverlay returns null for both its start and terminal markers.
     */
    boolean useDefaultIcon = false;
    
    private TextView tv_end;
    /**
     * Assigned only in setEnd and read as the last node when navigation is launched, so setEnd
     * must run before btn_point_s is handled.
     */
    private LatLng endlatLng;
    private ShowMainActivityReceiver showMainActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        mapview = (MapView) this.findViewById(R.id.mapview);
        btn_point_s = (Button) this.findViewById(R.id.btn_point_s);
        btn_point_s.setOnClickListener(this);
        rl_point_e = (RelativeLayout) this.findViewById(R.id.rl_point_e);
        rl_point_e.setOnClickListener(this);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_point = (LinearLayout) this.findViewById(R.id.ll_point);
        ll_point.setOnClickListener(this);
        tv_end = (TextView) this.findViewById(R.id.tv_end);

        baidumap = mapview.getMap();
        baidumap.setOnMapStatusChangeListener(this);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(routeplan);
        mapview.showZoomControls(false);
        // The dialog is created here but not shown; setEnd shows it, and it is cancelled by
        // initSetting, the route result and the navigation callbacks.
        dialog = PublicUtil.createLoadingDialog(this, "加载中");
        
        @SuppressWarnings("unchecked")
        List<Order> list = (List<Order>) getIntent().getSerializableExtra("list");
        latlng = new ArrayList<LatLng>();
        if(getIntent().getStringExtra("type").equals("start")){
            for(Order order : list){
                // Coordinates arrive as strings, so a non-numeric value makes parseDouble throw
                // NumberFormatException and onCreate fails.
                double slat = Double.parseDouble(order.getStartLat());
                double slon = Double.parseDouble(order.getStartLon());
                LatLng sll = new LatLng(slat,slon);
                showPoint(sll, R.drawable.icon_start);
            }
        }else if(getIntent().getStringExtra("type").equals("end")){
            for(Order order : list){
                double elat = Double.parseDouble(order.getEndLat());
                double elon = Double.parseDouble(order.getEndLon());
                LatLng ell = new LatLng(elat,elon);
                showPoint(ell, R.drawable.icon_end);
            }
        }
        
        // Depends on MainActivity.instance being alive, because its lat and lon give the initial
        // centre at zoom level 12.
        baidumap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                new LatLng(MainActivity.instance.lat, MainActivity.instance.lon), 12.0f));
        TApplication.getInstance().addActivity(this);
        // The receiver closes this screen when a matching broadcast carries type 1, and onDestroy
        // unregisters it.
        showMainActivityReceiver = new ShowMainActivityReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        this.registerReceiver(showMainActivityReceiver, intentFilter);
        
        
        PgyCrashManager.register(this);
        
    }
    /**
     * Holds the converted marker positions in order and is used both as the route's pass-by points
     * and as the navigation waypoints.
     */
    private ArrayList<LatLng> latlng;
    /**
     * 转换坐标，记录途经点并在地图上添加标记
     */
    public void showPoint (LatLng ll, int icon){
        // Converts from the SDK's COMMON type into Baidu's coordinates, so the markers, the
        // pass-by nodes and the BD09LL navigation nodes all use the same system.
        LatLng lng = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ll).convert();
        latlng.add(lng);
        BitmapDescriptor bitmp = BitmapDescriptorFactory.fromResource(icon);
        OverlayOptions option = new MarkerOptions().position(lng).icon(bitmp);
        baidumap.addOverlay(option);
    }

    
    @Override
    public void onPause() {
        super.onPause();
        mapview.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Releases the route search and the map, and tells the order list to refresh whenever this
     * screen is destroyed, whatever the reason.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearch.destroy();
        mapview.onDestroy();
        Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
        sendBroadcast(intent);
        PgyCrashManager.unregister();
        this.unregisterReceiver(showMainActivityReceiver);
    }

    @Override
    protected void onResume() {
        // Sets the shared MainActivity.isShow flag each time this screen returns to the
        // foreground.
        mapview.onResume();
        MainActivity.isShow = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        // Navigation is initialised on every start. If storage is not mounted, init never runs,
        // isNaviInited stays false and btn_point_s does nothing.
        if (initDirs()) {
            initNavi();
        }
        super.onStart();
    }
    
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        // The folder is created only if it is missing, and only an exception from mkdir makes this
        // method return false.
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    
    private void initNavi() {
        // Init runs asynchronously. Only initSuccess acts, applying the settings, and the other
        // callbacks ignore their arguments.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
            }

            @Override
            public void initStart() {
            }

            @Override
            public void initSuccess() {
                initSetting();
            }

            @Override
            public void initFailed() {
            }

        }, null, ttsHandler, null);

    }
    private String getSdcardDir() {
        // Returns null when external storage is not mounted, which makes initDirs skip navigation
        // setup.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
    
    /**
     * 内部TTS播报状态回传handler
     */
    private Handler ttsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                default:
                    break;
            }
        }
    };
    
    private void initSetting(){
        // Applies the fixed day/night, road-condition bar, voice, power-save and live-traffic
        // settings, then cancels the loading dialog.
        BNaviSettingManager.setDayNightMode(1);
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(0);
        BNaviSettingManager.setPowerSaveMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
        dialog.cancel();
    }

    class ShowMainActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "type" extra reads 0 and leaves the screen open.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                PlanActivity.this.finish();
            }

        }

    }
    
    /**
     * 处理驾车路线规划结果
     */
    OnGetRoutePlanResultListener routeplan = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetBikingRouteResult(BikingRouteResult arg0) {}

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // On a null result or any error code, a toast is shown and the dialog cancelled, and
            // btn_point_s keeps its current visibility.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(PlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                dialog.cancel();
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                Log.e("-------result.error-------", "-------result.error-------" + result.error);
                // The overlay draws only the first route line returned by the search.
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baidumap);
                // The marker click listener is set and then removed right after the overlay is
                // drawn, so route markers do not respond to clicks afterwards.
                baidumap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
                baidumap.removeMarkerClickListener(overlay);
                dialog.cancel();
                // btn_point_s is made visible only here, after a route has been drawn.
                btn_point_s.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult arg0) {}

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult arg0) {}
    };
    
    
    /**
     * 覆盖物相关
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_point:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivityForResult(intent, 199);
                break;
            case R.id.btn_point_s:
                if (BaiduNaviManager.isNaviInited()) {
                    // Navigation starts from MainActivity's current position. This start node is
                    // not put in the list; it goes to the listener, which forwards it to
                    // StartGuideActivity.
                    BNRoutePlanNode mBNRoutePlanNodeStart = new BNRoutePlanNode(MainActivity.instance.lon, 
                    		MainActivity.instance.lat, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
                    ArrayList<BNRoutePlanNode> navigations = new ArrayList<BNRoutePlanNode>();
                    // Waypoints are added in marker order with the destination last, so three
                    // orders give four nodes.
                    for(LatLng ll : latlng){
                    	navigations.add(new BNRoutePlanNode(ll.longitude, ll.latitude, "", null, BNRoutePlanNode.CoordinateType.BD09LL));
                    }
                    navigations.add(new BNRoutePlanNode(endlatLng.longitude, endlatLng.latitude, "", null, BNRoutePlanNode.CoordinateType.BD09LL));
                    BaiduNaviManager.getInstance().launchNavigator(this, 
							navigations, 1, true, new DemoRoutePlanListener(mBNRoutePlanNodeStart));
                }
                break;
            case R.id.rl_point_e:
                // Uses the map centre last recorded by onMapStatusChangeFinish; both fields stay
                // 0.0 until a report arrives.
                setEnd(lat, lng);
                break;

            default:
                break;
        }
    }

    /**
     * The overlays and latlng are cleared before the markers are redrawn, so calling this a second
     * time does not duplicate waypoints. It re-reads the Intent exactly as onCreate does.
     */
    private void setEnd(double lat, double lng) {
        // 清除所有图层
        baidumap.clear();
        latlng.clear();
        dialog.show();
        
        @SuppressWarnings("unchecked")
        List<Order> list = (List<Order>) getIntent().getSerializableExtra("list");
        if(getIntent().getStringExtra("type").equals("start")){
            for(Order order : list){
                double slat = Double.parseDouble(order.getStartLat());
                double slon = Double.parseDouble(order.getStartLon());
                LatLng sll = new LatLng(slat,slon);
                showPoint(sll, R.drawable.icon_start);
            }
        }else if(getIntent().getStringExtra("type").equals("end")){
            for(Order order : list){
                double elat = Double.parseDouble(order.getEndLat());
                double elon = Double.parseDouble(order.getEndLon());
                LatLng ell = new LatLng(elat,elon);
                showPoint(ell, R.drawable.icon_end);
            }
        }
        
        // Hides rl_point_e once a destination is set.
        endlatLng = new LatLng(lat, lng);
        rl_point_e.setVisibility(View.GONE);
        
        List<PlanNode> plan = new ArrayList<PlanNode>();
        for(LatLng point : latlng){
            plan.add(PlanNode.withLocation(point));
        }
        // Requests a driving route from MainActivity's position, through each waypoint in order,
        // to the destination. The answer arrives in routeplan.onGetDrivingRouteResult.
        mSearch.drivingSearch(new DrivingRoutePlanOption()
                .passBy(plan)
                .from(PlanNode.withLocation(new LatLng(MainActivity.instance.lat,MainActivity.instance.lon)))
                .to(PlanNode.withLocation(endlatLng)));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 199 is the SearchActivity launched from ll_point, and 200 is the result code
        // accepted. Missing coordinates default to 0.
        if (requestCode == 199 && resultCode == 200) {
            tv_end.setText(data.getStringExtra("addr"));
            double lon = data.getDoubleExtra("lon", 0);
            double lat = data.getDoubleExtra("lat", 0);
            // The arguments go latitude first, matching setEnd's parameter order.
            setEnd(lat, lon);
        }
    }
    
    /**
     * Map centre set by onMapStatusChangeFinish and read when rl_point_e is tapped.
     */
    private double lat;
    private double lng;

    @Override
    public void onMapStatusChange(MapStatus status) {

    }
    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Runs after each drag or zoom ends, so the stored centre always follows the last settled
        // map position.
        LatLng mCenterLatLng = status.target;
        // 经纬度
        lat = mCenterLatLng.latitude;
        lng = mCenterLatLng.longitude;

    }
    @Override
    public void onMapStatusChangeStart(MapStatus status) {

    }

    /**
     * Carries the start node into the navigation screen once route calculation succeeds.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Log.e("-------------", "-------------算路成功");
            Intent intent = new Intent(PlanActivity.this, StartGuideActivity.class);
            // REORDER_TO_FRONT brings an existing StartGuideActivity to the front instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            startActivity(intent);
            dialog.cancel();
        }

        @Override
        public void onRoutePlanFailed() {
            // On failure, a toast is shown, the dialog is cancelled and the driver stays on this
            // screen.
            Toast.makeText(PlanActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }
    }

}
