/*
 * Shows an AMap map in one of two modes taken from the "mode" extra: 0 lets the user pick a place
 * to send, and 1 shows a given LocationInfo with a marker, an address panel and a navigation
 * button. In mode 0 every camera stop runs a paged, distance-sorted POI search around the map
 * centre and lists the results. A tap on a result or a keyword search pans the camera, and the
 * one-shot skipCameraSearch flag keeps that pan from starting another search. Load-more repeats
 * the last search with the next pageNum, and the send button hides the own-location dot, zooms to
 * 17 and requests a map screenshot.
 */
package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.LocationBundleInfo;
import com.talravia.jtchat.bean.LocationInfo;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.callback2.ItemEventListener;
import app.ui.ItemViewHolder;
import app.notify.WindowHelper;
import app.chat.list.PoiSearchAdapter;
import app.callback.MapShotListener;
import app.view.misc.ActionSheetDialog;
import app.chat.core.helper.NavigationHelper;
import app.chat.core.helper.PackageChecker;

import java.util.Arrays;

public class MapActivity extends BaseActivity {
    public MapView mapView = null;
    public AMap aMap = null;
    public LocationInfo locationInfo = null;
    /**
     * 0 is picking a location and 1 is viewing one; initData only sets up views for these two
     * values.
     */
    public int mode;
    public TextView locationTitleView, locationDetailView;
    public RelativeLayout detailLayout;
    public ImageView locateButton;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PoiSearchAdapter poiAdapter;
    public EditText searchEditText;
    /**
     * Created lazily on the first camera change in mode 0 and then moved to follow the camera
     * target, so it always marks the map centre.
     */
    public Marker centerMarker;
    public ImageView locateGuideButton;
    public MyCoordLayout coordLayout;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public LinearLayoutManager layoutManager;
    /**
     * Parameters of the last searchPoi call, kept so load-more can ask for the next page of the
     * same query.
     */
    public String searchKeyword, searchCityCode;
    /**
     * Latest fix from the map's own-location layer; it stays null until the first fix, and
     * moveToMyLocation and the navigation origin depend on it.
     */
    public Location myLocation = null;
    public LatLng searchLatLng;
    /**
     * 1-based page of the next POI request; searchPoi resets it to 1 on refresh, and it rises only
     * after a result with code 1000.
     */
    public int pageNum = 1;
    /**
     * Page size sent with each query; a page with any other count ends load-more.
     */
    public int pageSize = 18;
    /**
     * One-shot flag: set just before a camera animation that should keep the current list, then
     * cleared by the next onCameraChangeFinish instead of searching.
     */
    public boolean skipCameraSearch = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    /**
     * 开始选择位置界面
     */
    public static void startPickLocation(BaseActivity activity, BaseActivity.ActivityResultCallback callback) {
        // Mode 0 is the picker; the result comes back through the BaseActivity callback instead of
        // onActivityResult.
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("mode", 0);
        activity.startActivityWithCallback(intent, callback);
    }

    /**
     * 开始查看位置界面
     */
    public static void startLocationView(Context context, LocationInfo locationInfo) {
        // Mode 1 is read-only and needs locationInfo, because initData places the marker from it
        // and the navigation button reads its coordinates.
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("locationInfo", locationInfo);
        intent.putExtra("mode", 1);
        context.startActivity(intent);
    }


