/*
 * Map overlay that keeps marker items in an ordered list, each optionally paired with an info
 * object, and shares one popup view across all of them. The constructor positions the popup and
 * hides it. A tap on a marker re-anchors that single view to the item's geo point, hands the
 * item's info to the subclass through updateViewWithInfo to fill the view, and then shows it.
 * Because the view is shared, showing one item's info replaces the previous one.
 */
package com.sina.aiditu.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.OverlayItem;
import com.sydedex.mapapi.map.ItemizedOverlay;
import com.sydedex.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class FlagItemizedOverlay<T, V extends View> extends ItemizedOverlay<OverlayItem> {
    ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    Map<OverlayItem, T> datas = new HashMap<OverlayItem, T>();
    /**
     * The single popup that every tap through onTap(int) reuses; only the constructors that take a
     * view set it.
     */
    V pop;
    private Drawable defaultMarker;
    private Context context;

    public FlagItemizedOverlay(Drawable defaultMarker) {
        super(boundCenterBottom(defaultMarker));
    }

    public FlagItemizedOverlay(Drawable defaultMarker, Context context,
	    V pop, MapView.LayoutParams params) {
	super(boundCenterBottom(defaultMarker));
	this.defaultMarker = defaultMarker;
	this.context = context;
	this.pop = pop;
	pop.setLayoutParams(params);
	// These are offsets from the anchor point. y rises by the marker height plus one, so a
	// 40-pixel marker gives 41 pixels, and x moves 10 pixels right. They stay fixed, because later
	// taps change only the point.
	MapView.LayoutParams popparams = (MapView.LayoutParams) pop
		.getLayoutParams();
	// 中心点，Y修正，向上偏；
	popparams.y = popparams.y - defaultMarker.getIntrinsicHeight() - 1;
	popparams.x = popparams.x + 10;
	pop.setLayoutParams(popparams);
	pop.setVisibility(View.GONE);
    }

    public FlagItemizedOverlay(Drawable defaultMarker, Context context, V pop) {
        // The anchor point stays null until the first tap.
        this(defaultMarker, context, pop, new MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, null,
                MapView.LayoutParams.BOTTOM_CENTER));
    }

    public abstract void updateViewWithInfo(T info, V pop);

    public void addOverlayItem(OverlayItem overlayitem) {
        // An item without a marker of its own is drawn with the default marker. populate() must
        // follow each add so the base class re-reads size() and createItem().
        if (null != overlayitem.getMarker(0))
            overlayitem.setMarker(boundCenterBottom(overlayitem.getMarker(0)));
        items.add(overlayitem);
        populate();
    }

    /**
     * Unlike addOverlayItem, this method maps the item to its info. Items that lack their own
     * marker are still added and use the default marker.
     */
    public void addOverlayItemAndInfos(OverlayItem overlayitem, T info) {
        Drawable marker = overlayitem.getMarker(0);
        if (null != marker) {
            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
            overlayitem.setMarker(boundCenterBottom(marker));
        }
        items.add(overlayitem);
        datas.put(overlayitem, info);
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    protected boolean onTap(int index) {
        // Items added through addOverlayItem have no entry in datas, so the subclass then receives
        // null as the info.
        return onTap(index, items.get(index), datas.get(items.get(index)), pop);
    }

    public boolean onTap(int index, OverlayItem overlayItem, T info, V pop) {
        // The view is hidden while its anchor and content change and is shown again afterwards.
        // Its params must already be MapView.LayoutParams, as set in the constructor.
        pop.setVisibility(View.GONE);
        GeoPoint p = overlayItem.getPoint();
        MapView.LayoutParams params = (MapView.LayoutParams) pop
                .getLayoutParams();

        params.point = p;

        pop.setLayoutParams(params);
        updateViewWithInfo(info, pop);
        pop.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public GeoPoint getCenter() {
        return super.getCenter();
    }

    @Override
    protected boolean hitTest(OverlayItem item, Drawable marker, int hitX,
            int hitY) {
        return super.hitTest(item, marker, hitX, hitY);
    }

    @Override
    public void setFocus(OverlayItem item) {
        super.setFocus(item);
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        return super.onTap(p, mapView);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow flag is ignored, and the base class always draws the non-shadow pass.
        super.draw(canvas, mapView, false);
    }

}
