/*
 * Shows the signed-in user's spot-check notices and starts a location-checked face check for the
 * one tapped. The list is loaded by posting the stored cert number to the server, and it reloads
 * on pull-to-refresh, on resume or after permissions when the shared ImbApplication.isRefresh flag
 * is set. Tapping an open notice leads to checkGps, then to the location listener, then to
 * _checkGps, which posts the coordinates, and then to success, which opens LivingActivity when
 * every check passes. The async steps share the attendance, gps_x, gps_y, address and dialog
 * fields, so a later tap or load replaces what an earlier one set.
 */
package zz.cn.appimbkm.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.gardanex.livingdetect.view.LivingActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zz.cn.appimbkm.R;
import zz.cn.appimbkm.adapter.AttendanceAdapter;
import zz.cn.appimbkm.application.ImbApplication;
import zz.cn.appimbkm.entity.Attendance;
import zz.cn.appimbkm.entity.EntityUtils;
import zz.cn.appimbkm.utils.Calendar;
import zz.cn.appimbkm.utils.Config;
import zz.cn.appimbkm.utils.Handler;
import zz.cn.appimbkm.utils.JSONParser;
import zz.cn.appimbkm.utils.LocationService;
import zz.cn.appimbkm.utils.ProgressDialog;
import zz.cn.appimbkm.utils.SP;
import zz.cn.appimbkm.utils.TispToastFactory;
import zz.cn.appimbkm.utils.Util;
import zz.cn.appimbkm.view.XListView;

/**
 * The list is driven by XListView's refresh callbacks, and taps on rows arrive through
 * onItemClick.
 */
