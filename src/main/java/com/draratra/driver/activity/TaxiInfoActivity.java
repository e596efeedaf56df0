/*
 * Shows a single order to the driver, with the order's details, a map of the trip and buttons that
 * move the order forward. onCreate reads the Order extra and fills every view through initView and
 * setText. It then passes the order id to RequestBusiness.requestOrder and registers three
 * broadcast receivers, which onDestroy unregisters. setText picks the title, the visible actions
 * and the map content from status, p_status and yy_status. setButtonStyle writes the main button's
 * label, and onClick branches on that label to send a request or open the meter. The driver
 * position comes from MainActivity.instance; routes are drawn with RoutePlanSearch and guidance
 * goes through BaiduNaviManager, and a static loading dialog stays up while a route is planned.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnTrackListener;
import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;
import com.draratra.driver.util.DrivingRouteOverlay;
import com.draratra.driver.util.JsonUtil;
import com.draratra.driver.util.PublicUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 从列表查看详细 */
public class TaxiInfoActivity extends Activity implements View.OnClickListener
{
    /**
     * Assigned only in onCreate from the intent; the receivers, listeners and click handlers below
     * all read it, so it must be non-null before any of them run.
     */
    public  Order             order;

    private MapView           mapview;
    private BaiduMap          baidumap;
    private ImageView         tv_back;
    private TextView          tv_title;
    private TextView          tv_start_place;
    private TextView          tv_end_place;
    private TextView          tv_people;
    private TextView          tv_money;
    private TextView          tv_remark;
    private TextView          tv_time;
    private ImageView         iv_contact;
    private ImageView         iv_position;
    private TextView          tv_payStatus;
    private TextView          tv_down;
    private ImageView         iv_down;
    private LinearLayout      ll_down;
    private TextView          tv_more;
    private TextView          tv_award;
    private FrameLayout       rl_more;

    private Button            btn_already;
    private Button            btn_arrive;

    /**
     * Sends the order actions: booking confirmation, pickup, arrival, charge and finish. onCreate
     * creates it after initView, so the first setText pass runs before it exists.
     */
    private RequestBusiness   business;

    // 打车码表布局
    private View              view;
    /**
     * These meter fields belong to the separately inflated view (item_meter), not to the activity
     * layout; setMetet fills them, and currentPoint can show that view in a map InfoWindow.
     */
    private TextView          tv_all_money1;
    private TextView          tv_all_money2;
    private TextView          tv_start_distance;
    private TextView          tv_start_money;
    private TextView          tv_distance;
    private TextView          tv_distance_money;
    private TextView          tv_all_time;
    private TextView          tv_time_money;

    private LinearLayout      ll_startposition;
    private LinearLayout      ll_endposition;
    private LinearLayout      ll_btn_group;
    private LinearLayout      ll_cancel;
    private LinearLayout      ll_complain;
    private LinearLayout      ll_help;
    private LinearLayout      ll_cash;

    private View              view_cancel;
    private View              view_help;
    private View              view_cash;

    private LinearLayout      ll_remark;
    private LinearLayout      ll_yy_group;
    private LinearLayout      ll_money;
    private LinearLayout      ll_award;

    private LocationReceiver  locationReceiver;

    /** 司机位置经纬度 */
    private LatLng            drivlatlon;
    private SharedPreferences sp;

    /**
     * Registered in onCreate and unregistered in onDestroy, like locationReceiver; the two lists
     * must stay paired.
     */
    private CancelOrderReceiver cancelOrderReceiver;
    private ShowMainActivityReceiver showMainActivityReceiver;

    public LocationClient     mLocationClient;

    /**
     * Folder that initDirs creates directly under the external storage root; initNavi passes it to
     * the navigation init.
     */
    private static final String APP_FOLDER_NAME = "QuJianPinCheDriver";
    /**
     * 调启导航所传入的参数KEY，BNRoutePlanNode实例
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
    public static final String RESET_END_NODE = "resetEndNode";
    public static final String VOID_MODE = "voidMode";
    /**
     * Shared by routeplanToNavi, which shows it, and by initSetting and DemoRoutePlanListener,
     * which cancel it when it is non-null.
     */
    public static Dialog dialog;
    
    /*------在百度地图里面显示自己的车辆轨迹-------*/
    private Polyline         mVirtureRoad;
    /**
     * Set by getHistory's drawing step. getAngle reads its points from mVirtureRoad, so the
     * polyline has to be added before the marker's rotation is computed.
     */
    private Marker           mMoveMarker;
    private PolylineOptions  polylineOptions;
    /*-------END-------*/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // The caller must put a Serializable Order under the "order" extra; nearly every method
        // below dereferences order without a null check.
        order = (Order) getIntent().getSerializableExtra("order");
        // The "user" preferences supply the licence used as the track entity in getHistory and the
        // number dialled by the complaint entry.
        sp = getSharedPreferences("user", MODE_PRIVATE);
        // initView must run after `order` is read, because its final setText call reads every
        // order field.
        initView();
        business = new RequestBusiness(this);
        // Sent after initView, so the views already show the intent's copy of the order while this
        // request is outstanding.
        business.requestOrder(order.getId());
        TApplication.getInstance().addActivity(this);
        // A showmain broadcast carrying int extra type 1 closes this screen; a missing extra reads
        // as 0, and any value other than 1 is ignored.
        showMainActivityReceiver = new ShowMainActivityReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(showMainActivityReceiver, filter);
        PgyCrashManager.register(this);
        cancelOrderReceiver = new CancelOrderReceiver();

        IntentFilter filter1 = new IntentFilter("com.draratra.driver.cancelorder");
        registerReceiver(cancelOrderReceiver, filter1);

