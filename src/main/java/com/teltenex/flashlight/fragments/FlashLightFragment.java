package com.teltenex.flashlight.fragments;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.util.TorchController;
import com.teltenex.flashlight.view.SwitchVerticalSlide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.remote.BooleanCallback;
import app.settings.AppSettings;

/**
 * The torch page: the main switch for the torch, SOS and the torch strength. The torch itself runs on the tools
 * page's engine (MoreToolsActivity), which this page drives by EventBus strings: "openLight" flips the torch,
 * "openMorse"/"closeMorse" start and stop SOS. The tools page answers "flashOpen"/"flash" (torch on/off) and
 * "updateMorseState".
 */
public class FlashLightFragment extends Fragment {

    /** True while the tools page runs Morse (SOS); the main switch refuses while it is set. */
    public static boolean morseRunning;
    /** True while the torch is on, as the tools page last reported it. */
    public static boolean torchOn;

    private SwitchVerticalSlide torchSwitch;
    private TextView sosButton;
    private AppSettings settings;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flash_light, container, false);
        settings = new AppSettings(getContext());
        torchSwitch = view.findViewById(R.id.torch_switch);
        torchSwitch.setSlideListener(new BooleanCallback() {
            @Override
            public void onResult(boolean on) {
                // "openLight" flips the torch, so it is sent only when the wanted state differs.
                if (on != torchOn) {
                    EventBus.getDefault().post("openLight");
                }
            }
        });
        sosButton = view.findViewById(R.id.torch_sos);
        sosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(morseRunning ? "closeMorse" : "openMorse");
            }
        });
        setUpStrength(view);
        // The page may be rebuilt after the engine last reported (the app closed and opened again): take its state.
        torchOn = MoreToolsActivity.torchOn;
        showTorchState();
        showMorseState();
        EventBus.getDefault().register(this);
        return view;
    }

    /** The strength bar shows only where the camera offers more than one torch level (API 33+). */
    private void setUpStrength(View view) {
        int maxLevel = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && TorchController.initCamera(getContext())) {
            try {
                CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                Integer max = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[0])
                        .get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL);
                maxLevel = max != null ? max : 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (maxLevel <= 1) {
            return;
        }
        view.findViewById(R.id.torch_strength_layout).setVisibility(View.VISIBLE);
        SeekBar strengthBar = view.findViewById(R.id.torch_strength_seekbar);
        strengthBar.setMax(maxLevel - 1);
        strengthBar.setProgress(Math.min(settings.getTorchStrength(), maxLevel) - 1);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setTorchStrength(progress + 1);
                TorchController.setTorchLevel(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showTorchState() {
        if (torchOn) {
            torchSwitch.showOpenState();
        } else {
            torchSwitch.showClosedState();
        }
        // Before its first measure the switch only records the state; it is replayed once laid out.
        torchSwitch.post(new Runnable() {
            @Override
            public void run() {
                torchSwitch.applyPendingState();
            }
        });
    }

    private void showMorseState() {
        sosButton.setBackgroundResource(morseRunning ? R.drawable.torch_sos_on : R.drawable.torch_sos_off);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message.equals("flashOpen")) {
            torchOn = true;
            showTorchState();
        } else if (message.equals("flash")) {
            torchOn = false;
            showTorchState();
        } else if (message.equals("updateMorseState")) {
            showMorseState();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
