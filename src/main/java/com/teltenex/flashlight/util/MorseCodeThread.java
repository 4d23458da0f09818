/*
 * Flashes a text message as Morse code with the camera torch on its own thread, once or in a loop.
 * run builds the character table, then sendText splits the message into words, sendWord splits
 * each word into characters, and sendCharacter splits each character into dots and dashes, each of
 * which lights, waits and goes dark. On API 23 and up the torch is driven through TorchController;
 * below that, the passed-in legacy Camera and Parameters are driven directly. Torch state is
 * shared with other code through the static MoreToolsActivity.torchActive flag. cancel turns the
 * remaining symbols of the current pass into no-ops, while letter and word gaps still sleep.
 */
package com.teltenex.flashlight.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;

import com.teltenex.flashlight.fragments.MoreToolsActivity;

import java.util.HashMap;
import java.util.Map;

public class MorseCodeThread extends Thread {
    /**
     * Values are in milliseconds. A dot or dash lights for its length and then stays dark for the
     * same length, so a dot takes 400 ms and a dash 1200 ms before any further gap.
     */
    private final int dotMs = 200;
    private final int dashMs = 600;
    private final int symbolGapMs = 200;
    /**
     * Added after the trailing dark period of a letter's last symbol, so letters that end in a dot
     * have 200 + 600 = 800 ms of darkness before the next one.
     */
    private final int letterGapMs = 600;
    private final int wordGapMs = 1400;

    private Camera camera;
    /**
     * Given to setPreviewTexture below API 23 on non-Meizu devices so startPreview can run; it is
     * released at the end of run.
     */
    private SurfaceTexture previewTexture = new SurfaceTexture(0);
    private boolean repeat;
    private Handler handler;
    private Map<Character, String> morseTable = new HashMap<>();
    private Camera.Parameters parameters;
    /**
     * Volatile because cancel runs on another thread while this thread reads the flag before each
     * symbol and after each pass.
     */
    private volatile boolean active = true;
    private String message;

    /**
     * The camera and parameters are only borrowed: run nulls its own reference when it ends but
     * never releases the camera itself.
     */
    public MorseCodeThread(Handler handler, Camera camera, Camera.Parameters parameters, String message, boolean repeat) {
        this.repeat = repeat;
        this.handler = handler;
        this.camera = camera;
        this.parameters = parameters;
        this.message = message;
    }

