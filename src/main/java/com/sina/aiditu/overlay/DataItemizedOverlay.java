/*
 * Map overlay that keeps marker items in an ordered list and, optionally, a popup view for each
 * item, which it shows above the marker when the marker is tapped. Items must go through
 * addOverlayItem or addOverlayItemAndInfos, which call populate() so the base class re-reads
 * size() and createItem(). A tap is resolved to its item by index. When isShowAlone is set the
 * other popups are hidden first. The item's view is then re-anchored to the item's geo point,
 * filled by the subclass through updateViewWithInfo, and animated into view.
 */
package com.sina.aiditu.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.OverlayItem;
import com.sydedex.mapapi.map.ItemizedOverlay;
import com.sydedex.mapapi.map.MapView;
import com.sina.aiditu.R;
import com.sina.aiditu.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Capable of holding a variety of info view which associate with a geo point.
 * 
 */
public abstract class DataItemizedOverlay<V extends View> extends ItemizedOverlay<OverlayItem> {
    /**
     * List order is the index the base class uses in createItem() and onTap(int). datas is keyed
     * by the same item objects, so an item has a view only if it was added together with one.
     */
    ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    Map<OverlayItem, V> datas = new HashMap<OverlayItem, V>();
    private Drawable defaultMarker;
    private Context context;

    /**
     * When true, a tap first hides every view held in datas, so only the tapped item's view stays
     * visible.
     */
    public boolean isShowAlone = false;

    public DataItemizedOverlay(Drawable defaultMarker, Context context) {
        super(boundCenterBottom(defaultMarker));
        this.defaultMarker = defaultMarker;
        this.context = context;
    }

    public DataItemizedOverlay(Drawable defaultMarker, Context context,
	    V pop, MapView.LayoutParams params) {
	super(boundCenterBottom(defaultMarker));
	this.defaultMarker = defaultMarker;
	this.context = context;
	pop.setLayoutParams(params);
	MapView.LayoutParams popparams = (MapView.LayoutParams) pop
		.getLayoutParams();
	// These params are offsets from the anchor point. y drops by the marker height plus one, so a
	// 40-pixel marker lifts the view 41 pixels, and x moves 10 pixels right. The view stays hidden
	// until a tap.
	popparams.y = popparams.y - defaultMarker.getIntrinsicHeight() - 1;
	popparams.x = popparams.x + 10;
	pop.setLayoutParams(popparams);
	pop.setVisibility(View.GONE);
    }
    
    public DataItemizedOverlay(Drawable defaultMarker, Context context, ArrayList<V> popViewList) {
	super(boundCenterBottom(defaultMarker));
	this.defaultMarker = defaultMarker;
	this.context = context;
    }

    public DataItemizedOverlay(Drawable defaultMarker, Context context, V pop) {
        // The null anchor point is filled in on tap.
        this(defaultMarker, context, pop, new MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, null,
                MapView.LayoutParams.BOTTOM_CENTER));
    }

    public abstract void updateViewWithInfo(V info);

    public void addOverlayItem(OverlayItem overlayitem) {
        // An item without a marker of its own is drawn with the default marker.
        Drawable marker = overlayitem.getMarker(0);
        if (null != marker) {
            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
            overlayitem.setMarker(boundCenterBottom(overlayitem.getMarker(0)));
        }
        items.add(overlayitem);

        populate();
    }

    public void addOverlayItemAndInfos(OverlayItem overlayitem, V info) {
        Drawable marker = overlayitem.getMarker(0);
        // Only items that carry their own marker are added here; an item with no marker is dropped
        // together with its view.
        if (null != marker) {
            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
            overlayitem.setMarker(boundCenterBottom(marker));
            items.add(overlayitem);
            datas.put(overlayitem, info);
            populate();
        }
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
        OverlayItem overlayItem = items.get(index);

        if (isShowAlone) {
            // 如果设定为只让一个坐标框显示的话，就需要将当前显示的隐藏.
            for (V pop : datas.values()) {
                pop.setVisibility(View.GONE);
            }
        }

        // The view is null for items added without one, and the overload then shows nothing.
        return onTap(index, overlayItem, datas.get(overlayItem));
    }

    /**
     * Returns false when the item has no view, which leaves the tap unconsumed; otherwise it
     * returns true after showing the view.
     */
    public boolean onTap(int index, OverlayItem overlayItem, V pop) {
        if (pop == null)
            return false;
        GeoPoint p = overlayItem.getPoint();
        MapView.LayoutParams params = (MapView.LayoutParams) pop.getLayoutParams();
        if (params == null) {
            // This branch runs only when the view has no params yet. x shifts left by 1.1 marker
            // widths, truncated, so a 30-pixel marker gives 33. y rises by the marker height less
            // 10, so a 40-pixel marker gives 30.
            params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, p, MapView.LayoutParams.BOTTOM_CENTER);
            
            // 中心点，Y修正，向上偏；
            params.x = (int) (params.x - defaultMarker.getIntrinsicWidth() * 1.1);
            
            
            params.y = params.y - defaultMarker.getIntrinsicHeight() + 10;
        } else {
            // A view that already has params keeps its offsets; only its anchor point moves to the
            // tapped item.
            params.point = p;
        }

        pop.setLayoutParams(params);
        updateViewWithInfo(pop);

        // The animation is reloaded from resources on every tap and attached before the view is
        // made visible.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.mark_anima);
        pop.setAnimation(anim);
        pop.setVisibility(View.VISIBLE);
        Log.e("点击overlay的 item");
        return true;
    }

    @Override
    public GeoPoint getCenter() {
        return super.getCenter();
    }

    @Override
    protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY) {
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
        // The shadow flag is ignored, and the base class is always asked for the non-shadow
        // drawing.
        super.draw(canvas, mapView, false);
    }
}