    @Override
    public void initView() {
        locationInfo = (LocationInfo) getIntent().getSerializableExtra("locationInfo");
        mode = getIntent().getIntExtra("mode", 0);
        WindowHelper.setTransparentStatusBar(getWindow());
        findViewById(R.id.titlebar).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.titlebar_line).setVisibility(View.GONE);
        mLeft.setImageResource(R.drawable.camera_ic_back);
        mapView = findViewById(R.id.map);
        locateButton = findViewById(R.id.iv_mylocation);
        locationTitleView = findViewById(R.id.tv_location_title);
        locationDetailView = findViewById(R.id.tv_location_detail);
        if (locationInfo != null) {
            locationDetailView.setText(locationInfo.getAddress());
            locationTitleView.setText(locationInfo.getAoiname());
        }

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.rv_list);
        refreshLayout.setEnableRefresh(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        poiAdapter = new PoiSearchAdapter();
        poiAdapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object data, RecyclerView.ViewHolder viewHolder, int pos) {
                PoiItem item = (PoiItem) data;
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                return false;
            }

            @Override
            public void onItemClick(Object data, RecyclerView.ViewHolder viewHolder, int pos) {
                PoiItem item = (PoiItem) data;
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // Moves the tapped POI to the top of the list and scrolls there, so item 0 is
                // always the place the camera goes to; for example, a tap on row 3 makes it row 0.
                if (pos != 0) {
                    poiAdapter.moveItem(pos, 0);
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
                // Without the flag, the camera stop after this pan would start a new search
                // centred on the POI and replace the list the user just picked from.
                skipCameraSearch = true;
                // Zooms in to at least 18 but never out: at zoom 15 it goes to 18, and at 18.5 it
                // stays at 18.5.
                animateCameraTo(toLatLng(((PoiItem) poiAdapter.getItem(0)).getLatLonPoint()), Math.max(18, aMap.getCameraPosition().zoom));
            }
        };
        recyclerView.setAdapter(poiAdapter);
        searchEditText = findViewById(R.id.et_search);
        detailLayout = findViewById(R.id.ll_detail);
        locateGuideButton = findViewById(R.id.iv_location_guide);
        collapsingToolbar = findViewById(R.id.coll_toolbar);

        coordLayout = findViewById(R.id.coordinator);
        // The listener hides the keyboard when a touch starts while the search box has focus, then
        // reports whether the touch falls on the map.
        coordLayout.setOnInterceptTouchEvent(new MyCoordLayout.OnInterceptTouchListener() {
            @Override
            public boolean onInterceptTouch(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (searchEditText.hasFocus()) {
                        searchEditText.clearFocus();
                        Activity activity = castSelf();
                        View currentFocus = activity.getCurrentFocus();
                        if (currentFocus != null && (currentFocus instanceof EditText)) {
                            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
                // Raw screen coordinates are compared with the map's on-screen rectangle, so the
                // test still holds as the app bar scrolls the map.
                int[] location = new int[2];
                mapView.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();
                // True keeps MyCoordLayout from intercepting, so drags on the map pan the map
                // instead of scrolling the app bar; the edges are excluded because the test uses
                // strict inequalities.
                boolean result = x > left && x < left + width && y > top && y < top + height;
                return result;
            }
        });
        appBarLayout = findViewById(R.id.appbar);
    }

    /**
     * 缩放
     */
    public final void zoomCamera(int zoomLevel) {
        // Changes the zoom at once with moveCamera, unlike animateCameraTo.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
        aMap.moveCamera(cameraUpdate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView needs every lifecycle call forwarded, and the field starts null, so mapView
        // has to be set by the time super.onCreate returns.
        mapView.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void initData() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // Keeps showing and rotating the own-location dot without recentring the map on each fix,
        // so a camera the user has moved is not pulled back.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        // Location updates are requested every 2000 ms.
        myLocationStyle.interval(2000);
        myLocationStyle.strokeColor(Color.parseColor("#0048a5ff"));
        myLocationStyle.radiusFillColor(Color.parseColor("#0048a5ff"));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_minelocation));

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                String msg = "onMyLocationChange() called with: location = [" + location + "]";
                // Only the first fix in picker mode pans the camera to the user; later fixes just
                // update myLocation, and in view mode the camera stays on the shown place.
                if (mode == 0 && myLocation == null) {
                    myLocation = location;
                    moveToMyLocation(MapActivity.this);

                } else {
                    myLocation = location;
                }
            }
        });
        // Turning the layer on starts the updates that feed the listener above.
        aMap.setMyLocationEnabled(true);

        if (mode == 0) {
            // Only the picker reacts to camera moves; in view mode the map can be moved freely
            // without searching.
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Runs on every frame of a camera move, so the centre marker tracks the target
                    // continuously.
                    moveCenterMarker(cameraPosition.target);
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    String msg = "onCameraChangeFinish() called with: cameraPosition = [" + cameraPosition + "]";
                    // This stop came from a pan started by a list tap or keyword search; the flag
                    // is cleared and the list kept, so only that one stop is skipped.
                    if (skipCameraSearch) {
                        skipCameraSearch = false;
                        return;
                    }
                    LocationBundleInfo locationBundleInfo = myLocation == null ? new LocationBundleInfo() : LocationBundleInfo.convert(myLocation.getExtras());
                    // A refresh with no keyword or city code searches the bound around the new
                    // centre and resets paging to page 1.
                    searchPoi(true, cameraPosition.target, "", "", null);
                }
            });
        }

        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Returning true consumes marker taps, so the map's default reaction to a marker click
        // does not run.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMyLocation(MapActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Repeats the last query; pageNum has already been advanced by the previous
                // successful page.
                searchPoi(false, searchLatLng, searchKeyword, searchCityCode, null);
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Collapsing the app bar when the search box gets focus leaves room for the result
                // list and keyboard.
                if (hasFocus)
                    appBarLayout.setExpanded(false, true);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; other editor actions fall
                // through with false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    LocationBundleInfo locationBundleInfo = myLocation == null ? new LocationBundleInfo() : LocationBundleInfo.convert(myLocation.getExtras());
                    // A keyword search passes no LatLng, so it has no location or radius bound and
                    // is limited only by the area code from the current fix's extras, which is
                    // absent before the first fix.
                    searchPoi(true, null, searchEditText.getText().toString(), locationBundleInfo.getAdCode(), new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int i) {
                            // Runs after searchPoi's own handler has filled the list, so item 0 is
                            // the nearest result of the new search.
                            if (poiAdapter.getDataCount() > 0) {
                                skipCameraSearch = true;
                                animateCameraTo(toLatLng(((PoiItem) poiAdapter.getItem(0)).getLatLonPoint()), 17);
                            }
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    return true;
                }
                return false;
            }
        });
        locateGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationBundleInfo locationBundleInfo = myLocation == null ? new LocationBundleInfo() : LocationBundleInfo.convert(myLocation.getExtras());
                BaseActivity activity = castSelf();
                // Before any fix the origin is (0, 0); the destination always comes from
                // locationInfo.
                double myLat = myLocation == null ? 0 : myLocation.getLatitude();
                double myLon = myLocation == null ? 0 : myLocation.getLongitude();
                String myAoiName = locationBundleInfo.getAoiName();
                double targetLat = locationInfo.getLat();
                double targetLon = locationInfo.getLon();
                String targetAoiName = locationInfo.getAoiname();
                ActionSheetDialog dialog = new ActionSheetDialog(activity);
                ActionSheetDialog.ActionSheetBuilder options = new ActionSheetDialog.ActionSheetBuilder();
                options.itemTextColor = R.color.colorAccent;
                dialog.configure(options, false);
                // NavigationHelper receives both endpoints and handles the user's choice in the
                // sheet.
                dialog.listener = new NavigationHelper(activity, myLat, myLon, myAoiName,
                        targetLat, targetLon, targetAoiName);
                // 只列出已安装的地图应用
                boolean hasMapApp = false;
                // Entries are added in a fixed order and only when the matching package is
                // installed, so the sheet never offers an app that cannot be opened.
                if (PackageChecker.isInstalled("com.baidu.BaiduMap")) {
                    dialog.adapter.addItems(Arrays.asList("百度地图"));
                    hasMapApp = true;
                }
                if (PackageChecker.isInstalled("com.autonavi.minimap")) {
                    dialog.adapter.addItems(Arrays.asList("高德地图"));
                    hasMapApp = true;
                }
                if (PackageChecker.isInstalled("com.tencent.map")) {
                    dialog.adapter.addItems(Arrays.asList("腾讯地图"));
                    hasMapApp = true;
                }
                // The cancel entry is always added last, but the sheet is shown only if at least
                // one map app was found; otherwise a toast appears.
                dialog.adapter.addItems(Arrays.asList("取消"));
                if (!hasMapApp) {
                    Toast.makeText(activity, "手机上未安装地图导航软件", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    dialog.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog.gravity = Gravity.BOTTOM;
                    dialog.windowAnimations = R.style.BottomAnimStyle;
                    dialog.showInActivity(activity);
                }
            }
        });
        if (mode == 0) {
            mTitle.setText("");
            detailLayout.setVisibility(View.GONE);
            searchEditText.setVisibility(View.VISIBLE);
            mRightTv.setText("发送");
            mRightTv.setVisibility(View.VISIBLE);
            // Sending takes a screenshot of the map instead of returning coordinates directly
            // here.
            mRightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The own-location dot is hidden so the screenshot does not show it, and the
                    // style is applied again so the map picks up the change.
                    aMap.getMyLocationStyle().showMyLocation(false);
                    aMap.setMyLocationStyle(aMap.getMyLocationStyle());
                    zoomCamera(17);
                    showLoadingDialog();
                    // Retry count starts at 0; takeScreenShot stops requesting once it exceeds 30.
                    takeScreenShot(MapActivity.this, 0);
                }
            });
            // Runs after layout so the coordinator height is measured: at 1200 px the toolbar's
            // minimum height becomes 400 and the map 900, leaving at least a third of the screen
            // for the list.
            coordLayout.post(new Runnable() {
                @Override
                public void run() {
                    int height = coordLayout.getHeight();
                    collapsingToolbar.setMinimumHeight(height / 3);
                    mapView.getLayoutParams().height = height * 3 / 4;
                }
            });

        } else if (mode == 1) {
            mTitle.setText("");
            detailLayout.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.GONE);
            // The marker and camera move are skipped when no location was passed, leaving the map
            // at its default view.
            if (locationInfo != null) {
                LatLng latLng = new LatLng(locationInfo.getLat(), locationInfo.getLon());
                aMap.addMarker(new MarkerOptions().position(latLng)
                        .title(locationInfo.getAoiname()).snippet(locationInfo.getAddress())
                        .draggable(false).icon(
                                BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_selectedlocation)));
            }
            if (locationInfo != null)
                animateCameraTo(new LatLng(locationInfo.getLat(), locationInfo.getLon()), 17);
            // In view mode the list is hidden and the map fills the space left above the detail
            // panel: with a 1200 px coordinator and a 300 px panel, the map gets 900.
            coordLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setVisibility(View.GONE);
                    int height = coordLayout.getHeight() - detailLayout.getHeight();
                    collapsingToolbar.setMinimumHeight(height);
                    mapView.getLayoutParams().height = height;
                }
            });
        }
    }

    /**
     * 移动中心标志物
     */
    private void moveCenterMarker(LatLng latLng) {
        // The marker is created on the first camera change, so none exists before the map first
        // moves.
        if (centerMarker == null) {
            centerMarker = aMap.addMarker(new MarkerOptions().draggable(false).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_selectedlocation)));
        }
        centerMarker.setPosition(latLng);
    }

    /**
     * LatLonPoint 转 LatLng
     */
    public final LatLng toLatLng(com.amap.api.services.core.LatLonPoint latLonPoint) {
        // Converts the search service's coordinate type to the map's type so search results can
        // drive the camera.
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 移动至自己位置点
     */
    public static void moveToMyLocation(MapActivity mActivity) {
        // Does nothing before the first fix; otherwise it zooms to at least 17, so 14 becomes 17
        // and 18 stays 18.
        if (mActivity.myLocation != null)
            mActivity.animateCameraTo(new LatLng(mActivity.myLocation.getLatitude(), mActivity.myLocation.getLongitude()), Math.max(mActivity.aMap.getCameraPosition().zoom, 17));
    }

    /**
     * 移动相机
     */
    public final void animateCameraTo(LatLng latLng, float zoomLevel) {
        // A zoom outside 3..19 is replaced by the current zoom, so 20 just pans at the present
        // level.
        if (zoomLevel > 19 || zoomLevel < 3) {
            zoomLevel = aMap.getCameraPosition().zoom;
        }
        // Tilt and bearing are reset to 0, so each move also straightens a rotated or tilted map.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomLevel, 0, 0));
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * 搜索周围POI
     */
    public final void searchPoi(boolean isRefresh, final LatLng latLng, String keyword, String cityCode, final PoiSearch.OnPoiSearchListener onPoiSearchListener) {
        // Wraps the caller's listener: it first updates the list and paging state, then forwards
        // every callback, whatever its code.
        PoiSearch.OnPoiSearchListener onPoiSearchListener1 = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                String msg = "onPoiSearched() called with: poiResult = [" + (poiResult == null ? "null" : String.valueOf(poiResult.getPois().size())) + "], i = [" + i + "]";
                refreshLayout.finishLoadMore();
                if (i == 1000) {
                    // Page 1 replaces the list and later pages append; pageNum still holds the
                    // page just requested, because it is incremented only after this.
                    if (pageNum == 1)
                        poiAdapter.setData(poiResult.getPois());
                    else
                        poiAdapter.addItems(poiResult.getPois());
                    // Any count other than 18 ends paging; for example, 18 then 7 makes the second
                    // page the last.
                    if (poiResult.getPois().size() != pageSize)
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    // Not reached on another result code, so a failed page is asked for again on
                    // the next load-more.
                    pageNum++;
                }
                if (onPoiSearchListener != null)
                    onPoiSearchListener.onPoiSearched(poiResult, i);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                String msg = "onPoiItemSearched() called with: poiItem = [" + poiItem + "], i = [" + i + "]";
                if (onPoiSearchListener != null)
                    onPoiSearchListener.onPoiItemSearched(poiItem, i);
            }
        };
        String msg = "searchPOI() called with: isRefresh = [" + isRefresh + "], latLng = [" + latLng + "], keyword = [" + keyword + "], cityCode = [" + cityCode + "], onPoiSearchListener = [" + onPoiSearchListener1 + "]";
        // A refresh starts over at page 1; a load-more keeps the pageNum left by the last success.
        if (isRefresh) pageNum = 1;
        this.searchLatLng = latLng;
        this.searchKeyword = keyword;
        this.searchCityCode = cityCode;
        // 要搜索的规格
        String type = "060000|070000|080000|090000|100000|110000|120000|150000|170000|190000";
        PoiSearch.Query query = new PoiSearch.Query(keyword, type, cityCode);
        query.setPageNum(pageNum);
        query.setDistanceSort(true);
        if (latLng != null)
            query.setLocation(new LatLonPoint(latLng.latitude, latLng.longitude));
        query.setPageSize(pageSize);
        // With a centre, results are also bounded to a 1000 m radius around it and sorted by
        // distance; a keyword search with no centre gets neither.
        PoiSearch poiSearch = new PoiSearch(MapActivity.this, query);

        // 设置搜索范围的中心点以及半径
        if (latLng != null)
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 1000));

        poiSearch.setOnPoiSearchListener(onPoiSearchListener1);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 对地图进行截图
     */
    public static void takeScreenShot(MapActivity activity, int retryCount) {
        // More than 30 attempts give up and close the loading dialog; otherwise the count goes to
        // MapShotListener with the request.
        if (retryCount > 30) {
            activity.dismissDialog();
        } else {
            activity.aMap.getMapScreenShot(new MapShotListener(activity, retryCount));
        }
    }


}
