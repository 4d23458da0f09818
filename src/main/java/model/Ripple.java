package model;

/**
 * One tap ripple of the colour board (ColorBrightView): its centre, its drift per tick, the radius it grows to and
 * the overshoot it grows past that radius before settling.
 */
public class Ripple {

    public int x;
    public int y;
    public int dx;
    public int dy;
    public int maxRadius;
    public int fadeThreshold;
    public float radius;
}