public class FragmentOne extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView listview;
    private List<Attendance> datalist;
    private AttendanceAdapter adapter;
    /**
     * Holds the time shown as the last refresh. onLoad displays it and replaces it two seconds
     * later, so each refresh shows the time of the load before it.
     */
    private String preRefDate = null;
    /**
     * Set in onRefresh and cleared in onLoad. Every path of _getNoticeList reaches onLoad, so a
     * pull made while a request is pending never starts a second one.
     */
    private boolean isRefreshing = false;
    /**
     * The notice last tapped. _checkGps and success read it after the location fix and the network
     * reply, so a new tap in between changes which notice is validated.
     */
    private Attendance attendance;
    private SP sp = null;
    /**
     * One dialog field serves both the list load and the location check. Each flow assigns a new
     * dialog, and its callbacks cancel whichever dialog is current at that moment.
     */
    private ProgressDialog dialog = null;
    private TextView tvName;

    private LocationService locationService;
    // 经度
    private double gps_x;
    // 纬度
    private double gps_y;
    /**
     * Filled from the location fix. When it is empty at launch time, the copy saved in SP is used
     * instead.
     */
    private String address;

    /**
     * isVisible follows setUserVisibleHint, and isPrepared becomes true once onCreateView has
     * built the view.
     */
    protected boolean isVisible = false;
    protected boolean isPrepared = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root does not take layout params from
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_one, null);
        listview = view.findViewById(R.id.fragment_one_list);
        tvName = view.findViewById(R.id.fragment_one_name);
        isPrepared = true;

        // Only pull-to-refresh is enabled. Load-more is off, and onLoadMore just ends the loading
        // state.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(this);

        preRefDate = Calendar.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        sp = new SP(getActivity());
        tvName.setText("姓名：" + sp.getUserRealName(""));
        TextView tvSchool=view.findViewById(R.id.fragment_one_school);
        tvSchool.setText(sp.getUserSchool(""));

        // The flag is cleared before the first load starts here, so the onResume that follows
        // creation does not start a second load.
        ImbApplication.isRefresh = false;

        // The dialog opens before the request. It is closed in onFinished, or by the offline early
        // return.
        dialog = Util.initProgressDialog(getActivity(), "获取抽检通知，请稍后...");
        dialog.show();
        _getNoticeList();

        return view;
    }

    /**
     * The flag starts true, and each denied entry clears it and shows a toast, one per denied
     * permission. The list reloads and the flag is reset only when all entries are granted. An
     * empty result array changes nothing else, which leaves the flag true, so the next onResume
     * reloads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ImbApplication.isRefresh = true;
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    ImbApplication.isRefresh = false;
                    TispToastFactory.showToast(getContext(),
                            "请允许程序获取权限，否则程序将无法正常运行!");
                }
            }
            if (ImbApplication.isRefresh) {
                dialog = Util.initProgressDialog(getActivity(), "获取抽检通知，请稍后...");
                dialog.show();
                _getNoticeList();
                ImbApplication.isRefresh = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the shared flag is set, the list reloads once and the flag is cleared so later
        // resumes do not repeat the load.
        if (ImbApplication.isRefresh) {
            dialog = Util.initProgressDialog(getActivity(), "获取抽检通知，请稍后...");
            dialog.show();
            _getNoticeList();
            ImbApplication.isRefresh = false;
        }

    }

    /**
     * Posts the user's cert number from SP to GetNoticeList. Offline, it closes the dialog and
     * ends the refresh state without sending a request. Success goes to getNoticeListSuccess,
     * which calls onLoad itself, while error and cancel call onLoad and show a toast.
     */
    public void _getNoticeList() {
        if (!Util.isNetAvailable(getActivity())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            onLoad();
            return;
        }

        RequestParams params = new RequestParams(Config.SERVER_IP + "/GetNoticeList");
        params.addBodyParameter("certNumber", sp.getUserName(""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                getNoticeListSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onLoad();
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                onLoad();
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog closes in every
                // outcome of a sent request.
                dialog.cancel();
            }
        });

    }

    /**
     * Expects a reply such as {"result":"1","resultData":"[...]"}, where resultData is parsed
     * again as an array and each element becomes one Attendance. When result is not "1", or
     * parsing throws, datalist keeps its earlier contents and the adapter is still rebuilt from
     * it. A getString failure partway through the loop keeps only the notices added before it.
     */
    private void getNoticeListSuccess(String value) {

        JSONObject obj = new JSONParser(value).getJSONObject();
        try {
            if ("1".equals(obj.getString("result"))) {
                // A fresh list replaces the old one only when result is "1". An empty resultData
                // gives an empty list plus a toast.
                datalist = new ArrayList<>();
                JSONObject[] notices = new JSONParser(obj.getString("resultData")).getJSONObjectArray();
                if (notices != null && notices.length > 0) {
                    for (int i = 0; i < notices.length; i++) {
                        Attendance attendance = new Attendance();
                        attendance.setNoticeId(notices[i].getString("noticeId"));
                        attendance.setNoticeDate(notices[i].getString("noticeDate"));
                        attendance.setNoticeTitle(notices[i].getString("noticeTitle"));
                        attendance.setNoticeType(notices[i].getString("noticeType"));
                        attendance.setNoticeStatus(notices[i].getString("noticeStatus"));
                        datalist.add(attendance);
                    }
                } else {
                    TispToastFactory.showToast(getActivity(), "没有抽检通知");
                }
            } else {
                TispToastFactory.showToast(getActivity(), "服务器返回错误，请稍后重试");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A new adapter is created on every load instead of updating the existing one.
        adapter = new AttendanceAdapter(getActivity(), datalist);
        listview.setAdapter(adapter);
        onLoad();
    }


    @Override
    public void onRefresh() {
        // Waits 1000 ms before fetching. If isRefreshing is still set from an earlier pull, that
        // run does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isRefreshing) {
                    isRefreshing = true;
                    _getNoticeList();
                }
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        onLoad();
    }

    /**
     * Stops both the header and footer animations and shows the stored time. Example: after a load
     * finishing at 10:00:00, the list shows the previous time, and preRefDate becomes about
     * 10:00:02 for the next refresh.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(preRefDate);
        isRefreshing = false;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preRefDate = Calendar.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }
        }, 2000);
    }

    /**
     * The stored template status defaults to "0" when absent, so a user with nothing stored gets
     * the first toast. Statuses "0" and "3" block every notice, and any other status proceeds only
     * for a notice whose status is "00". attendance is assigned before these checks, even when the
     * tap is then blocked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions are taken as one past the datalist index, so position 1 selects
        // datalist[0].
        attendance = datalist.get(position - 1);
        if ("0".equals(sp.getTempStatus("0"))) {
            TispToastFactory.showToast(getActivity(), "请联系老师采集人脸模板！");
        } else if ("3".equals(sp.getTempStatus("0"))) {
            TispToastFactory.showToast(getActivity(), "请联系老师验证人脸模板！");
        } else {
            if ("00".equals(attendance.getNoticeStatus())) {
                attendance.setOperationType(EntityUtils.operationType_0);
                Util.checkVoice(getActivity());
                checkGps();
            }
        }
    }

    /**
     * Without network it returns before showing the dialog, so nothing is shown. The listener
     * stays registered until a fix arrives, which ties one location check to each accepted
     * click.
     */
    public void checkGps() {
        if (!Util.isNetAvailable(getActivity())) {
            return;
        }
        dialog = Util.initProgressDialog(getActivity(), "验证位置信息，请稍后...");
        dialog.show();
        locationService = ((ImbApplication) getActivity().getApplication()).locationService;
        locationService.registerListener(mListener);
        // The option is set before start, so the first request uses the default client option.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    /**
     * 百度定位
     */
    private BDLocationListener mListener = new BDLocationListener() {

        // A null location is ignored. The listener then stays registered and the dialog stays open
        // until a non-null result arrives.
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Location type 167 stops the service and closes the dialog without validating,
                // and leaves gps_x, gps_y and address as they were.
                if (location.getLocType() == 167) {
                    locationService.unregisterListener(mListener);
                    locationService.stop();
                    dialog.cancel();
                    return;
                }
                gps_x = location.getLongitude();
                gps_y = location.getLatitude();
                address = location.getAddrStr();
                // The first POI name is appended directly, so "X Road" plus "Y Building" gives "X
                // RoadY Building".
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    address = address + location.getPoiList().get(0).getName();
                }
                // Saved so that success, and later launches, can fall back to it when address is
                // empty.
                sp.setAddress(address);
                _checkGps();
                locationService.unregisterListener(mListener); //注销掉监听
                locationService.stop();
            }
        }

    };

    /**
     * Notice type "3" posts to ValidatePracticeGPS and any other type posts to ValidateGPS.
     * Coordinates are sent as decimal strings through concatenation, so 113.5 is sent as "113.5".
     * Error and cancel only show a toast, and onFinished closes the dialog.
     */
    private void _checkGps() {
        if (!Util.isNetAvailable(getActivity())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            return;
        }

        RequestParams params;
        if (attendance.getNoticeType().equals("3")) {
            params = new RequestParams(Config.SERVER_IP + "/ValidatePracticeGPS");
        } else {
            params = new RequestParams(Config.SERVER_IP + "/ValidateGPS");
        }
        params.addBodyParameter("certNumber", sp.getUserName(""));
        params.addBodyParameter("noticeId", attendance.getNoticeId());
        params.addBodyParameter("GPS_X", gps_x + "");
        params.addBodyParameter("GPS_Y", gps_y + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                success(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinished() {
                dialog.cancel();

            }
        });

    }

    /**
     * errorMsg is read before result is checked, so a reply without errorMsg throws and is only
     * printed. With result "1", the first resultData element passes when NoticeResult is neither
     * "2" nor "-1" and GPSResult is neither "0" nor "-1". For example, "1" and "1" open
     * LivingActivity. Both checks always run, so two toasts can appear for one reply.
     */
    private void success(String value) {
        String state, errorMsg;
        JSONObject obj = new JSONParser(value).getJSONObject();
        try {
            boolean passed = true;
            state = obj.getString("result");
            errorMsg = obj.getString("errorMsg");
            if ("1".equals(state)) {
                JSONObject[] results = new JSONParser(obj.getString("resultData")).getJSONObjectArray();
                if (results != null && results.length > 0) {
                    if ("2".equals(results[0].getString("NoticeResult"))) {
                        TispToastFactory.showToast(getActivity(), "本次抽检已经结束，不能再进行抽检");
                        passed = false;
                    } else if ("-1".equals(results[0].getString("NoticeResult"))) {
                        TispToastFactory.showToast(getActivity(), "抽检通知不存在");
                        passed = false;
                    }

                    if ("0".equals(results[0].getString("GPSResult"))) {
                        TispToastFactory.showToast(getActivity(), "请在学校内进行抽查操作");
                        passed = false;
                    } else if ("-1".equals(results[0].getString("GPSResult"))) {
                        TispToastFactory.showToast(getActivity(), "学生信息不存在");
                        passed = false;
                    }

                } else {
                    TispToastFactory.showToast(getActivity(), "没有当前用户信息，请核实后再试");
                    passed = false;
                }
                // The cert number is copied onto the notice before it is put in the "bundle" extra
                // under "attendance", together with the address.
                if (passed) {
                    Intent intent = new Intent(getActivity(), LivingActivity.class);
                    Bundle bundle = new Bundle();
                    attendance.setCertNumber(sp.getUserName(""));
                    bundle.putSerializable("attendance", attendance);
                    intent.putExtra("bundle", bundle);
                    // An empty address falls back to the saved address, or to the default text
                    // when nothing is saved.
                    if (TextUtils.isEmpty(address)) {
                        address = sp.getAddress("获取位置信息失败");
                    }
                    intent.putExtra("address", address);
                    startActivity(intent);
                }
            } else {
                TispToastFactory.showToast(getActivity(), errorMsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * handleMessage does nothing here. The handler is used only to run the delayed Runnables in
     * onRefresh and onLoad.
     */
    Handler mHandler = new Handler(getActivity()) {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    /**
     * Opens LivingActivity with only the current notice's noticeId and the address. success passes
     * the whole notice in a Bundle instead.
     */
    private void test() {
        Intent intent = new Intent(getActivity(), LivingActivity.class);
        intent.putExtra("noticeId", attendance.getNoticeId());
        if (TextUtils.isEmpty(address)) {
            address = sp.getAddress("获取位置信息失败");
        }
        intent.putExtra("address", address);
        startActivity(intent);
    }

    /**
     * Builds seven fixed notices with type "0" and statuses "00" through "06", then shows them
     * through the same adapter and onLoad path. It leaves attendance pointing at the last notice
     * built.
     */
    private void getNoticeListSuccess2() {

        datalist = new ArrayList<>();
        attendance = new Attendance();
        attendance.setNoticeId("201606121027485872553bc294348f3");
        attendance.setNoticeDate("2016/06/12");
        attendance.setNoticeTitle("本次考勤结束时间12点30分");
        attendance.setNoticeType("0");
        attendance.setNoticeStatus("00");
        datalist.add(attendance);

        attendance = new Attendance();
        attendance.setNoticeId("201606121027485872553bc294348f4");
        attendance.setNoticeDate("2016/06/12");
        attendance.setNoticeTitle("本次考勤结束时间12点30分");
        attendance.setNoticeType("0");
        attendance.setNoticeStatus("01");
        datalist.add(attendance);

        attendance = new Attendance();
        attendance.setNoticeId("201606121027485872553bc294348f5");
        attendance.setNoticeDate("2016/06/12");
        attendance.setNoticeTitle("本次考勤结束时间12点30分");
        attendance.setNoticeType("0");
        attendance.setNoticeStatus("02");
        datalist.add(attendance);

        attendance = new Attendance();
        attendance.setNoticeId("201606121027485872553bc294348f6");
        attendance.setNoticeDate("2016/06/12");
        attendance.setNoticeTitle("本次考勤结束时间12点30分");
        attendance.setNoticeType("0");
        attendance.setNoticeStatus("03");
        datalist.add(attendance);

        attendance = new Attendance();
        attendance.setNoticeId("201606121027485872553bc294348f7");
        attendance.setNoticeDate("2016/06/12");
        attendance.setNoticeTitle("本次考勤结束时间12点30分");
        attendance.setNoticeType("0");
        attendance.setNoticeStatus("04");
        datalist.add(attendance);

        attendance = new Attendance();
        attendance.setNoticeId("201606121027485872553bc294348f8");
        attendance.setNoticeDate("2016/06/12");
        attendance.setNoticeTitle("本次考勤结束时间12点30分");
        attendance.setNoticeType("0");
        attendance.setNoticeStatus("05");
        datalist.add(attendance);

        attendance = new Attendance();
        attendance.setNoticeId("201606121027485872553bc294348f9");
        attendance.setNoticeDate("2016/06/12");
        attendance.setNoticeTitle("本次考勤结束时间12点30分");
        attendance.setNoticeType("0");
        attendance.setNoticeStatus("06");
        datalist.add(attendance);

        adapter = new AttendanceAdapter(getActivity(), datalist);
        listview.setAdapter(adapter);
        onLoad();
    }
}