    /**
     * This is the legacy path. It acts only while torchActive is set, turns the flash mode off,
     * then stops the preview, or restarts it on Meizu devices. A failure cancels the thread, but
     * torchActive is still cleared afterwards.
     */
    private void turnOffCamera() {
        if (camera != null && MoreToolsActivity.torchActive) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                if (MoreToolsActivity.isMeizu){
                    camera.startPreview();
                }else {
                    camera.stopPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                cancel();
            }
            MoreToolsActivity.torchActive = false;
        }
    }

    /**
     * Keys are lower-case letters and digits only, so upper-case letters, punctuation and any
     * other character have no entry.
     */
    private void buildMorseTable() {
        this.morseTable.put('a', ".-");
        this.morseTable.put('b', "-...");
        this.morseTable.put('c', "-.-.");
        this.morseTable.put('d', "-..");
        this.morseTable.put('e', ".");
        this.morseTable.put('f', "..-.");
        this.morseTable.put('g', "--.");
        this.morseTable.put('h', "....");
        this.morseTable.put('i', "..");
        this.morseTable.put('j', ".---");
        this.morseTable.put('k', "-.-");
        this.morseTable.put('l', ".-..");
        this.morseTable.put('m', "--");
        this.morseTable.put('n', "-.");
        this.morseTable.put('o', "---");
        this.morseTable.put('p', ".--.");
        this.morseTable.put('q', "--.-");
        this.morseTable.put('r', ".-.");
        this.morseTable.put('s', "...");
        this.morseTable.put('t', "-");
        this.morseTable.put('u', "..-");
        this.morseTable.put('v', "...-");
        this.morseTable.put('w', ".--");
        this.morseTable.put('x', "-..-");
        this.morseTable.put('y', "-.--");
        this.morseTable.put('z', "--..");
        this.morseTable.put('0', "-----");
        this.morseTable.put('1', ".----");
        this.morseTable.put('2', "..---");
        this.morseTable.put('3', "...--");
        this.morseTable.put('4', "....-");
        this.morseTable.put('5', ".....");
        this.morseTable.put('6', "-....");
        this.morseTable.put('7', "--...");
        this.morseTable.put('8', "---..");
        this.morseTable.put('9', "----.");
    }

    /**
     * Mirror of turnOffCamera: skipped while torchActive is already set. It attaches the preview
     * texture except on Meizu devices, then starts the preview in torch mode. torchActive is set
     * to true even when an exception cancelled the thread.
     */
    private void turnOnCamera() {
        if (camera != null && !MoreToolsActivity.torchActive) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                if (!MoreToolsActivity.isMeizu){
                    camera.setPreviewTexture(previewTexture);
                }
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                cancel();
            }
            MoreToolsActivity.torchActive = true;
        }
    }

    /**
     * A character with no table entry produces no flash and no delay here, though sendWord still
     * adds a letter gap after it.
     */
    private void sendCharacter(char character) {
        String morseCharacter = morseTable.get(character);
        if (morseCharacter != null) {
            int length = morseCharacter.length();
            char last = ' ';
            for (int i = 0; i < length; i++) {
                char symbol = morseCharacter.charAt(i);
                if (symbol == '.') {
                    signalDot();
                } else if (symbol == '-') {
                    signalDash();
                }
                if (i > 0 && i < length - 1 && last == '.' && symbol == '-') {
                    pause(symbolGapMs);
                }
                last = symbol;
            }
        }
    }

    /**
     * Splits on runs of spaces, so "sos  help" gives two words. A leading space yields an empty
     * first word, which flashes nothing but is still followed by a word gap.
     */
    private void sendText(String text) {
        String[] words = text.split(" +");
        int length = words.length;
        for (int i = 0; i < length; i++) {

            sendWord(words[i]);
            if (i < words.length - 1) {
                pause(wordGapMs);
            }
        }
        // Only a single pass that was not cancelled reports completion, by sending message 1 to
        // the handler; repeating and cancelled runs send nothing.
        if (!repeat) {
            if (active) {
                this.handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Letter gaps go only between characters, never after the last one, so the word gap in
     * sendText follows directly.
     */
    private void sendWord(String word) {
        for (int i = 0; i < word.length(); i++) {
            sendCharacter(word.charAt(i));
            if (i < word.length() - 1) {
                pause(letterGapMs);
            }
        }
    }

    /**
     * Both API paths give the same shape: on, wait, off, wait. active is checked once at the
     * start, so a cancel during the first pause still lets this dash finish.
     */
    private void signalDash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (active) {
                if (!MoreToolsActivity.torchActive) {
                    TorchController.turnOnTorch();
                    MoreToolsActivity.torchActive = true;
                }
                pause(dashMs);
                if (MoreToolsActivity.torchActive) {
                    TorchController.turnOffTorch();
                    MoreToolsActivity.torchActive = false;
                }
                pause(dashMs);
            }
        } else {
            if (active) {
                turnOnCamera();

                pause(dashMs);
                turnOffCamera();
                pause(dashMs);
            }
        }
    }

    /**
     * Same as signalDash but uses dotMs. On API 23 and up, the torchActive checks keep an
     * already-lit torch from being switched on again or a dark torch from being switched off.
     */
    private void signalDot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (active) {
                if (!MoreToolsActivity.torchActive) {
                    TorchController.turnOnTorch();
                    MoreToolsActivity.torchActive = true;
                }
                pause(dotMs);
                if (MoreToolsActivity.torchActive) {
                    TorchController.turnOffTorch();
                    MoreToolsActivity.torchActive = false;
                }
                pause(dotMs);
            }
        } else {
            if (active) {
                turnOnCamera();

                pause(dotMs);
                turnOffCamera();
                pause(dotMs);
            }
        }
    }

    /**
     * An interrupt cuts the sleep short and is only logged; playback carries on with the next
     * step.
     */
    private void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the light off on either path. Below API 23 it reads fresh parameters from the
     * camera instead of the cached ones, then stops the preview and releases the camera. Because
     * run nulls the field when it ends, calling this after run has finished does nothing on that
     * path.
     */
    public void releaseCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TorchController.turnOffTorch();
            MoreToolsActivity.torchActive = false;
        } else {
            try {
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    camera.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read at the end of each pass, so clearing it lets the current pass finish and then stops; it
     * also decides whether sendText reports completion.
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void cancel() {
        this.active = false;
    }

    /**
     * The do-while plays the message at least once, even if cancel came before start. After the
     * loop the camera reference is dropped and the preview texture released.
     */
    @Override
    public void run() {
        buildMorseTable();
        do {
            sendText(message);
        } while (repeat && active);
        camera = null;
        previewTexture.release();
    }
}