        // Location broadcasts only move the car marker; see LocationReceiver for the status
        // filter.
        locationReceiver = new LocationReceiver();
        IntentFilter filter3 = new IntentFilter("com.draratra.driver.location");
        registerReceiver(locationReceiver, filter3);

    }
 
    /**
     * Navigation init is attempted on each onStart and skipped when initDirs returns false; the
     * navigate actions in onClick and onActivityResult check BaiduNaviManager.isNaviInited before
     * planning.
     */
    @Override
    protected void onStart()
    {
        // 在start方法初始化百度导航
        if (initDirs())
        {
            initNavi();
        }
        super.onStart();
    }

    /**
     * The map view and analytics follow the activity lifecycle; onResume and onDestroy hold the
     * matching calls.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mapview.onPause();
        MobclickAgent.onPause(this);
    }

    class LocationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Orders with status "0" never move the marker. For other statuses it is redrawn only
            // while p_status is "0" (going to the passenger) or "1" (carrying them), and always
            // without the meter InfoWindow, because false is passed.
            if (!order.getStatus().equals("0"))
            {
                if (order.getP_status().equals("0"))
                {
                    currentPoint(false);
                }
                else if (order.getP_status().equals("1"))
                {
                    currentPoint(false);
                }
            }
        }
    }

    // 接受主页面传来的关闭当前页面的消息
    class ShowMainActivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int type = intent.getIntExtra("type", 0);
            if (type == 1)
            {
                finish();
            }
        }
    }

    @Override
    protected void onResume()
    {
        mapview.onResume();
        MainActivity.isShow = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * Selects MyDrivingRouteOverlay's terminal icon; Driverlineg sets it before each route search,
     * so the route drawn later in routeplan matches the leg.
     */
    boolean useDefaultIcon = true;

    /**
     * Finds the views and points the map at the driver. It then wires the click listeners and
     * creates the route search. Last, it fills everything through setText with empty times, a
     * "0.00" tip and a "0.00" award, since only the intent's order is known yet.
     */
    private void initView()
    {
        // Inflated without a parent. It appears only inside the InfoWindow built by currentPoint,
        // and a click on it is matched in onClick by comparing view ids.
        view = View.inflate(TaxiInfoActivity.this, R.layout.item_meter, null);
        view.setOnClickListener(this);
        mapview = (MapView) findViewById(R.id.mapview);
        baidumap = mapview.getMap();
        mapview.showZoomControls(false);
        
        LatLng ll;
        // MainActivity.instance can be null here; the map then starts centred on (0, 0) until
        // setText's map code adds markers or a route.
        if(MainActivity.instance != null)
        {
           ll = new LatLng(MainActivity.instance.lat, MainActivity.instance.lon);
        }
        else
        {
           ll = new LatLng(0, 0); 
        }
        
        
        
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).build());
        baidumap.setMapStatus(mMapStatusUpdate);
        tv_all_money1 = (TextView) view.findViewById(R.id.tv_all_money1);
        tv_all_money2 = (TextView) view.findViewById(R.id.tv_all_money2);
        tv_start_distance = (TextView) view.findViewById(R.id.tv_start_distance);
        tv_start_money = (TextView) view.findViewById(R.id.tv_start_money);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_distance_money = (TextView) view.findViewById(R.id.tv_distance_money);
        tv_all_time = (TextView) view.findViewById(R.id.tv_all_time);
        tv_time_money = (TextView) view.findViewById(R.id.tv_time_money);

        btn_already = (Button) findViewById(R.id.btn_already);
        btn_arrive = (Button) findViewById(R.id.btn_arrive);
        tv_back = (ImageView) findViewById(R.id.tv_back);
        tv_start_place = (TextView) findViewById(R.id.tv_start_place);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_end_place = (TextView) findViewById(R.id.tv_end_place);
        tv_people = (TextView) findViewById(R.id.tv_people);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_contact = (ImageView) findViewById(R.id.iv_contact);
        tv_payStatus = (TextView) findViewById(R.id.tv_payStatus);
        tv_down = (TextView) findViewById(R.id.tv_down);
        rl_more = (FrameLayout) findViewById(R.id.rl_more);
        tv_award = (TextView) findViewById(R.id.tv_award);

        ll_award = (LinearLayout) findViewById(R.id.ll_award);
        ll_btn_group = (LinearLayout) findViewById(R.id.ll_btn_group);
        ll_yy_group = (LinearLayout) findViewById(R.id.ll_yy_group);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_complain = (LinearLayout) findViewById(R.id.ll_complain);
        ll_help = (LinearLayout) findViewById(R.id.ll_help);
        ll_cash = (LinearLayout) findViewById(R.id.ll_cash);

        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        ll_startposition = (LinearLayout) findViewById(R.id.ll_startposition);
        ll_endposition = (LinearLayout) findViewById(R.id.ll_endposition);
        ll_down = (LinearLayout) findViewById(R.id.ll_down);
        iv_down = (ImageView) findViewById(R.id.iv_down);

        tv_more = (TextView) findViewById(R.id.tv_more);

        view_cancel = findViewById(R.id.view_cancel);
        view_help = findViewById(R.id.view_help);
        view_cash = findViewById(R.id.view_cash);
        iv_position = (ImageView) findViewById(R.id.iv_position);

        tv_more.setOnClickListener(this);
        // Must be created before the setText call at the end of this method, because setText can
        // call Driverlineg, which runs mSearch.drivingSearch; routeplan receives the result.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(routeplan);
        btn_already.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        iv_contact.setOnClickListener(this);
        btn_arrive.setOnClickListener(this);
        ll_down.setOnClickListener(this);
        ll_cash.setOnClickListener(this);
        ll_startposition.setOnClickListener(this);
        ll_endposition.setOnClickListener(this);
        iv_position.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        ll_complain.setOnClickListener(this);
        // 初始化数据
        setText(order.getStartPlace(), order.getEndPlace(), order.getPhone(), order.getPeople(), order.getStatus(),
                order.getMoney(), order.getPayStatus(), order.getRemark(), order.getSubscribeTime(),
                order.getP_status(), order.getYyStatus(), order.getChartered_bus(), "", "", "", "0.00",order.getOthers(),"0.00");
    }

    /**
     * Fallback map for cancelled or finished orders and for a track that cannot be drawn. It
     * removes every overlay, including the car marker and any route, places the start and end
     * markers and centres on the start at the current zoom.
     */
    public void setDefaultMap()
    {
        baidumap.clear();

        BitmapDescriptor bitmp1 = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s);
        // Order coordinates are decimal strings. parseDouble throws NumberFormatException for
        // other text and NullPointerException for null, so the order must carry all four
        // coordinates.
        LatLng sll = new LatLng(Double.parseDouble(order.getStartLat()), Double.parseDouble(order.getStartLon()));
        // Converted from the COMMON coordinate type into the map's own coordinates. The driver
        // position from MainActivity is used without this conversion elsewhere in this class.
        sll = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(sll).convert();
        OverlayOptions option1 = new MarkerOptions().position(sll).icon(bitmp1);
        baidumap.addOverlay(option1);

        BitmapDescriptor bitmp2 = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_e);
        LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()), Double.parseDouble(order.getEndLon()));
        ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell).convert();
        OverlayOptions option2 = new MarkerOptions().position(ell).icon(bitmp2);
        baidumap.addOverlay(option2);

        // 定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(sll).build();
        // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        if (baidumap != null && mMapStatusUpdate != null)
        {
            // 改变地图状态
            baidumap.setMapStatus(mMapStatusUpdate);
        }
    }

    /** 数据填充 */
    public void setText(String start_place, String end_place, String phone, String people, String status,
            String money, String payStatus, String remark, String subscribeTime, String p_status, String yy_status,
            String chartered_bus, String time, String stime, String etime, String thank_tip,String others,String h_id)
    {
        tv_start_place.setText(start_place);
        tv_end_place.setText(end_place);
        tv_payStatus.setText(payStatus);
        // The tip suffix appears only when thank_tip differs from "0.00": money "25" with tip
        // "0.00" shows "25元" at size 18, while tip "5.00" shows "25元（小费5.00元）" at the smaller size
        // 14 so it fits.
        tv_money.setText(money + "元" + (thank_tip.equals("0.00")?"":("（小费" + thank_tip + "元）")));
        if(thank_tip.equals("0.00"))
        {
          tv_money.setTextSize(18);  
        }
        else
        {
          tv_money.setTextSize(14);  
        }
        // h_id is shown as the award amount; initView passes "0.00", giving "0.00元" until a later
        // call supplies a value.
        tv_award.setText(h_id + "元");
        // A remark containing "tel:" is split with limit -1, so trailing empty parts are kept.
        // "Gate B tel:123" becomes "Gate B (123)", and "Gate B tel:" becomes "Gate B ()". Only the
        // first two parts are used, and the remark row becomes clickable to dial.
        if (remark.contains("tel:"))
        {
            String[] arryy = remark.split("tel:", -1);
            tv_remark.setText(arryy[0] + "(" + arryy[1] + ")");
            ll_remark.setOnClickListener(this);
        }
        else
        {
            tv_remark.setText(remark);
        }

        tv_time.setText(subscribeTime);
        // Cancelled orders, with status "0" or "-1", lose the action buttons, the navigation
        // shortcut and the cancel and help entries, and get the static start and end map; the
        // title becomes the O_type text.
        if (status.equals("0") || status.equals("-1"))
        {
            // 已取消订单时
            tv_title.setText(order.getO_type());
            iv_position.setVisibility(View.GONE);
            ll_cancel.setVisibility(View.GONE);
            ll_help.setVisibility(View.GONE);
            view_cancel.setVisibility(View.GONE);
            view_help.setVisibility(View.GONE);
            ll_btn_group.setVisibility(View.GONE);
            setDefaultMap();
        }
        else
        {
            // 订单未取消时--判断主状态
            if (p_status.equals("0"))
            {
                // An empty subscribeTime is an immediate order and goes straight to the boarding
                // buttons (style 1). A booked order shows the confirm button (style 2) while
                // yy_status is "0" and style 1 once it is "1"; other yy_status values leave the
                // buttons as they were.
                if (subscribeTime.equals(""))
                {
                    setButtonStyle(1);
                }
                else
                {
                    if (yy_status.equals("0"))
                    {
                        setButtonStyle(2);
                    }
                    else if (yy_status.equals("1"))
                    {
                        setButtonStyle(1);
                    }
                }

            }
            else if (p_status.equals("1"))
            {
                setButtonStyle(3);
            }
            else if (p_status.equals("2"))
            {
                // For p_status "2" the finish button appears only when the button still carries
                // the delivery label written by style 3; for any other label the button row is
                // hidden.
                if (btn_already.getText().toString().contains("乘客已送达目的地"))
                {
                    setButtonStyle(4);
                }
                else
                {
                    ll_btn_group.setVisibility(View.GONE);
                }
            }
            if (p_status.equals("0"))
            {
                // The title also serves as a guard: Driverlineg clears the map and starts a route
                // search only when the title changes. A repeated setText with the same p_status
                // therefore keeps the drawn route and issues no new search.
                if (!tv_title.getText().toString().equals("去接乘客"))
                {
                    tv_title.setText("去接乘客");
                    iv_position.setVisibility(View.VISIBLE);
                    ll_cancel.setVisibility(View.VISIBLE);
                    view_cancel.setVisibility(View.VISIBLE);
                    ll_help.setVisibility(View.GONE);
                    view_help.setVisibility(View.GONE);
                    Driverlineg(0);
                }
            }
            else if (p_status.equals("1"))
            {
                if (!tv_title.getText().toString().equals("去送乘客"))
                {
                    tv_title.setText("去送乘客");
                    iv_position.setVisibility(View.VISIBLE);
                    ll_cancel.setVisibility(View.GONE);
                    view_cancel.setVisibility(View.GONE);
                    ll_help.setVisibility(View.VISIBLE);
                    view_help.setVisibility(View.VISIBLE);
                    Driverlineg(1);

                }
            }
            else if (p_status.equals("2"))
            {
                // 切换标题显示
                if (!order.getO_type().equals("1"))
                {
                    // O_type "1" keeps the previous title; any other O_type value is shown as the
                    // title text.
                    tv_title.setText(order.getO_type());
                }
                iv_position.setVisibility(View.GONE);
                ll_cancel.setVisibility(View.GONE);
                ll_help.setVisibility(View.GONE);
                view_cancel.setVisibility(View.GONE);
                view_help.setVisibility(View.GONE);

                setDefaultMap();
            }
            // Only status "5" shows the cash entry, whose click sends requestCharge; every other
            // uncancelled status hides it with its divider.
            if (status.equals("5"))
            {
                ll_cash.setVisibility(View.VISIBLE);
                view_cash.setVisibility(View.VISIBLE);
            }
            else
            {
                ll_cash.setVisibility(View.GONE);
                view_cash.setVisibility(View.GONE);
            }
        }
    }

    public void setMetet(String all_money1, String all_money2, String start_distance, String start_money,
            String distance, String distance_money, String all_time, String time_money)
    {
        tv_all_money1.setText(all_money1);
        tv_all_money2.setText(all_money2);
        // Each value gets its unit and brackets: start_distance "3.2" shows "（3.2公里）", start_money
        // "10" shows "10元" and all_time "12" shows "（12分钟）".
        tv_start_distance.setText("（" + start_distance + "公里）");
        tv_start_money.setText(start_money + "元");
        tv_distance.setText("（" + distance + "公里）");
        tv_distance_money.setText(distance_money + "元");
        tv_all_time.setText("（" + all_time + "分钟）");
        tv_time_money.setText(time_money + "元");
    }

    /**
     * 状态 {接客中和接单中判断要显示的按钮}
     * 
     * @param style 1 ：乘客是否上车 2：是否接单 3：乘客送达 4：完成订单
     */
    public void setButtonStyle(int style)
    {
        // These labels are also the state that onClick reads for btn_already through contains
        // checks, and setText reads the delivery label too, so changing a string here means
        // changing those checks. A style outside 1 to 4 changes nothing.
        switch (style)
        {
            case 1:
                // 乘客是否上车判断
                ll_btn_group.setVisibility(View.VISIBLE);
                btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
                btn_already.setText("乘客已上车");
                btn_arrive.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 是否接单
                ll_btn_group.setVisibility(View.VISIBLE);
                btn_already.setBackgroundResource(R.drawable.btn_bg_orange);
                btn_already.setText("确定预约");
                btn_arrive.setVisibility(View.GONE);
                break;
            case 3:
                // 是否设置乘客已送达
                ll_btn_group.setVisibility(View.VISIBLE);
                btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
                btn_already.setText("乘客已送达目的地");
                btn_arrive.setVisibility(View.GONE);
                break;
            case 4:
                // 完成订单
                ll_btn_group.setVisibility(View.VISIBLE);
                btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
                btn_already.setText("完成订单");
                btn_arrive.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Every resource lookup resets the configuration to its defaults, fontScale 1 among them, so
     * the device's font size setting does not scale this screen. updateConfiguration changes the
     * returned Resources object in place.
     */
    @Override
    public Resources getResources()
    {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onDestroy()
    {
        // 刷新列表
        Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
        // The list-refresh broadcast goes out before any teardown, so it is sent whichever way the
        // screen closes.
        sendBroadcast(intent);
        PgyCrashManager.unregister();
        baidumap.clear();
        mSearch.destroy();
        mapview.onDestroy();
        // dialog is static: let go of the last loading dialog, and of this screen with it
        dialog = null;
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // these three calls must match the registrations in onCreate.
        unregisterReceiver(showMainActivityReceiver);
        unregisterReceiver(cancelOrderReceiver);
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    class CancelOrderReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (order != null)
            {
                // Only a cancel broadcast whose "id" extra equals this order's id closes the
                // screen. Cancellations of other orders, or a missing extra, which reads as null
                // and never matches, are ignored.
                if (order.getId().equals(intent.getStringExtra("id")))
                {
                    finish();
                }
            }
        }

    }

    /**
     * Queries the recorded track between stime and etime, which must be integer strings (parseInt
     * throws otherwise). It then draws the track, a heading marker at its first point, and the
     * start and end markers; with fewer than two points, or a reply without its total, the
     * default map.
     */
    public void getHistory(final String stime, final String etime)
    {
        // A new trace client is created for each call, including each recursive call that fetches
        // a further page.
        LBSTraceClient client = new LBSTraceClient(getApplicationContext());
        // 鹰眼轨迹服务ID
        long serviceId = 0L;
        // The track entity is the licence saved in the "user" preferences, or an empty string when
        // none was saved.
        String entityName = sp.getString("licence", "");
        OnTrackListener trackListener = new OnTrackListener()
        {
            @Override
            public void onRequestFailedCallback(String arg0)
            {

                setDefaultMap();
            }

            @Override
            public void onQueryHistoryTrackCallback(String arg0)
            {
                super.onQueryHistoryTrackCallback(arg0);
                try
                {
                    // Points from every page are appended to historylist, so a track spread over
                    // several pages is drawn once, after the last page arrives.
                    String points = JsonUtil.throughNameGetValue(TaxiInfoActivity.this, arg0, "points");
                    String[] pointsArray = JsonUtil.jsonArrayToStringArray(points);
                    for (int i = 0; i < pointsArray.length; i++)
                    {
                        String point = pointsArray[i];
                        // Each point arrives as a bracketed pair with longitude first, for example
                        // "[116.40,39.91]". The first and last characters are stripped and the
                        // pair is split on the comma, so lon is 116.40 and lat is 39.91, passed to
                        // LatLng as (lat, lon).
                        String split = point.substring(1, point.length() - 1);
                        String lon = split.split(",")[0];
                        String lat = split.split(",")[1];
                        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                        historylist.add(latLng);
                    }
                    JSONObject jsonObject = new JSONObject(arg0);
                    int total = jsonObject.getInt("total");
                    // Pages hold up to 5000 points. With total 12000, page 1 gives 12000 > 5000,
                    // so page 2 is requested; then 12000 > 10000 asks for page 3; then 12000 >
                    // 15000 is false, so drawing starts.
                    if (total > pageIndex * 5000)
                    {
                        pageIndex++;
                        getHistory(stime, etime);
                    }
                    else if (historylist.size() < 2)
                    {
                        // No segment to draw or to head the marker along
                        setDefaultMap();
                    }
                    else
                    {

                        // The overlays are added inside runOnUiThread. The size check above
                        // guarantees the two points that getAngle(0) needs, since getAngle throws
                        // when no segment starts at the index.
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                polylineOptions = new PolylineOptions().points(historylist).width(10).color(getResources().getColor(R.color.theme_color));
                                mVirtureRoad = (Polyline) baidumap.addOverlay(polylineOptions);
                                
                                // The flat marker is centred on the first track point with anchor
                                // (0.5, 0.5) and turned to the heading of the first segment.
                                OverlayOptions markerOptions = new MarkerOptions().flat(true)
                                        .anchor(0.5f, 0.5f)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_point))
                                        .position(historylist.get(0))
                                        .rotate((float) getAngle(0));
                        
                                mMoveMarker = (Marker) baidumap.addOverlay(markerOptions);
                                
                              
                              
                                baidumap.setTrafficEnabled(false);
                                BitmapDescriptor bitmp1 = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s);
                                LatLng sll = new LatLng(Double.parseDouble(order.getStartLat()), Double.parseDouble(order.getStartLon()));
                                sll = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(sll).convert();
                                OverlayOptions option1 = new MarkerOptions().position(sll).icon(bitmp1);
                                baidumap.addOverlay(option1);
                                BitmapDescriptor bitmp2 = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_e);
                                LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()), Double.parseDouble(order.getEndLon()));
                                ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell).convert();
                                OverlayOptions option2 = new MarkerOptions().position(ell).icon(bitmp2);
                                baidumap.addOverlay(option2);
                                
                                // The camera centres on the converted start at zoom 14 instead of
                                // fitting the whole track.
                                MapStatus mMapStatus = new MapStatus.Builder().target(sll).zoom(14f).build();
                                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                                baidumap.setMapStatus(mMapStatusUpdate);
                                                               
                            }
                        });

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    setDefaultMap();
                }
            }
        };
        // stime and etime are parsed only here. The page size of 5000 must match the 5000 in the
        // paging test, and pageIndex selects which page this call fetches.
        client.queryHistoryTrack(serviceId, entityName, 1, 1, "need_denoise=1,need_vacuate=1,need_mapmatch=1", Integer.parseInt(stime), Integer.parseInt(etime), 5000, pageIndex, trackListener);
    }
    
    /**
     * Paging state shared by every getHistory callback. pageIndex starts at 1 and only ever grows,
     * and historylist collects points in the order the pages arrive.
     */
    int pageIndex = 1;
    List<LatLng> historylist = new ArrayList<LatLng>();
    
  //计算订单移动轨迹的方向偏转角度
    private double getAngle(int startIndex)
    {
        // A segment must start at startIndex: with 3 points, indexes 0 and 1 are valid and index 2
        // throws.
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size())
        {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }
    
    //根据点和斜率算角度
    private double getAngle(LatLng fromPoint, LatLng toPoint)
    {
        // The result is in degrees counter-clockwise from north. A vertical segment, flagged by
        // Double.MAX_VALUE from getSlope, gives 0 when heading north and 180 when heading south.
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE)
        {
            if (toPoint.latitude > fromPoint.latitude)
            {
                return 0;
            }
            else
            {
                return 180;
            }
        }
        float deltAngle = 0;
        // The product has the sign of the longitude change whenever the latitude changes, so 180
        // is added exactly for westward segments. This lifts atan's -90 to 90 range into the
        // western half.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0)
        {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        // Worked values: northeast, with +1 lat and +1 lon, gives slope 1, atan 45, 45 - 90 = -45.
        // Northwest, with +1 lat and -1 lon, gives slope -1, 180 added, -45 + 180 - 90 = 45.
        // Southwest, with -1 and -1, gives 45 + 180 - 90 = 135.
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }
    
    /**算斜率*/
    private double getSlope(int startIndex)
    {
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size())
        {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getSlope(startPoint, endPoint);
    }
    
    /**根据点获取斜率*/
    private double getSlope(LatLng fromPoint, LatLng toPoint)
    {
        // Equal longitudes would divide by zero, so Double.MAX_VALUE is returned as a flag that
        // getAngle tests before using the slope. From (39.0, 116.0) to (40.0, 117.0) the slope is
        // 1.
        if (toPoint.longitude == fromPoint.longitude)
        {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;

    }

    /**
     * One handler serves every clickable view. The intent carries FLAG_ACTIVITY_REORDER_TO_FRONT,
     * so a target activity already in this task is brought forward instead of being stacked again.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The meter view is not part of the activity layout, so it is matched by its own id before
        // the switch over layout ids.
        if (v.getId() == view.getId())
        {
            intent.setClass(TaxiInfoActivity.this, MeterInfoActivity.class);
            intent.putExtra("order", order);
            startActivity(intent);
        }
        else
        {
            switch (v.getId())
            {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.tv_more:
                    // tv_more toggles the extra menu; any other click closes it at the end of this
                    // method.
                    if (rl_more.getVisibility() == View.GONE)
                    {
                        rl_more.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rl_more.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_already:
                    // The action depends on the label set by setButtonStyle. Delivery opens the
                    // meter with request 1059, and onActivityResult completes the order only
                    // when result 1060 comes back.
                    if (btn_already.getText().toString().contains("确定预约"))
                    {
                        business.requestChangeYYStatus(order.getId());
                    }
                    else if (btn_already.getText().toString().contains("乘客已上车"))
                    {
                        business.requestCatchGuest(order.getId());
                    }
                    else if (btn_already.getText().toString().contains("乘客已送达目的地"))
                    {
                        intent.setClass(TaxiInfoActivity.this, TaxiMeterActivity.class);
                        intent.putExtra("order", order);
                        startActivityForResult(intent, 1059);
                    }
                    else if (btn_already.getText().toString().contains("完成订单"))
                    {
                    	finish();
                    }
                    break;
                case R.id.ll_startposition:
                    // 判断当前司机位置是否已经获取成功
                    if (getLatLon())
                    {
                        // Navigation needs a driver position, which getLatLon also stores in
                        // drivlatlon for routeplanToNavi, and an initialised navigation manager.
                        // Without the manager the click does nothing. The order coordinates go in
                        // unconverted, because routeplanToNavi converts them.
                        double lat, lon;
                        if (BaiduNaviManager.isNaviInited())
                        {
                            lat = Double.valueOf(order.getStartLat());
                            lon = Double.valueOf(order.getStartLon());
                            routeplanToNavi(new LatLng(lat, lon));
                        }
                    }
                    else
                    {
                        Toast.makeText(TaxiInfoActivity.this, "正在获取定位中，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_endposition:
                    if (getLatLon())
                    {
                        double lat, lon;
                        if (BaiduNaviManager.isNaviInited())
                        {
                            lat = Double.valueOf(order.getEndLat());
                            lon = Double.valueOf(order.getEndLon());
                            routeplanToNavi(new LatLng(lat, lon));
                        }
                    }
                    else
                    {
                        Toast.makeText(TaxiInfoActivity.this, "正在获取定位中，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.iv_position:
                    intent.setClass(TaxiInfoActivity.this, NavigationActivity.class);
                    // NavigationActivity answers with 1064 for in-app navigation or 1065 for
                    // the external app; both are handled in onActivityResult.
                    startActivityForResult(intent, 1063);
                    break;
                case R.id.iv_contact:
                    // 判断状态--电话联系
                        if (order.getStatus().equals("6"))
                        {
                            // Status "6" (completed) and statuses "0" and "-1" (cancelled) only
                            // show a toast. Any other status opens ContactActivity with the order.
                            Toast.makeText(TaxiInfoActivity.this, "订单已完成，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT).show();
                        }
                        else if (order.getStatus().equals("0"))
                        {
                            Toast.makeText(TaxiInfoActivity.this, "订单已取消，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT).show();

                        }
                        else if (order.getStatus().equals("-1"))
                        {
                            Toast.makeText(TaxiInfoActivity.this, "订单已取消，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            intent.setClass(TaxiInfoActivity.this, ContactActivity.class);
                            intent.putExtra("order", order);
                            startActivity(intent);
                        }
                    break;
                case R.id.ll_remark:
                    // ACTION_DIAL opens the dialer with the number after "tel:" in the remark
                    // filled in, without placing the call. A remark without "tel:" opens the
                    // dialer with no number.
                    intent.setAction(Intent.ACTION_DIAL);
                    if (order.getRemark().contains("tel:"))
                    {
                        String[] arryy = order.getRemark().split("tel:", -1);
                        intent.setData(Uri.parse("tel:" + arryy[1]));
                    }
                    startActivity(intent);
                    break;
                case R.id.ll_down:
                    // Expanding always shows the money row. The remark row appears only for a
                    // non-empty remark, the booking rows only for a non-empty subscribeTime, and
                    // the award row only when H_id is not "0.00"; collapsing hides all four.
                    if (!isShow)
                    {
                        isShow = true;
                        iv_down.setBackgroundResource(R.drawable.iconfont_up_one);
                        tv_down.setText("隐藏更多信息");
                        ll_money.setVisibility(View.VISIBLE);
                        if (!order.getRemark().equals(""))
                        {
                            ll_remark.setVisibility(View.VISIBLE);
                        }
                        if (!order.getSubscribeTime().equals(""))
                        {
                            ll_yy_group.setVisibility(View.VISIBLE);
                        }
                        if (!order.getH_id().equals("0.00"))
                        {
                            ll_award.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        isShow = false;
                        iv_down.setBackgroundResource(R.drawable.iconfont_down_one);
                        tv_down.setText("查看更多信息");
                        ll_money.setVisibility(View.GONE);
                        ll_remark.setVisibility(View.GONE);
                        ll_yy_group.setVisibility(View.GONE);
                        ll_award.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_arrive:
                    business.requestArrive(order.getId());
                    break;
                case R.id.ll_cash:
                    business.requestCharge("2", order.getId(), order.getMoney());
                    break;
                case R.id.ll_cancel:
                    intent.setClass(TaxiInfoActivity.this, CancelOrderActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                    break;
                case R.id.ll_complain:
                	intent.setAction(Intent.ACTION_DIAL);
                	// Dials the number saved as "police_phone" in the "user" preferences, or an
                	// empty number if none was saved.
                	intent.setData(Uri.parse("tel:" + sp.getString("police_phone", "")));
                	startActivity(intent);
                    break;
                case R.id.ll_help:
                    intent.setClass(TaxiInfoActivity.this, HelpingActivity.class);
                    intent.putExtra("or_id", order.getId());
                    startActivity(intent);
                    break;
            }
            // Closes the extra menu after any action except its own toggle, so choosing a menu
            // entry also dismisses the menu.
            if (rl_more.getVisibility() == View.VISIBLE && v.getId() != R.id.tv_more)
            {
                rl_more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Touches that no child view consumed hide the extra menu. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (rl_more.getVisibility() == View.VISIBLE)
        {
            rl_more.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * The car marker. currentPoint removes the previous one before adding a new one, so it keeps
     * at most one car marker.
     */
    private Marker marker;

    /** 设置司机的位置图标 */
    public void currentPoint(boolean isMeter)
    {
        // 图标
        BitmapDescriptor bitmp = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_car);
        // 位置
        LatLng sll = new LatLng(MainActivity.instance.lat, MainActivity.instance.lon);

        // The position is read from MainActivity.instance and not converted, unlike the order
        // points, so MainActivity.instance must exist whenever this runs.
        OverlayOptions option = new MarkerOptions().position(sll).icon(bitmp);
        if (marker != null)
        {
            marker.remove();
        }

        // 是否在marker上显示码表金额
        if (isMeter)
        {
            // 自定义一个InfoWindow显示内容
            InfoWindow mInfoWindow = new InfoWindow(view, sll, -72);
            // 显示InfoWindow
            baidumap.showInfoWindow(mInfoWindow);
        }

        // With isMeter, the meter view was just shown in an InfoWindow at offset -72 above the
        // car. The marker is added afterwards and raised with setToTop, so it draws above route
        // and track overlays.
        marker = (Marker) baidumap.addOverlay(option);
        marker.setToTop();
    }

    /**
     * 初始化司机的经纬度
     */
    public boolean getLatLon()
    {
        // Zero in either coordinate counts as no fix yet. On success it stores drivlatlon, which
        // routeplanToNavi uses as the start, so this must return true before routeplanToNavi is
        // called.
        boolean isGet = false;
        if (MainActivity.instance.lon != 0 && MainActivity.instance.lat != 0)
        {
            drivlatlon = new LatLng(MainActivity.instance.lat, MainActivity.instance.lon);
            isGet = true;
        }
        return isGet;

    }

    // 路线规划
    RoutePlanSearch mSearch = null;
    /**
     * Receives the results of Driverlineg's driving search; only the driving callback draws
     * anything.
     */
    OnGetRoutePlanResultListener routeplan = new OnGetRoutePlanResultListener()
    {
        // 获取驾车路线规划结果
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result)
        {
            // A null result or any error code shows the not-found toast and returns, so the code
            // below only runs for NO_ERROR.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
            {
                Toast.makeText(TaxiInfoActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
            {

            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR)
            {
                Log.e("-------result.error-------", "-------result.error-------" + result.error);
                // Draws the first route line with the colour and icons from MyDrivingRouteOverlay,
                // then fits the camera to the route.
                final DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baidumap);
                baidumap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
                // A second zoomToSpan is posted to run 2000 ms later, fitting the camera to the
                // same route again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        overlay.zoomToSpan();

                    }
                }, 2000);
                baidumap.removeMarkerClickListener(overlay);
            }

        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult arg0)
        {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult arg0)
        {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult arg0)
        {

        }

    };

    // 自定义路线颜色和起终点图标
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay
    {
        public MyDrivingRouteOverlay(BaiduMap baiduMap)
        {
            super(baiduMap);

        }

        @Override
        public int getLineColor()
        {
            // Route line colour, RGB 18, 183, 246.
            return Color.rgb(18, 183, 246);
        }

        @Override
        public BitmapDescriptor getStartMarker()
        {
            return useDefaultIcon ? BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s) : BitmapDescriptorFactory
                    .fromResource(R.drawable.iconfont_s);
        }

        @Override
        public BitmapDescriptor getTerminalMarker()
        {
            // Driverlineg sets useDefaultIcon: true for the pickup leg ends the route at the
            // passenger icon, and false for the destination leg ends it at the end icon.
            return useDefaultIcon ?
            BitmapDescriptorFactory.fromResource(R.drawable.iconfont_passenger)
                    : BitmapDescriptorFactory.fromResource(R.drawable.iconfont_e);
        }
    }

    /** 完成订单 */
    public void FinishOrder()
    {
        // Called only from onActivityResult, after the meter screen returns result 1060 for
        // request 1059.
        business.requestFinishOrder(order.getId());
    }

    /**
     * Whether the extra detail rows are expanded; ll_down toggles it.
     */
    private boolean isShow = false;

    /**
     * Passed to the navigation manager's init. Every message falls into the empty default branch
     * and is ignored.
     */
    private Handler ttsHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.what;
            switch (type)
            {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request and result codes pair with startActivityForResult in onClick: 1059/1060
        // from the meter, and 1063 with 1064 or 1065 from NavigationActivity.
        if (requestCode == 1059 && resultCode == 1060)
        {
            FinishOrder();
        }
        else if (requestCode == 1063 && resultCode == 1064)
        {
            // Same checks as the start and end entries in onClick. The target follows p_status:
            // the pickup point while it is "0" and the destination while it is "1".
            if (getLatLon())
            {
                double lat = 0, lon = 0;
                if (BaiduNaviManager.isNaviInited())
                {
                    if (order.getP_status().equals("0"))
                    {
                        lat = Double.valueOf(order.getStartLat());
                        lon = Double.valueOf(order.getStartLon());
                    }
                    else if (order.getP_status().equals("1"))
                    {
                        lat = Double.valueOf(order.getEndLat());
                        lon = Double.valueOf(order.getEndLon());
                    }
                    routeplanToNavi(new LatLng(lat, lon));
                }
            }
            else
            {
                Toast.makeText(TaxiInfoActivity.this, "正在获取定位中，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == 1063 && resultCode == 1065)
        {
            // Launches an external navigation app, but only when the package checked here is
            // installed. It passes the pickup or destination coordinates by p_status, as strings
            // and unconverted.
            boolean amapInstalled = PublicUtil.isInstallByRead("com.autonavi.minimap");
            if (amapInstalled)
            {
                if (order.getP_status().equals("0"))
                {
                    PublicUtil.goToNaviActivity(TaxiInfoActivity.this, getPackageName(), null, order.getStartLat(),
                            order.getStartLon(), "0", "2");
                }
                else if (order.getP_status().equals("1"))
                {
                    PublicUtil.goToNaviActivity(TaxiInfoActivity.this, getPackageName(), null, order.getEndLat(),
                            order.getEndLon(), "0", "2");
                }
            }
            else
            {
                Toast.makeText(TaxiInfoActivity.this, "您的手机中未发现高德地图", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes every overlay, then asks mSearch for a driving route from the driver's current
     * position to the pickup (type 0) or the destination (type 1). routeplan draws the result
     * later, using the useDefaultIcon value set here to pick the terminal icon.
     */
    private void Driverlineg(int type)
    {

        baidumap.clear();

        // 定义Maker坐标点
        LatLng sll = new LatLng(MainActivity.instance.lat, MainActivity.instance.lon);

        LatLng ell = null;

        if (type == 0)
        {
            useDefaultIcon = true;
            ell = new LatLng(Double.parseDouble(order.getStartLat()), Double.parseDouble(order.getStartLon()));
        }
        else if (type == 1)
        {
            useDefaultIcon = false;
            ell = new LatLng(Double.parseDouble(order.getEndLat()), Double.parseDouble(order.getEndLon()));
        }

        // Only the order point is converted from COMMON; the driver position goes into the search
        // as read from MainActivity.
        ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell).convert();

        PlanNode sNode = PlanNode.withLocation(sll);
        PlanNode eNode = PlanNode.withLocation(ell);
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode).to(eNode));
    }

    /**
     * Returns false when external storage is not mounted or the missing app folder cannot be
     * created under the storage root, which skips navigation init.
     */
    private boolean initDirs()
    {
        // A null path means storage is not mounted; see getSdcardDir.
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null)
        {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists())
        {
            try
            {
                // mkdir creates only the last path element, here the app folder directly under the
                // storage root. A false return or an exception both skip navigation init.
                if (!f.mkdir())
                {
                    return false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Set by initDirs and read by initNavi, so initDirs must succeed first, which is the order
     * onStart uses.
     */
    private String mSDCardPath = null;

    private void initNavi()
    {
        // Initialises navigation with the storage path, the app folder and ttsHandler. Of the
        // callbacks, only initSuccess acts, by calling initSetting.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener()
        {
            @Override
            public void onAuthResult(int status, String msg)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    }
                });
            }

            @Override
            public void initSuccess()
            {
                initSetting();
            }

            @Override
            public void initStart()
            {
            }

            @Override
            public void initFailed()
            {
            }
        }, null, ttsHandler, null);
    }

    private String getSdcardDir()
    {
        // Returns the external storage root only when its state equals MEDIA_MOUNTED, compared
        // ignoring case. Any other state, read-only included, gives null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
        {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Receives the outcome of launchNavigator in routeplanToNavi. On success it opens
     * StartGuideActivity and passes along the start node it holds.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener
    {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node)
        {
            mBNRoutePlanNode = node;
        }

        /**
         * Both outcomes cancel the static loading dialog created in routeplanToNavi, unless this
         * screen was closed meanwhile (onDestroy lets go of it).
         */
        @Override
        public void onJumpToNavigator()
        {
            Log.e("-------------", "-------------算路成功");
            // The start node travels under ROUTE_PLAN_NODE, and the intent reorders an existing
            // StartGuideActivity to the front.
            Intent intent = new Intent(TaxiInfoActivity.this, StartGuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            TaxiInfoActivity.this.startActivity(intent);
            if (dialog != null)
            {
                dialog.cancel();
            }
        }

        @Override
        public void onRoutePlanFailed()
        {
            Toast.makeText(TaxiInfoActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
            if (dialog != null)
            {
                dialog.cancel();
            }

        }

    }

    /**
     * Applies the navigation preferences after init succeeds, then closes the loading dialog if
     * one is still showing.
     */
    private void initSetting()
    {
        BNaviSettingManager.setDayNightMode(1);
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(0);
        BNaviSettingManager.setPowerSaveMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
        }
    }

    private void routeplanToNavi(LatLng destination)
    {
        // dialog is static, so it refers to the most recently created loading dialog until this
        // screen is destroyed, and the callbacks close that one.
        dialog = PublicUtil.createLoadingDialog(this, "导航加载中...");
        dialog.show();
        /**
         * 起终点位置
         */
        PlanNode stNode = PlanNode.withLocation(drivlatlon);
        // Only the destination is converted from COMMON. drivlatlon is used as read from
        // MainActivity, and both nodes are then declared to the navigator as BD09LL.
        LatLng lng = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(destination).convert();
        PlanNode enNode = PlanNode.withLocation(lng);
        // DistanceUtil returns metres. setScale(2, BigDecimal.ROUND_HALF_UP) rounds half up to two decimals, so 49.996
        // becomes 50.00 and does navigate, while 49.994 becomes 49.99 and shows the "too close"
        // toast.
        double d = DistanceUtil.getDistance(drivlatlon, lng);
        BigDecimal b = new BigDecimal(d);
        d = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (d < 50)
        {
            Toast.makeText(TaxiInfoActivity.this, "距离目的地过近，无需导航", Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }
        else
        {
            // BNRoutePlanNode takes longitude before latitude, the reverse of LatLng's order.
            BNRoutePlanNode sNode = new BNRoutePlanNode(stNode.getLocation().longitude, stNode.getLocation().latitude,
                    "", null, BNRoutePlanNode.CoordinateType.BD09LL);
            BNRoutePlanNode eNode = new BNRoutePlanNode(enNode.getLocation().longitude, enNode.getLocation().latitude,
                    "", null, BNRoutePlanNode.CoordinateType.BD09LL);
            if (stNode != null && enNode != null)
            {
                List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
                list.add(sNode);
                list.add(eNode);

                // The list holds the start and then the end. The outcome arrives in
                // DemoRoutePlanListener, which cancels the dialog shown at the top of this method.
                BaiduNaviManager.getInstance().launchNavigator(TaxiInfoActivity.this, list, 1, true,
                        new DemoRoutePlanListener(sNode));
            }
        }

    }

}
