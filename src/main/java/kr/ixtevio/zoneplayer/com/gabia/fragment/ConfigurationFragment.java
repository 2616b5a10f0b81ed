/*
 * Shows the main settings screen: three checkboxes that read and write cellular use, headset
 * detection and hardware-settings restore through ConfigurationManager. It also has rows that ask
 * the host MainActivity to open the advanced or admin screens. The admin row is only made visible,
 * and only given a click listener, when the stored admin flag is set.
 */
package kr.ixtevio.zoneplayer.com.gabia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.zoneplayer.com.gabia.MainActivity;
import kr.ixtevio.zoneplayer.com.gabia.R;

/**
 * 설정
 *
 */
public class ConfigurationFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView tvTitle;
    private CheckBox cbCelldata;
    private CheckBox cbHeadsetDetect;
    private CheckBox cbRestoreHardwareSettings;
    private View viewAdvance;
    private View viewAdmin;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuration, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("환경설정");

        /** 셀룰러 사용 여부 **/
        cbCelldata = (CheckBox) view.findViewById(R.id.cb_celldata);
        cbCelldata.setOnCheckedChangeListener(this);
        // Each box gets its listener before its stored value, so a value that differs from the
        // layout default is written straight back through onCheckedChanged.
        cbCelldata.setChecked(ConfigurationManager.getCellularAvailable());

        /** Headset 인식 여부 **/
        cbHeadsetDetect = (CheckBox) view.findViewById(R.id.cb_headset_detect);
        cbHeadsetDetect.setOnCheckedChangeListener(this);
        cbHeadsetDetect.setChecked(ConfigurationManager.getHeadsetDetect());
        
        /** 하드웨어 설정 초기화 **/
        cbRestoreHardwareSettings = (CheckBox) view.findViewById(R.id.cb_restore_hardware_settings);
        cbRestoreHardwareSettings.setOnCheckedChangeListener(this);
        cbRestoreHardwareSettings.setChecked(ConfigurationManager.getRestoreHardwareSettings());

        /** 고급설정 **/
        viewAdvance = view.findViewById(R.id.layout_advance);
        viewAdvance.setOnClickListener(this);

        /** 관리자설정 **/
        viewAdmin = view.findViewById(R.id.layout_admin);
        // When the admin flag is off, no listener is attached, so the row would do nothing on
        // click even if the layout showed it.
        if (ConfigurationManager.getIsAdmin()) { //관리자 체크한경우만 설정창 표시
            viewAdmin.setVisibility(View.VISIBLE);
            viewAdmin.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Buttons are compared by identity, so only the three boxes created in onCreateView are
        // handled and any other button is ignored.
        if (buttonView == cbCelldata) {
            ConfigurationManager.setCellularAvailable(isChecked);
        } else if (buttonView == cbHeadsetDetect) {
            ConfigurationManager.setHeadsetDetect(isChecked);
        }else if(buttonView == cbRestoreHardwareSettings){
            ConfigurationManager.setRestoreHardwareSettings(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // The host activity must be MainActivity. Any other host makes this cast throw
        // ClassCastException on the first click.
        MainActivity ma = (MainActivity) getActivity();
        if (v == viewAdvance) {
            ma.goAdvanceConfiguration();
        } else if (v == viewAdmin) {
            ma.goAdminConfiguration();
        }
    }
}
