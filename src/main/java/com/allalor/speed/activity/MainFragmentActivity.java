/*
 * Hosts the four-page main screen and ties it to a VPN object and to flags in the default
 * preferences. onCreate resets the state flags once after the splash, works out a MAC address from
 * the collected interface names or Wi-Fi info, creates the VPN and user request objects, and
 * builds a pager whose page index, bottom button and bottom background image are kept in step. VPN
 * state callbacks write isRunning, isConnected and stop, then ask the speed fragment to recheck
 * its state. Lifecycle methods save a vpnstate value and forward start, stop and activity results
 * to the VPN.
 */
package com.allalor.speed.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allalor.speed.App;
import com.allalor.speed.R;
import com.allalor.speed.Request.GetUser;
import com.allalor.speed.Request.RegistrUsers;
import com.allalor.speed.adapter.FragmentViewPagerAdapter;
import com.allalor.speed.vpn.HigherVpn;
import com.allalor.speed.vpn.Vpn;
import com.allalor.util.DebugUtil;
import com.allalor.util.Utils;
import com.allalor.util.collect_info;
import com.allalor.util.crash.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentActivity extends FragmentActivity {
    public static final String TAG = "MainFragmentActivity";
    /**
     * Static so other classes can switch pages; each onCreate points it at the pager of the newest
     * instance.
     */
    public static ViewPager viewPager;
    private FragmentViewPagerAdapter pagerAdapter;
    private List<Fragment> mFragmentList;
    private Button speedBtn;
    private Button payBtn;
    private Button helpBtn;
    private Button contactBtn;
    private HelpFragment helpFragment;
    private SpeedFragment speedFragment;
    private PayFragment payFragment;
    private ContactsFragment contactsFragment;
    public static LinearLayout btnBackground;
    private FragmentManager fragmentManager;
    public static GetUser user;
    public static RegistrUsers registerUsers;
    /**
     * Both end onCreate as empty strings rather than null.
     */
    public static String eth0, wlan0;
    /**
     * Stays null when neither interface name nor the Wi-Fi connection info gives an address.
     */
    public static String macAddress;
    public Vpn vpn;
    public AlertDialog alert;
    /**
     * Set first thing in onCreate; the static dialog helpers go through it, so they rely on
     * onCreate having run.
     */
    public static MainFragmentActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_layout);

        mainActivity = this;
        DebugUtil.debug(TAG, "-------MainFragmentActivity---------onCreate");

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mainActivity);
        // A missing value defaults to 1, so a first run takes the reset branch too. The splash
        // writes 1 and this block writes 2, so a later onCreate in the same run skips the cache
        // cleaning and flag reset.
        int count = preferences.getInt("count", 1);
        if (count == 1) {
            Utils.CleanCaches();
            App.setIscreate(true);
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(mainActivity);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("isRunning", false);
            edit.putBoolean("isConnected", false);
            edit.putInt("count", 2);
            edit.putBoolean("stop", false);
            edit.commit();
        }

        collect_info collect = new collect_info(mainActivity);
        eth0 = collect.getEth0();
        wlan0 = collect.getWlan0();

        System.out.println("eth0=" + eth0 + ",wlan0=" + wlan0);

        // Choice order: trimmed wlan0, else trimmed eth0. Only when both are null is WifiManager
        // asked; if it gives no info or no address, the dialog's OK closes the activity. The Wi-Fi
        // address is stored untrimmed.
        if (wlan0 == null && eth0 == null) {
            WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo info = (null == wifiMgr ? null : wifiMgr
                    .getConnectionInfo());
            if (null != info) {
                wlan0 = info.getMacAddress();
                System.out.println("wlan0=" + wlan0);
                if (wlan0 != null) {
                    macAddress = wlan0;
                } else {
                    showDialog(getResources().getString(
                            R.string.error_mac_disabled));
                }
            } else {
                showDialog(getResources().getString(R.string.error_mac_disabled));
            }
        } else if (wlan0 != null) {
            macAddress = wlan0.trim();
        } else {
            macAddress = eth0.trim();
        }
        // Null names become empty strings, so later readers of these static fields get "" instead
        // of null.
        if (eth0 == null) {
            eth0 = "";
        }
        if (wlan0 == null) {
            wlan0 = "";
        }

        fragmentManager = getSupportFragmentManager();

        vpn = new HigherVpn(this);
        // The listener is in place before onStart forwards to the VPN.
        vpn.setOnVpnStateChangedListener(onStateChanged);

        CrashHandler crashHandler = CrashHandler.getInstance();
        // Messages posted to this handler are shown as alerts by handlermessage.
        crashHandler.setHandlers(handlermessage);

        user = new GetUser(this);
        registerUsers = new RegistrUsers(this);

        viewPager = (ViewPager) findViewById(R.id.content_view_pager);
        initView();
        initListener();

        // With four pages, a limit of 3 keeps every other page retained from any position, so no
        // fragment is dropped when swiping away.
        viewPager.setOffscreenPageLimit(3);
        // List index is the page index: 0 speed, 1 pay, 2 help, 3 contacts. The cases in
        // onExtraPageSelected and in the button handler use the same numbering and must change
        // with it.
        mFragmentList = new ArrayList<Fragment>();
        speedFragment = new SpeedFragment();
        mFragmentList.add(0, speedFragment);
        payFragment = new PayFragment();
        mFragmentList.add(1, payFragment);
        helpFragment = new HelpFragment();
        mFragmentList.add(2, helpFragment);
        contactsFragment = new ContactsFragment();
        mFragmentList.add(3, contactsFragment);
        pagerAdapter = new FragmentViewPagerAdapter(fragmentManager, viewPager,
                mFragmentList);
        pagerAdapter
                .setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

                    @Override
                    public void onExtraPageSelected(int position) {
                        // Keeps the bottom bar image in step when the page changes by swiping;
                        // button taps also set it themselves.
                        switch (position) {
                            case 0:
                                btnBackground.setBackgroundResource(R.drawable.daohome);
                                break;
                            case 1:
                                btnBackground.setBackgroundResource(R.drawable.daopay);
                                break;
                            case 2:
                                btnBackground.setBackgroundResource(R.drawable.daohelp);
                                break;
                            case 3:
                                btnBackground
                                        .setBackgroundResource(R.drawable.daocontact);
                                break;
                        }
                    }
                });

    }

    /**
     * Pressing OK finishes the main activity; onCreate uses this when no MAC address can be found.
     */
    public static void showDialog(String message) {
        showAlert2(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainActivity.finish();
            }
        });
    }

    public static void showAlert2(String message,
                                  DialogInterface.OnClickListener posClick) {
        // Only one alert is kept in the field, so an open one is dismissed first rather than left
        // showing with no reference to it.
        if (mainActivity.alert != null && mainActivity.alert.isShowing()) {
            mainActivity.alert.dismiss();
        }
        mainActivity.alert = new AlertDialog.Builder(mainActivity)
                .setMessage(message).setPositiveButton("OK", posClick).create();
        mainActivity.alert.show();
    }

    private void initView() {
        speedBtn = (Button) findViewById(R.id.speed_btn);
        payBtn = (Button) findViewById(R.id.pay_btn);
        helpBtn = (Button) findViewById(R.id.help_btn);
        contactBtn = (Button) findViewById(R.id.contact_btn);
        btnBackground = (LinearLayout) findViewById(R.id.bottom_view);
    }

    private void initListener() {
        speedBtn.setOnClickListener(onClickListener);
        payBtn.setOnClickListener(onClickListener);
        helpBtn.setOnClickListener(onClickListener);
        contactBtn.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Sets the page and its background directly; the adapter's page-selected callback may
            // then set the same background again.
            switch (arg0.getId()) {
                case R.id.speed_btn:
                    viewPager.setCurrentItem(0);
                    btnBackground.setBackgroundResource(R.drawable.daohome);
                    break;
                case R.id.pay_btn:
                    viewPager.setCurrentItem(1);
                    btnBackground.setBackgroundResource(R.drawable.daopay);
                    break;
                case R.id.help_btn:
                    viewPager.setCurrentItem(2);
                    btnBackground.setBackgroundResource(R.drawable.daohelp);
                    break;
                case R.id.contact_btn:
                    viewPager.setCurrentItem(3);
                    btnBackground.setBackgroundResource(R.drawable.daocontact);
                    break;
            }
        }
    };
    Handler handlermessage = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Expects the text under key "mes" in the message bundle; with a null listener, OK
            // just closes the dialog.
            showAlert(msg.getData().getString("mes"), null);
        }
    };

    @Override
    protected void onStart() {

        // False while the activity is started; onStop sets it back to true.
        App.isHideUpgradeView = false;
        vpn.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        DebugUtil.debug(TAG,
                "-----MainFragmentActivity------onStop-------------");
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor edit = settings.edit();
        // Saves 1 when the isConnected flag kept by the VPN callbacks is true, otherwise 0.
        boolean isConnected = settings.getBoolean("isConnected", false);
        if (isConnected) {
            edit.putInt("vpnstate", 1);
        } else {
            edit.putInt("vpnstate", 0);
        }
        edit.commit();
        // Any dialog activity held by App is closed once this activity is no longer visible.
        if (App.dialogActivity != null) {
            App.dialogActivity.finish();
        }
        App.isHideUpgradeView = true;
        vpn.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        vpn = null;
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = settings.edit();
        // Only a connected VPN sets stop and counts to 1; since counts is then above 0, the splash
        // activity skips straight to this activity on its next launch.
        boolean isConnected = settings.getBoolean("isConnected", false);
        if (isConnected) {
            edit.putBoolean("stop", true);
            edit.putInt("counts", 1);
        }
        edit.commit();
        super.onDestroy();
    }

    /**
     * Each callback commits its flags before calling checkState, so the writes are finished by the
     * time the fragment runs its check.
     */
    private Vpn.OnVpnStateChangedListener onStateChanged = new Vpn.OnVpnStateChangedListener() {
        @Override
        public void onConnecting() {
            // Any progress shown by the speed fragment is closed once connecting begins.
            SpeedFragment.dismissProgress();

            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(mainActivity);
            SharedPreferences.Editor edit = settings.edit();
            // isRunning true marks a change in progress; both connecting and disconnecting set it,
            // and onConnected or onDisabled clear it.
            edit.putBoolean("isRunning", true);
            edit.commit();
            speedFragment.checkState();
        }

        @Override
        public void onDisconnecting() {
            DebugUtil.debug(TAG,
                    "--------onDisconnecting-----------");
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(mainActivity);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("isRunning", true);
            edit.commit();
            speedFragment.checkState();
        }

        @Override
        public void onDisabled() {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(mainActivity);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("isRunning", false);
            // All three flags go back to the values the splash and the first onCreate write.
            edit.putBoolean("isConnected", false);
            edit.putBoolean("stop", false);
            edit.commit();
            speedFragment.checkState();
        }

        @Override
        public void onConnected() {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(mainActivity);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("isRunning", false);
            // Connected ends the transition: isRunning false, isConnected true, while stop keeps
            // its last value.
            edit.putBoolean("isConnected", true);
            edit.commit();

            speedFragment.checkState();
        }
    };

    private void showAlert(String message,
                           DialogInterface.OnClickListener posClick) {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        alert = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("OK", posClick).create();
        alert.show();
    }

    private void dismissAlert() {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed unchanged to the VPN object.
        vpn.onActivityResult(requestCode, resultCode, data);
    }
}
