package com.teltenex.flashlight.view.colorpickerview;

/**
 * Told the colour under the finger each time the user picks on a ColorPickerView.
 */
public interface ColorChangeListener {

    void onColorChanged(int selectedColor);
}
