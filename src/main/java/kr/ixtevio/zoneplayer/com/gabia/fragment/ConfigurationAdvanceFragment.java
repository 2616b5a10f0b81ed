/*
 * Builds the advanced settings screen: a base-player checkbox, an external SD card checkbox, and
 * two rows that open a shared single-choice dialog for hardware acceleration and chroma format.
 * Checkbox toggles are saved to ConfigurationManager at once. Dialog picks come back through
 * onDialog, keyed by DIALOG_HW or DIALOG_CHROMA, and are stored before the library settings are
 * refreshed from the default shared preferences. Turning the base player on greys out both dialog
 * rows and stops them taking clicks, and the SD row is disabled when no external card exists.
 */
package kr.ixtevio.zoneplayer.com.gabia.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import kr.ixtevio.lib.media.libimgcore.LibIMGUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.zoneplayer.com.gabia.R;
import kr.ixtevio.zoneplayer.com.gabia.listener.SingleChoiceDialogListener;
import kr.ixtevio.zoneplayer.com.gabia.widget.SingleChoiceDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * 고급 설정
 *
 */
public class ConfigurationAdvanceFragment extends Fragment
        implements View.OnClickListener, SingleChoiceDialogListener,
        CompoundButton.OnCheckedChangeListener {

    private SingleChoiceDialog dialog;
    private TextView tvTitle;
    private CheckBox cbIsBaseplayer;
    private View viewHardwareAcceleration;
    private View viewChromaFormat;
    private View viewUseExtSD;
    private CheckBox cbUseExtSD;

    /**
     * These request codes are passed to SingleChoiceDialog and come back as the state argument of
     * onDialog, which uses them to tell the two settings apart.
     */
    private static final int DIALOG_HW = 1;
    private static final int DIALOG_CHROMA = 2;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuration_advance,
                null);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.config_advance));

        // 하드웨어 가속, Chroma format
        viewHardwareAcceleration = view
                .findViewById(R.id.view_hardware_acceleration);
        viewHardwareAcceleration.setOnClickListener(this);
        viewChromaFormat = view.findViewById(R.id.view_chroma);
        viewChromaFormat.setOnClickListener(this);

        cbIsBaseplayer = (CheckBox) view.findViewById(R.id.cb_is_baseplayer);
        cbIsBaseplayer.setOnCheckedChangeListener(this);
        cbIsBaseplayer.setChecked(ConfigurationManager.getIsBasePlayer());

        /** 외부SD카드 설정 **/
        viewUseExtSD = view.findViewById(R.id.view_use_extsd);
        cbUseExtSD = (CheckBox) view.findViewById(R.id.cb_use_extsd);
        cbUseExtSD.setOnCheckedChangeListener(this);
        // The value is set after the listener is attached. A change from the layout's initial
        // state therefore stores the value again and re-initialises ContentFileManager.
        cbUseExtSD.setChecked(ConfigurationManager.getUseExtSDCard());

        // Both calls need the views found above. They run last so the initial clickability matches
        // the stored base-player flag and whether an external card exists.
        setByBasePlayer(ConfigurationManager.getIsBasePlayer());
        setUseExtSDSetting();

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == viewHardwareAcceleration) {
            dialogHardwareAccelerationOption();
        } else if (v == viewChromaFormat) {
            dialogChromaFormat();
        }
    }

    @Override
    public void onDialog(int state, int selected) {
        switch (state) {
        case DIALOG_HW:
            // The dialog index is one above the stored value (see
            // dialogHardwareAccelerationOption), so index 0 is stored as -1 and index 2 as 1.
            ConfigurationManager.setHardwareAcceleration(selected - 1);
            break;
        case DIALOG_CHROMA:
            setChromaFormatValue(selected);
            break;
        }

        // This runs after every dialog result, even an unmatched state, so the library settings
        // are re-read from the default preferences after each pick.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(IMGApplication
                        .getAppContext());
        Util.updateLibIMGSettings(pref);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        if (buttonView == cbIsBaseplayer) {
            ConfigurationManager.setIsBasePlayer(isChecked);
            setByBasePlayer(isChecked);
        } else if (buttonView == cbUseExtSD) {
            ConfigurationManager.setUseExtSDCard(isChecked);
            // setUseExtSDCard comes before initialize so that the initialization sees the new
            // choice.
            ContentFileManager.getInstance(getActivity())
                    .setUseExtSDCard(isChecked);
            ContentFileManager.getInstance(getActivity())
                    .initialize();
        }
    }

    private void dialogHardwareAccelerationOption() {
        // The stored value is shifted up by one to become the dialog index, so a stored -1 opens
        // with index 0 selected.
        int selected = ConfigurationManager.getHardwareAcceleration() + 1;
        dialog = SingleChoiceDialog.getInstance(DIALOG_HW,
                selected, this);
        dialog.show(getFragmentManager(), "ZONEPLAYER_SINGLECHOICE_DIALOG");
    }

    private void dialogChromaFormat() {
        String chroma = ConfigurationManager.getChromaFormat();
        int selected = 0;
        // Maps the stored format to a dialog index: RV16 gives 1, YV12 gives 2, and anything else,
        // including null, gives 0. setChromaFormatValue holds the reverse mapping.
        if (StringUtils.equals(chroma, "YV12")) {
            selected = 2;
        } else if (StringUtils.equals(chroma, "RV16")) {
            selected = 1;
        }
        dialog = SingleChoiceDialog.getInstance(DIALOG_CHROMA,
                selected, this);
        dialog.show(getFragmentManager(), "ZONEPLAYER_SINGLECHOICE_DIALOG");
    }

    private void setChromaFormatValue(int selected) {
        // Index 0, or any index not matched below, stores an empty string.
        String chroma = "";
        switch (selected) {
        case 1:
            chroma = "RV16";
            break;
        case 2:
            chroma = "YV12";
            break;
        }
        ConfigurationManager.setChromaFormat(chroma);
    }

    /**
     * The rows are made unclickable rather than disabled. The half alpha is only applied on
     * Honeycomb or later, so earlier versions only change clickability.
     */
    private void setByBasePlayer(boolean isChecked) {
        if (isChecked) {
            viewHardwareAcceleration.setClickable(false);
            viewChromaFormat.setClickable(false);
            
            if(LibIMGUtil.isHoneycombOrLater()){
                viewHardwareAcceleration.setAlpha((float) 0.5);
                viewChromaFormat.setAlpha((float) 0.5);
            }
        } else {
            viewHardwareAcceleration.setClickable(true);
            viewChromaFormat.setClickable(true);
            
            if(LibIMGUtil.isHoneycombOrLater()){
                viewHardwareAcceleration.setAlpha((float)1.0);
                viewChromaFormat.setAlpha((float)1.0);
            }
        }
    }

    private void setUseExtSDSetting() {
        // When an external card exists nothing is changed, and the row keeps the layout's own look
        // and clickability.
        if (!ContentFileManager.getInstance(getActivity())
                .existExtSDCard()) {
            // ExtSD가 존재하지않는다면, 버튼을 비활성화
            viewUseExtSD.setAlpha(0.5f);
            cbUseExtSD.setClickable(false);
        }
    }
}
