package model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended app that an automatic download was started for (App.recomApp): its ad id and the ad events
 * ("down", ...) to be reported for it.
 */
public class RecomApp {
    public String appId;
    public List<String> eventTypes = new ArrayList<>();
}
