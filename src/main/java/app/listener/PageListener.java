/*
 * Callbacks for page scrolling, selection and scroll-state changes, plus start, stop and destroy
 * notifications.
 */
package app.listener;

public interface PageListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPix);
    void onPageSelected(int position);
    void onPageScrollStateChanged(int scrollState);
    void onStart();
    void onStop();
    void onDestroy();
}
