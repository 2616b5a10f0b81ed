/*
 * Shows the admin options screen, whose single checkbox mirrors and edits the Miracast permission
 * kept in ConfigurationManager. onCreateView loads the stored value into the box, and each later
 * toggle is written straight back, so the box and the stored flag stay in step.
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
import kr.ixtevio.zoneplayer.com.gabia.R;

/**
 * 관리자 설정
 *
 */
public class ConfigurationAdminFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener {
    private TextView tvTitle;
    private CheckBox cbAllowMiracast;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuration_admin, null);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("관리자 옵션");
        
        // 미라캐스트 허용여부 설정
        cbAllowMiracast = (CheckBox) view.findViewById(R.id.cb_allow_miracast);
        // The listener is attached before the stored value is set. If that value differs from the
        // layout's initial state, the callback runs and writes the same value back.
        cbAllowMiracast.setOnCheckedChangeListener(this);
        cbAllowMiracast.setChecked(ConfigurationManager.getAllowMiracast());

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        if (buttonView == cbAllowMiracast) {
            ConfigurationManager.setAllowMiracast(isChecked);
        }
    }
}
